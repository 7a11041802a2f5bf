/*
 * Splits a string into tokens separated by any character of a delimiter set and hands them out one
 * at a time through nextToken or the Enumeration methods. The characters are copied once into
 * strChars. Every query goes through tokenEnd, which finds where the next token ends from a given
 * position, while only nextToken moves currPos. With returnTokens set, each delimiter character is
 * a one-character token of its own.
 */
package java.util;

public class StringTokenizer implements Enumeration {

    private String str;
    private String delim;
    private boolean returnTokens;
    private int    currPos;
    private int    strLen;
    private char[] strChars;
    
    public StringTokenizer(String s) {
        this(s, " \t\n\r", false);
    }

    public StringTokenizer(String s, String delim) {
        this(s, delim, false);
    }

    public StringTokenizer(String s, String delim, boolean returnTokens) {
        this.str = s;
        this.delim = delim;
        this.returnTokens = returnTokens;

        // Store the size of the string in memory here so we don't
        // have to ask for it a lot.
        this.strLen = str.length();

        this.strChars = new char[strLen];
        this.str.getChars(0, strLen, strChars, 0);
    }

    public int countTokens() {
        int pos = this.currPos;
        int tokens = 0;

        while ((pos = this.tokenEnd(pos)) != -1) {
            tokens++;
        }

        return tokens;
    }

    public boolean hasMoreElements() {
        return (this.tokenEnd(this.currPos) != -1);
    }

    public boolean hasMoreTokens() {
        return (this.tokenEnd(this.currPos) != -1);
    }

    public Object nextElement() {
        return nextToken();
    }

    public String nextToken() {
        int start = this.currPos;

        // Leading delimiters are stepped over here so that the substring starts at the token
        // itself; tokenEnd skips them too, but it returns only the end position.
        if (!this.returnTokens) {
            final int length = this.strLen;
            while (start < length && this.delim.indexOf(this.strChars[start]) >= 0) {
                start++;
            }
        }

        int end = this.tokenEnd(start);

        if (end == -1) {
            throw new NoSuchElementException();
        }

        String ret = this.str.substring(start, end);
        this.currPos = end;

        return ret;
    }

    public String nextToken(String delim) {
        this.delim = delim;
        return nextToken();
    }

    /**
     * Returns the index just past the next token at or after pos, or -1 when none is left. For
     * example, in "a,,b" with delimiter ",", a call from 1 skips the commas to 'b' at 3 and
     * returns 4; in returnTokens mode the same call returns 2, the lone comma.
     */
    private int tokenEnd(int pos) {
        int length = this.strLen;

        if (pos >= length) {
            return -1;
        }

        int i = pos;

        if (this.delim.indexOf(this.strChars[i]) >= 0) {
            if (this.returnTokens) {
                return i + 1;
            }

            while (++i < length && this.delim.indexOf(this.strChars[i]) >= 0);

            if (i == length) {
                return -1;
            }
        }

        while (++i < length && this.delim.indexOf(this.strChars[i]) < 0);

        return i;
    }
}
