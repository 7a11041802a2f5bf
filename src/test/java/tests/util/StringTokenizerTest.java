/*
 * Checks that StringTokenizer splits on any character of the delimiter set, and that the
 * three-argument form also returns each delimiter as a token.
 */
package tests.util;

import static org.junit.Assert.*;

import java.util.StringTokenizer;
import org.junit.Test;

public class StringTokenizerTest {

    /**
     * Drains the tokenizer, wrapping each token in brackets.
     */
    private static String tokens(StringTokenizer st) {
        StringBuilder sb = new StringBuilder();
        while (st.hasMoreTokens())
            sb.append('[').append(st.nextToken()).append(']');
        return sb.toString();
    }

    @Test
    public void splitsOnAnyDelimiterWithAndWithoutReturningThem() {
        assertEquals(3, new StringTokenizer("a, b;c", ", ;").countTokens());
        assertEquals("[a][b][c]", tokens(new StringTokenizer("a, b;c", ", ;")));
        // Each delimiter character is a separate token, so ", " yields two.
        assertEquals("[a][,][ ][b][;][c]", tokens(new StringTokenizer("a, b;c", ", ;", true)));
    }
}
