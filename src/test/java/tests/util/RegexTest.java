/*
 * main runs a fixed set of Pattern and Matcher calls and prints each result. The test starts main
 * in a child JVM with an argument file on its command line and compares the combined output with
 * one exact expected text.
 */
package tests.util;

import static org.junit.Assert.*;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import org.junit.Test;

/** The library's Pattern and Matcher, which only programs run with standin-regex.args get. */
public class RegexTest {

    public static void main(String[] args) {
        // \w matches ASCII word characters only, so é is skipped; in "a=1" group 2 spans indexes 4
        // to 5.
        Matcher m = Pattern.compile("(\\w+)=(\\d+)").matcher("\u00e9 a=1, bc=22");
        while (m.find())
            System.out.println(m.group() + " " + m.group(1) + " " + m.start(2) + " " + m.end(2) + " " + m.groupCount());
        Pattern b = Pattern.compile("b+");
        // matches needs the whole input, lookingAt a match at index 0, and find one anywhere,
        // giving false false true.
        System.out.println(b.matcher("abbc").matches() + " " + b.matcher("abbc").lookingAt() + " " + b.matcher("abbc").find());
        System.out.println(Pattern.compile("(\\w+)=(\\d+)").matcher("a=1, bc=22").replaceAll("$2:$1"));
        // x* matches empty at every position, the end included, giving -a-b-c-.
        System.out.println(Pattern.compile("x*").matcher("abc").replaceAll("-"));
        // With the default limit, trailing empty strings are dropped: [a][b][][c]; a limit of -1
        // keeps them: [a][][].
        for (String s : Pattern.compile(",").split("a,b,,c,,"))
            System.out.print("[" + s + "]");
        for (String s : Pattern.compile(",").split("a,,", -1))
            System.out.print("[" + s + "]");
        // Splitting "" gives one empty element and ",," gives none, so this prints 10.
        System.out.print(" " + Pattern.compile(",").split("").length + Pattern.compile(",").split(",,").length);
        m = Pattern.compile("ab", Pattern.CASE_INSENSITIVE).matcher("xAB");
        System.out.println("\n" + m.find() + " " + m.group() + " " + m.start());
        try {
            Pattern.compile("a(");
        } catch (PatternSyntaxException e) {
            System.out.println(e.getDescription());
        }
    }

    @Test
    public void programsRunTheLibrarysRegex() throws Exception {
        // The child uses the same java.home and classpath, and stderr is merged so any error text
        // breaks the comparison.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "@target/standin-regex.args",
                "-cp", System.getProperty("java.class.path"), RegexTest.class.getName()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        // The exit status is checked before the output.
        assertEquals(0, p.waitFor());
        assertEquals("a=1 a 4 5 2\nbc=22 bc 10 12 2\nfalse false true\n1:a, 22:bc\n-a-b-c-\n[a][b][][c][a][][] 10\n"
                + "true AB 1\nUnmatched ( or \\(\n", out);
    }
}
