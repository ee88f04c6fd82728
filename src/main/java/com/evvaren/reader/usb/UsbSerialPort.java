/*
 * Wraps one USB serial driver, shared through a lazily created singleton, and runs
 * request-response exchanges over it. Public methods expose driver setup (reset, init, open,
 * configure) and transceive, which chooses one of two framing readers by command type. Each reader
 * writes the command and polls for a fixed-size header every 200 ms. It then takes the body length
 * from the header, grows the buffer and polls again for the body. A single timeout, measured from
 * just before the write, covers both reads.
 */
package com.evvaren.reader.usb;

import android.content.Context;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;

import com.evvaren.reader.api.log.LogManager;
import com.evvaren.reader.usb.settings.SerialSettings;
import com.evvaren.reader.internal.util.HexUtil;

import vendor.usb.serial.UsbDriver;

import java.util.Arrays;

/**
 * USB读卡器
 */
public final class UsbSerialPort {

    /**
     * USB物理层驱动对象
     */
    private UsbDriver driver;

    private static UsbSerialPort instance = null;

    /**
     * Only the context of the first call is used; later calls return that same instance whatever
     * context they pass.
     */
    public static UsbSerialPort getInstance(Context context) {
        if (instance == null) {
            instance = new UsbSerialPort(context);
        }
        return instance;
    }

    /**
     * 命令发送出去后，读取数据的超时时间，单位毫秒，默认5秒
     */
    private long timeoutMillis = 5 * 1000;

    /**
     * Takes effect on the next exchange, where the limit covers header and body together.
     */
    public final void setTimeout(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    private UsbSerialPort(Context context) {
        // 以USB服务,context, usb权限广播的action构建UsbDriver,作为USB物理层驱动对象
        driver = new UsbDriver((UsbManager) context.getSystemService(Context.USB_SERVICE), context, "cn.wch.wchusbdriver.USB_PERMISSION");
    }

    /**
     * 复位USB设备
     */
    public final void reset() {
        driver.reset();
    }

    /**
     * USB设备初始化
     */
    public final boolean init() {
        try {
            // Any exception from the driver is logged and reported as false, the same as a failed
            // init.
            return driver.init();
        } catch (Exception e) {
            LogManager.e("cardreader", "usb inti error! " + e.toString());
        }
        return false;
    }

    /**
     * 打开USB设备
     */
    public final boolean open() {
        try {
            // The driver is reset before opening and again after a non-zero open result, so a
            // failed attempt leaves it reset.
            driver.reset();
            if (driver.open() == 0) {
                return true;
            }
            driver.reset();
        } catch (Exception e) {
            LogManager.e("cardreader", "usb open error! " + e.toString());
        }
        return false;
    }

    /**
     * 判断端口是否打开/启动运行
     */
    public final boolean isReady() {
        return driver.isConnected();
    }

    public final boolean configure(SerialSettings settings) {
        try {
            // Passes the baud rate, data bits and stop bits from settings; with the SerialSettings
            // defaults these are 115200, 8 and 1.
            return driver.setConfig(settings.getBaudRate(), settings.getDataBits(), settings.getStopBits());
        } catch (Exception e) {
            LogManager.e("cardreader", "usb config error! " + e.toString());
        }
        return false;
    }

    /**
     * 写数据
     *
     * @param buffer 发送的数据
     * @param length 发送的长度
     */
    private int write(byte[] buffer, int length) {
        return driver.write(buffer, length);
    }

    /**
     * 读取数据,返回实际收到数据的数量
     *
     * @param buffer 接收的数据
     * @param length 接收数据的长度
     */
    private int read(byte[] buffer, int length) {
        return driver.read(buffer, length);
    }

    /**
     * 发送命令并且返回结果
     *
     * @param buffer  发送的命令数据
     * @param cmdType 命令的类型
     */
    public synchronized byte[] transceive(byte[] buffer, int cmdType) {
        // 加载命令类型映射
        int[] commandMap = CommandSwitchMap.commandMap;
        // cmdType 1 selects exchangeFrame and 2 selects exchangeVerbose; any other value, such as
        // 0 or 3, returns null without touching the device. Both paths hold this instance's lock,
        // so exchanges on the shared port do not interleave.
        switch (cmdType - 1) {
            case 0:
                return exchangeFrame(buffer);
            case 1:
                return exchangeVerbose(buffer);
            default:
        }
        return null;
    }

    private synchronized byte[] exchangeFrame(byte[] bCmd) {
        long startTime = System.currentTimeMillis();
        // A write result of 0 or below aborts with null before anything is read.
        int sendLen = write(bCmd, bCmd.length);
        if (sendLen <= 0) {
            LogManager.e("cardreader", "send cmd error!");
            return null;
        }

        byte[] buffer = new byte[7];//读取头部字节数组
        byte[] temp = new byte[7];
        int receiveLen = 0;
        int readLen;
        int dataLen = 0;

        //读取头部数据
        long cost = System.currentTimeMillis() - startTime;
        // Loops until 7 header bytes arrive or the timeout passes, sleeping 200 ms after an empty
        // or partial read.
        while (cost < this.timeoutMillis) {
            readLen = read(temp, temp.length);
            if (readLen <= 0) {
                SystemClock.sleep(200L);
                cost = System.currentTimeMillis() - startTime;
            } else {
                System.arraycopy(temp, 0, buffer, receiveLen, readLen);
                receiveLen += readLen;
                // Shrinks the read buffer to the bytes still missing, so a read cannot copy past
                // the end of the header; after 3 of the 7 bytes it requests 4.
                temp = new byte[7 - receiveLen];//再次计算剩余需求数量

                if (receiveLen >= 7) {
                    break;
                } else {
                    SystemClock.sleep(200L);
                    cost = System.currentTimeMillis() - startTime;
                }
            }
        }

        //实际Data的长度
        dataLen = (buffer[6] & 0xff) | ((buffer[5] & 0xff) << 8);
        // The body length is the big-endian value of header bytes 5 and 6: for example, 0x01 and
        // 0x02 give 258, so 265 bytes are expected in total. A zero length returns the bare
        // header.
        if (dataLen == 0) {
            LogManager.e("cardreader", "dataLen is 0! ");
            return buffer;
        }

        // A header timeout is only logged. The body loop below then does not run, because cost has
        // already reached the limit.
        if (cost > this.timeoutMillis) {
            LogManager.e("cardreader", "read head data timeout");
        }

        // Extends the array to header plus body; bytes that have not arrived before the timeout
        // remain zero in the result.
        buffer = Arrays.copyOf(buffer, receiveLen + dataLen);
        temp = new byte[dataLen];

        //读剩下的数据
        while (cost < this.timeoutMillis) {
            readLen = read(temp, temp.length);
            if (readLen <= 0) {
                SystemClock.sleep(200L);
                cost = System.currentTimeMillis() - startTime;
            } else {
                System.arraycopy(temp, 0, buffer, receiveLen, readLen);
                receiveLen += readLen;
                // Shrinks the read buffer in the same way as for the header, this time measured
                // against the full buffer length.
                temp = new byte[buffer.length - receiveLen];//再次计算剩余需求数量

                if (receiveLen >= buffer.length) {
                    break;
                } else {
                    SystemClock.sleep(200L);
                    cost = System.currentTimeMillis() - startTime;
                }
            }
        }

        if (cost > this.timeoutMillis) {
            LogManager.e("cardreader", "read end data timeout");
        }

        return buffer;
    }

    /**
     * 发送和接收，并打印收发过程
     */
    private synchronized byte[] exchangeVerbose(byte[] sendCmd) {
        long startTime = System.currentTimeMillis();
        int sendLen = write(sendCmd, sendCmd.length);
        // Prints the send length and the command in hex to standard output, in addition to the
        // LogManager errors.
        System.out.println("sendLen=" + sendLen + ",cmd=" + HexUtil.toHexString(sendCmd));
        if (sendLen <= 0) {
            LogManager.e("cardreader", "send cmd error!");
            return null;
        }

        // This framing uses a 3-byte header; the rest of the flow mirrors exchangeFrame.
        byte[] buffer = new byte[3];//读取头部字节数组
        byte[] temp = new byte[3];
        int receiveLen = 0;
        int dataLen = 0;

        //读取头部数据
        long cost = System.currentTimeMillis() - startTime;
        while (cost < this.timeoutMillis) {
            int readLen = read(temp, temp.length);
            System.out.println("readLen=" + readLen);
            if (readLen <= 0) {
                SystemClock.sleep(200L);
                cost = System.currentTimeMillis() - startTime;
            } else {
                System.arraycopy(temp, 0, buffer, receiveLen, readLen);
                receiveLen += readLen;
                temp = new byte[3 - receiveLen];//再次计算剩余需求数量

                if (receiveLen >= 3) {
                    break;
                } else {
                    SystemClock.sleep(200L);
                    cost = System.currentTimeMillis() - startTime;
                }
            }
        }

        //实际Data的长度
        dataLen = (buffer[2] & 0xff) + 2;
        // Two more bytes follow than the length byte at index 2 counts. A value of 0x10 gives a
        // dataLen of 18, for a 21-byte frame, and a zero byte gives 2, which returns the header
        // alone.
        System.out.println("dataLen=" + dataLen);
        if (dataLen == 2) {
            LogManager.e("cardreader", "dataLen is 0! ");
            return buffer;
        }

        if (cost > this.timeoutMillis) {
            LogManager.e("cardreader", "read head data timeout");
        }

        buffer = Arrays.copyOf(buffer, receiveLen + dataLen);
        temp = new byte[dataLen];

        //读剩下的数据
        while (cost < this.timeoutMillis) {
            int readLen = read(temp, temp.length);
            if (readLen <= 0) {
                SystemClock.sleep(200L);
                cost = System.currentTimeMillis() - startTime;
            } else {
                System.arraycopy(temp, 0, buffer, receiveLen, readLen);
                receiveLen += readLen;
                temp = new byte[buffer.length - receiveLen];//再次计算剩余需求数量

                if (receiveLen >= buffer.length) {
                    break;
                } else {
                    SystemClock.sleep(200L);
                    cost = System.currentTimeMillis() - startTime;
                }
            }
        }

        if (cost > this.timeoutMillis) {
            LogManager.e("cardreader", "read end data timeout");
        }
        // The complete or partly filled frame is printed in hex before it is returned.
        System.out.println(HexUtil.toHexString(buffer));
        return buffer;
    }
}
