/*
 * Wraps the UsbSerialPort obtained from a Context and exposes open, card reading and close as
 * integer codes or nullable CardInfo results. open must succeed before reading: it opens,
 * initialises and configures the port with default SerialSettings, stopping at the first failure.
 * Each card command is encoded by FrameCodec and its reply parsed into a ProtocolFrame. A null
 * frame or a rejected status tail ends the read sequence with null.
 */
package com.evvaren.reader.cardreader;

import android.content.Context;

import com.evvaren.reader.api.bean.CardInfo;
import com.evvaren.reader.api.inter.IUsbReader;
import com.evvaren.reader.api.log.LogManager;
import com.evvaren.reader.cardreader.pixel.ProtocolCodes;
import com.evvaren.reader.usb.UsbSerialPort;
import com.evvaren.reader.usb.settings.SerialSettings;
import com.evvaren.reader.codec.FrameCodec;
import com.evvaren.reader.frame.CommandFrame;
import com.evvaren.reader.frame.ProtocolFrame;

/**
 * This reads over USB with the same search, select and read sequence, sending every card command
 * through transceive with PROTOCOL_FRAME. reader is protected so subclasses can send their own
 * commands.
 */
public class UsbCardReader implements IUsbReader {

    protected UsbSerialPort reader;

    public UsbCardReader(Context context) {
        reader = UsbSerialPort.getInstance(context);
    }

    @Override
    public void setTimeout(long milliseconds) {
        reader.setTimeout(milliseconds);
    }

    @Override
    public boolean isSupport() {
        return reader.isReady();
    }

    @Override
    public int open() {
        // The return code tells which step failed: -1 open, -2 init, -3 configure. Later steps are
        // skipped once one fails, and 0 means all three succeeded.
        if (!reader.open()) {
            LogManager.e("cardreader", "open fail！");
            return -1;
        }

        if (!reader.init()) {
            LogManager.e("cardreader", "init fail！");
            return -2;
        }

        if (!reader.configure(new SerialSettings())) {
            LogManager.e("cardreader", "config fail！");
            return -3;
        }

        return 0;
    }

    @Override
    public CardInfo readIdCard() {
        // 置于天线范围
        boolean isSearch = searchCard();
        // A failed search skips select and read, so no read command is sent unless the search was
        // accepted.
        if (!isSearch) {
            return null;
        }

        // 进行卡片选择
        boolean isSelect = selectCard();
        // Select must report 0x90 or 0x9F before the read command is sent.
        if (!isSelect) {
            return null;
        }

        // 执行读卡动作
        return readCardInfo();
    }

    @Override
    public CardInfo readCardSimple() {
        // Sends only the read command, without the search and select steps.
        return readCardInfo();
    }

    @Override
    public int close() {
        try {
            // Closing resets the port; any exception from reset is logged and turned into -1.
            reader.reset();
        } catch (Exception e) {
            LogManager.e("cardreader", "close device fail" + e.toString());
            return -1;
        }

        return 0;
    }

    private CardInfo readCardInfo() {
        // 获取请求帧命令
        byte[] readCardCmdData = FrameCodec.encodePacket(CommandFrame.createReadCardTemplate());

        // (1) 数据解帧
        byte[] respFrameData = reader.transceive(readCardCmdData, ProtocolCodes.PROTOCOL_FRAME);
        ProtocolFrame respFrame = FrameCodec.parseProtocolFrame(respFrameData);
        // Only a parse failure stops the read here; a parsable frame's data goes straight to
        // parseCardInfo whatever its tail.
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
        byte[] respFrameData = reader.transceive(requestTypeCmdData, ProtocolCodes.PROTOCOL_FRAME);
        ProtocolFrame respFrame = FrameCodec.parseProtocolFrame(respFrameData);

        if (respFrame == null) {
            LogManager.e("cardreader", "parse data error when select card!");

            return false;
        } else if ((byte) 0x90 != respFrame.getTail() && (byte) 0x9F != respFrame.getTail()) {
            // Accepts tail 0x90 or 0x9F only; the logged value is unsigned, so (byte) 0x9E prints
            // as 158.
            LogManager.e("cardreader", "select card error!" + (0xFF & respFrame.getTail()));

            return false;
        }

        return true;
    }

    private boolean searchCard() {
        // 获取寻卡请求帧命令
        byte[] requestTypeCmdData = FrameCodec.encodePacket(CommandFrame.createSearchCardTemplate());

        // 发送命令并读取响应
        byte[] respFrameData = reader.transceive(requestTypeCmdData, ProtocolCodes.PROTOCOL_FRAME);
        ProtocolFrame respFrame = FrameCodec.parseProtocolFrame(respFrameData);

        if (respFrame == null) {
            LogManager.e("cardreader", "parse data error when search card!");

            return false;
        } else if ((byte) 0x90 != respFrame.getTail() && (byte) 0x9F != respFrame.getTail()) {
            // Search uses the same tail rule as select, so either step on its own can end
            // readIdCard.
            LogManager.e("cardreader", "search card error!" + (0xFF & respFrame.getTail()));

            return false;
        }

        return true;
    }

}
