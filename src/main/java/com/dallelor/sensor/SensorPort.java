/*
 * Exposes one sensor port plus analog, temperature, RTD and output-relay channels through native
 * calls. A static lock serializes every native port or channel access. A static popen flag lets
 * only one instance at a time own the port through open and close. The instance methods reset,
 * select and data need this instance to be open. The static readers, writers and device-list calls
 * are refused while any instance holds the port open. Output setters take the lock and check popen
 * only when they touch channels at or above extchan, which comes from the model read from the
 * registry.
 */
package com.dallelor.sensor;

import com.dallelor.system.ArrayUtils;
import com.dallelor.system.JANOS;

import java.io.IOException;

public class SensorPort{
	/**
	 * Takes the first three characters of the "$Model" registry string, with "410" as the default.
	 * 410 maps to 8, 412 to 12, and 414 or any other number to 4. Fewer than three characters or a
	 * non-numeric prefix throws during class initialization.
	 */
	private static int externals(){
		int model = Integer.parseInt(JANOS.getRegistryString("$Model","410").substring(0,3));
		switch (model) {
		case 410: return 8;
		case 412: return 12;
		case 414:
		default: return 4;
		}
	}
	/**
	 * Output bits below this index are driven directly. Bits at or above it take the locked path
	 * that checks popen.
	 */
	private static int extchan = externals();
	/**
	 * Declared after extchan because static fields initialize in text order. With extchan 8 this
	 * is 0xFFFFFF00, covering bits 8 to 31.
	 */
	private static int extmask = 0xFFFFFFFF << extchan;
	
	/**
	 * Shared by all instances and static calls, so no two native port or channel operations
	 * overlap.
	 */
	private static Object lock = new Object();
	/**
	 * popen is static and true while any instance has the port open; open is per instance. Only
	 * the owning instance can pass the checks in close, reset, select and data.
	 */
	private static boolean popen = false;
	private boolean open = false;

	public static native int CRC8(byte[] data, int offset, int length,
			int seed);

	public static native int CRC16(byte[] data, int offset, int length,
			int seed);

	public long[] getExternalDeviceList() throws IOException {
		return externalDeviceList();
	}

	public long[] getAlarmingDeviceList() throws IOException {
		return alarmingDeviceList();
	}

	/**
	 * The low 8 bits of a device ID are its type. For example, an ID ending in 0x20 gives type
	 * 0x20, which readAnalogInputs accepts.
	 */
	public static int getDeviceType(long device) {
		return (int) (device & 0xff);
	}

	public void open() throws IOException {
		if (open) {
			throw new IOException("port already open");
		}
		// The flags are set only after sensopn returns, so a throwing open leaves the port marked
		// closed. popen is checked under the lock, so two instances cannot both open the port.
		synchronized (lock) {
			if (popen) {
				throw new IOException("port inuse");
			}
			sensopn();
			open = true;
			popen = true;
		}
	}

	native private static void sensopn();

	/**
	 * If senscls throws, both flags stay set and the port still counts as open.
	 */
	public void close() throws IOException {
		if (!open) {
			throw new IOException("port not open");
		}
		synchronized (lock) {
			senscls();
			open = false;
			popen = false;
		}
	}

	native private static void senscls();

	/**
	 * Checking this instance's open flag is enough here, because popen is true whenever some
	 * instance is open.
	 */
	public void reset() throws IOException {
		if (!open) {
			throw new IOException("port not open");
		}
		synchronized (lock) {
			sensrst();
		}
	}

	native private static void sensrst();

	public void select(long device) throws IOException {
		if (!open) {
			throw new IOException("port not open");
		}
		synchronized (lock) {
			senssel(device);
		}
	}

	native private static void senssel(long device);

	public void data(byte[] data, int offset, int length) throws IOException {
		if (!open) {
			throw new IOException("port not open");
		}
		synchronized (lock) {
			sensdata(data, offset, length);
		}
	}

	native private static void sensdata(byte[] data, int offset, int length);

	/**
	 * Like the other static channel calls, this is refused while any instance holds the port open
	 * and runs under the port lock.
	 */
	public static double getTemp(int channel) throws IOException {
		if (popen) {
			throw new IOException("cannot be open");
		}
		synchronized (lock) {
			return gTemp(channel);
		}
	}

	native private static double gTemp(int channel) throws IOException;

	public static double get10vIn(int channel) throws IOException {
		if (popen) {
			throw new IOException("cannot be open");
		}
		synchronized (lock) {
			return g10vIn(channel);
		}
	}

	native private static double g10vIn(int channel) throws IOException;

	public static double get10vOut(int channel) throws IOException {
		if (popen) {
			throw new IOException("cannot be open");
		}
		synchronized (lock) {
			return g10vOut(channel);
		}
	}

	native private static double g10vOut(int channel) throws IOException;

	public static void set10vOut(int channel, double voltage)
			throws IOException {
		if (popen) {
			throw new IOException("cannot be open");
		}
		synchronized (lock) {
			s10vOut(channel, voltage);
		}
	}

	native private static void s10vOut(int channel, double voltage) throws IOException;

	public static double get420In(int channel) throws IOException {
		if (popen) {
			throw new IOException("cannot be open");
		}
		synchronized (lock) {
			return g420In(channel);
		}
	}

	native private static double g420In(int channel) throws IOException;

	public static double get420Out(int channel) throws IOException {
		if (popen) {
			throw new IOException("cannot be open");
		}
		synchronized (lock) {
			return g420Out(channel);
		}
	}

	native private static double g420Out(int channel) throws IOException;

	public static void set420Out(int channel, double current) throws IOException {
		if (popen) {
			throw new IOException("cannot be open");
		}
		synchronized (lock) {
			s420Out(channel, current);
		}
	}

	native private static void s420Out(int channel, double current) throws IOException;

	public static double getRtdIn(int channel) throws IOException {
		if (popen) {
			throw new IOException("cannot be open");
		}
		synchronized (lock) {
			return gRtdIn(channel);
		}
	}

	native private static double gRtdIn(int channel) throws IOException;

	public static long[] externalDeviceList() throws IOException {
		if (popen) {
			throw new IOException("cannot be open");
		}
		synchronized (lock) {
			return gExtDevLst();
		}
	}

	native private static long[] gExtDevLst();

	public static long[] alarmingDeviceList() throws IOException {
		if (popen) {
			throw new IOException("cannot be open");
		}
		synchronized (lock) {
			return gAlarmDevLst();
		}
	}

	native private static long[] gAlarmDevLst();

	/**
	 * Needs at least 8 bytes and device type 0xFE, 0xFD or 0x20. Each 16-bit value is masked to 0
	 * to 65535, so a short of -1 becomes 65535.
	 */
	public static int[] readAnalogInputs(long device) throws IOException {
		int[] analog = new int[4];
		// The block is read before the type check, so the device is accessed even when its type is
		// then rejected.
		byte[] block = readDeviceBlock(device);
		int type = getDeviceType(device);
		if (block.length < 8 || (type != 0xFE && type != 0xFD && type != 0x20)) {
			throw new IOException("not quad analog");
		}
		analog[0] = ArrayUtils.getShort(block, 0) & 0xFFFF;
		analog[1] = ArrayUtils.getShort(block, 2) & 0xFFFF;
		analog[2] = ArrayUtils.getShort(block, 4) & 0xFFFF;
		analog[3] = ArrayUtils.getShort(block, 6) & 0xFFFF;
		return analog;
	}

	public static byte[] readDeviceBlock(long device) throws IOException {
		if (popen) {
			throw new IOException("cannot be open");
		}
		synchronized (lock) {
			return rDevBlk(device);
		}
	}

	native private static byte[] rDevBlk(long device);

	public static void writeDeviceBlock(long device, byte[] data)
			throws IOException {
		if (popen) {
			throw new IOException("cannot be open");
		}
		synchronized (lock) {
			wDevBlk(device, data);
		}
	}

	native private static void wDevBlk(long device, byte[] data);

	public static native int getOutputStates();

	public static native boolean isOutputSet(int bit);

	/**
	 * Only masks with a bit at or above extchan take the lock and popen check. With extchan 8, a
	 * mask of 0x0F goes straight to the native and 0x100 takes the locked path.
	 */
	public static void setOutputStates(int states, int mask) throws IOException {
		if ((mask & extmask) != 0) { // External channels
			if (popen) {
				throw new IOException("cannot be open");
			}
			synchronized (lock) {
				sOutStates(states, mask);
			}
		} else sOutStates(states, mask); // Base Controller
	}

	native private static void sOutStates(int states, int mask);

	/**
	 * The same split as setOutputStates, decided by bit index. With extchan 8, bit 7 skips the
	 * lock and bit 8 takes it.
	 */
	public static void setOutputRelay(int bit, boolean on) throws IOException {
		if (bit >= extchan) { // External channels
			if (popen) {
				throw new IOException("cannot be open");
			}
			synchronized (lock) {
				sOutRelay(bit, on);
			}
		} else sOutRelay(bit, on); // Base Controller
	}

	native private static void sOutRelay(int bit, boolean on);

	public static boolean setOutputPulsed(int states, int mask, int pulseLength) throws IOException {
		if ((mask & extmask) != 0) { // External channels
			if (popen) {
				throw new IOException("cannot be open");
			}
			synchronized (lock) {
				return sOutPulsed(states, mask, pulseLength);
			}
		} else return sOutPulsed(states, mask, pulseLength); // Base Controller
	}

	native private static boolean sOutPulsed(int states, int mask,
			int pulseLength);

	@Override
	protected void finalize() throws Throwable {
		if (open) {
			senscls();
			popen = false;
		}
		super.finalize();
	}
}
