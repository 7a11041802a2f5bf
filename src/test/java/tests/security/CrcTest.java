/*
 * Checks the CRC-8, CRC-16 and CRC-32 helpers on the digits 1 to 9, and that passing one result as
 * the initial value of the next call continues the checksum over a split range.
 */
package tests.security;

import static org.junit.Assert.*;

import com.dallelor.sensor.SensorPort;
import com.dallelor.system.JANOS;
import org.junit.Test;

public class CrcTest {

    /**
     * The leading 'x' makes offset 1 necessary, so the offset argument is tested too.
     */
    private static final byte[] B = "x123456789".getBytes();

    @Test
    public void checkValuesOf123456789() {
        assertEquals(0xF4, JANOS.CRC8(B, 1, 9, 0));
        assertEquals(0x29B1, JANOS.CRC16(B, 1, 9, 0xFFFF));
        assertEquals(0xCBF43926, JANOS.CRC32(B, 1, 9, 0));
        assertEquals(0xF4, SensorPort.CRC8(B, 1, 9, 0));
        assertEquals(0x29B1, SensorPort.CRC16(B, 1, 9, 0xFFFF));
    }

    @Test
    public void initialValueContinuesAChecksum() {
        // Bytes "1234" then "56789", chained through the initial value, must give the same CRC as
        // all nine at once.
        assertEquals(0xCBF43926, JANOS.CRC32(B, 5, 5, JANOS.CRC32(B, 1, 4, 0)));
        assertEquals(0x29B1, JANOS.CRC16(B, 5, 5, JANOS.CRC16(B, 1, 4, 0xFFFF)));
    }
}
