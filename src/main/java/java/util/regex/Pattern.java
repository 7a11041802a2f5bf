/*
 * Holds a regular expression compiled by a native into an integer machine handle. Matcher passes
 * that handle to every native call, and finalize releases it. matcher creates a Matcher over an
 * input, and split uses one to cut the input at each match.
 */
package java.util.regex;

import java.util.Vector;

public final class Pattern {

    public final static int CASE_INSENSITIVE = 1;
    
    private String pattern = null;
    private int    flags;
    
    protected int machine = 0;
    
    private Pattern(String pattern, int flags) {
        this.pattern = pattern;
        this.flags = flags;
        // Only the CASE_INSENSITIVE bit reaches the compiler; any other flag bits are stored but
        // not passed on.
        this.machine = regexCompile(pattern, flags&CASE_INSENSITIVE);
    }
    
    public static Pattern compile(String pattern) {
        return new Pattern(pattern,0);
    }
    
    public static Pattern compile(String pattern, int flags) {
        return new Pattern(pattern,flags);
    }
    
    public String pattern() { return pattern; }
    
    public String toString() { return pattern; }

    public Matcher matcher(String input) {
        return new Matcher(this, input);
    }
    
    public static boolean matches(String pattern, String input) {
        return Pattern.compile(pattern).matcher(input).matches();
    }
    
    public String[] split(String input) {
    	return split(input, 0);
    }
    
    public String[] split(String input, int limit) {
    	Matcher m = matcher(input);
        Vector   pieces = new Vector();
        
        int last=0;
        // A positive limit allows limit-1 cuts, and any other limit is unbounded. For example,
        // "a,b,," split on "," yields "a", "b", "", "", which limit 0 trims to "a", "b"; with
        // limit 2 the result is "a" and "b,,".
        int remaining = limit>0 ? limit-1 : Integer.MAX_VALUE;
        while (m.find() && remaining-- > 0) {
            pieces.addElement(input.substring(last, m.start()));
            last=m.end();
        }
        // The rest is the last piece. With limit zero the trailing empty pieces are dropped, but
        // an empty input stays one empty piece.
        String rest = input.substring(last);
        pieces.addElement(rest);

        int count = pieces.size();
        while (limit == 0 && count > 0 && input.length() > 0
                && ((String) pieces.elementAt(count-1)).length() == 0)
            count--;
        String[] result = new String[count];
        for (int i=0; i<count; i++) result[i] = (String) pieces.elementAt(i);
        
        return result;
    }
    
    private native static int regexCompile(String pattern, int flags);
    
    protected void finalize() throws Throwable {
        super.finalize();
        regexRelease(machine);
    }
    
    private native static void regexRelease(int prog);
}
