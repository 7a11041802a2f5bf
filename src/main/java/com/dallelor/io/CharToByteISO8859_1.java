/*
 * Encodes chars to ISO8859-1 at one byte per char and carries no state, so flush always returns 0.
 */
package com.dallelor.io;

import com.dallelor.system.ArrayUtils;

/**
 * This class converts Unicode chars to ISO8859-1 encoded data.
 *
 * @see         com.dallelor.io.CharToByteConverter
 *
 */

public class CharToByteISO8859_1 extends CharToByteConverter
{

   /**
    * Return the largest possible size of a buffer to be created to accept
    * the specified data.  Since ISO8859-1 is a simply mapping from 16 bit
    * Unicode to 8 bit data, the maximum byte count is equal to the
    * length.
    *
    * @param src Source data to be converted.
    * @param srcOffset start reading data at this point.
    * @param srcLength end of the data to be converted.
    *
    */

   public int getMaxByteCount(char[] src, int srcOffset, int srcLength)
   {
      // srcLength is an exclusive end index: offset 2 and length 7 give 5 bytes.
      return(srcLength - srcOffset);
   }

   /**
    * Convert the specified char[] to a byte[].  Since this is a simple
    * operation no data is buffered.
    *
    * @param src Source data to be converted.
    * @param srcOffset start reading data at this point.
    * @param srcLength end of the data to be converted.
    * @param dst Converted data.
    * @param dstOffset start writing data at this point.
    * @param dstLength maximum number of bytes to be written to dst.
    *
    */

   public int convert(char[] src, int srcOffset, int srcLength, byte[] dst,
      int dstOffset, int dstLength)
   {
      // dstLength is ignored; dst needs room for every char from dstOffset on, and that count is
      // what is returned.
      int bytesConverted = srcLength - srcOffset;

      try
      {
         // ArrayUtils.arrayCopyUnequal does the element copy from the char array to the byte
         // array.
         ArrayUtils.arrayCopyUnequal(src, srcOffset, dst, dstOffset, bytesConverted);
      }
      catch(ArrayIndexOutOfBoundsException e)
      {
         // Bounds failures in either array come out as StringIndexOutOfBoundsException, not
         // ArrayIndexOutOfBoundsException.
         throw new StringIndexOutOfBoundsException();
      }
      return(bytesConverted);
   }

   /**
    * Flush the remaining bytes.
    *
    * @param dst Converted data.
    * @param dstOffset start writing data at this point.
    * @param dstLength maximum number of bytes to be written to dst.
    *
    */

   public int flush(byte[] dst, int dstOffset, int dstLength)
   {
      return(0);
   }

   /**
    * Get the name of the encoding type.
    *
    *
    */

   public String getName()
   {
      // Same name as ByteToCharISO8859_1 returns, so a decoder and an encoder can be matched by
      // name.
      return("ISO8859_1");
   }

}
