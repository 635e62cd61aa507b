/*
 * Checks SentFile.getFileBytes against its three-megabyte threshold: a small PNG comes back byte
 * for byte, while a 1024 by 1024 BMP over the limit comes back re-encoded as a smaller square
 * JPEG. picture writes a blank RGB image of the given size with ImageIO into the app's cache
 * directory.
 */
package com.obrevan.shiju.album;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SentFileTest {
    private static File picture(int width, int height, String format) throws Exception {
        // Named by width and format, so the two pictures land in different files.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), width + "." + format);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), format, file);
        return file;
    }

    @Test
    public void onlyPicturesOverThreeMegabytesAreReencoded() throws Exception {
        File small = picture(40, 20, "png");
        assertArrayEquals(Files.readAllBytes(small.toPath()), new SentFile(small.getPath(), false).getFileBytes(RuntimeEnvironment.getApplication()));

        // 1024 x 1024 at three bytes a pixel: just over 3 MB.
        File large = picture(1024, 1024, "bmp");
        // Guards the test's premise: the pixels alone take 1024 × 1024 × 3 = 3,145,728 bytes,
        // equal to 3 × 1024 × 1024, and the BMP header pushes the file past it.
        assertTrue(large.length() > 3 * 1024 * 1024);
        byte[] sent = new SentFile(large.getPath(), false).getFileBytes(RuntimeEnvironment.getApplication());
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, sent[0]);
        assertEquals((byte) 0xD8, sent[1]);
        Bitmap bitmap = BitmapFactory.decodeByteArray(sent, 0, sent.length);
        // Smaller than 1024 yet still square, so the scaling kept the aspect ratio.
        assertTrue(bitmap.getWidth() < 1024 && bitmap.getWidth() == bitmap.getHeight());
    }
}
