/*
 * Holds the single native serial connection used by the serial card reader. It lists devices
 * through a finder and opens a device file at 115200 baud. open wraps the returned descriptor in
 * input and output streams and stores it in SerialPort, which isOpen and close both test.
 * sendCommand writes one request, reads a seven-byte header whose last two bytes give the body
 * length, then polls for the body, all within one timeout counted from before the write.
 */
package com.evvaren.reader.cardreader.serial;

import android.os.SystemClock;
import android.util.Log;

import com.evvaren.reader.api.log.LogManager;
import com.evvaren.serialport.api.SerialPort;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * 串口工具类
 */

public final class SerialPortManager {

    /**
     * 工具类自身实例
     */
    private static SerialPortManager instance;

    /**
     * 设备超时时间
     */
    private long timeout = 5 * 1000;

    /**
     * 串口工具类
     */
    private SerialPort serialPort;

    /**
     * 串口扫描工具类
     */
    private SerialPortFinder finder;

    /**
     * 输入流
     */
    private FileInputStream inputStream;

    /**
     * 输出流
     */
    private FileOutputStream outputStream;

    /**
     * 私有构造器
     */
    private SerialPortManager() {
        serialPort = new SerialPort();
        finder = new SerialPortFinder();
    }

    /**
     * 获取工具类对象
     *
     * @return serialPortManager的对象
     */
    public static SerialPortManager getInstance() {
        // Created on the first call; all later calls return the same object, with the same timeout
        // and open port.
        if (instance == null) {
            instance = new SerialPortManager();
        }

        return instance;
    }

    /**
     * 设置设备连接超时时间
     *
     * @param timeout 超时时间
     */
    public final void setTimeout(long timeout) {
        // sendCommand reads this as the total time allowed to write one request and read its
        // reply; the default is 5 * 1000 = 5000 ms.
        this.timeout = timeout;
    }

    /**
     * 获取串口设备列表
     *
     * @return 串口设备列表
     */
    public final String[] getAllDevices() {
        return finder.getAllDevices();
    }

    /**
     * 获取串口设备路径列表
     *
     * @return 串口设备路径列表
     */
    public final String[] getAllDevicesPath() {
        return finder.getAllDevicesPath();
    }

    /**
     * 判断串口是否已经打开
     *
     * @return 当串口已经连接返回 true，否则返回 false
     */
    public final boolean isOpen() {
        // Only a successful open sets the streams, and close clears the descriptor, so this is
        // false before the first open and after a close.
        if (inputStream == null || outputStream == null) {
            return false;
        }

        if (serialPort.getmFd() == null) {
            return false;
        }

        return true;
    }

    /**
     * 打开串口
     *
     * @param device 待连接的串口对象
     * @throws IOException 本地打开串口失败时抛出
     */
    public final void open(File device) throws IOException {
        // 添加串口访问权限
        if (!device.canRead() || !device.canWrite()) {
            // su runs only when the device is not already readable and writable. Every failure
            // here, including a non-zero exit or a file still inaccessible, becomes an unchecked
            // SecurityException rather than an IOException.
            try {
                Process su = Runtime.getRuntime().exec("/system/bin/su");
                // 路径以单引号包裹，防止被 shell 解释
                String quotedPath = "'" + device.getAbsolutePath().replace("'", "'\\''") + "'";
                // For a path such as /dev/a'b the quoted form is '/dev/a'\''b'.
                String cmd = "chmod 666 "+ quotedPath + "\n"+ "exit\n";
                su.getOutputStream().write(cmd.getBytes());

                if (su.waitFor() != 0 || !device.canRead()
                        || !device.canWrite()) {
                    throw new SecurityException();
                }
            } catch (Exception e) {
                e.printStackTrace();

                throw new SecurityException();
            }
        }

        // 打开串口工具类
        FileDescriptor fd = serialPort.open(device.getAbsolutePath(), 115200, 0);
        // A null descriptor from the native open becomes an IOException, and the previously stored
        // streams and descriptor are left as they were.
        if (fd == null) {
            Log.e("cardreader", "native open returns null");
            throw new IOException();
        }

        // Both streams wrap the same descriptor, and it is stored last, so isOpen turns true only
        // after the streams exist.
        inputStream = new FileInputStream(fd);
        outputStream = new FileOutputStream(fd);
        serialPort.setmFd(fd);
    }

    /**
     * 关闭串口连接
     *
     * @return 当关闭成功返回 true，否则返回 false
     */
    public final boolean close() {
        if (serialPort == null || serialPort.getmFd() == null) {
            return false;
        }

        serialPort.close();
        serialPort.setmFd(null);

        return true;
    }

    /**
     * 设备数据通信
     *
     * @param reqBytes 待发送的数据
     * @return 设备返回信息
     */
    public synchronized byte[] sendCommand(byte[] reqBytes) {
        // The clock starts before the write, so one timeout covers the write, the header and the
        // body together.
        long startTime = System.currentTimeMillis();
        try {
            outputStream.write(reqBytes);
        } catch (IOException e) {
            e.printStackTrace();
            LogManager.e("cardreader", "send cmd error!");
            return null;
        }

        try {
            // The header is seven bytes. After each read, b is resized to the space left in
            // resultByte, so a read can never overrun it.
            byte[] b = new byte[7];
            byte[] resultByte = new byte[7];
            // 定义一个偏移量
            int offset = 0;
            // 获取帧头
            long useTime = System.currentTimeMillis() - startTime;
            while (useTime < timeout) {
                int readNum = inputStream.available();
                if (readNum <= 0) {
                    SystemClock.sleep(200);
                    useTime = System.currentTimeMillis() - startTime;
                    continue;
                }
                int count = inputStream.read(b);
                if (count <= 0) {
                    SystemClock.sleep(200);
                    useTime = System.currentTimeMillis() - startTime;
                    continue;
                }
                System.arraycopy(b, 0, resultByte, offset, count);
                // 使offset偏移到下一次接受时的位置，并且能够放下数据
                offset += count;
                // For example, a first read of 4 bytes sets offset to 4 and b to 3 bytes; a second
                // read of 3 bytes brings offset to 7 and ends the loop.
                b = new byte[resultByte.length - offset];
                if (offset < resultByte.length) {
                    SystemClock.sleep(200);
                    useTime = System.currentTimeMillis() - startTime;
                } else {
                    break;
                }
            }
            // 如果得出的data length 为0则表示指令包没有data,直接返回状态码
            int dataLen = ((resultByte[5] & 0xFF) << 8) | (resultByte[6] & 0xFF);
            // The body length is big-endian in header bytes 5 and 6, so 0x01 0x00 gives 256. If
            // the header timed out before those bytes arrived, they stay zero and the partial
            // header is returned.
            if (dataLen == 0) {
                LogManager.e("cardreader", "dataLen is 0! ");
                return resultByte;
            }
            // 如果data length大于0，拼接数据完整，帧
            if (useTime > timeout) {
                // A timeout here is only logged. The body loop below then does not run, because
                // useTime is already past the limit.
                LogManager.e("cardreader", "read head data timeout");
            }

            // result holds the header followed by room for the body; for example, offset 7 and
            // dataLen 256 give 263 bytes, and unread bytes stay zero.
            byte[] result = Arrays.copyOf(resultByte, offset + dataLen);
            b = new byte[dataLen];

            while (useTime < timeout) {
                int readNum = inputStream.available();
                if (readNum <= 0) {
                    SystemClock.sleep(200);
                    useTime = System.currentTimeMillis() - startTime;
                    continue;
                }
                int count = inputStream.read(b);
                if (count <= 0) {
                    SystemClock.sleep(200);
                    useTime = System.currentTimeMillis() - startTime;
                    continue;
                }
                System.arraycopy(b, 0, result, offset, count);
                // 使offset偏移到下一次接受时的位置，并且能够放下数据
                offset += count;
                // b again shrinks to the number of bytes still missing, so a body that arrives in
                // several chunks is placed end to end.
                b = new byte[result.length - offset];
                if (offset < result.length) {
                    SystemClock.sleep(200);
                    useTime = System.currentTimeMillis() - startTime;
                } else {
                    break;
                }
            }
            if (useTime > timeout) {
                LogManager.e("cardreader", "read end data timeout");
            }
            // The frame is returned even after a timeout, with unfilled bytes left zero; null
            // comes back only after an IOException.
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            LogManager.e("cardreader", "read resp error! " + e.toString());
        }

        return null;
    }

}
