/*
 * Checks the system message queue: messages posted to an opened pump come back from getMessage,
 * filtered by a single type or by a type range, with type and payload intact. The pump is opened
 * before each test and closed after it, and each test has a timeout because getMessage waits until
 * a message matches.
 */
package tests.bus;

import static org.junit.Assert.*;

import com.dallelor.system.MessagePump;
import com.dallelor.system.SystemMsg;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MessagePumpTest {
    private final MessagePump pump = new MessagePump();

    /**
     * Builds a message by setting its public type and payload fields directly.
     */
    static SystemMsg msg(int type, byte[] data) {
        SystemMsg m = new SystemMsg();
        m.type = type;
        m.msg = data;
        return m;
    }

    @Before
    public void open() {
        assertTrue(pump.open());
    }

    @After
    public void close() {
        pump.close();
    }

    @Test(timeout = 5000)
    public void rangeTakesTheMiddleTypeAndRepostsTheOthersBehind() {
        pump.postMessage(msg(0x70, "a".getBytes()));
        pump.postMessage(msg(0x71, "b".getBytes()));
        pump.postMessage(msg(MessagePump.SM_PIPEOPEN, "c".getBytes()));
        // Only b falls in 0x71..0x7F; a was posted first but does not match, so it stays queued
        // and the plain getMessage at the end still returns it.
        assertEquals("b", pump.getMessage(0x71, 0x7F).toString());
        assertEquals("c", pump.getMessage(MessagePump.SM_PIPEOPEN).toString());
        SystemMsg a = pump.getMessage();
        assertEquals(0x70, a.type);
        assertEquals("a", a.toString());
    }

    @Test(timeout = 5000)
    public void packedHeaderAndPayloadComeBackAsPosted() {
        byte[] data = {0, 1, -1, 36, 127, -128};
        pump.postMessage(msg(0x12345678, data));
        // Type -2 with an empty payload checks that negative types and zero-length data come back
        // unchanged.
        pump.postMessage(msg(-2, new byte[0]));
        SystemMsg m = pump.getMessage();
        assertEquals(0x12345678, m.type);
        // A message posted without an ID set reads back an ID of 0.
        assertEquals(0, m.getID());
        assertArrayEquals(data, m.msg);
        m = pump.getMessage();
        assertEquals(-2, m.type);
        assertEquals(0, m.msg.length);
    }
}
