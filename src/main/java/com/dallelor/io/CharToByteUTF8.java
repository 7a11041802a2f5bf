/*
 * Encodes chars to UTF-8 through native routines, in the modified form when useModifiedUTF8 is
 * set. write emits a string with a two-byte big-endian length prefix, in the same layout as
 * DataOutput.writeUTF. getMaxByteCount and convert both pass the flag to the natives, so it must
 * be set before sizing and converting.
 */
package com.dallelor.io;

import java.io.CharConversionException;
import java.io.DataOutput;
import java.io.IOException;
import java.io.UTFDataFormatException;

/**
 * This class handles UTF8 encoded data.
 *
 * @see         com.dallelor.io.CharToByteConverter
 *
 */

public class CharToByteUTF8 extends CharToByteConverter
{
   private boolean useModifiedUTF8 = false;

   public static native int convertCharToUTF8(char[] src, int srcOffset,
      byte[] dst, int dstOffset, int srcLength, boolean modified);

   public static native int convertStringToUTF8(String src, int srcOffset,
      byte[] dst, int dstOffset, int srcLength);

   public static native int getStringToUTF8Length(String s, int offset,
      int length);

   public static native int getCharToUTF8Length(char[] src, int offset,
      int length, boolean modified);

   public int getMaxByteCount(char[] src, int srcOffset, int srcLength)
   {
      int srcLengthConverted = srcLength - srcOffset;

      // An empty range returns 0 without calling the native code.
      if(srcLengthConverted == 0)
         return(0);

      return(getCharToUTF8Length(src, srcOffset, srcLengthConverted, useModifiedUTF8));
   }

   public int convert(char[] src, int srcOffset, int srcLength, byte[] dst,
      int dstOffset, int dstLength) throws CharConversionException
   {
      int srcLengthConverted = srcLength - srcOffset;

      if(srcLengthConverted == 0)
         return(0);

      // dstLength is not passed to the native routine.
      return(convertCharToUTF8(src, srcOffset, dst, dstOffset,
         srcLengthConverted, useModifiedUTF8));
   }

   public int flush(byte[] dst, int dstOffset, int dstLength)
   {
      return(0);
   }

   public String getName()
   {
      return("UTF8");
   }

   /**
    * Set to true to enable modified UTF8 conversion of data.
    */

   public void useModifiedUTF8(boolean modified)
   {
      synchronized(this)
      {
         useModifiedUTF8 = modified;
      }
   }

   /**
    * Write characters to a stream by converting them to UTF8.
    *
    * @param s Character string to be converted.
    * @param out Stream to receive data.
    */
    
   public static int write(String s, DataOutput out) throws IOException
   {
      CharToByteUTF8 converter = new CharToByteUTF8();

      converter.useModifiedUTF8(true);

      char[] c = s.toCharArray();
      int maxCount = converter.getMaxByteCount(c, 0, c.length);
      byte[] buffer = null;
      int pos = 0;
      // Starts at 2 to leave room for the length prefix when a single buffer is used.
      int dstPos = 2;
      int written = 0;

      // An encoded length above 65535 cannot be stored in the two-byte prefix.
      if(maxCount > 65535)
         throw new UTFDataFormatException();

      //If converting the whole string wont fit in a buffer
      //convert half at a time

      if(maxCount > (65536 - 6))
      {
         // Splits by char count: 7 chars give a first half of 3 and a second half of 4.
         pos = c.length >> 1;

         int halfMaxCount = converter.getMaxByteCount(c, 0, pos);
         buffer = new byte[halfMaxCount + 2];
         buffer[0] = (byte)(maxCount >> 8);
         buffer[1] = (byte)(maxCount);
         converter.convert(c, 0, pos, buffer, 2, 0);
         out.write(buffer, 0, buffer.length);
         written += buffer.length;

         buffer = new byte[maxCount - buffer.length + 2];
         dstPos = 0;
      }
      else
      {
         buffer = new byte[maxCount + 2];
         buffer[0] = (byte)(maxCount >> 8);
         buffer[1] = (byte)(maxCount);
      }

      converter.convert(c, pos, c.length, buffer, dstPos, 0);
      out.write(buffer, 0, buffer.length);
      written += buffer.length;
      return(written);
   }
}
