/*
 * Holds the short command frame that FrameCodec.encodeCommand lays out and parseCommand fills,
 * with head and tail defaulting to the marks parseCommand requires. It also hosts factories. Three
 * of them return ProtocolFrame templates that set only cmd and param, leaving the rest for
 * encodePacket to fill, and createDefault builds a command frame with ins and data set.
 */
package com.evvaren.reader.frame;

public final class CommandFrame {
    private byte head = (byte) 0xAA;
    private byte cla = 0;
    /**
     * Set by encodeCommand to the data size plus one; parseCommand reads it from byte 2.
     */
    private byte length;
    private byte ins;
    private byte p1;
    private byte[] data;
    /**
     * Filled by encodeCommand; parseCommand copies it from the second-to-last byte.
     */
    private byte checksum;
    private byte tail = (byte) 0xBB;

    public final byte getHead() {
        return this.head;
    }

    public final void setHead(byte head) {
        this.head = head;
    }

    public final byte getCla() {
        return this.cla;
    }

    public final void setCla(byte cla) {
        this.cla = cla;
    }

    public final byte getLength() {
        return this.length;
    }

    public final void setLength(byte length) {
        this.length = length;
    }

    public final byte getIns() {
        return this.ins;
    }

    public final void setP1(byte p1) {
        this.p1 = p1;
    }

    public final byte getP1() {
        return this.p1;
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

    public final byte getChecksum() {
        return this.checksum;
    }

    public final byte getTail() {
        return this.tail;
    }

    public final void setTail(byte tail) {
        this.tail = tail;
    }

    public static ProtocolFrame createSearchCardTemplate() {
        ProtocolFrame cmd = new ProtocolFrame();
        cmd.setCmd((byte) 0x20);
        cmd.setParam((byte) 0x01);
        return cmd;
    }

    /**
     * Differs from the search template only in param, so with no data its checksum is 3 ^ 0x20 ^
     * 0x02 = 0x21.
     */
    public static ProtocolFrame createSelectCardTemplate() {
        ProtocolFrame cmd = new ProtocolFrame();
        cmd.setCmd((byte) 0x20);
        cmd.setParam((byte) 0x02);
        return cmd;
    }

    /**
     * With no data, its checksum is 3 ^ 0x30 ^ 0x10 = 0x23.
     */
    public static ProtocolFrame createReadCardTemplate() {
        ProtocolFrame cmd = new ProtocolFrame();
        cmd.setCmd((byte) 0x30);
        cmd.setParam((byte) 0x10);
        return cmd;
    }

    /**
     * ins can be set only here; it and the first data byte are both 0x26.
     */
    public static CommandFrame createDefault() {
        CommandFrame f = new CommandFrame();
        f.ins = 0x26;
        f.data = new byte[]{0x26, 0};
        return f;
    }
}
