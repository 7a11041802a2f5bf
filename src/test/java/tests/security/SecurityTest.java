/*
 * Checks the digest, Base64 and cipher helpers against the JDK's MessageDigest and Base64, and
 * that each cipher's decrypt undoes its encrypt.
 */
package tests.security;

import static org.junit.Assert.*;

import com.dallelor.system.Security;
import java.security.MessageDigest;
import java.util.Base64;
import org.junit.Test;

public class SecurityTest {

    private static final byte[] MSG = "The quick brown fox?".getBytes();

    @Test
    public void digestsMatchTheirAlgorithms() throws Exception {
        assertArrayEquals(MessageDigest.getInstance("MD5").digest(MSG), Security.messageDigest(MSG));
        assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(MSG), Security.hashMessage(MSG));
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(MSG), Security.hashMessage256(MSG));
    }

    @Test
    public void base64RoundTrip() {
        // Bytes 1 to 5 of the message are "he qu".
        byte[] enc = Security.b64encode(MSG, 1, 5);
        assertEquals(Base64.getEncoder().encodeToString("he qu".getBytes()), new String(enc));
        assertArrayEquals("he qu".getBytes(), Security.b64decode(enc, 0, enc.length));
    }

    @Test
    public void decryptUndoesEncrypt() {
        byte[] enc = Security.encrypt(MSG);
        // The cipher keeps the length, so no padding is added for this message.
        assertEquals(MSG.length, enc.length);
        assertFalse(java.util.Arrays.equals(MSG, enc));
        assertArrayEquals(MSG, Security.decrypt(enc));
        // Asking for 3 bytes from a 1-byte input pads with zeros, which decrypt returns as {7, 0,
        // 0}.
        byte[] key = {1, 2, 3}, padded = Security.encrypt(new byte[] {7}, 3, key, 2);
        assertArrayEquals(new byte[] {7, 0, 0}, Security.decrypt(padded, 3, key, 2));
        byte[] m = MSG.clone();
        // RC4 XORs a key stream, so running it twice with the same key over the same 4 bytes
        // restores them.
        Security.rc4cipher(Security.rc4cipher(m, 4, key), 4, key);
        assertArrayEquals(MSG, m);
    }
}
