/*
 * Static numeric helpers: absolute value, min and max, rounding, a shared random source, and
 * native transcendental functions. Floating abs works on the bit pattern. ceil and floor cast to
 * long after screening out NaN, the infinities and magnitudes of 2^52 or more. round clamps to the
 * integer range, adds a half and floors. Floating min and max return NaN when either argument is
 * NaN.
 */
package java.lang;

import java.util.Random;

public final class Math {
public static final double E=2.718281828459045235360;
public static final double PI=3.141592653589793238462;
public static final double LN10=2.302585092994046;
public static final double LN2=0.6931471805599453;
public static final double LN10E=0.4342944819032518;
public static final double LN2E=1.4426950408889634;
public static final double SQRT1_2=0.7071067811865476;
public static final double SQRT2=1.4142135623730951;

/**
 * Made by random on its first call and reused; both happen under the class lock.
 */
private static Random rand;

private Math() {}

public static double abs(double a)
{
  // Clearing the top bit drops the sign: -2.5 gives 2.5 and -0.0 gives 0.0.
  return Double.longBitsToDouble(Double.doubleToLongBits(a) & 0x7fffffffffffffffL);
}

public static float abs(float a)
{
  return Float.intBitsToFloat(Float.floatToIntBits(a) & 0x7fffffff);
}

public static int abs(int a)
{
  // Negating MIN_VALUE overflows back to itself, so it is returned unchanged and still negative.
  if (a==Integer.MIN_VALUE) return a;
  return (a>=0)?a:-a;
}

public static long abs(long a)
{
  if (a==Long.MIN_VALUE) return a;
  return (a>=0)?a:-a;
}

public static native double sqrt(double a);

public static native double sin(double a);

public static native double cos(double a);

public static native double tan(double a);

public static native double asin(double a);

public static native double acos(double a);

public static native double atan(double a);

public static native double atan2(double a, double b);

public static native double pow(double a, double b);

/**
 * ceil(2.3) is 1+2 = 3.0, and ceil(-2.3) is (long)-2.3 = -2.0.
 */
public static double ceil(final double n)
{
  // Whole values return as is, and so does every value of 2^52 or more, which a long may not
  // hold. (long)NaN is 0, so NaN fails the first test and is caught by the second. A positive
  // fraction rounds up; a negative one truncates toward zero.
  if (n==(long)n || abs(n)>=4503599627370496.0) return n;
  else if (Double.isNaN(n) || Double.isInfinite(n)) return n;
  else return (n>0)?(1+(long)n):((long)n);
}

public static native double exp(double a);

public static native double log(double a);

public static native double log10(double a);

public static double floor(final double n)
{
  // For negative fractions, subtracting 1 before truncating rounds down: -2.5 becomes -3.5, then
  // -3. Values of 2^52 or more are whole and return as is.
  if (n==(long)n || abs(n)>=4503599627370496.0) return n;
  else if (Double.isNaN(n) || Double.isInfinite(n)) return n;
  else return (n>0)?(long)n:(long)(n-1);
}

public static double max(double a, double b)
{
  // Without this check, max(1, NaN) would return 1, because comparisons with NaN are false.
  if (Double.isNaN(a) || Double.isNaN(b)) return Double.NaN;
  return (a<b)?b:a;
}

public static float max(float a, float b)
{
  if (Float.isNaN(a) || Float.isNaN(b)) return Float.NaN;
  return (a<b)?b:a;
}

public static int max(int a, int b)
{
  return (a<b)?b:a;
}

public static long max(long a, long b)
{
  return (a<b)?b:a;
}

public static double min(double a, double b)
{
  if (Double.isNaN(a) || Double.isNaN(b)) return Double.NaN;
  return (a>b)?b:a;
}

public static float min(float a, float b)
{
  if (Float.isNaN(a) || Float.isNaN(b)) return Float.NaN;
  return (a>b)?b:a;
}

public static int min(int a, int b)
{
  return (a>b)?b:a;
}

public static long min(long a, long b)
{
  return (a>b)?b:a;
}

public static native double IEEEremainder(double n, double p);

public static synchronized double random()
{
  if (rand==null) rand=new Random();
  return rand.nextDouble();
}

public static long round(double a)
{
  if (Double.isNaN(a)) return 0;
  // Values at or past the long range clamp to its ends instead of wrapping.
  if (a<=Long.MIN_VALUE) return Long.MIN_VALUE;
  if (a>=Long.MAX_VALUE) return Long.MAX_VALUE;
  // Adding a half and then flooring rounds halves up: 2.5 gives 3, and -2.5 gives floor(-2.0) =
  // -2.
  return (long)(floor(a+0.5D));
}

public static int round(float a)
{
  if (Float.isNaN(a)) return 0;
  if (a<=Integer.MIN_VALUE) return Integer.MIN_VALUE;
  if (a>=Integer.MAX_VALUE) return Integer.MAX_VALUE;
  // The float sum widens to double for floor, and the result narrows to int.
  return (int)(floor(a+0.5F));
}
}
