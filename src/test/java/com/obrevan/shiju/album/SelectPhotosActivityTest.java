/*
 * Tests the photo picker that PhotoUtility.pickImage opens, against a content provider registered
 * under the MediaStore authority that lists one picture in one album. openPicker writes an empty
 * file for that picture, registers Media, lets pickImage start the picker for REQUEST_ALBUM,
 * builds SelectPhotosActivity from that intent and polls the album grid until it has a row. One
 * test picks the photo, toggles it in the preview and checks the result intent carries its path;
 * the other loads the album's images into the grid's adapter and checks a photo cell is laid out.
 */
package com.obrevan.shiju.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.common.Storage;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.obrevan.shiju.R;
import com.obrevan.shiju.imagehub.BOImageLoader;
import com.obrevan.shiju.utils.ConstantUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SelectPhotosActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** MediaStore with one camera picture and no thumbnails. */
	public static class Media extends ContentProvider {
		/**
		 * Static so openPicker can set the path before Robolectric creates the provider; every row
		 * the query returns reports this path.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Only the external images URI gets a cursor; any other query, for example for
			// thumbnails, gets null.
			if (!uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
				return null;
			}
			MatrixCursor cursor = new MatrixCursor(projection);
			// The cursor takes the caller's projection as its columns and this single row fills
			// them in order, so the picker's query must project exactly four columns or addRow
			// throws.
			cursor.addRow(new Object[] { "7", path, "b1", "Camera" });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The picker as PhotoUtility.pickImage opens it from the caller, once it lists its one album. */
	private ActivityController<SelectPhotosActivity> openPicker(Activity caller) throws Exception {
		// An empty temporary file gives the row a path that exists on disk.
		Media.path = folder.newFile("IMG_1.jpg").getAbsolutePath();
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		PhotoUtility.pickImage(caller, 0, 1);
		IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		// pickImage must start the picker for a result under REQUEST_ALBUM.
		assertEquals(ConstantUtils.REQUEST_ALBUM, started.requestCode);

		ActivityController<SelectPhotosActivity> controller = Robolectric.buildActivity(SelectPhotosActivity.class,
				started.intent).setup();
		GridView grid = (GridView) controller.get().findViewById(R.id.gv_photos_list);
		// The album list arrives after setup, so the grid is polled for up to five seconds,
		// sleeping 10 ms and idling the main looper each round so posted work reaches the adapter;
		// fail ends the loop on timeout.
		long end = System.currentTimeMillis() + 5000;
		while (grid.getAdapter().getCount() == 0) {
			if (System.currentTimeMillis() > end) {
				fail("no album");
			}
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		return controller;
	}

	@Test
	public void returnsThePictureChosenFromAnAlbum() throws Exception {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityController<SelectPhotosActivity> controller = openPicker(caller);
		SelectPhotosActivity picker = controller.get();
		GridView grid = (GridView) picker.findViewById(R.id.gv_photos_list);
		// The item click opens the one album; then the view the adapter makes for position 0 has
		// its image clicked to choose that photo.
		grid.performItemClick(null, 0, 0);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_photo_image).performClick();
		// The preview's toggle is on screen and takes the shown photo out of the choice and back.
		Storage.initialize(RuntimeEnvironment.getApplication(), "shiju"); // as ShiJuApplicaton starts
		// Storage and BOImageLoader are set up before the review button is pressed, since the
		// configured plain Application sets up neither.
		BOImageLoader.init(RuntimeEnvironment.getApplication());
		picker.findViewById(R.id.btn_photo_review).performClick();
		// The toggle is a private field of the picker, read by reflection.
		View toggle = ReflectionHelpers.getField(picker, "rightTitleBarView");
		assertTrue(toggle.isShown());
		toggle.performClick();
		// Unchoosing the only chosen photo disables OK; the second click chooses it again so OK
		// can finish the picker.
		assertFalse(picker.findViewById(R.id.btn_photo_ok).isEnabled());
		toggle.performClick();
		picker.findViewById(R.id.btn_photo_ok).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// The choices come back as a serializable list under selectedImageItem; its first
		// ImageItem must carry the provider's file path.
		ArrayList<?> chosen = (ArrayList<?>) shadowOf(picker).getResultIntent()
				.getSerializableExtra("selectedImageItem");
		assertEquals(Media.path, ((ImageItem) chosen.get(0)).imagePath);
		// The finished picker is destroyed; the app's process (here the test's JVM) lives on.
		controller.destroy();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void anAlbumGridGivenPhotosShowsPhotoRows() throws Exception {
		GridView grid = (GridView) openPicker(Robolectric.buildActivity(Activity.class).setup().get()).get()
				.findViewById(R.id.gv_photos_list);
		AlbumPhotoListAdapter<Object> adapter = (AlbumPhotoListAdapter<Object>) grid.getAdapter();
		ShadowLooper.idleMainLooper();
		// Item 0 of the adapter is the album's ImageBucket; its imageList becomes the adapter's
		// data, and idling lets the grid lay out the new children.
		adapter.setData(new ArrayList<Object>(((ImageBucket) adapter.getItem(0)).imageList));
		ShadowLooper.idleMainLooper();
		assertNotNull(grid.getChildAt(0).findViewById(R.id.iv_photo_image));
	}
}
