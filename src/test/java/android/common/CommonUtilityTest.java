/*
 * Robolectric tests of shared helpers: local/UTC date conversion and formatting under a fixed
 * zone, MD5 hex digests read back as Guids, cancelling the crop chooser, RecordPlayer given a file
 * it cannot prepare, and copying a picked image from a content stream. The before and after
 * methods swap the JVM default time zone, so date results do not depend on the machine, and put it
 * back so other tests are unaffected.
 */
package android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.common.json.JsonWriter;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommonUtilityTest {
	/**
	 * The default zone in force before each test, restored afterwards.
	 */
	private TimeZone _zone;

	@Before
	public void setZone() {
		_zone = TimeZone.getDefault();
		// Shanghai is UTC+8 with no daylight saving, so every expected offset below is a fixed 8
		// hours.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(_zone);
	}

	@Test
	public void localAndUtcRoundTripThroughOneFormat() throws Exception {
		Calendar picked = Calendar.getInstance();
		picked.set(2015, Calendar.JUNE, 1, 20, 30, 0);
		// Calendar.set leaves the current milliseconds in place, so they are cleared to make the
		// millisecond comparisons exact.
		picked.set(Calendar.MILLISECOND, 0);

		// A picked local time goes to the server as UTC.
		String utc = DateTimeUtility.convertLocalToUtc2(picked.getTimeInMillis());
		// 20:30 local minus 8 hours is 12:30 UTC on the same day.
		assertEquals("2015-06-01 12:30:00", utc);

		// The server's zone-less string comes back parsed as local wall-clock fields.
		Date server = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(utc);
		// The zone-less string parses as 12:30 Shanghai, so getting back the picked instant means
		// the conversion adds the 8 hours.
		assertEquals(picked.getTimeInMillis(), DateTimeUtility.convertUtcToLocal(server).getTime());
		// The local calendar shows the original 20 o'clock.
		assertEquals(20, DateTimeUtility.convertUtcDateToLocalCalendar(server).get(Calendar.HOUR_OF_DAY));

		// Sent back unchanged, by string or by JsonWriter.
		assertEquals(utc, DateTimeUtility.getDateTimeString(server));
		// JsonWriter writes a Date as the same zone-less text that getDateTimeString gives.
		assertEquals("{\"T\":\"" + utc + "\"}", new JsonWriter().beginObject().name("T").value(server).endObject().close());
		assertEquals("2015-06-01", DateTimeUtility.getDateTimeString(server, "yyyy-MM-dd"));
	}

	@Test
	public void md5IsThirtyTwoHexDigitsThatParseAsGuid() {
		// The well-known MD5 digest of "abc", in lowercase hex.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.calculateMD5("abc"));
		String id = MD5.calculateMD5(new byte[] { 1, 2, 3 });
		// 16 digest bytes give 32 hex digits.
		assertEquals(32, id.length());
		// Parsing and printing gives back the same text, so a digest can serve as a Guid string.
		assertEquals(id, Guid.parse(id).toString());
	}

	@Test
	public void cancellingTheCropChooserKeepsThePickedImage() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Two activities answer the crop intent, so a choice between them is offered in a dialog,
		// which the test then cancels.
		for (String name : new String[] { "a.Crop", "b.Crop" }) {
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = info.activityInfo.name = name;
			info.activityInfo.applicationInfo = new ApplicationInfo();
			info.activityInfo.applicationInfo.packageName = name;
			shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent("com.android.camera.action.CROP").setType("image/*"), info);
		}
		ContentValues picked = new ContentValues();
		picked.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.jpg");
		// The inserted media row stands for the image the user picked.
		Uri image = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picked);
		PhotoUtility.cropImage(activity, image, "crop", "none",
				android.R.layout.activity_list_item, android.R.id.icon, android.R.id.text1);
		// Lets the posted dialog appear before it is cancelled.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		// Runs whatever the cancel posted before the row is checked.
		shadowOf(Looper.getMainLooper()).idle();
		// The picked image's row is still there after the cancel.
		assertEquals(1, activity.getContentResolver().query(image, null, null, null, null).getCount());
	}

	@Test
	public void aRecordThatCannotBePreparedIsNotStarted() {
		RecordPlayer player = new RecordPlayer(record -> { });
		// Nothing exists at this path, so preparing the player fails.
		player.playRecord(new RecordPlayer.Record(Guid.newGuid(), "/missing/voice.amr"));
		// A record that failed to prepare does not become the current one.
		assertNull(player.getCurrentPlayRecord());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPickedImageThatIsNoDocumentIsCopiedFromItsStream() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A 40 by 30 JPEG whose width can be checked after the copy.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// A plain content URI rather than a document URI.
		Uri picked = Uri.parse("content://com.example.photos/picked/1");
		// The shadow resolver serves these bytes when the URI is opened.
		shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));
		String path = PhotoUtility.onImagePicked(picked, null, activity);
		// Width 40 shows the returned path holds the copied image.
		assertEquals(40, BitmapFactory.decodeFile(path).getWidth());
	}
}
