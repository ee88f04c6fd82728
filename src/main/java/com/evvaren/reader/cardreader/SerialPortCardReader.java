/*
 * Drives an ID card reader over a native serial port by delegating all I/O to the shared
 * SerialPortManager. The caller opens a device path first. readIdCard then sends a search, a
 * select and a read command in that order, each encoded by FrameCodec, sent through sendCommand
 * and parsed back into a ProtocolFrame, and the first failing step returns null. Timeout and port
 * state live in the manager singleton, so every instance of this class shares them.
 */
package com.evvaren.reader.cardreader;

import com.evvaren.reader.api.bean.CardInfo;
import com.evvaren.reader.api.inter.ISerialPortReader;
import com.evvaren.reader.api.log.LogManager;
import com.evvaren.reader.cardreader.serial.SerialPortManager;
import com.evvaren.reader.codec.FrameCodec;
import com.evvaren.reader.frame.CommandFrame;
import com.evvaren.reader.frame.ProtocolFrame;

import java.io.File;
import java.io.IOException;

/**
 * 串口读卡封装类
 */

public final class SerialPortCardReader implements ISerialPortReader {

    /**
     * 串口工具类
     */
    private SerialPortManager manager;

    /**
     * 读写超时时间
     */
    private long timeout = 5 * 1000;

    /**
     * 默认构造器
     */
    public SerialPortCardReader() {
        // Every reader built here gets the same manager, so opening or closing through one
        // instance affects all of them.
        manager = SerialPortManager.getInstance();
    }

    @Override
    public final void setTimeout(long milliseconds) {
        // The value is kept locally because openPort passes it to the manager again after each
        // successful open; the default is 5 * 1000 = 5000 ms.
        this.timeout = milliseconds;

        if (manager != null) {
            manager.setTimeout(milliseconds);
        }
    }

    @Override
    public final String[] getAllDevices() {
        return manager.getAllDevices();
    }

    @Override
    public final String[] getAllDevicesPath() {
        return manager.getAllDevicesPath();
    }

    @Override
    public final int open(String devicePath) {
        return openPort(devicePath);
    }

    /**
     * 打开串口
     *
     * @param devicePath 设备路径
     * @return 初始化值，0 表示正常，非 0 表示失败
     */
    private int openPort(String devicePath) {
        int code = 0;

        try {
            // Only IOException is caught, so a SecurityException from the manager's permission
            // step propagates out of open instead of becoming -1.
            File serialPort = new File(devicePath);

            manager.open(serialPort);
            manager.setTimeout(timeout);
        } catch (IOException e) {
            e.printStackTrace();

            // 打开失败
            LogManager.e("cardreader", "open serial port error! " + e.toString());
            code = -1;
        }

        return code;
    }

    @Override
    public final int close() {
        try {
            // The manager reports false when it holds no descriptor, for example on a second
            // close, and that maps to -1.
            if (!manager.close()) {
                return -1;
            }
        } catch (Exception e) {
            LogManager.e("cardreader","close serial port error! " + e.toString());
            return -1;
        }

        return 0;
    }

    @Override
    public final synchronized CardInfo readIdCard() {
        // Commands are sent only when the manager has open streams and a descriptor; otherwise the
        // error is logged and null returned.
        if (manager != null && manager.isOpen()) {
            // 置于天线范围
            boolean isSearch = searchCard();
            if (!isSearch) {
                return null;
            }

            // 进行卡片选择
            boolean isSelect = selectCard();
            if (!isSelect) {
                return null;
            }

            // 执行读卡动作
            return readCardInfo();
        } else {
            LogManager.e("cardreader", "please open the serial port first! ");
        }

        return null;
    }

    @Override
    public final CardInfo readCardSimple() {
        // Sends only the read command, with no open check and no search or select step.
        return readCardInfo();
    }

    private CardInfo readCardInfo() {
        // 获取请求帧命令
        byte[] readCardCmdData = FrameCodec.encodePacket(CommandFrame.createReadCardTemplate());

        // (1) 数据解帧
        byte[] respFrameData = manager.sendCommand(readCardCmdData);
        // A null frame ends the read with null, whether sendCommand returned null after an I/O
        // error or the bytes failed to parse.
        ProtocolFrame respFrame = FrameCodec.parseProtocolFrame(respFrameData);
        if (respFrame == null) {
            LogManager.e("cardreader", "parse data error when read card!");

            return null;
        }

        // (2) 获取具体响应数据
        byte[] cardData = respFrame.getData();

        // (3) 解析数据获取身份证信息
        CardInfo cardInfo = FrameCodec.parseCardInfo(cardData);

        return cardInfo;
    }

    private boolean selectCard() {
        // 获取选卡请求帧命令
        byte[] requestTypeCmdData = FrameCodec.encodePacket(CommandFrame.createSelectCardTemplate());

        // 发送命令并读取响应
        byte[] respFrameData = manager.sendCommand(requestTypeCmdData);
        ProtocolFrame respFrame = FrameCodec.parseProtocolFrame(respFrameData);

        if (respFrame == null) {
            LogManager.e("cardreader", "parse data error when select card!");

            return false;
        } else if ((byte) 0x90 != respFrame.getTail() && (byte) 0x9F != respFrame.getTail()) {
            // Only a tail of 0x90 or 0x9F counts as success; the tail is logged unsigned, so
            // (byte) 0x80 appears as 128.
            LogManager.e("cardreader", "select card error!" + (0xFF & respFrame.getTail()));

            return false;
        }

        return true;
    }

    private boolean searchCard() {
        // 获取寻卡请求帧命令
        byte[] requestTypeCmdData = FrameCodec.encodePacket(CommandFrame.createSearchCardTemplate());

        // 发送命令并读取响应
        byte[] respFrameData = manager.sendCommand(requestTypeCmdData);
        ProtocolFrame respFrame = FrameCodec.parseProtocolFrame(respFrameData);

        if (respFrame == null) {
            LogManager.e("cardreader", "parse data error when search card!");

            return false;
        } else if ((byte) 0x90 != respFrame.getTail() && (byte) 0x9F != respFrame.getTail()) {
            // Any tail other than 0x90 or 0x9F fails the search, so readIdCard stops before
            // select.
            LogManager.e("cardreader", "search card error!" + (0xFF & respFrame.getTail()));

            return false;
        }

        return true;
    }

}
