/*
 * Runs the USB readers against a PtyDevice by pointing the usb.serial.device system property at
 * the pseudo-terminal; the stub UsbDriver opens that path in place of a USB chip. The property is
 * global, so clearDevice removes it after every test. Covers reading a card, no card present, a
 * path that does not exist, and the px serial-number request.
 */
package com.evvaren.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evvaren.reader.api.CardReaderFactory;
import com.evvaren.reader.api.bean.CardInfo;
import com.evvaren.reader.api.bean.PixelSerialNo;
import com.evvaren.reader.api.inter.IUsbReader;
import com.evvaren.reader.api.inter.pixel.IPixelUsbReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UsbCardReaderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void clearDevice() {
        System.clearProperty("usb.serial.device");
    }

    @Test
    public void readsTheCardOverUsb() throws Exception {
        try (PtyDevice device = new PtyDevice(PtyDevice.card(), null)) {
            System.setProperty("usb.serial.device", device.libraryEnd);
            IUsbReader reader = CardReaderFactory.getCardReader(context, IUsbReader.class);
            reader.setTimeout(2000);
            // The property names an existing path here, so isSupport must report true;
            // failsToOpenAMissingDevice checks the opposite.
            assertTrue(reader.isSupport());
            assertEquals(0, reader.open());
            CardInfo card = reader.readIdCard();
            assertEquals("张三", card.getName());
            assertArrayEquals(PtyDevice.photo(), card.getPhoto());
            assertEquals("11010119900101123X", reader.readCardSimple().getCardNum());
            assertEquals(0, reader.close());
            // After close, a read gives null instead of reading the closed device.
            assertNull(reader.readCardSimple());
        }
    }

    @Test
    public void readsNoCardWhenNoneIsThere() throws Exception {
        try (PtyDevice device = new PtyDevice(null, null)) {
            System.setProperty("usb.serial.device", device.libraryEnd);
            IUsbReader reader = CardReaderFactory.getCardReader(context, IUsbReader.class);
            reader.setTimeout(2000);
            assertEquals(0, reader.open());
            // With no card the device answers failure codes, and readIdCard gives null.
            assertNull(reader.readIdCard());
            reader.close();
        }
    }

    @Test
    public void failsToOpenAMissingDevice() {
        System.setProperty("usb.serial.device", "/nonexistent/usb-serial");
        IUsbReader reader = CardReaderFactory.getCardReader(context, IUsbReader.class);
        assertFalse(reader.isSupport());
        assertEquals(-1, reader.open());
    }

    @Test
    public void readsThePxSerialNumber() throws Exception {
        // The device answers the serial-number request with these four bytes and status 0x90.
        try (PtyDevice device = new PtyDevice(null, new byte[]{0x01, 0x23, (byte) 0xAB, (byte) 0xCD})) {
            System.setProperty("usb.serial.device", device.libraryEnd);
            IPixelUsbReader reader = CardReaderFactory.getCardReader(context, IPixelUsbReader.class);
            reader.setTimeout(2000);
            assertEquals(0, reader.open());
            PixelSerialNo serialNo = reader.readSerialNo();
            // The four bytes come back as uppercase hex, 01 23 AB CD giving "0123ABCD", and 0x90
            // comes back as the status word.
            assertEquals("0123ABCD", serialNo.getSerialNo());
            assertEquals(0x90, serialNo.getStatus());
            reader.close();
        }
    }
}
