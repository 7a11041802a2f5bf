/*
 * Declares a two-step iteration contract: test with hasNext, then fetch with next.
 */
package java.util;

public interface Iterator<E> {
	boolean hasNext();
	E next();
}
