/*
 * Holds the two cmdType values, which differ in the length of their response heads;
 * protocolFrameCode and commandFrameCode stay 0 until load() copies 1 and 2 into them.
 */
package com.evvaren.reader.cardreader.pixel;

/**
 * 命令类型：UsbSerialPort.transceive 的 cmdType
 */
public final class ProtocolCodes {

    /**
     * ProtocolFrame 命令，响应头 7 字节
     */
    public static final int PROTOCOL_FRAME = 1;

    /**
     * CommandFrame 命令，响应头 3 字节
     */
    public static final int COMMAND_FRAME = 2;

    /**
     * CommandSwitchMap 读取的命令类型，load 之后有效
     */
    public static int protocolFrameCode;
    public static int commandFrameCode;

    /**
     * 加载命令类型
     */
    public static void load() {
        protocolFrameCode = PROTOCOL_FRAME;
        commandFrameCode = COMMAND_FRAME;
    }
}
