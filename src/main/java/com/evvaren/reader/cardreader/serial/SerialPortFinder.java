/*
 * Finds serial tty devices by reading /proc/tty/drivers once per instance, keeping only drivers
 * whose last column says serial, and asking each kept DeviceFinder for its device files.
 * getAllDevices and getAllDevicesPath share listDevices and differ only in how each file is
 * written out. A failed read is logged, not thrown, so callers get an empty or partial array
 * instead of an exception.
 */
package com.evvaren.reader.cardreader.serial;

import com.evvaren.reader.api.log.LogManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 串口设备查找类：按 /proc/tty/drivers 中的串口驱动扫描设备
 */
public final class SerialPortFinder {

    /**
     * 驱动列表，首次使用时读取
     */
    private List<DeviceFinder> drivers = null;

    /**
     * 读取串口驱动，每行为：驱动名、设备路径前缀、主设备号、次设备号、类型
     *
     * @return 驱动列表
     */
    private List<DeviceFinder> getDrivers() throws IOException {
        // drivers is set only after the whole file was read, so after an IOException it stays null
        // and the next call reads the file again.
        if (drivers == null) {
            List<DeviceFinder> found = new ArrayList<DeviceFinder>();
            BufferedReader reader = new BufferedReader(new FileReader("/proc/tty/drivers"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Columns are split on runs of spaces; a line with fewer than five words, such
                    // as a blank line that trims to one empty word, fails the check below and is
                    // skipped.
                    String[] words = line.trim().split(" +");
                    // 只保留类型为 serial 的驱动
                    if (words.length >= 5 && "serial".equals(words[words.length - 1])) {
                        found.add(new DeviceFinder(words[0], words[1]));
                    }
                }
            } finally {
                reader.close();
            }
            drivers = found;
        }
        return drivers;
    }

    /**
     * 获取串口设备列表
     *
     * @return 设备名及其驱动名，如 "ttyS0 (serial)"
     */
    public final String[] getAllDevices() {
        return listDevices(true);
    }

    /**
     * 获取串口设备路径列表
     *
     * @return 设备绝对路径
     */
    public final String[] getAllDevicesPath() {
        return listDevices(false);
    }

    private String[] listDevices(boolean withDriver) {
        List<String> devices = new ArrayList<String>();
        try {
            for (DeviceFinder driver : getDrivers()) {
                for (File device : driver.listDevices()) {
                    devices.add(withDriver ? device.getName() + " (" + driver.getName() + ")" : device.getAbsolutePath());
                }
            }
        } catch (IOException e) {
            LogManager.e("cardreader", "read tty drivers error! " + e.toString());
        }
        return devices.toArray(new String[0]);
    }
}
