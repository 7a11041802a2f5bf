/*
 * Decodes UTF-8 sequences of one to three bytes into chars. An unfinished sequence is kept across
 * convert calls in count, firstByte and secondByte. Malformed sequences become '?'.
 */
package com.dallelor.io;

import java.io.CharConversionException;

/**
 * This class handles UTF8 encoded data.
 *
 * @see         com.dallelor.io.ByteToCharConverter
 *
 */

public class ByteToCharUTF8 extends ByteToCharConverter
{
   private byte[] buffer = new byte[2];
   /**
    * Number of lead bytes of the current sequence held so far, from 0 to 2; a char is written only
    * when it is back at 0.
    */
   private int count = 0;

   int firstByte;
   int secondByte;

   public ByteToCharUTF8()
   {
   }

   public int getMaxCharCount(byte[] src, int srcOffset, int srcLength)
   {
      int charsConverted = 0;
      int i = srcOffset;

      // A sequence held from the last convert call takes the first bytes here: with 0xE2 held,
      // 0x82 0xAC 0x41 gives 2.
      if(count != 0)
      {
         i += ((firstByte & 0xF0) == 0xE0 ? 3 : 2) - count;

         if(i <= srcLength)
            charsConverted++;
      }

      // Counts the sequences that end before srcLength, as convert reads them: 0x41 0xC3 0xA9
      // gives 2 and a lone trailing 0xC3 adds nothing. A lead byte of 0xE0 to 0xEF takes three
      // bytes and any other byte from 0x80 on, such as a stray continuation byte, takes two,
      // which convert turns into '?'.
      for(; i < srcLength; i++)
      {
         if((src[i] & 0x80) == 0)
            charsConverted++;
         else
         {
            if((src[i] & 0xF0) != 0xE0)
            {
               i++;

               if(i < srcLength)
                  charsConverted++;
            }
            else
            {
               i += 2;

               if(i < srcLength)
                  charsConverted++;
            }
         }
      }
      return(charsConverted);
   }

   public int convert(byte[] src, int srcOffset, int srcLength, char[] dst,
      int dstOffset, int dstLength)
   {
      int charsConverted = 0;
      char c = 0;

      // Stops at the source end or at dstLength, which is an end index in dst; a sequence cut off
      // by either is finished on the next call.
      while(srcOffset < srcLength && dstOffset < dstLength)
      {
         int b = src[srcOffset++] & 0x00FF;

         switch(count)
         {
            case 0:
               if(b < 0x80)
                  c = (char)b;
               else
               {
                  count++;
                  firstByte = b;
               }
               break;

            case 1:
               if((firstByte & 0xF0) == 0xE0)
               {
                  count++;
                  secondByte = b;
               }
               else if(((firstByte & 0xE0) == 0xC0) && ((b & 0xC0) == 0x80))
               {
                  count = 0;
                  // Two-byte form: 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
                  c = (char)(((firstByte & 0x1f) << 6) | (b & 0x3F));
               }
               else
               {
                  count = 0;
                  // Any other pair, including one with a bad continuation byte, becomes '?', and
                  // that second byte is consumed along with it.
                  c = 0x3F;
               }
               break;

            case 2:
               if(((firstByte & 0xF0) == 0xE0) && ((secondByte & 0xC0) == 0x80) &&
                 ((b & 0xC0) == 0x80))
               {
                  count = 0;
                  // Three-byte form: 0xE2 0x82 0xAC gives (0x2 << 12) | (0x02 << 6) | 0x2C =
                  // 0x20AC.
                  c = (char)(((firstByte & 0xF) << 12) | ((secondByte & 0x3F) << 6) |
                     (b & 0x3F));
               }
               else
               {
                  count = 0;
                  c = 0x3F;
               }
               break;
         }

         if(count == 0)
         {
            dst[dstOffset] = c;
            dstOffset++;
            charsConverted++;
         }
      }
      return(charsConverted);
   }

   public int flush(char[] dst, int dstOffset, int dstLength)
      throws CharConversionException
   {
      int charsConverted = 0;

      // Held bytes of an unfinished sequence are never emitted here; they are dropped and throw.
      if(count != 0)
      {
         count = 0;
         throw new CharConversionException("UTF8 Cannot convert more data");
      }
      return(charsConverted);
   }

   public String getName()
   {
      return("UTF8");
   }
}
