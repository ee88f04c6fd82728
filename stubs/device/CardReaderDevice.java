/*
 * Stand-in for the ID card reader device, which is not attached to these machines. A plain Java
 * program that answers the reader's protocol on a tty (one end of a socat pseudo-terminal pair)
 * from a card file: 256 bytes of UTF-16LE text, 1024 bytes of WLT photo, then fingerprint bytes.
 *
 *   java -cp target/classes device.CardReaderDevice <tty path> [card file] [serial number in hex]
 *
 * Without a card file, search, select and read answer failure codes; without a serial number the
 * px serial-number request does.
 */
package device;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class CardReaderDevice {

    private static final int MARK = 0xAA;
    private static final byte[] HEAD = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, (byte) 0x69};
    private static final int TEXT_LEN = 256;
    private static final int PHOTO_LEN = 1024;

    private final byte[] card;
    private final byte[] serialNo;

    /**
     * @param card     text, photo and fingerprint blocks, or null for no card on the antenna
     * @param serialNo the px serial number, or null
     */
    public CardReaderDevice(byte[] card, byte[] serialNo) {
        if (card != null && card.length < TEXT_LEN + PHOTO_LEN) {
            throw new IllegalArgumentException("a card holds at least " + (TEXT_LEN + PHOTO_LEN) + " bytes");
        }
        this.card = card;
        this.serialNo = serialNo;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: CardReaderDevice <tty path> [card file] [serial number in hex]");
            System.exit(2);
        }
        byte[] card = args.length > 1 ? Files.readAllBytes(Paths.get(args[1])) : null;
        byte[] serialNo = args.length > 2 ? parseHex(args[2]) : null;
        try (InputStream in = new FileInputStream(args[0]); OutputStream out = new FileOutputStream(args[0])) {
            new CardReaderDevice(card, serialNo).serve(in, out);
        }
    }

    private static byte[] parseHex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * Answers requests until the input ends. A request starting AA AA is a ProtocolFrame (head, two
     * length bytes, cmd, param, data, checksum); one starting AA and its cla is a CommandFrame (AA,
     * cla, length, ins, data, checksum, BB).
     */
    public void serve(InputStream input, OutputStream out) throws IOException {
        DataInputStream in = new DataInputStream(input);
        int first;
        while ((first = in.read()) >= 0) {
            if (first != MARK) {
                continue;
            }
            int second = in.readUnsignedByte();
            if (second == MARK) {
                in.readFully(new byte[HEAD.length - 2]);
                byte[] body = new byte[in.readUnsignedShort()];
                in.readFully(body);
                out.write(answerCard(body[0] & 0xFF, body[1] & 0xFF));
            } else {
                byte[] body = new byte[in.readUnsignedByte() + 2];
                in.readFully(body);
                out.write(answerCommand(second, body[0] & 0xFF));
            }
            out.flush();
        }
    }

    /** Search answers SW3 0x9F, select and read 0x90; with no card each answers a failure code. */
    private byte[] answerCard(int cmd, int param) {
        if (cmd == 0x20 && param == 0x01) {
            return protocolFrame(card != null ? 0x9F : 0x80, new byte[0]);
        } else if (cmd == 0x20 && param == 0x02) {
            return protocolFrame(card != null ? 0x90 : 0x81, new byte[0]);
        } else if (cmd == 0x30 && param == 0x10) {
            if (card == null) {
                return protocolFrame(0x41, new byte[0]);
            }
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            int[] lengths = {TEXT_LEN, PHOTO_LEN, card.length - TEXT_LEN - PHOTO_LEN};
            for (int length : lengths) {
                data.write(length >> 8);
                data.write(length);
            }
            data.write(card, 0, card.length);
            return protocolFrame(0x90, data.toByteArray());
        }
        return protocolFrame(0x21, new byte[0]);
    }

    /** Head, length of the bytes after it, SW1 SW2 SW3, data, checksum over length to data. */
    private static byte[] protocolFrame(int sw3, byte[] data) {
        int length = 3 + data.length + 1;
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(HEAD, 0, HEAD.length);
        frame.write(length >> 8);
        frame.write(length);
        frame.write(0x00);
        frame.write(0x00);
        frame.write(sw3);
        frame.write(data, 0, data.length);
        frame.write(checksum(frame.toByteArray(), HEAD.length));
        return frame.toByteArray();
    }

    /** The px serial-number request (ins 0x26) gets AA, cla, length, status, serial, checksum, BB. */
    private byte[] answerCommand(int cla, int ins) {
        boolean known = ins == 0x26 && serialNo != null;
        byte[] serial = known ? serialNo : new byte[0];
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(MARK);
        frame.write(cla);
        frame.write(serial.length + 1);
        frame.write(known ? 0x90 : 0x6F);
        frame.write(serial, 0, serial.length);
        frame.write(checksum(frame.toByteArray(), 1));
        frame.write(0xBB);
        return frame.toByteArray();
    }

    private static int checksum(byte[] bytes, int from) {
        int sum = 0;
        for (int i = from; i < bytes.length; i++) {
            sum ^= bytes[i] & 0xFF;
        }
        return sum;
    }
}
