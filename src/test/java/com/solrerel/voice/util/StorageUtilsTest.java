package com.solrerel.voice.util;

import static org.junit.Assert.assertArrayEquals;

import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;

@RunWith(RobolectricTestRunner.class)
public class StorageUtilsTest {

    /** A provider's stream that reports 0 available bytes, as InputStream's own available() does. */
    @Test
    public void readUriBytesReadsTheWholeStream() {
        Context context = RuntimeEnvironment.getApplication();
        byte[] image = new byte[20000];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) i;
        }
        String uri = "content://media/external/images/media/7";
        Shadows.shadowOf(context.getContentResolver()).registerInputStream(Uri.parse(uri),
                new FilterInputStream(new ByteArrayInputStream(image)) {
                    @Override
                    public int available() {
                        return 0;
                    }
                });
        assertArrayEquals(image, StorageUtils.readUriBytes(context, null, uri));
    }
}
