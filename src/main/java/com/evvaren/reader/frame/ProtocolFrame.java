/*
 * Holds the long frame that FrameCodec.encodePacket builds and parseProtocolFrame reads. Fields
 * start at their Java defaults, so head and data are null until set, and encodePacket fills them
 * in before encoding.
 */
package com.evvaren.reader.frame;

public final class ProtocolFrame {
    /**
     * @param head
     * 协议头，默认五个字节
     * 0xAA 0xAA 0xAA 0x96 0x69
     */
    private byte[] head;

    /**
     * @param lenHigh
     * 长度高位
     */
    private byte lenHigh;
    /**
     * @param lenLow
     * 长度低位
     */
    private byte lenLow;

    /**
     * @param cmd
     * 指令编码
     */
    private byte cmd;

    /**
     * @param param
     * 辅助参数
     */
    private byte param;

    /**
     * @param checksum
     * 校验和，head后面全部数据异或
     */
    private byte checksum;

    /**
     * @param data
     * 数据部分
     */
    private byte[] data;

    /**
     * encodePacket does not write this field; parseProtocolFrame stores byte 9 of the packet here.
     */
    private byte tail;

    public final byte[] getHead() {
        return this.head;
    }

    /**
     * Stores the array reference as given. encodePacket passes its static HEAD_BYTES here, so
     * writing into the head of such a frame changes the preamble used later.
     */
    public final void setHead(byte[] head) {
        this.head = head;
    }

    public final byte getLenHigh() {
        return this.lenHigh;
    }

    public final void setLenHigh(byte lenHigh) {
        this.lenHigh = lenHigh;
    }

    public final byte getLenLow() {
        return this.lenLow;
    }

    public final void setLenLow(byte lenLow) {
        this.lenLow = lenLow;
    }

    public final byte getCmd() {
        return this.cmd;
    }

    public final void setCmd(byte cmd) {
        this.cmd = cmd;
    }

    public final byte getParam() {
        return this.param;
    }

    public final void setParam(byte param) {
        this.param = param;
    }

    public final byte getChecksum() {
        return this.checksum;
    }

    public final void setChecksum(byte checksum) {
        this.checksum = checksum;
    }

    public final byte[] getData() {
        return this.data;
    }

    public final void setData(byte[] data) {
        this.data = data;
    }

    public final byte getTail() {
        return this.tail;
    }

    public final void setTail(byte tail) {
        this.tail = tail;
    }
}
