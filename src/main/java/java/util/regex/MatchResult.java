/*
 * A read-only view of one regex match: the bounds and text of the whole match, the same for each
 * numbered capturing group, and how many groups exist.
 */
package java.util.regex;

public interface MatchResult {
    
    public abstract int start() throws IllegalStateException;
    public abstract int start(int group) throws IndexOutOfBoundsException, IllegalStateException;
    public abstract int end() throws IllegalStateException;
    public abstract int end(int group) throws IndexOutOfBoundsException, IllegalStateException;
    public abstract String group();
    public abstract String group(int group);
    public abstract int groupCount();

}
