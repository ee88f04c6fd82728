/*
 * Adds a serial number query to the USB card reader, reusing the inherited port but sending a
 * command frame instead of a protocol frame.
 */
package com.evvaren.reader.cardreader.pixel;

import android.content.Context;

import com.evvaren.reader.api.bean.PixelSerialNo;
import com.evvaren.reader.api.inter.pixel.IPixelUsbReader;
import com.evvaren.reader.cardreader.UsbCardReader;
import com.evvaren.reader.codec.FrameCodec;
import com.evvaren.reader.frame.CommandFrame;
import com.evvaren.reader.internal.util.HexUtil;

public final class PixelUsbCardReader extends UsbCardReader implements IPixelUsbReader {

    /**
     * 默认构造器
     *
     * @param context     上下文信息
     */
    public PixelUsbCardReader(Context context) {
        super(context);
    }

    @Override
    public final PixelSerialNo readSerialNo() {
        // The serial number request uses COMMAND_FRAME and parses the reply as a CommandFrame.
        // The card-reading commands use PROTOCOL_FRAME and ProtocolFrame instead.
        byte[] requestTypeCmdData = FrameCodec.encodeCommand(CommandFrame.createDefault());

        CommandFrame respFrame = FrameCodec.parseCommand(reader.transceive(requestTypeCmdData, ProtocolCodes.COMMAND_FRAME));
        // Null is returned when the reply cannot be parsed or has null data, so a returned
        // PixelSerialNo always carries a serial string.
        if (respFrame == null || respFrame.getData() == null) {
            return null;
        }

        PixelSerialNo pixelSerialNo = new PixelSerialNo();
        // The data bytes become a hex string and P1 is stored unsigned, so a P1 of (byte) 0xFF
        // gives status 255.
        pixelSerialNo.setSerialNo(HexUtil.toHexString(respFrame.getData()));
        pixelSerialNo.setStatus(0xFF & respFrame.getP1());

        return pixelSerialNo;
    }

}
