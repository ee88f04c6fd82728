/*
 * Stand-in for the vendor's USB-serial driver, which no registry serves. A tty stands in for the
 * USB-serial chip: the path named by the system property "usb.serial.device" (read at open), such
 * as one end of a socat pseudo-terminal pair. Only the members that UsbSerialPort calls are here.
 */
package vendor.usb.serial;

import android.content.Context;
import android.hardware.usb.UsbManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class UsbDriver {

    private FileInputStream in;
    private FileOutputStream out;

    public UsbDriver(UsbManager manager, Context context, String permissionAction) {
    }

    private static String devicePath() {
        return System.getProperty("usb.serial.device");
    }

    /** True when the device path exists. */
    public boolean isConnected() {
        String path = devicePath();
        return path != null && new File(path).exists();
    }

    /** Opens the device path for reading and writing: 0, or -1 when it can't. */
    public int open() {
        String path = devicePath();
        if (path == null) {
            return -1;
        }
        try {
            in = new FileInputStream(path);
            out = new FileOutputStream(path);
            return 0;
        } catch (IOException e) {
            reset();
            return -1;
        }
    }

    public boolean init() {
        return out != null;
    }

    /** A tty stand-in has no line settings to change; true when open. */
    public boolean setConfig(int baudRate, byte dataBits, byte stopBits) {
        return out != null;
    }

    /** Closes the device. */
    public void reset() {
        try {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        } catch (IOException ignored) {
        }
        in = null;
        out = null;
    }

    /** Writes len bytes: len, or -1 when not open or on an error. */
    public int write(byte[] buffer, int length) {
        if (out == null) {
            return -1;
        }
        try {
            out.write(buffer, 0, length);
            out.flush();
            return length;
        } catch (IOException e) {
            return -1;
        }
    }

    /** Returns at once with the bytes already there: their count, 0 when none, -1 when not open. */
    public int read(byte[] buffer, int length) {
        if (in == null) {
            return -1;
        }
        try {
            int available = in.available();
            return available <= 0 ? 0 : in.read(buffer, 0, Math.min(available, length));
        } catch (IOException e) {
            return -1;
        }
    }
}
