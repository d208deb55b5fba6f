package app.icon;

public final class IconWord {
    public int id;
    public int packageIndex;
    public String word;

    public IconWord(int id, String mWord, int packageIndex) {
        m.r.b.e.e(mWord, "mWord");
        this.id = id;
        this.word = mWord;
        this.packageIndex = packageIndex;
    }
}
