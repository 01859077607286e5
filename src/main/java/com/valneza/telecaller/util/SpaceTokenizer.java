package com.valneza.telecaller.util;

import android.widget.MultiAutoCompleteTextView;

/**
 * Splits text into tokens on the single space character.
 */
public class SpaceTokenizer implements MultiAutoCompleteTextView.Tokenizer {

    private final char delimiter;

    public SpaceTokenizer() {
        super();
        this.delimiter = ' ';
    }

    /**
     * This method is called to determine the starting point of the search text
     * by finding the first space, which indicate the beginning of the text
     * after the space character and returns the cursor position after it.
     *
     * @param text   the string to search in
     * @param cursor the position that is being searched backwards from (usually
     *               current position of the cursor in the text)
     * @return cursor position after finding space
     */
    public int findTokenStart(final CharSequence text, final int cursor) {
        int i = cursor;

        // Walks back to just after the previous space, or to the start of the text.
        while (i > 0 && text.charAt(i - 1) != delimiter) {
            i--;
        }

        // Skips leading spaces but never moves past cursor, so an all-space run returns cursor.
        while (i < cursor && text.charAt(i) == delimiter) {
            i++;
        }

        return i;
    }

    /**
     * Gets the end position of the token at the cursor position; it goes up
     * to the first space character delimiter found from the cursor character;
     * unless no delimiter is found as the iteration will have reached the last
     * position in the text, which will then be returned.
     *
     * @param text   the string to search in
     * @param cursor the position the cursor is on (where we start searching from)
     * @return Last character position of the text.
     */
    public int findTokenEnd(CharSequence text, int cursor) {
        // Returns the index of the first space at or after cursor; with no space found, returns
        // the text length.
        for (int i = cursor, length = text.length(); i < length; i++) {
            if (text.charAt(i) == delimiter) {
                return i;
            }
        }

        return text.length();
    }

    /**
     * Returns the text unchanged.
     *
     * @param text the complete text being tokenized
     * @return Text.
     */
    public CharSequence terminateToken(CharSequence text) {
        // Trailing spaces are counted but do not change the result; the text is always returned as
        // given.
        int i = text.length();

        while (i > 0 && text.charAt(i - 1) == delimiter) {
            i--;
        }

        return text;
    }
}
