/*
 * Holds one dictionary word with its row id and use count, in public mutable fields.
 */
package app.icon;

import kotlin.jvm.internal.Intrinsics;

public final class IconWord {
    public int id;
    public int useCount;
    public String word;

    public IconWord(int id, String mWord, int useCount) {
        Intrinsics.checkNotNullParameter(mWord, "mWord");
        this.id = id;
        this.word = mWord;
        this.useCount = useCount;
    }
}
