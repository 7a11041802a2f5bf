package java.lang;

import com.dallelor.system.JANOS;

public final
class Long extends Number{

public static final long MIN_VALUE=0x8000000000000000L;
public static final long MAX_VALUE=0x7fffffffffffffffL;
public final static Class TYPE=Class.getPrimitiveClass("long");
private long value;            // binary representation of Long
public Long(long value)
{
  this.value=value;
}

public Long(String s) throws NumberFormatException
{
  value=parseLong(s);
}

// Returns the value of this Long as a byte.
public byte byteValue()
{
  return (byte)value;
}

/*Decode a String into a Long. 
  The String may represent decimal, hexadecimal, or octal numbers.*/
public static Long decode(String s) throws NumberFormatException
{
  // "0" is checked before the octal branch, which would otherwise parse an empty string. A sign
  // before "0x" or "#" is not recognised.
  if (s.equals("0"))
    return new Long(0);
  if (s.startsWith("0x"))
    return valueOf(s.substring(2),16);
  if (s.startsWith("#"))
    return valueOf(s.substring(1),16);
  if (s.startsWith("0"))
    return valueOf(s.substring(1),8);
  return valueOf(s);
}

// Returns the value of this Long as a double.
public double doubleValue()
{
  return value;
}

/*Compares this object to the specified object. The result is true if and 
 * only if the argument is not null and is a Long object that contains 
 * the same long value as this object.*/
public boolean equals(Object obj)
{
  return (obj instanceof Long) && (((Long)obj).value == value);
}

// Returns the value of this Long as a float.
public float floatValue()
{
  return value;
}

/*Determines the Long value of the registry entry with the specified name*/
public static Long getLong(String nm)
{
  return getLong(nm,(Long)null);
}

/*Determines the Long value of the registry entry with the specified name*/
public static Long getLong(String nm, long val)
{
  return getLong(nm,new Long(val));
}

/*Determines the Long value of the registry entry with the specified 
name*/
public static Long getLong(String nm, Long dflt)
{
  // An empty registry string means the entry is absent. That, or an unparsable entry, yields dflt,
  // which is null for getLong(nm).
  String v=JANOS.getRegistryString(nm,"");
  if (!v.equals("")) try {
    return Long.decode(v);
  }
  catch (NumberFormatException e) {/*ignore non-numbers*/}
  return dflt;
}

// Returns a hash code for this Long.
public int hashCode()
{
  // XORs the high 32 bits into the low 32 so both halves affect the hash.
  return (int)(value ^ (value >> 32));
}

// Returns the value of this Long as an int. 
public int intValue()
{
  return (int)value;
}

// Returns the value of this Long as a long. 
public long longValue()
{
  return value;
}

/*Parses the string argument as a signed decimal long.*/
public static long parseLong(String s) throws NumberFormatException
{
  return parseLong(s,10);
}

/*Parses the string argument as a signed long in the radix specified 
  by the second argument.*/
public static long parseLong(String s, int radix) throws NumberFormatException
{
  if (s==null)
    throw new NumberFormatException("null");
  int len=s.length();
  if (len==0)
    throw new NumberFormatException("0 length string");
  if (radix<2 || radix>36)
    throw new NumberFormatException("Invalid radix : "+radix);
  int pos=0,sign=1;
  if (s.charAt(0)=='-')
  {
    sign=-1;
    pos=1;
    if (len==1)
      throw new NumberFormatException();
  }
  int digit;
  long result=0,last;
  for (int i=pos!=0?1:0; i< len; i++)
  {
    digit=Character.digit(s.charAt(i),radix);
    if (digit==-1)
      throw new NumberFormatException("Bogus digit: "+s.charAt(i));
    // The sign is applied to every digit, so MIN_VALUE can be reached from "-9223372036854775808".
    last=result;
    result=(result*radix)+(digit*sign);
    // A result whose sign disagrees with the input's sign, or that no longer divides back to the
    // previous one, is reported as overflow.
    if ((result<0 && sign==1) || (result>0 && sign==-1) || result/radix!=last)
      throw new NumberFormatException("overflow");
  }
  return result;
}

// Returns the value of this Long as a short. 
public short shortValue()
{
  return (short)value;
}

public static String toBinaryString(long i)
{
  return toStringPow2(i,1);
}

public static String toHexString(long i)
{
  return toStringPow2(i,4);
}

public static String toOctalString(long i)
{
  return toStringPow2(i,3);
}

// Returns a String object representing this Long's value. 
public String toString()
{
  return longToString(value);
}

// Returns a String object representing the specified long. 
public static String toString(long i)
{
  return longToString(i);
}
private static native String longToString(long i);
public static String toString(long i, int radix)
{
  if (i==0)  return "0";
  if (radix<2 || radix>36) radix=10;
  // 65 slots hold up to 64 binary digits plus a sign.
  char b[]=new char[65];
  int length=b.length,m,n=0;
  boolean neg=i<0;
  do
  {
    // The remainder carries the sign of i. Taking abs gives negative numbers the same digits as
    // their magnitude.
    m=(int)(Math.abs(i % radix)+'0');
    if (m>'9') m+=39; // skip from '9' to 'a'
    b[--length]=(char)m;
    i/=radix;
    n++;
  } while (i!=0);
  if (neg)
  {
    b[--length]='-';
    n++;
  }
  return new String(b,length,n);
}

private static String toStringPow2(long value, int power)
{
  if (value==0) return "0";
  char b[]=new char[64];
  int length=b.length,n=0,m;
  // The shift is done in int, which is enough for power up to 4; the mask is then widened to long.
  long mask=(1<<power)-1;
  do
  {
    m=(int)((value & mask)+48);
    if (m>'9') m+=39;
    b[--length]=(char)m;
    // An unsigned shift makes negative values print as two's complement and end the loop. -1L in
    // hex is sixteen 'f's.
    value>>>=power;
    n++;
  } while (value!=0);
  return new String(b,length,n);
}

// Returns a Long object holding the value of the specified String. 
public static Long valueOf(String s) throws NumberFormatException
{
  return new Long(parseLong(s,10));
}

// Returns a Long object holding the value of the specified String. 
public static Long valueOf(String s, int radix) throws NumberFormatException
{
  return new Long(parseLong(s,radix));
}

// Returns a Long object holding the value of the specified long. 
public static Long valueOf(long i)
{
  return new Long(i);
}

}
