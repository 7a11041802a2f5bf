/*
 * Runs a compiled Pattern over one input string through natives that take the pattern's machine
 * handle. Each successful native match copies the group start and end arrays out of the machine
 * and sets start and end from entry 0. The group, start and end getters read that saved state.
 * find continues after the previous match, reset clears the state, and replace calls find
 * repeatedly to build its result.
 */
package java.util.regex;

public final class Matcher implements MatchResult {

    private Pattern pattern = null;
    private String  string  = null;
    private int     start   = 0;
    private int     end     = 0;
    private int[]   groups_start = null;
    private int[]   groups_end = null;
    
    Matcher() {};
    
    Matcher(Pattern pattern, String string) {
        this.pattern = pattern;
        this.string  = string;
    }
    
    // Match Pattern  -=--=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-
    
    public Pattern pattern() { return pattern; }
    
    /**
     * Only the pattern is swapped; the input and the last match positions stay, so the next find
     * resumes from the old end.
     */
    public Matcher usePattern(Pattern newPattern) {
        pattern = newPattern;
        return this;
    }
    
    // Matching -=--=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-
    
    public boolean matches() {
        // The native search may return a match that does not span the whole input. The bounds
        // check below decides the answer, but the group state is saved either way.
        if (regexMatch(pattern.machine, string, 0, string.length())) {
            groups_start = regexBeg(pattern.machine);
            groups_end   = regexEnd(pattern.machine);
            start = groups_start[0];
            end   = groups_end[0];
            // The match must start at 0 and end at the end of the input.
            return (start == 0 && end == string.length());
        }
        return false;
    }
    
    private native static int[] regexBeg(int prog);
    private native static int[] regexEnd(int prog);
    
    public boolean lookingAt() {
        // "match ... from the beginning".
        if (regexMatch(pattern.machine, string, 0, string.length())) {
            groups_start = regexBeg(pattern.machine);
            groups_end   = regexEnd(pattern.machine);
            start = groups_start[0];
            end   = groups_end[0];
            // Unlike matches, the end position is free; only a match that starts at 0 counts,
            // though the state is stored either way.
            return (start == 0);
        }
        return false;
    }
    
    public boolean find() {
        // Resumes at the previous end, or one char past an empty match so it is not found again.
        return find(groups_start != null && end == start ? end + 1 : end);
    }
    
    public boolean find(int start) {
        int size = string.length();
        // "starting at the specified index"
        if (start <= size && regexMatch(pattern.machine, string, start, size-start)) {
            groups_start = regexBeg(pattern.machine);
            groups_end   = regexEnd(pattern.machine);
            this.start = groups_start[0];
            end   = groups_end[0];
            return true;
        }
        return false;
    }
    
    /**
     * Clearing the group arrays makes the next find start at 0. Until a new match, group(int),
     * start(int) and end(int) throw IllegalStateException.
     */
    public Matcher reset() {
        start = 0;
        end = 0;
        groups_start = null;
        groups_end = null;
        return this;
    }
    
    public Matcher reset(String input) {
        string = input;
        return reset();
    }
    
    public int groupCount() {
        // Counts the capturing groups: every array entry but entry 0 for the whole match.
        return groups_start == null ? 0 : groups_start.length - 1;
    }
    
    private native static boolean regexMatch(int prog, String input, int start, int length);

    
    // Getting matches -=--=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-

    // "group 0... denotes the entire pattern"
    
    public String group() { return string.substring(start, end); }
    
    public String group(int group) 
        throws IndexOutOfBoundsException, IllegalStateException {
        if (groups_start == null)
            throw new IllegalStateException("no match");
        else if (group > groups_start.length)
            throw new IndexOutOfBoundsException("no group");
        return string.substring(groups_start[group], groups_end[group]);
    }
    
    // Named groups are not supported.
    public String group(String name) {
        return null;
    }

    public int start() { return start; }
    
    public int start(int group) 
        throws IndexOutOfBoundsException, IllegalStateException {
        if (groups_start == null)
            throw new IllegalStateException("no match");
        else if (group > groups_start.length)
            throw new IndexOutOfBoundsException("no group");
            return groups_start[group];
    }
    
    public int end() { return end; }
    
    public int end(int group) 
        throws IndexOutOfBoundsException, IllegalStateException {
        if (groups_end == null)
            throw new IllegalStateException("no match");
        else if (group > groups_end.length)
            throw new IndexOutOfBoundsException("no group");
        return groups_end[group];
    }
    
    // -=--=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=

    public String replaceAll(String replacement) {
        return replace(replacement, true);
    }
    
    public String replaceFirst(String replacement) {
        return replace(replacement, false);
    }
    
    private String replace(String replacement, boolean replaceAll) {
    	// reset makes the loop begin at position 0 whatever earlier calls left behind. Each pass
    	// copies the text between matches, then appends the native's expansion of the replacement
    	// for the current match.
    	reset();
        StringBuilder sb = new StringBuilder(2*string.length());
        int last = 0;
        // Because find steps one past an empty match, a pattern that matches the empty string does
        // not stall this loop.
        while (find()) {
            sb.append(string.substring(last, start));
            sb.append(regexReplstr(pattern.machine, replacement));
            last = end;
            if (!replaceAll) break;
        }
        sb.append(string.substring(last));
        return sb.toString();
    }
    
    private native static String regexReplstr(int prog, String replace);
    
    // Snapshot of the current match state, sharing the group arrays.
    public MatchResult toMatchResult() {
        // The snapshot is itself a Matcher, so its getters report this matcher's positions as they
        // were at the time of the call.
        Matcher retval = new Matcher(this.pattern, this.string);
        
        retval.start = this.start;
        retval.end = this.end;
        retval.groups_start = this.groups_start;
        retval.groups_end = this.groups_end;
        
        return retval;
    }
}
