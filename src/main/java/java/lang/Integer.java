package java.lang;

import com.dallelor.system.JANOS;

public final
class Integer extends Number {
public static final int MIN_VALUE=0x80000000;
public static final int MAX_VALUE=0x7fffffff;
public final static Class TYPE=Class.getPrimitiveClass("int");

private int value;            // binary representation of Integer
public Integer(int value)
{
  this.value=value;
}

public Integer(String s) throws NumberFormatException
{
  value=parseInt(s);    
}

// Returns the value of this Integer as a byte.
public byte byteValue()
{
  return (byte)value;
}

/*Decode a String into an Integer. 
The String may represent decimal, hexadecimal, or octal numbers.*/
public static Integer decode(String s) throws NumberFormatException
{
  // "0" is checked first; otherwise the octal branch would parse an empty string and throw.
  if (s.equals("0"))
    return new Integer(0);
  if (s.startsWith("0x"))
    return valueOf(s.substring(2),16);
  if (s.startsWith("#"))
    return valueOf(s.substring(1),16);
  // A leading zero means octal: "017" yields 15. A sign is not stripped before these prefix
  // checks, so "-0x10" is parsed as decimal.
  if (s.startsWith("0"))
    return valueOf(s.substring(1),8);
  return valueOf(s);
}

// Returns the value of this Integer as a double.
public double doubleValue()
{
  return value;
}

/*Compares this object to the specified object. The result is true if and 
 * only if the argument is not null and is a Integer object that contains 
 * the same int value as this object.*/
public boolean equals(Object obj)
{
  return (obj instanceof Integer)  
         && (((Integer)obj).value == value);
}

// Returns the value of this Integer as a float.
public float floatValue()
{
  return value;
}

/*Determines the Integer value of the registry entry with the specified name*/
public static Integer getInteger(String nm)
{
  return getInteger(nm,(Integer)null);
}

/*Determines the Integer value of the registry entry with the specified name*/
public static Integer getInteger(String nm, int val)
{
  return getInteger(nm,new Integer(val));
}

/*Determines the Integer value of the registry entry with the specified 
  name*/
public static Integer getInteger(String nm, Integer dflt)
{
  // An empty registry string means the entry is absent. That, or an unparsable entry, yields dflt,
  // which is null for getInteger(nm).
  String v=JANOS.getRegistryString(nm,"");
  if (!v.equals("")) try {
    return Integer.decode(v);
  }
  catch (NumberFormatException e) {/*ignore non-numbers*/}      
  return dflt;
}

// Returns a hash code for this Integer.
public int hashCode()
{
  return value;
}

// Returns the value of this Integer as an int. 
public int intValue()
{
  return value;
}

// Returns the value of this Integer as a long. 
public long longValue()
{
  return (long)value;
}

/*Parses the string argument as a signed decimal integer.*/
public static int parseInt(String s) throws NumberFormatException
{
  return parseInt(s,10);
}

/*Parses the string argument as a signed integer in the radix specified 
  by the second argument.*/
public static int parseInt(String s, int radix) throws NumberFormatException
{
  if (s==null)
    throw new NumberFormatException("null");
  int len=s.length();
  if (len==0)
    throw new NumberFormatException("0 length string");
  if (radix<2 || radix>36)
    throw new NumberFormatException("Invalid radix : "+radix);
  int pos=0,sign=1;
  // Only '-' is accepted as a sign. '+' has no digit value, so it is reported as a bogus digit.
  if (s.charAt(0)=='-')
  {
    sign=-1;
    pos=1;
    if (len==1)
      throw new NumberFormatException();
  }
  int digit,result=0,last;
  for (int i=pos!=0?1:0 ; i< len; i++)
  {
    digit=Character.digit(s.charAt(i),radix);
    if (digit==-1)
      throw new NumberFormatException("Bogus digit: "+s.charAt(i));
    last=result;
    // The sign is applied to every digit, so negative input builds downward. "-2147483648" reaches
    // MIN_VALUE without passing through an out-of-range positive.
    result=(result*radix)+(digit*sign);
    // Overflow wraps the sign, or leaves a result that no longer divides back to the previous
    // one. Either one is rejected.
    if (sign==1 && (result<0||result/radix<last))
      throw new NumberFormatException();
    if (sign==-1 && (result>0||result/radix>last))
      throw new NumberFormatException();
  }
  return result;
}

// Returns the value of this Integer as a short. 
public short shortValue()
{
  return (short)value;
}

public static String toBinaryString(int i)
{
  return toStringPow2(i,1);
}

public static String toHexString(int i)
{
  return toStringPow2(i,4);
}

public static String toOctalString(int i)
{
  return toStringPow2(i,3);
}

// Returns a String object representing this Integer's value. 
public String toString()
{
  return intToString(value);
}

// Returns a String object representing the specified integer. 
public static String toString(int i)
{
  return intToString(i);
}
private static native String intToString(int i);
public static String toString(int i, int radix)
{
  if (i==0) return "0";
  // An invalid radix falls back to 10 instead of throwing.
  if (radix<2 || radix>36) radix=10;
  // 33 slots hold up to 32 binary digits plus a sign.
  char b[]=new char[33];
  int length=b.length,m,n=0;
  boolean neg=i<0;
  do
  {
    // The remainder carries the sign of i. Taking abs gives negative numbers the same digits as
    // their magnitude.
    m=Math.abs(i % radix)+'0';
    if (m>'9') m+=('a'-'9'-1);
    b[--length]=(char)m;
    i/=radix;
    n++;
  } while (i!=0);
  if (neg)
  {
    b[--length]='-';
    n++;
  }
  // Characters were filled from the end, so the text starts at index length and spans n chars.
  return new String(b,length,n);
}

private static String toStringPow2(int value, int power)
{
  if (value==0) return "0";
  char b[]=new char[32];
  int length=b.length,n=0,m;
  // The mask covers one digit: power 4 gives 0xF, power 3 gives 7.
  int mask=(1<<power)-1;
  do
  {
    m=(value & mask)+48;
    // 48 is '0'. Adding 39 maps the value 10 from ':' to 'a'.
    if (m>'9') m+=39;
    b[--length]=(char)m;
    // An unsigned shift makes negative values print as two's complement and end the loop. -1 in
    // hex is "ffffffff".
    value>>>=power;
    n++;
  } while (value!=0);
  return new String(b,length,n);
}

// Returns a Integer object holding the value of the specified String. 
public static Integer valueOf(String s) throws NumberFormatException
{
  return new Integer(parseInt(s,10));
}

// Returns a Integer object holding the value of the specified String. 
public static Integer valueOf(String s, int radix) throws NumberFormatException
{
  return new Integer(parseInt(s,radix));
}

// Returns a Integer object holding the value of the specified int. 
public static Integer valueOf(int i)
{
  return new Integer(i);
}

}
