/*
 * Exercises FrameCodec with hand-built bytes: encoding the search and serial-number requests,
 * parsing card packets of three card types, and parsing ProtocolFrame and CommandFrame replies.
 * The packet helper writes three big-endian block lengths, then the text, photo and fingerprint
 * blocks, which is the layout parseCardInfo reads. The error cases show which bad inputs give null
 * and which give a frame whose data is null.
 */
package com.evvaren.reader;

import static java.nio.charset.StandardCharsets.UTF_16LE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evvaren.reader.api.bean.CardInfo;
import com.evvaren.reader.api.constants.CardType;
import com.evvaren.reader.codec.FrameCodec;
import com.evvaren.reader.frame.CommandFrame;
import com.evvaren.reader.frame.ProtocolFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FrameCodecTest {

    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    /** A 256-byte text block padded with spaces: offset and value pairs, then the type mark. */
    private static byte[] text(int type, Object... fields) {
        byte[] text = new byte[256];
        // Only even bytes get a space; odd bytes stay 0, so each pair is one UTF-16LE space.
        for (int i = 0; i < text.length; i += 2) {
            text[i] = ' ';
        }
        for (int i = 0; i < fields.length; i += 2) {
            byte[] field = ((String) fields[i + 1]).getBytes(UTF_16LE);
            // Fields are copied at their byte offset, so "张三" becomes 4 bytes at 0 to 3 and the
            // rest of that field stays spaces.
            System.arraycopy(field, 0, text, (Integer) fields[i], field.length);
        }
        // The card type goes high byte first into bytes 248 and 249, so 0x4900 writes 0x49 then
        // 0x00.
        text[248] = (byte) (type >> 8);
        text[249] = (byte) type;
        return text;
    }

    private static byte[] packet(byte[] text, byte[] photo, byte[] finger) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] block : new byte[][]{text, photo, finger}) {
            // Each length is two bytes, high first: 256 gives 01 00, 1024 gives 04 00, and a
            // 2-byte fingerprint gives 00 02.
            out.write(block.length >> 8);
            out.write(block.length);
        }
        for (byte[] block : new byte[][]{text, photo, finger}) {
            out.write(block, 0, block.length);
        }
        return out.toByteArray();
    }

    @Test
    public void encodesTheSearchAndSerialNumberCommands() {
        // 0x22 is the XOR of length 00 03, cmd 20 and param 01; the five head bytes are left out
        // of the checksum.
        assertArrayEquals(bytes(0xAA, 0xAA, 0xAA, 0x96, 0x69, 0x00, 0x03, 0x20, 0x01, 0x22),
                FrameCodec.encodePacket(CommandFrame.createSearchCardTemplate()));
        // 0x03 is the XOR of the bytes between AA and it (00 03 26 26 00), and BB closes the
        // frame.
        assertArrayEquals(bytes(0xAA, 0x00, 0x03, 0x26, 0x26, 0x00, 0x03, 0xBB),
                FrameCodec.encodeCommand(CommandFrame.createDefault()));
    }

    @Test
    public void parsesTheThreeCardTypes() {
        byte[] photo = new byte[1024];
        photo[0] = 7;
        CardInfo mainland = FrameCodec.parseCardInfo(packet(
                text(0x2000, 0, "张三", 30, "1", 122, "11010119900101123X", 204, "20400101"), photo, bytes(1, 2)));
        assertEquals("张三", mainland.getName());
        assertEquals("1", mainland.getSex());
        assertEquals("11010119900101123X", mainland.getCardNum());
        assertEquals("20400101", mainland.getEndTime());
        assertEquals(CardType.MAIN_LAND, mainland.getCardType());
        assertArrayEquals(photo, mainland.getPhoto());
        assertArrayEquals(bytes(1, 2), mainland.getFinger());

        CardInfo foreign = FrameCodec.parseCardInfo(packet(
                text(0x4900, 0, "SMITH JOHN", 122, "USA123456789012", 158, "约翰", 236, "01"), photo, new byte[0]));
        assertEquals("SMITH JOHN", foreign.getEnglishName());
        assertEquals("USA123456789012", foreign.getCardNum());
        assertEquals("约翰", foreign.getName());
        assertEquals("01", foreign.getVersion());
        assertEquals(CardType.FOREIGN, foreign.getCardType());
        assertNull(foreign.getFinger());

        CardInfo gangAoTai = FrameCodec.parseCardInfo(packet(
                text(0x4A00, 0, "李四", 220, "H12345678", 238, "02"), photo, new byte[0]));
        assertEquals("李四", gangAoTai.getName());
        assertEquals("H12345678", gangAoTai.getPassNum());
        assertEquals("02", gangAoTai.getSignNum());
        assertEquals(CardType.GANG_AO_TAI, gangAoTai.getCardType());
        assertEquals(3, gangAoTai.getReserveArea().length);
    }

    @Test
    public void rejectsBadCardData() {
        assertNull(FrameCodec.parseCardInfo(null));
        // Five bytes cannot hold the six-byte length header; 00 01 00 00 00 00 declares a 1-byte
        // text block that never follows.
        assertNull(FrameCodec.parseCardInfo(new byte[5]));
        assertNull(FrameCodec.parseCardInfo(bytes(0, 1, 0, 0, 0, 0)));
    }

    @Test
    public void parsesAReplyFrameAndItsErrors() {
        // Length 00 06 counts three status bytes, two data bytes and one trailing byte; getTail is
        // the third status byte, and the trailing 0x33 is not part of the data.
        ProtocolFrame reply = FrameCodec.parseProtocolFrame(
                bytes(0xAA, 0xAA, 0xAA, 0x96, 0x69, 0x00, 0x06, 0x00, 0x00, 0x90, 0x11, 0x22, 0x33));
        assertEquals((byte) 0x90, reply.getTail());
        assertArrayEquals(bytes(0x11, 0x22), reply.getData());

        // Both all-zero inputs give null; eleven bytes matches the size of head, length, three
        // status bytes and one trailing byte, but without the head bytes.
        assertNull(FrameCodec.parseProtocolFrame(new byte[10]));
        assertNull(FrameCodec.parseProtocolFrame(new byte[11]));
        // A length of 9 claims more bytes than the 13 sent; the frame is still returned but
        // carries no data.
        assertNull(FrameCodec.parseProtocolFrame(
                bytes(0xAA, 0xAA, 0xAA, 0x96, 0x69, 0x00, 0x09, 0x00, 0x00, 0x90, 0x11, 0x22, 0x33)).getData());
    }

    @Test
    public void parsesACommandReplyAndItsErrors() {
        // Length 03 counts status 0x90 plus data 12 34; the byte before BB is not part of the
        // data.
        CommandFrame reply = FrameCodec.parseCommand(bytes(0xAA, 0x00, 0x03, 0x90, 0x12, 0x34, 0x00, 0xBB));
        assertEquals((byte) 0x90, reply.getP1());
        assertArrayEquals(bytes(0x12, 0x34), reply.getData());

        // The next three: no closing BB, AB in place of the leading AA, and BC in place of the
        // closing BB.
        assertNull(FrameCodec.parseCommand(bytes(0xAA, 0x00, 0x01, 0x90, 0x00)));
        assertNull(FrameCodec.parseCommand(bytes(0xAB, 0x00, 0x01, 0x90, 0x00, 0xBB)));
        assertNull(FrameCodec.parseCommand(bytes(0xAA, 0x00, 0x01, 0x90, 0x00, 0xBC)));
        // A length of 5 claims more than the bytes sent, so a frame comes back without data, as
        // with ProtocolFrame.
        assertNull(FrameCodec.parseCommand(bytes(0xAA, 0x00, 0x05, 0x90, 0x00, 0xBB)).getData());
    }
}
