/*
 * Exercises the sensor port: a 10 V output read back on the input of the same number, the decoding
 * of an external device's data block, and the way an open port instance blocks static and external
 * calls until it is closed.
 */
package tests.sensor;

import static org.junit.Assert.*;

import com.dallelor.sensor.SensorPort;
import com.dallelor.system.JANOS;
import java.io.IOException;
import org.junit.Test;

public class SensorPortTest {

    @Test
    public void tenVoltOutputFeedsItsInput() throws Exception {
        try {
            SensorPort.set10vOut(1, 6.25);
            // Output 1 drives input 1, so the set voltage reads back there.
            assertEquals(6.25, SensorPort.get10vIn(1), 1e-9);
            assertEquals(6.25, JANOS.get10vOut(1), 1e-9);
        } finally {
            // Setting 0 V again keeps the next test from seeing this voltage.
            SensorPort.set10vOut(1, 0);
        }
    }

    @Test
    public void deviceBlockDecodesAsFourUnsignedReadings() throws Exception {
        long dev = SensorPort.externalDeviceList()[0];
        assertEquals(0xFE, SensorPort.getDeviceType(dev));
        try {
            SensorPort.writeDeviceBlock(dev, new byte[] {0x12, 0x34, (byte) 0xFF, (byte) 0xFE, 0, 0, (byte) 0x80, 1});
            // Each two bytes form one big-endian reading read as unsigned, so 0xFF 0xFE gives
            // 0xFFFE, not -2, and 0x80 0x01 gives 0x8001.
            assertArrayEquals(new int[] {0x1234, 0xFFFE, 0, 0x8001}, JANOS.readAnalogInputs(dev));
            SensorPort.writeDeviceBlock(dev, new byte[7]);
            // A 7-byte block is one byte short of four readings, and reading it must throw.
            assertThrows(IOException.class, () -> SensorPort.readAnalogInputs(dev));
        } finally {
            // Eight zero bytes put the block back to four zero readings.
            SensorPort.writeDeviceBlock(dev, new byte[8]);
        }
    }

    @Test
    public void openPortRefusesStaticAndExternalCalls() throws Exception {
        SensorPort p = new SensorPort();
        p.open();
        try {
            // While an instance holds the port, static calls, the external device list and any
            // second open all throw.
            assertThrows(IOException.class, () -> SensorPort.get10vIn(0));
            assertThrows(IOException.class, () -> JANOS.getExternalDeviceList());
            assertThrows(IOException.class, () -> p.open());
            assertThrows(IOException.class, () -> new SensorPort().open());
            // Model 410 (the default) has 8 base outputs; bit 8 on is external.
            SensorPort.setOutputStates(0, 1 << 7);
            // Bit 8 would switch an external output, which is refused while the port is open.
            assertThrows(IOException.class, () -> SensorPort.setOutputStates(0, 1 << 8));
            assertThrows(IOException.class, () -> SensorPort.setOutputRelay(8, false));
            p.reset();
            p.data(new byte[2], 0, 2);
        } finally {
            p.close();
        }
        // Once closed, the instance cannot be closed again or used to select.
        assertThrows(IOException.class, () -> p.close());
        assertThrows(IOException.class, () -> p.select(0));
        assertEquals(0, SensorPort.alarmingDeviceList().length);
    }
}
