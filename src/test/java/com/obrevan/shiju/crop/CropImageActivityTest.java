/*
 * Tests that CropImageActivity, given a 300 by 200 picture and a 3:3 aspect, saves the cropped
 * square to a new file and keeps the source picture. The frame is dragged by a down and a move
 * touch event on the crop view, save is pressed, and the file named in the result intent is
 * decoded for its bounds only to check its size.
 */
package com.obrevan.shiju.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CropImageActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void savesTheSquareFrameToANewFile() throws Exception {
		File picture = folder.newFile("picture.png");
		ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", picture);
		// aspectX and aspectY of 3 ask for a square frame; scale is set to true.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class)
				.putExtra("image-path", picture.getAbsolutePath()).putExtra("scale", true)
				.putExtra("aspectX", 3).putExtra("aspectY", 3);
		CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class, intent)
				.setup().get();

		// Drag the frame inside the picture, then save.
		View crop = activity.findViewById(com.obrevan.shiju.R.id.crop_view);
		// The drag starts at the crop view's centre and moves 40 pixels left, both events at the
		// same instant.
		float x = crop.getWidth() / 2f, y = crop.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		crop.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		crop.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x - 40, y, 0));
		activity.findViewById(com.obrevan.shiju.R.id.btn_crop_save).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		String path = shadowOf(activity).getResultIntent().getStringExtra("image-path");
		// A different path comes back and the source picture still exists.
		assertNotEquals(picture.getAbsolutePath(), path);
		assertTrue(picture.exists());
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inJustDecodeBounds reads only the saved image's size, without decoding its pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// 200 by 200 is the largest square inside a 300 by 200 picture: its full height.
		assertEquals(200, options.outWidth);
		assertEquals(200, options.outHeight);
	}
}
