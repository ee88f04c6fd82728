/*
 * Checks under Robolectric that CardReaderFactory.getCardReader, given the application context,
 * returns an object implementing whichever of the three reader interfaces was asked for, and null
 * for a type it does not serve.
 */
package com.evvaren.reader;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evvaren.reader.api.CardReaderFactory;
import com.evvaren.reader.api.inter.ISerialPortReader;
import com.evvaren.reader.api.inter.IUsbReader;
import com.evvaren.reader.api.inter.pixel.IPixelUsbReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardReaderFactoryTest {

    @Test
    public void createsAReaderForEachInterfaceAndNullForOthers() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(CardReaderFactory.getCardReader(context, IUsbReader.class) instanceof IUsbReader);
        assertTrue(CardReaderFactory.getCardReader(context, ISerialPortReader.class) instanceof ISerialPortReader);
        assertTrue(CardReaderFactory.getCardReader(context, IPixelUsbReader.class) instanceof IPixelUsbReader);
        // String stands for any type outside the three; the factory answers null for it instead of
        // throwing.
        assertNull(CardReaderFactory.getCardReader(context, String.class));
    }
}
