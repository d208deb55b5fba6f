package app.icon;

import kotlin.jvm.internal.Intrinsics;

public final class IconWord {
    public int id;
    public int packageIndex;
    public String word;

    public IconWord(int id, String mWord, int packageIndex) {
        Intrinsics.checkNotNullParameter(mWord, "mWord");
        this.id = id;
        this.word = mWord;
        this.packageIndex = packageIndex;
    }
}
