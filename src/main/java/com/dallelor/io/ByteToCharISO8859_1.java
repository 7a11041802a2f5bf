/*
 * Decodes ISO8859-1 at one byte per char and carries no state, so flush has nothing to emit and
 * every convert call stands alone.
 */
package com.dallelor.io;

import com.dallelor.system.ArrayUtils;

/**
 * This class converts ISO8859-1 encoded data to Unicode chars.
 *
 * @see         com.dallelor.io.ByteToCharConverter
 *
 */

public class ByteToCharISO8859_1 extends ByteToCharConverter
{
   /**
    * Return the largest possible size of a buffer to be created to accept
    * the specified data.  Since ISO8859-1 is a simply mapping from 8 bit
    * data to 16 bit Unicode, the maximum char count is the number of bytes.
    *
    * @param src Source data to be converted.
    * @param srcOffset start reading data at this point.
    * @param srcLength end of the data to be converted.
    *
    */

   public int getMaxCharCount(byte[] src, int srcOffset, int srcLength)
   {
      // srcLength is an exclusive end index, not a count: offset 4 and length 10 give 6 chars.
      return(srcLength - srcOffset);
   }

   /**
    * Convert the specified byte[] to a char[].  Since ISO8859-1 is a simply
    * mapping from 8 bit data to 16 bit Unicode, no bytes are buffered.
    *
    * @param src Source data to be converted.
    * @param srcOffset start reading data at this point.
    * @param srcLength end of the data to be converted.
    * @param dst Converted data.
    * @param dstOffset start writing data at this point.
    * @param dstLength maximum number of bytes to be written to dst.
    *
    */

   public int convert(byte[] src, int srcOffset, int srcLength, char[] dst,
      int dstOffset, int dstLength)
   {
      // dstLength is never consulted; dst must have room from dstOffset for all srcLength -
      // srcOffset chars.
      int bytesConverted = srcLength - srcOffset;

      try
      {
         // ArrayUtils.arrayCopyUnequal copies between the byte array and the char array, whose
         // element types differ.
         ArrayUtils.arrayCopyUnequal(src, srcOffset, dst, dstOffset, bytesConverted);
      }
      catch(ArrayIndexOutOfBoundsException e)
      {
         // Index failures in either array are reported as StringIndexOutOfBoundsException, which
         // is a subclass of IndexOutOfBoundsException.
         throw new StringIndexOutOfBoundsException();
      }
      return(bytesConverted);
   }

   /**
    * Flush the remaining data.
    *
    * @param dst Converted data.
    * @param dstOffset start writing data at this point.
    * @param dstLength maximum number of bytes to be written to dst.
    *
    */

   public int flush(char[] dst, int dstOffset, int dstLength)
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
      return("ISO8859_1");
   }
}
