/*
 * Decodes the 1024-byte photo block of the sample card into a 102 × 126 bitmap, and checks that
 * null or empty input gives null rather than throwing.
 */
package com.evvaren.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.evvaren.reader.api.util.WltUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WltUtilTest {

    @Test
    public void decodesTheCardPhoto() throws Exception {
        Bitmap photo = WltUtil.decodeByteArray(PtyDevice.photo());
        assertEquals(102, photo.getWidth());
        assertEquals(126, photo.getHeight());
        assertNull(WltUtil.decodeByteArray(null));
        assertNull(WltUtil.decodeByteArray(new byte[0]));
    }
}
