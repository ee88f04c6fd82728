package com.evvaren.reader.cardreader.serial;

import android.util.Log;

import java.io.File;
import java.util.Vector;

/**
 * 串口设备扫描工具类
 */

public final class DeviceFinder {

    /**
     * 设备集合
     */
    private Vector<File> devices = null;

    /**
     * 设备名称
     */
    private String name;

    /**
     * 路径前缀
     */
    private String prefix;

    /**
     * 默认构造器
     */
    public DeviceFinder(String name, String prefix) {
        this.name = name;
        this.prefix = prefix;
    }

    /**
     * 获取设备列表
     *
     * @return 设备列表
     */
    public final Vector<File> listDevices() {
        // /dev is scanned only once. Later calls return the cached vector, so nodes created
        // afterwards are not listed.
        if (devices == null) {
            devices = new Vector<File>();

            // For each entry in /dev
            File dev = new File("/dev");
            File files[] = dev.listFiles();
            int i;

            // listFiles gives null when /dev can't be listed; no device is found then.
            for (i = 0; files != null && i < files.length; i++) {
                // The match is against the full absolute path, so prefix must start with "/dev/".
                // For example, "/dev/ttyS" matches "/dev/ttyS0".
                if (files[i].getAbsolutePath().startsWith(prefix)) {
                    Log.d("SerialPort", "Found new device: " + files[i]);

                    devices.add(files[i]);
                }
            }
        }

        return devices;
    }

    /**
     * 获取串口名称
     *
     * @return 串口名称
     */
    public final String getName() {
        return name;
    }

}
