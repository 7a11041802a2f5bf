/*
 * Boxes a double and converts it to and from text and the other numeric types. Parsing splits a
 * string into sign, mantissa and decimal exponent, and folds the decimal point into the exponent.
 * It then reads the digits as a long and scales them by a power of ten built from three entries of
 * a lazily filled table. Printing handles NaN, the infinities and signed zero itself and passes
 * other values to a native formatter. Equality and hashing use the native bit conversion, so two
 * NaNs are equal and 0.0 differs from -0.0.
 */
package java.lang;

public final class Double extends Number
{
public static final double POSITIVE_INFINITY=1.0/0.0;
public static final double NEGATIVE_INFINITY=-1.0/0.0;
public static final double NaN=0.0/0.0;
public static final double MAX_VALUE= 1.7976931348623157E308;
public static final double MIN_VALUE= 5E-324;
public final static Class TYPE=Class.getPrimitiveClass("double");
private double value;

public Double(double value)
{
  this.value=value;
}
public Double(String s) throws NumberFormatException
{
  this(valueOf(s).doubleValue());
}
public byte byteValue()
{
  // Narrows through int first: 300.7 becomes 300, whose low eight bits give 44.
  return (byte)(int)value;
}
public static native long doubleToLongBits(double value); 
public double doubleValue()
{
  return value;
}
public boolean equals(Object obj)
{
  if (obj!=null && (obj instanceof Double))
  {
    // Any two NaNs count as equal here, whatever their bit patterns.
    if (isNaN() && ((Double)obj).isNaN())
      return true;
    return doubleToLongBits(((Double)obj).value)==doubleToLongBits(value);   
  }
  return false;
}
public float floatValue()
{
  return (float)value;
}
public int hashCode()
{
  long bits = doubleToLongBits(value);
  return (int)(bits ^ (bits >> 32));
}
/**
 * Stays empty until the first parse, which takes the empty length as the cue to fill it.
 */
private static double[] powersOfTen=new double[0];

private static void initPowersOfTen()
{
  // Holds units at indices 0 to 9, tens from 10^0 to 10^90 at 10 to 19, and hundreds from 10^0 to
  // 10^300 at 20 to 23.
  powersOfTen = new double[] { 1.0, 1.0E1, 1.0E2, 1.0E3, 
	                       1.0E4, 1.0E5, 1.0E6, 1.0E7, 1.0E8, 1.0E9, 
                               1.0, 
                               1.0E10, 1.0E20, 1.0E30, 1.0E40, 
                               1.0E50, 1.0E60, 1.0E70, 1.0E80, 1.0E90, 
                               1.0, 
                               1.0E100, 1.0E200, 1.0E300};
}
public int intValue()
{
  return (int)value;
}
private static double internalValueOf(String s) throws NumberFormatException
{
  boolean negative=false;
  double returnValue=0;
  String t=s.trim().toUpperCase();
  // Only one leading sign is stripped; negative records whether it was '-'.
  negative=t.startsWith("-");
  if (negative || t.startsWith("+"))
  {
    t=t.substring(1);   
  }
  if (t.length()==0)
    throw new NumberFormatException("Empty String");
  int eLoc = t.indexOf('E');
  int fLoc = t.indexOf('F');
  // Anything from the first F on is dropped, so "1.5F" parses as "1.5".
  if (fLoc != -1) t = t.substring(0, fLoc);
  String numString = null;
  String expString = null;
  int expValue = 0;
  if (eLoc != -1) {
    numString = t.substring(0,eLoc);
    expString=t.substring(eLoc+1, t.length()).trim();
    if (expString.charAt(0)=='+')
      expString=expString.substring(1);
    expValue=Integer.valueOf(expString).intValue();
    if (expValue>308)
      return (negative ? NEGATIVE_INFINITY : POSITIVE_INFINITY);
  } else {
    numString = t;
  }
  int dotLoc = numString.indexOf('.');
  if (dotLoc > -1) {
    // Each digit after the point lowers the exponent by one: "12.345E2" gives mantissa 12345 and
    // exponent 2-3 = -1, so the result is 1234.5.
    expValue = expValue - (numString.length() - dotLoc - 1);
    numString = numString.substring(0, dotLoc) + numString.substring(dotLoc + 1);
  }
  // A mantissa too long for a long makes parseLong throw NumberFormatException.
  long value = Long.parseLong(numString);
  int absExp = (expValue >= 0) ? expValue : -expValue;
  // Only a negative exponent goes past 308; from 10^-400 on, any long mantissa gives zero.
  if (absExp >= 400)
    return negative ? -0.0 : 0.0;
  synchronized(powersOfTen) {
    if (powersOfTen.length == 0)
      Double.initPowersOfTen();
  }
  // For absExp 245 this is table[22]*table[14]*table[5] = 1E200*1E40*1E5.
  double pow = powersOfTen[absExp / 100 + 20] * powersOfTen[(absExp % 100) / 10 + 10] * powersOfTen[absExp % 10];
  if (expValue < 0)
    returnValue = value / pow;
  else
    returnValue = value * pow;
  // The sign is applied last, so "-0" yields -0.0.
  return negative ? -returnValue : returnValue ;
}
public boolean isInfinite()
{
  return isInfinite(value);
}
public static boolean isInfinite(double v)
{
  return v==POSITIVE_INFINITY || v==NEGATIVE_INFINITY;
}
public boolean isNaN()
{
  return isNaN(value);
}
public static boolean isNaN(double v)
{
  return v!=v;
}
public static native double longBitsToDouble(long bits);
public long longValue()
{
  return (long)value;
}
public short shortValue()
{
  return (short)(int)value;
}
public String toString()
{
  return toString(value);
}
public static String toString(double d)
{
  if (isNaN(d))
    return "NaN";
  if (d==POSITIVE_INFINITY)
    return "Infinity";
  if (d==NEGATIVE_INFINITY)
    return "-Infinity";
  if (d==0)
  {
    // 0.0 and -0.0 compare equal, so the sign bit is what tells them apart.
    if ((doubleToLongBits(d) & 0x8000000000000000L)!=0)
      return "-0.0";
    else
      return "0.0";
  }
  // Below 10^-3 the fixed six decimals would drop the digits, so the exponent form is used.
  return jprintf(Math.abs(d)<1.0E-3 ? "%e" : "%f",d);
}
private static native String jprintf(String pattern, Object... arguments);
public static Double valueOf(String s) throws NumberFormatException
{
  return new Double(internalValueOf(s));
}
public static Double valueOf(double d)
{
  return new Double(d);
}
}
