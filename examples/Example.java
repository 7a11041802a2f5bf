/*
 * The example program: does with the words on its command line what a program on the controller
 * would. It stores them in the registry and reads them back, writes them through the COM port's
 * loopback and reads them back with a data-available listener, and prints both as a JSON document.
 */
import com.dallelor.comm.COMSerialPort;
import com.dallelor.comm.SerialPortEvent;
import com.dallelor.comm.SerialPortEventListener;
import com.dallelor.system.JANOS;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Json;

public class Example implements SerialPortEventListener {
    private final COMSerialPort port = new COMSerialPort();
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private int expected;

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.out.println("usage: Example word ...");
            return;
        }
        StringBuilder words = new StringBuilder(args[0]);
        for (int i = 1; i < args.length; i++)
            words.append(' ').append(args[i]);
        JANOS.setRegistryString("Example/Words", words.toString());
        Json json = new Json();
        json.put("registry", JANOS.getRegistryString("Example/Words", ""));
        json.put("serial", new Example().echo(words.toString().getBytes()));
        System.out.println(json);
    }

    /* Writes the bytes to the COM port and gives what its listener read back within 5 seconds. */
    private synchronized String echo(byte[] data) throws Exception {
        expected = data.length;
        port.open();
        port.addEventListener(this);
        port.notifyOnDataAvailable(true);
        port.getOutputStream().write(data);
        wait(5000);
        port.close();
        return new String(received.toByteArray());
    }

    public synchronized void serialEvent(SerialPortEvent event) {
        try {
            InputStream in = port.getInputStream();
            while (in.available() > 0)
                received.write(in.read());
        } catch (IOException e) {
        }
        if (received.size() >= expected)
            notify();
    }
}
