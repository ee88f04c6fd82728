/*
 * Drives ISerialPortReader against PtyDevice pseudo-terminals: device listing, open and close
 * return codes, reading the sample card, and reading with no card present. JUnit builds a new
 * instance, and so a new reader, for each test, and closeReader closes it afterwards even when the
 * test already did.
 */
package com.evvaren.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evvaren.reader.api.CardReaderFactory;
import com.evvaren.reader.api.bean.CardInfo;
import com.evvaren.reader.api.constants.CardType;
import com.evvaren.reader.api.inter.ISerialPortReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class SerialPortCardReaderTest {

    private final ISerialPortReader reader =
            CardReaderFactory.getCardReader(RuntimeEnvironment.getApplication(), ISerialPortReader.class);

    @After
    public void closeReader() {
        reader.close();
    }

    @Test
    public void listsTheDevicesOfTheSerialDrivers() throws Exception {
        // Rebuilds the expected list on its own: for every serial driver, every /dev entry whose
        // path starts with that driver's path prefix.
        Set<String> expected = new TreeSet<>();
        for (String line : Files.readAllLines(Paths.get("/proc/tty/drivers"))) {
            String[] words = line.trim().split(" +");
            for (File device : new File("/dev").listFiles()) {
                if (words[words.length - 1].equals("serial") && device.getPath().startsWith(words[1])) {
                    expected.add(device.getPath());
                }
            }
        }
        String[] paths = reader.getAllDevicesPath();
        String[] names = reader.getAllDevices();
        // The paths are compared as sets, so their order does not matter here; the loop below does
        // rely on getAllDevices and getAllDevicesPath giving the same order.
        assertEquals(expected, new TreeSet<>(Arrays.asList(paths)));
        for (int i = 0; i < paths.length; i++) {
            // Each name must be the file name of the path at the same index plus a driver name in
            // parentheses, as in ttyS0 (serial).
            assertTrue(names[i], names[i].matches(new File(paths[i]).getName() + " \\(\\S+\\)"));
        }
    }

    @Test
    public void opensAndClosesATty() throws Exception {
        try (PtyDevice device = new PtyDevice(null, null)) {
            assertEquals(0, reader.open(device.libraryEnd));
            assertEquals(0, reader.close());
            // After close, a read gives null and a second close gives -1.
            assertNull(reader.readCardSimple());
            assertEquals(-1, reader.close());
        }
        // /dev/null exists, but open is expected to fail on it with -1.
        assertEquals(-1, reader.open("/dev/null"));
    }

    @Test
    public void readsTheCard() throws Exception {
        try (PtyDevice device = new PtyDevice(PtyDevice.card(), null)) {
            reader.setTimeout(2000);
            // Reading before open gives null rather than throwing.
            assertNull(reader.readIdCard());
            assertEquals(0, reader.open(device.libraryEnd));
            CardInfo card = reader.readIdCard();
            assertEquals("张三", card.getName());
            assertEquals("11010119900101123X", card.getCardNum());
            assertEquals(CardType.MAIN_LAND, card.getCardType());
            // The photo bytes must equal the card file's 1024-byte photo block unchanged.
            assertArrayEquals(PtyDevice.photo(), card.getPhoto());
            assertEquals("11010119900101123X", reader.readCardSimple().getCardNum());
        }
    }

    @Test
    public void readsNoCardWhenNoneIsThere() throws Exception {
        try (PtyDevice device = new PtyDevice(null, null)) {
            reader.setTimeout(2000);
            assertEquals(0, reader.open(device.libraryEnd));
            // The device without a card answers failure codes, and both reads turn those into
            // null.
            assertNull(reader.readIdCard());
            assertNull(reader.readCardSimple());
        }
    }
}
