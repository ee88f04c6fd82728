/*
 * Picks the transport by system property: with reader.device set, it opens that path as a serial
 * reader; otherwise it opens the px USB reader and also prints its serial number. Either way it
 * prints the open result, reads one card, closes the reader, then prints the card and, when
 * WltUtil decodes the photo, the photo's size.
 */
package com.evvaren.reader;

import android.content.Context;
import android.graphics.Bitmap;

import com.evvaren.reader.api.CardReaderFactory;
import com.evvaren.reader.api.bean.CardInfo;
import com.evvaren.reader.api.bean.PixelSerialNo;
import com.evvaren.reader.api.inter.ISerialPortReader;
import com.evvaren.reader.api.inter.pixel.IPixelUsbReader;
import com.evvaren.reader.api.util.WltUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library as an app uses it: reads a card over serial (system property reader.device) or else
 * over the px USB reader (usb.serial.device). Run by the README, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadCardExample {

    @Test
    public void readCard() {
        Context context = RuntimeEnvironment.getApplication();
        String serialDevice = System.getProperty("reader.device");
        CardInfo card;
        if (serialDevice != null) {
            ISerialPortReader reader = CardReaderFactory.getCardReader(context, ISerialPortReader.class);
            System.out.println("open " + serialDevice + ": " + reader.open(serialDevice));
            card = reader.readIdCard();
            reader.close();
        } else {
            IPixelUsbReader reader = CardReaderFactory.getCardReader(context, IPixelUsbReader.class);
            System.out.println("open usb: " + reader.open());
            card = reader.readIdCard();
            PixelSerialNo serialNo = reader.readSerialNo();
            if (serialNo != null) {
                System.out.println("serial number: " + serialNo.getSerialNo() + ", status " + serialNo.getStatus());
            }
            reader.close();
        }
        System.out.println(card);
        // A null card skips decoding; decodeByteArray may still give null, so the size is printed
        // only for a real bitmap.
        Bitmap photo = card == null ? null : WltUtil.decodeByteArray(card.getPhoto());
        if (photo != null) {
            System.out.println("photo: " + photo.getWidth() + " x " + photo.getHeight());
        }
    }
}
