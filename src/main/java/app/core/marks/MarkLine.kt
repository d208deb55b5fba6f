/*
 * Holds one note line whose first character is a mark from the given array, with markIndex naming
 * which mark it is. The constructor calls applyMark(-1), which puts the first mark in front of any
 * non-empty line that starts with no known mark. Later calls replace that leading character.
 */
package app.core.marks

/**
 * A note line that starts with one of the given marks.
 */
class MarkLine (mLine: String, mArMark: Array<String>) {
        var text: String= mLine
        val marks: Array<String> = mArMark
        var markIndex: Int = -1

        init {
            applyMark(-1)
        }

        fun applyMark(index: Int) {
            if (text.isNotEmpty()) {
                // Recomputed on every call by comparing each mark's first character with the
                // line's first character; -1 when none matches.
                markIndex = (0..<marks.size).indexOfFirst{ marks[it][0]==text[0] }
                val s: String
                when (index) {
                    0 -> {
                        markIndex = 0
                        s = marks[markIndex]
                    }
                    1 -> {
                        markIndex = 1
                        s = marks[markIndex]
                    }
                    // toggle between the first two marks
                    9 -> {
                        // Uses the index just recomputed above, so 0 becomes 1 and 1 becomes 0.
                        markIndex = markIndex xor 1
                        s = marks[markIndex]
                    }
                    else -> {
                        // Any other index only adds the first mark to an unmarked line; a line
                        // that already has a mark is left unchanged.
                        if( (markIndex)==-1 ) {
                            text = marks[0] + text
                            markIndex = 0
                        }
                        return
                    }
                }
                // Only the first character is replaced, so text "xabc" with mark "y" becomes
                // "yabc".
                text = s + text.substring(1)
            }
       }
}
