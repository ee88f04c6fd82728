/*
 * Builds and parses the byte frames exchanged with a card reader, plus the card-data payload those
 * frames carry. encodePacket and parseProtocolFrame handle the long frame that opens with the five
 * HEAD_BYTES and carries a two-byte length. encodeCommand and parseCommand handle the short frame
 * bounded by HEAD_MARK and TAIL_MARK, which has a one-byte length. Both encoders write defaults,
 * the length and an XOR checksum into the object passed in before laying out the bytes, so the
 * caller's frame is changed. parseCardInfo splits a payload of three sized sections into a
 * CardInfo. Each parser logs rejects through LogManager.e and returns null; the two frame parsers
 * instead return a partly filled frame when only the declared length disagrees.
 */
package com.evvaren.reader.codec;

import com.evvaren.reader.api.bean.CardInfo;
import com.evvaren.reader.api.constants.CardType;
import com.evvaren.reader.api.log.LogManager;
import com.evvaren.reader.frame.CommandFrame;
import com.evvaren.reader.frame.ProtocolFrame;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public final class FrameCodec {
    /**
     * Five-byte preamble that encodePacket inserts when a frame has no head, and that
     * parseProtocolFrame requires at bytes 0 to 4.
     */
    private static byte[] HEAD_BYTES = new byte[]{(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69};
    /**
     * First byte that parseCommand requires; it has the same value as the CommandFrame default
     * head.
     */
    private static byte HEAD_MARK = (byte) 0xAA;
    /**
     * Last byte that parseCommand requires; it has the same value as the CommandFrame default
     * tail.
     */
    private static byte TAIL_MARK = (byte) 0xBB;

    /**
     * Returns null for a null frame. Otherwise it fills head, data, the length bytes and the
     * checksum into the frame, then returns head, length high, length low, cmd, param, data and
     * checksum. Example: createSearchCardTemplate with no data gives length 3, checksum 0 ^ 3 ^
     * 0x20 ^ 0x01 = 0x22, and the ten bytes AA AA AA 96 69 00 03 20 01 22.
     */
    public static byte[] encodePacket(ProtocolFrame frame) {
        if (frame == null) {
            return null;
        }
        if (frame.getHead() == null) {
            frame.setHead(HEAD_BYTES);
        }
        if (frame.getData() == null) {
            frame.setData(new byte[0]);
        }
        // The length counts cmd, param, the data and the checksum byte, which is every byte after
        // the two length bytes. That is why parseProtocolFrame expects the total size to be length
        // + 7. The 0xFF00 mask drops any bits above 16.
        int len = 2 + frame.getData().length + 1;
        frame.setLenHigh((byte) ((0xFF00 & len) >> 8));
        frame.setLenLow((byte) (len & 0xFF));
        // 校验和：长度、指令、参数及数据逐字节异或
        int checksum = (frame.getLenHigh() ^ frame.getLenLow() ^ frame.getCmd() ^ frame.getParam()) & 0xFF;
        for (byte b : frame.getData()) {
            checksum ^= b & 0xFF;
        }
        frame.setChecksum((byte) checksum);
        // The size is the head, plus four bytes for the two length bytes, cmd and param, plus the
        // data, plus one checksum byte.
        byte[] buffer = new byte[frame.getHead().length + 4 + frame.getData().length + 1];
        System.arraycopy(frame.getHead(), 0, buffer, 0, frame.getHead().length);
        int offset = frame.getHead().length;
        buffer[offset] = frame.getLenHigh();
        buffer[offset + 1] = frame.getLenLow();
        buffer[offset + 2] = frame.getCmd();
        buffer[offset + 3] = frame.getParam();
        offset += 4;
        System.arraycopy(frame.getData(), 0, buffer, offset, frame.getData().length);
        buffer[buffer.length - 1] = frame.getChecksum();
        return buffer;
    }

    /**
     * Changes the passed frame like encodePacket. Example: createDefault yields length 3, checksum
     * 0 ^ 3 ^ 0x26 ^ 0x26 ^ 0 = 3, and the bytes AA 00 03 26 26 00 03 BB.
     */
    public static byte[] encodeCommand(CommandFrame cmd) {
        if (cmd == null) {
            return null;
        }
        if (cmd.getData() == null) {
            cmd.setData(new byte[0]);
        }
        // The length is the data size plus one, cast to a byte, so data longer than 254 bytes
        // wraps. parseCommand expects the packet size to be this value plus five.
        cmd.setLength((byte) (cmd.getData().length + 1));
        // 校验和：cla、长度、指令及数据逐字节异或
        int checksum = (cmd.getCla() ^ cmd.getLength() ^ cmd.getIns()) & 0xFF;
        for (byte b : cmd.getData()) {
            checksum ^= b & 0xFF;
        }
        cmd.setChecksum((byte) checksum);
        // Layout is head, cla, length, ins, the data, then checksum and tail, which gives the size
        // 4 + data + 2.
        byte[] buffer = new byte[4 + cmd.getData().length + 2];
        buffer[0] = cmd.getHead();
        buffer[1] = cmd.getCla();
        buffer[2] = cmd.getLength();
        buffer[3] = cmd.getIns();
        System.arraycopy(cmd.getData(), 0, buffer, 4, cmd.getData().length);
        buffer[buffer.length - 2] = cmd.getChecksum();
        buffer[buffer.length - 1] = cmd.getTail();
        return buffer;
    }

    /**
     * The payload starts with three two-byte sizes for text, photo and fingerprint, and those
     * sections follow in that order. Returns null when fewer than six bytes arrive or the sizes do
     * not add up. Six zero bytes give an empty CardInfo.
     */
    public static CardInfo parseCardInfo(byte[] packet) {
        if (packet == null || packet.length < 6) {
            LogManager.e("cardreader", "the length of cardinfo is error!");
            return null;
        }
        // 文字、照片、指纹长度，均为高位在前
        int lengthText = (packet[1] & 0xFF) | ((packet[0] & 0xFF) << 8);
        int lengthPhoto = (packet[3] & 0xFF) | ((packet[2] & 0xFF) << 8);
        int lengthFinger = (packet[5] & 0xFF) | ((packet[4] & 0xFF) << 8);
        // Example: sizes 256, 1024 and 0 require exactly 1286 bytes. One byte more or less rejects
        // the whole payload.
        if (packet.length != lengthText + lengthPhoto + lengthFinger + 6) {
            LogManager.e("cardreader", "the total len is not the sum of the three!");
            return null;
        }
        CardInfo myCard = new CardInfo();
        // Text fields are decoded only when the text section is exactly 256 bytes. Any other size
        // is skipped, but it still moves where the photo starts.
        if (lengthText == 256) {
            byte[] textData = Arrays.copyOfRange(packet, 6, lengthText + 6);
            if (textData.length != 256) {
                LogManager.e("cardreader", "error len!");
            } else {
                // 证件类型标识
                switch ((textData[249] & 0xFF) | ((textData[248] & 0xFF) << 8)) {
                    // Each field is a fixed byte range decoded as UTF-16LE at two bytes per
                    // character, so the 30-byte name holds 15 characters.
                    case 0x2000:
                        try {
                            myCard.setName(new String(Arrays.copyOfRange(textData, 0, 30), "UTF-16LE"));
                            myCard.setSex(new String(Arrays.copyOfRange(textData, 30, 32), "UTF-16LE"));
                            myCard.setNation(new String(Arrays.copyOfRange(textData, 32, 36), "UTF-16LE"));
                            myCard.setBirth(new String(Arrays.copyOfRange(textData, 36, 52), "UTF-16LE"));
                            myCard.setAddress(new String(Arrays.copyOfRange(textData, 52, 122), "UTF-16LE"));
                            myCard.setCardNum(new String(Arrays.copyOfRange(textData, 122, 158), "UTF-16LE"));
                            myCard.setSignOrgan(new String(Arrays.copyOfRange(textData, 158, 188), "UTF-16LE"));
                            myCard.setStartTime(new String(Arrays.copyOfRange(textData, 188, 204), "UTF-16LE"));
                            myCard.setEndTime(new String(Arrays.copyOfRange(textData, 204, 220), "UTF-16LE"));
                            myCard.setNewAddress(new String(Arrays.copyOfRange(textData, 220, 256), "UTF-16LE"));
                            myCard.setReserveArea(new byte[][]{Arrays.copyOfRange(textData, 250, 256)});
                            myCard.setCardType(CardType.MAIN_LAND);
                            break;
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            break;
                        }
                    // This layout places fields at different offsets: the English name takes
                    // 0-120, and the name sits at 158-188.
                    case 0x4900:
                        try {
                            myCard.setEnglishName(new String(Arrays.copyOfRange(textData, 0, 120), "UTF-16LE"));
                            myCard.setSex(new String(Arrays.copyOfRange(textData, 120, 122), "UTF-16LE"));
                            myCard.setCardNum(new String(Arrays.copyOfRange(textData, 122, 152), "UTF-16LE"));
                            myCard.setNation(new String(Arrays.copyOfRange(textData, 152, 158), "UTF-16LE"));
                            myCard.setName(new String(Arrays.copyOfRange(textData, 158, 188), "UTF-16LE"));
                            myCard.setStartTime(new String(Arrays.copyOfRange(textData, 188, 204), "UTF-16LE"));
                            myCard.setEndTime(new String(Arrays.copyOfRange(textData, 204, 220), "UTF-16LE"));
                            myCard.setBirth(new String(Arrays.copyOfRange(textData, 220, 236), "UTF-16LE"));
                            myCard.setVersion(new String(Arrays.copyOfRange(textData, 236, 240), "UTF-16LE"));
                            myCard.setSignOrgan(new String(Arrays.copyOfRange(textData, 240, 248), "UTF-16LE"));
                            myCard.setCardType(CardType.FOREIGN);
                            myCard.setReserveArea(new byte[][]{Arrays.copyOfRange(textData, 250, 256)});
                            break;
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            break;
                        }
                    case 0x4A00:
                        try {
                            // This layout keeps three ranges as raw bytes rather than text:
                            // offsets 32-36, 242-248 and 250-256.
                            byte[][] reserveArea = new byte[3][];
                            myCard.setReserveArea(reserveArea);
                            myCard.setName(new String(Arrays.copyOfRange(textData, 0, 30), "UTF-16LE"));
                            myCard.setSex(new String(Arrays.copyOfRange(textData, 30, 32), "UTF-16LE"));
                            reserveArea[0] = Arrays.copyOfRange(textData, 32, 36);
                            myCard.setBirth(new String(Arrays.copyOfRange(textData, 36, 52), "UTF-16LE"));
                            myCard.setAddress(new String(Arrays.copyOfRange(textData, 52, 122), "UTF-16LE"));
                            myCard.setCardNum(new String(Arrays.copyOfRange(textData, 122, 158), "UTF-16LE"));
                            myCard.setSignOrgan(new String(Arrays.copyOfRange(textData, 158, 188), "UTF-16LE"));
                            myCard.setStartTime(new String(Arrays.copyOfRange(textData, 188, 204), "UTF-16LE"));
                            myCard.setEndTime(new String(Arrays.copyOfRange(textData, 204, 220), "UTF-16LE"));
                            myCard.setPassNum(new String(Arrays.copyOfRange(textData, 220, 238), "UTF-16LE"));
                            myCard.setSignNum(new String(Arrays.copyOfRange(textData, 238, 242), "UTF-16LE"));
                            reserveArea[1] = Arrays.copyOfRange(textData, 242, 248);
                            myCard.setCardType(CardType.GANG_AO_TAI);
                            reserveArea[2] = Arrays.copyOfRange(textData, 250, 256);
                            break;
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            break;
                        }
                    default:
                        break;
                }
            }
        }
        // Photo bytes start right after the text section, at 6 + lengthText, whatever the text
        // size was.
        if (lengthPhoto > 0) {
            myCard.setPhoto(Arrays.copyOfRange(packet, lengthText + 6, lengthText + 6 + lengthPhoto));
        }
        // The fingerprint follows the photo. A size of zero leaves the field unset.
        if (lengthFinger > 0) {
            myCard.setFinger(Arrays.copyOfRange(packet, lengthText + 6 + lengthPhoto, lengthText + 6 + lengthPhoto + lengthFinger));
        }
        return myCard;
    }

    /**
     * Requires at least 11 bytes with the five HEAD_BYTES first; otherwise it logs and returns
     * null.
     */
    public static ProtocolFrame parseProtocolFrame(byte[] packet) {
        if (packet == null || packet.length < 11) {
            LogManager.e("cardreader", "is too short!");
            return null;
        } else if (Arrays.equals(HEAD_BYTES, Arrays.copyOf(packet, 5))) {
            // Only the head, the two length bytes, byte 9 (kept as tail), the last byte (kept as
            // checksum) and the data are copied. The checksum is stored as received and is not
            // recomputed.
            ProtocolFrame frame = new ProtocolFrame();
            frame.setHead(Arrays.copyOf(packet, 5));
            frame.setLenHigh(packet[5]);
            frame.setLenLow(packet[6]);
            frame.setTail(packet[9]);
            frame.setChecksum(packet[packet.length - 1]);
            int length = ((packet[5] & 0xFF) << 8) | (packet[6] & 0xFF);
            // When the size disagrees, the frame is still returned, but with no data.
            if (length + 7 != packet.length) {
                LogManager.e("cardreader", "error len!");
                return frame;
            }
            // Data runs from byte 10 up to the final byte. Example: length 5 means a 12-byte
            // packet and one data byte at index 10. A length of 4 or less leaves data null.
            if (length > 4) {
                frame.setData(Arrays.copyOfRange(packet, 10, packet.length - 1));
            }
            return frame;
        } else {
            LogManager.e("cardreader", "error head!");
            return null;
        }
    }

    /**
     * Accepts at least six bytes with HEAD_MARK first and TAIL_MARK last; anything else logs and
     * returns null.
     */
    public static CommandFrame parseCommand(byte[] packet) {
        if (packet != null && packet.length >= 6) {
            if (HEAD_MARK != packet[0]) {
                LogManager.e("cardreader", "error head!");
                return null;
            } else if (TAIL_MARK != packet[packet.length - 1]) {
                LogManager.e("cardreader", "error end!");
                return null;
            } else {
                CommandFrame myCommand = new CommandFrame();
                myCommand.setHead(packet[0]);
                myCommand.setTail(packet[packet.length - 1]);
                myCommand.setChecksum(packet[packet.length - 2]);
                myCommand.setCla(packet[1]);
                myCommand.setLength(packet[2]);
                // Byte 3, which encodeCommand writes from ins, is stored as p1, and ins stays
                // unset.
                myCommand.setP1(packet[3]);
                // The declared length must equal the size minus five. Because the size is at least
                // six, a passing check means len is at least 1, so the data array is never
                // negative in size. Example: AA 00 03 26 26 00 03 BB has len 3 and size 8, and
                // yields data 26 00.
                int len = packet[2] & 0xFF;
                if (packet.length != len + 5) {
                    LogManager.e("cardreader", "error len!" + len);
                    // On a mismatch the frame is returned without data.
                    return myCommand;
                }
                byte[] datas = new byte[len - 1];
                System.arraycopy(packet, 4, datas, 0, len - 1);
                myCommand.setData(datas);
                return myCommand;
            }
        } else {
            LogManager.e("cardreader", "is too shoot");
            return null;
        }
    }
}
