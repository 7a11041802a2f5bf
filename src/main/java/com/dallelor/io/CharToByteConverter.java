/*
 * Defines the interface for encoders that turn chars into bytes and finds them by encoding name.
 * getConverter puts this package's CharToByte class prefix before the name, creates that class by
 * reflection and caches the instance, whose class gives every later caller a new one.
 * getDefaultConverter takes the name from the JANOS registry key file.encoding and falls back to
 * ISO8859-1. Callers size the byte buffer with getMaxByteCount, then call convert and finally
 * flush.
 */
package com.dallelor.io;

import com.dallelor.system.JANOS;

import java.io.CharConversionException;
import java.util.Hashtable;

/**
 * This abstract class isolates the encoding of data based into bytes from
 * and char[].
 */

public abstract class CharToByteConverter
{
   /**
    * Raw Hashtable keyed by the normalised name, hence the cast on get; the cached instance goes
    * to its first caller, and every later caller gets a new instance of its class, so a setting
    * such as useModifiedUTF8 stays with the caller that made it.
    */
   private static Hashtable converters = null;
   private static String prepend = null;
   /**
    * Read from the registry on the first getDefaultConverter call only; later registry changes are
    * not picked up.
    */
   private static String defaultName = null;

   /**
    * Get the converter by specifying the desired encoding type using a
    * string.  If the encoding can't be found, a null is returned.
    *
    * @param name encoding name.
    *
    */

   public static CharToByteConverter getConverter(String name)
   {
      if(converters == null)
      {
         converters = new Hashtable(2, 1.0F);
         prepend = "com.dallelor.io.CharToByte";
      }

      // "8859_1" becomes "ISO8859_1", which loads com.dallelor.io.CharToByteISO8859_1.
      if(Character.isDigit(name.charAt(0)))
         name = "ISO" + name;

      CharToByteConverter converter = (CharToByteConverter)converters.get(name);

      if(converter == null)
      {
         String s = prepend + name;

         try
         {
            // Any failure, whether a missing class, no usable no-argument constructor or a failed
            // cast, lands in the catch and yields null; failures are not cached, so each retry
            // goes through reflection again.
            converter = (CharToByteConverter)Class.forName(s).newInstance();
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
            converter = (CharToByteConverter)converter.getClass().newInstance();
         }
         catch(Exception e)
         {
            converter = null;
         }
      }
      return(converter);
   }

   /**
    * Get the default converter set in the file.encoding registry
    * variable.  If no encoding is found, ISO8859-1 is returned.
    *
    *
    */

   public static CharToByteConverter getDefaultConverter()
   {
      if(defaultName == null)
         defaultName = JANOS.getRegistryString("file.encoding", "ISO8859_1");
      CharToByteConverter converter = getConverter(defaultName);

      if(converter == null)
         converter = new CharToByteISO8859_1();
      return(converter);
   }

   /**
    * Return the largest possible size of a buffer to be created to accept
    * the specified data.  Some encodings are more efficient than others,
    * therefore, this function tells how much larger the byte[] needs to be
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

   public abstract int getMaxByteCount(char[] src, int srcOffset, int srcLength);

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

   public abstract int convert(char[] src, int srcOffset, int srcLength,
      byte[] dst, int dstOffset, int dstLength) throws CharConversionException;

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

   public abstract int flush(byte[] dst, int dstOffset, int dstLength)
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
