/*
 * Holds the serial line parameters handed to UsbSerialPort.configure. With no setters, they stay
 * at 115200 baud, 8 data bits and 1 stop bit.
 */
package com.evvaren.reader.usb.settings;

public final class SerialSettings {

    /**
     * 波特率
     */
    private int baudRate = 115200;

    /**
     * 数据位
     */
    private byte dataBits = 8;

    /**
     * 停止位
     */
    private byte stopBits = 1;

    public final int getBaudRate() {
        return baudRate;
    }

    public final byte getDataBits() {
        return dataBits;
    }

    public final byte getStopBits() {
        return stopBits;
    }

}
