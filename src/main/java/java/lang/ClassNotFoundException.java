/*
 * Thrown when a class looked up by name cannot be found, with an optional message.
 */
package java.lang;

public class ClassNotFoundException extends Exception
{
private Throwable ex=null;
public ClassNotFoundException()
{
}
public ClassNotFoundException(String s)
{
  super(s);
}
}
