package java.lang;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;

/**
 * Runtime handle for a loaded type. Most queries go to native code, which identifies the class by
 * classnum.
 */
public final class Class<T>
{
  /*
   * ID used by the native implementation to reference the class
   *
   * @see Class#getName()
   * @see Class#toString()
   */
  int classnum;

  public String toString()
  {
    // Interfaces get "interface ", primitives get no prefix, and every other type gets "class ",
    // so this prints "class java.lang.Double" or "int".
    return (isInterface() ? "interface " : (isPrimitive() ? "" : "class ")) + getName();
  }

  // static native fns
  public static Class<?> forName(String s) throws ClassNotFoundException
  {
    // getClassNumber reports an unknown name as -1. That case becomes ClassNotFoundException so
    // getClassByNum is never called with -1.
    int i=getClassNumber(s);
    if (i==-1)
      throw new ClassNotFoundException();

    return getClassByNum(i);
  }
  private static native Class getClassByNum(int i);
  public static native int getClassNumber(String s);
  public Object newInstance() throws InstantiationException, IllegalAccessException
  {
    return getNewInstance();
  }
  public native Object getNewInstance();

  // native fns
  public native boolean isInstance(Object obj);
  public native boolean isAssignableFrom(Class sup);
  public native boolean isInterface();
  public native boolean isArray();
  public native boolean isPrimitive();
  public native String getName();
  public ClassLoader getClassLoader()
  {
   // This always returns null, so getResourceAsStream always uses the system lookup branch.
   return null;
  }
  public native Class getSuperclass();
  public native Class[] getInterfaces();
  public native Class getComponentType();
  public native int getModifiers();
  public native Object[] getSigners();
  native void setSigners(Object arg[]);

  /*
   * XXX - JDK says: 
   * If the class or interface represented by this Class object
   * is a member of another class, returns the Class object
   * representing the class in which it was declared.
   * This method returns null if this class or interface
   * is not a  
   * member of another class.
   */
  public Class getDeclaringClass()
  {
    return null;
  }

  /*
   * XXX - JDK says:
   * Returns an array containing Class objects representing all the public
   * classes and interfaces that are members of the class represented by 
   * this Class object.
   */
  public Class[] getClasses()
  {
    return new Class[0];
  }

  public Field[] getFields() throws SecurityException
  {
    // Each public accessor runs the access check with the same Member selector that it then passes
    // to the native lookup. A refusing security manager throws before any member is read.
    checkMemberAccess(Member.PUBLIC);

    return getFields(Member.PUBLIC);
  }

  public Method[] getMethods() throws SecurityException
  {
    checkMemberAccess(Member.PUBLIC);

    return getMethods(Member.PUBLIC);
  }

  public Constructor[] getConstructors() throws SecurityException
  {
    checkMemberAccess(Member.PUBLIC);

    return getConstructors(Member.PUBLIC);
  }

  public Field getField(String name) throws NoSuchFieldException, SecurityException
  {
    checkMemberAccess(Member.PUBLIC);

    return getField(name, Member.PUBLIC);
  }

  public Method getMethod(String name, Class[] parameterTypes) throws NoSuchMethodException, SecurityException
  {
    checkMemberAccess(Member.PUBLIC);

    return getMethod(name, parameterTypes, Member.PUBLIC);
  }

  public Constructor getConstructor(Class[] parameterTypes) throws NoSuchMethodException, SecurityException
  {
    checkMemberAccess(Member.PUBLIC);

    return getConstructor(parameterTypes, Member.PUBLIC);
  }

  /*
   * XXX - JDK says:
   * Returns an array of Class objects reflecting all the classes and 
   * interfaces declared as members of the class represented by this Class 
   * object. This includes public, protected, default (package) access, and 
   * private classes and interfaces declared by the class, but excludes 
   * inherited classes and interfaces.
   * A zero-length array is returned if the class declares no classes or 
   * interfaces as members, or if this Class object represents a primitive 
   * type, an array class, or void.
   */
  public Class[] getDeclaredClasses() throws SecurityException
  {
    // The check still runs even though the result is always empty, so a refusing security manager
    // throws here as well.
    checkMemberAccess(Member.DECLARED);

    return new Class[0];
  }

  public Field[] getDeclaredFields() throws SecurityException
  {
    checkMemberAccess(Member.DECLARED);

    return getFields(Member.DECLARED);
  }

  public Method[] getDeclaredMethods() throws SecurityException
  {
    checkMemberAccess(Member.DECLARED);

    return getMethods(Member.DECLARED);
  }

  public Constructor[] getDeclaredConstructors() throws SecurityException
  {
    checkMemberAccess(Member.DECLARED);

    return getConstructors(Member.DECLARED);
  }

  public Field getDeclaredField(String name) throws NoSuchFieldException, SecurityException
  {
    checkMemberAccess(Member.DECLARED);

    return getField(name, Member.DECLARED);
  }

  public Method getDeclaredMethod(String name, Class[] parameterTypes) throws NoSuchMethodException, SecurityException
  {
    checkMemberAccess(Member.DECLARED);

    return getMethod(name, parameterTypes, Member.DECLARED);
  }

  public Constructor getDeclaredConstructor(Class[] parameterTypes) throws NoSuchMethodException, SecurityException
  {
    checkMemberAccess(Member.DECLARED);

    return getConstructor(parameterTypes, Member.DECLARED);
  }

  public InputStream getResourceAsStream(String name)
  {
    // The name is made absolute before a loader is chosen, so both branches receive the same path.
    name = resolveName(name);
    ClassLoader cl = getClassLoader();
    if (cl==null)
      return ClassLoader.getSystemResourceAsStream(name);
    else
      return cl.getResourceAsStream(name);
  }

  static native Class getPrimitiveClass(String name);
  
  /**
   * With no SecurityManager installed this does nothing. Otherwise the manager may throw
   * SecurityException.
   */
  private void checkMemberAccess(int which)
  {
    SecurityManager sm = System.getSecurityManager();
    
    if (sm != null && which == Member.DECLARED)
      sm.checkPermission(new RuntimePermission("accessDeclaredMembers"));
  }

 /*
  * Convert a relative resource name with the "relative to class" semantics
  * required by the getResourceAsStream spec. into an absolute name. This
  * may be localized if needed for other routines, but for now it is only
  * needed for this function.
  */
  private String resolveName(String name) {
    // A null name is returned unchanged.
    if (name == null) {
        return name;
    }
    // A relative name gets this class's package as a path prefix. From class "a.b.C", "data.txt"
    // becomes "a/b/data.txt".
    if (!name.startsWith("/")) {
         Class c = this;
         // An array class resolves relative to the package of its innermost element type.
         while (c.isArray()) {
            c = c.getComponentType();
         }
         String baseName = c.getName();
         int index = baseName.lastIndexOf('.');
         // A class in the default package has no dot, so the name stays as given.
         if (index != -1) {
             name = baseName.substring(0, index).replace('.','/')
                    +"/"+name;
         }
    } else {
         // An absolute name only loses its leading slash: "/x/y.txt" becomes "x/y.txt".
         name = name.substring(1);
    }
    return name;
  }

  /**
   * The "which" argument is Member.PUBLIC or Member.DECLARED, the same value the access check
   * received.
   */
  private native Field[] getFields(int which);
  private native Method[] getMethods(int which);
  private native Constructor[] getConstructors(int which);
  private native Field getField(String name, int which);
  private native Method getMethod(String name, Class[] parameterTypes, int which);
  private native Constructor getConstructor(Class[] parameterTypes, int which);

}
