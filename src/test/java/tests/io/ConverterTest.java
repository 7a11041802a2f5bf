package tests.io;

import static org.junit.Assert.*;

import com.dallelor.io.ByteToCharConverter;
import com.dallelor.io.CharToByteConverter;
import com.dallelor.io.CharToByteUTF8;
import com.dallelor.system.JANOS;
import java.io.ByteArrayOutputStream;
import java.io.CharConversionException;
import java.io.DataOutputStream;
import java.io.UTFDataFormatException;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class ConverterTest {

    private static final String TEXT = "héllo €";
    private static final byte[] UTF8 = TEXT.getBytes(StandardCharsets.UTF_8);

    @Test
    public void encodesUtf8AcrossTwoConvertCalls() throws Exception {
        CharToByteConverter c = CharToByteConverter.getConverter("UTF8");
        char[] src = TEXT.toCharArray();
        byte[] dst = new byte[c.getMaxByteCount(src, 0, src.length)];
        int n = c.convert(src, 0, 2, dst, 0, dst.length);
        n += c.convert(src, 2, src.length, dst, n, dst.length);
        assertEquals(0, c.flush(dst, n, dst.length));
        assertEquals(UTF8.length, n);
        assertArrayEquals(UTF8, dst);
    }

    @Test
    public void decodesUtf8SplitInsideASequence() throws Exception {
        ByteToCharConverter c = ByteToCharConverter.getConverter("UTF8");
        char[] dst = new char[c.getMaxCharCount(UTF8, 0, UTF8.length)];
        int split = UTF8.length - 2;
        int n = c.convert(UTF8, 0, split, dst, 0, dst.length);
        n += c.convert(UTF8, split, UTF8.length, dst, n, dst.length);
        assertEquals(0, c.flush(dst, n, dst.length));
        assertEquals(TEXT, new String(dst, 0, n));
    }

    @Test
    public void maxCharCountCoversAHeldSequenceAndStrayBytes() throws Exception {
        ByteToCharConverter c = ByteToCharConverter.getConverter("UTF8");
        char[] dst = new char[2];
        assertEquals(0, c.convert(new byte[] {(byte) 0xE2}, 0, 1, dst, 0, 2));
        byte[] rest = {(byte) 0x82, (byte) 0xAC, (byte) 0x80, (byte) 0x80};
        dst = new char[c.getMaxCharCount(rest, 0, 4)];
        assertEquals(2, c.convert(rest, 0, 4, dst, 0, dst.length));
        assertEquals("€?", new String(dst));
    }

    @Test
    public void everyCallerGetsAConverterOfItsOwn() throws Exception {
        ByteToCharConverter a = ByteToCharConverter.getConverter("UTF8"), b = ByteToCharConverter.getConverter("UTF8");
        char[] dst = new char[1];
        assertEquals(0, a.convert(new byte[] {(byte) 0xC3}, 0, 1, dst, 0, 1));
        assertEquals(1, b.convert(new byte[] {'x'}, 0, 1, dst, 0, 1));
        assertEquals('x', dst[0]);
        ((CharToByteUTF8) CharToByteConverter.getConverter("UTF8")).useModifiedUTF8(true);
        assertEquals(1, CharToByteConverter.getConverter("UTF8").getMaxByteCount(new char[] {0}, 0, 1));
    }

    @Test
    public void decoderMarksBadSequencesAndRefusesToFlushACutOne() throws Exception {
        ByteToCharConverter c = ByteToCharConverter.getConverter("UTF8");
        char[] dst = new char[4];
        assertEquals(2, c.convert(new byte[] {(byte) 0xC3, 'A', 'B', (byte) 0xE2}, 0, 4, dst, 0, 4));
        assertEquals("?B", new String(dst, 0, 2));
        try {
            c.flush(dst, 2, 4);
            fail();
        } catch (CharConversionException expected) {
        }
        assertEquals(0, c.flush(dst, 0, 4));
    }

    /** The bytes and count of CharToByteUTF8.write, checked against DataOutputStream.writeUTF. */
    private static int written(String s) throws Exception {
        ByteArrayOutputStream ours = new ByteArrayOutputStream(), jdk = new ByteArrayOutputStream();
        int n = CharToByteUTF8.write(s, new DataOutputStream(ours));
        new DataOutputStream(jdk).writeUTF(s);
        assertArrayEquals(jdk.toByteArray(), ours.toByteArray());
        return n;
    }

    @Test
    public void writesModifiedUtf8WithItsLength() throws Exception {
        assertEquals(12, written("a\u0000b\uD83D\uDE00"));
    }

    @Test
    public void writesLongStringsInTwoHalvesUpTo65535Bytes() throws Exception {
        assertEquals(65537, written("€".repeat(21845)));
        try {
            CharToByteUTF8.write("€".repeat(21845) + "a", new DataOutputStream(new ByteArrayOutputStream()));
            fail();
        } catch (UTFDataFormatException expected) {
        }
    }

    @Test
    public void findsConvertersByNameWithTheIsoPrefixForDigits() throws Exception {
        ByteToCharConverter d = ByteToCharConverter.getConverter("8859_1");
        assertSame(d.getClass(), ByteToCharConverter.getConverter("ISO8859_1").getClass());
        assertNull(ByteToCharConverter.getConverter("EBCDIC"));
        assertNull(CharToByteConverter.getConverter("EBCDIC"));
        byte[] b = new byte[2];
        assertEquals(2, CharToByteConverter.getConverter("8859_1").convert("é!".toCharArray(), 0, 2, b, 0, 2));
        assertArrayEquals(new byte[] {(byte) 0xE9, '!'}, b);
        char[] c = new char[2];
        assertEquals(2, d.convert(b, 0, 2, c, 0, 2));
        assertEquals("é!", new String(c));
    }

    @Test
    public void defaultConvertersFollowOneFileEncodingSetting() {
        String old = JANOS.getRegistryString("file.encoding", "ISO8859_1");
        JANOS.setRegistryString("file.encoding", "UTF8");
        try {
            assertEquals("UTF8", ByteToCharConverter.getDefaultConverter().getName());
            assertEquals("UTF8", CharToByteConverter.getDefaultConverter().getName());
        } finally {
            JANOS.setRegistryString("file.encoding", old);
        }
    }
}
