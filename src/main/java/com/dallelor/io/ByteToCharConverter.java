/*
 * Defines the interface for decoders that turn bytes into chars and finds them by encoding name.
 * getConverter maps a name to a class in this package by adding a prefix, creates it by reflection
 * and caches the instance, whose class gives every later caller a new one. getDefaultConverter
 * takes the name from the JANOS registry and falls back to ISO8859-1. Callers size their char
 * buffer with getMaxCharCount, call convert one or more times and finish with flush, since some
 * decoders keep partial input between calls.
 */
package com.dallelor.io;

import com.dallelor.system.JANOS;

import java.io.CharConversionException;
import java.util.Hashtable;

/**
 * This abstract class isolates the encoding of data based into chars from
 * and byte[].
 */

public abstract class ByteToCharConverter
{
   /**
    * Keyed by the normalised name; the cached instance goes to its first caller, and every later
    * caller gets a new instance of its class, as a converter may keep state between convert calls.
    */
   private static Hashtable<String, ByteToCharConverter> converters = null;
   private static String prepend = null;
   /**
    * Registry value read once, on the first getDefaultConverter call, and reused after that.
    */
   private static String defaultName = null;

   /**
    * Get the converter by specifying the desired encoding type using a
    * string.  If the specified encoding isn't supported, then a null is
    * returned.
    *
    * @param name encoding name.
    *
    */

   public static ByteToCharConverter getConverter(String name)
   {
      if(converters == null)
      {
         converters = new Hashtable<String, ByteToCharConverter>(2, 1.0F);
         prepend = "com.dallelor.io.ByteToChar";
      }

      // A name starting with a digit gets the ISO prefix, so "8859_1" becomes "ISO8859_1" and
      // loads com.dallelor.io.ByteToCharISO8859_1.
      if(Character.isDigit(name.charAt(0)))
         name = "ISO" + name;

      ByteToCharConverter converter = converters.get(name);

      if(converter == null)
      {
         String s = prepend + name;

         try
         {
            // The named class needs a usable no-argument constructor; a class that is not a
            // ByteToCharConverter fails the cast and is treated like a missing one.
            converter = (ByteToCharConverter)Class.forName(s).newInstance();
            // Only successful loads are cached; an unknown name goes through Class.forName again
            // on every call and returns null.
            converters.put(name, converter);
         }
         catch(Exception e)
         {
            converter = null;
         }
      }
      else
      {
         try
         {
            converter = (ByteToCharConverter)converter.getClass().newInstance();
         }
         catch(Exception e)
         {
            converter = null;
         }
      }

      return converter;
   }

   /**
    * Get the default converter set in the file.encoding registry
    * variable.  If the default encoding isn't supported, then
    * ISO8859-1 is returned.
    *
    *
    */

   public static ByteToCharConverter getDefaultConverter()
   {
      if(defaultName == null)
         defaultName = JANOS.getRegistryString("file.encoding",
            "ISO8859_1");
      ByteToCharConverter converter = getConverter(defaultName);

      // The fallback is a fresh instance and is not put in the cache.
      if(converter == null)
         converter = new ByteToCharISO8859_1();

      return converter;
   }

   /**
    * Return the largest possible size of a buffer to be created to accept
    * the specified data.  Some encodings are more efficient than others,
    * therefore, this function tells how much larger the char[] needs to be
    * if it is larger than the previously determined maximum.
    *
    * This functions must be fast, therefore it is separated from the
    * convert function.
    *
    * @param src Source data to be converted.
    * @param srcOffset start reading data at this point.
    * @param srcLength end of the data to be converted.
    *
    */

   public abstract int getMaxCharCount(byte[] src, int srcOffset, int srcLength);

   /**
    * Convert the specified data. If the class buffered unfinished data from
    * a previous call to the convert() function, this data may alter the
    * dstOffset value.
    *
    * @param src Source data to be converted.
    * @param srcOffset start reading data at this point.
    * @param srcLength end of the data to be converted.
    * @param dst Converted data.
    * @param dstOffset start writing data at this point.
    * @param dstLength maximum number of bytes to be written to dst.
    *
    */

   public abstract int convert(byte[] src, int srcOffset, int srcLength,
      char[] dst, int dstOffset, int dstLength) throws CharConversionException;

   /**
    * Flush the remaining data.  If the class buffered unfinished data from
    * the last call to the convert() function, this remaining buffered data
    * will be flushed to the dst buffer.
    *
    * @param dst Converted data.
    * @param dstOffset start writing data at this point.
    * @param dstLength maximum number of bytes to be written to dst.
    *
    */

   public abstract int flush(char[] dst, int dstOffset, int dstLength)
      throws CharConversionException;

   /**
    * Get the name of the encoding provided by this class.  This function
    * can be used to compare the name between converters in order to
    * determine whether two converters have the same encoding.
    *
    *
    */

   public abstract String getName();
}
