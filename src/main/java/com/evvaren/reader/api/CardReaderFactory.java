/*
 * Maps a requested reader interface to a new implementation: the USB, serial-port and pixel USB
 * interfaces each get a fresh instance on every call, and the two USB readers are built with the
 * given context.
 */
package com.evvaren.reader.api;

import android.content.Context;

import com.evvaren.reader.api.inter.ISerialPortReader;
import com.evvaren.reader.api.inter.IUsbReader;
import com.evvaren.reader.api.inter.pixel.IPixelUsbReader;
import com.evvaren.reader.cardreader.SerialPortCardReader;
import com.evvaren.reader.cardreader.UsbCardReader;
import com.evvaren.reader.cardreader.pixel.PixelUsbCardReader;

/**
 * 简要描述： 读卡器工厂
 * <p>
 * 以下将创建读卡器的工厂类
 */
public class CardReaderFactory {

    /**
     * 用泛型方法创建读卡器
     *
     * @param claz 需要创建什么类型的读卡器 {@link com.evvaren.reader.api.inter.IUsbReader}
     */
    public static <T> T getCardReader( Context context,Class<T> claz) {


        // Matching uses exact Class equality, so passing an implementation class or subtype as
        // claz matches no branch.
        if (IUsbReader.class.equals(claz)) {
            return (T) new UsbCardReader(context);
        } else if (ISerialPortReader.class.equals(claz)) {
            return (T) new SerialPortCardReader();
        } else if (IPixelUsbReader.class.equals(claz)) {
            return (T) new PixelUsbCardReader(context);
        }
        // Any other class, including null, yields null rather than an exception.
        return null;
    }


}
