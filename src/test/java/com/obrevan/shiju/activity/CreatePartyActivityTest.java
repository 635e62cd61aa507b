/*
 * Drives CreatePartyActivity's cover-picture flow from start to finish. The test picks the album
 * from the picture dialog, returns a generated PNG as the album result, runs CropImageActivity on
 * the crop intent the form starts, and feeds the crop result back. It then fills in the title and
 * time, submits, and reads the created party back to confirm it has one image. Results between
 * activities are passed by hand with receiveResult, so each started intent must be taken with
 * getNextStartedActivityForResult in the order the form starts them.
 */
package com.obrevan.shiju.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.common.DensityUtils;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.obrevan.shiju.AppTestSupport;
import com.obrevan.shiju.PartyTestSupport;
import com.obrevan.shiju.R;
import com.obrevan.shiju.StubServerRule;
import com.obrevan.shiju.album.ImageItem;
import com.obrevan.shiju.album.SelectPhotosActivity;
import com.obrevan.shiju.crop.CropImageActivity;
import com.obrevan.shiju.entity.Party;
import com.obrevan.shiju.httpInvokeItem.GetPartyDetailsInvoteItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/** The create-party form's own parts: the cover picture, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CreatePartyActivityTest {
    @Rule
    public final StubServerRule stub = new StubServerRule();
    /**
     * Holds the generated picture file; JUnit deletes the folder after each test.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private CreatePartyActivity activity;

    @Before
    public void init() throws Exception {
        // Preferences are cleared before signing up, so a sign-in left by an earlier test does not
        // carry over.
        AppTestSupport.freshPreferences();
        AppTestSupport.signUp(stub);
        activity = Robolectric.buildActivity(CreatePartyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreatePartyActivity.class)).setup().get();
    }

    @Test
    public void aCoverFromTheAlbumIsCroppedUploadedShownAndSentWithTheParty() throws Exception {
        // The extra options section is opened before the cover view is used.
        activity.findViewById(R.id.llOpenMore).performClick();
        final ImageView cover = (ImageView) activity.findViewById(R.id.ivPicture);
        // The placeholder drawable is kept so the later wait can tell when a decoded cover has
        // replaced it.
        final Drawable placeholder = cover.getDrawable();
        cover.performClick();
        // Item 1 of the dialog's list is the choice that starts SelectPhotosActivity, as the
        // assertion below checks. Idling the looper lets the click's handling run first.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SelectPhotosActivity.class.getName(), album.intent.getComponent().getClassName());

        File picture = folder.newFile("cover.png");
        // A 300×200 RGB image is written to disk so the cropper and the cover have real pixels to
        // decode.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", picture);
        ImageItem item = new ImageItem();
        item.imagePath = picture.getAbsolutePath();
        ArrayList<ImageItem> chosen = new ArrayList<ImageItem>();
        chosen.add(item);
        // The album result carries the chosen items as an ArrayList under "selectedImageItem".
        // Receiving it makes the form start the crop screen, whose intent is taken next.
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putExtra("selectedImageItem", chosen));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        cropper.findViewById(R.id.btn_crop_save).performClick();
        // The cropper's own result code and intent are passed back to the form unchanged.
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        // The test polls until the cover's drawable is no longer the placeholder. It then checks
        // that the bitmap's width equals 72 dp converted to pixels.
        AppTestSupport.waitUntil(() -> cover.getDrawable() != placeholder);
        assertEquals(DensityUtils.dp2px(72), ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());

        ((EditText) activity.findViewById(R.id.etTitle)).setText("野餐");
        activity.findViewById(R.id.rlSelectTime).performClick();
        // The start time is one day ahead (86400000 ms) and the end is one hour after it (3600000
        // ms); both are returned as the time screen's result.
        long begin = System.currentTimeMillis() + 86400000L;
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("startDate", begin).putExtra("endDate", begin + 3600000L));
        // Submitting shows a dialog whose skip button goes on with the creation; the activity
        // finishing marks the request as done.
        activity.getRightViewIcon().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSkip).performClick();
        AppTestSupport.waitUntil(() -> activity.isFinishing());
        // The party is located by its title and start time through PartyTestSupport and its
        // details are fetched. This confirms the uploaded cover was stored with the party.
        Party party = (Party) AppTestSupport.invoke(ShiJuApplicaton.getAccessTokenEngine(),
                new GetPartyDetailsInvoteItem(PartyTestSupport.createdParty("野餐", begin))).get("object");
        assertEquals(1, party.getImages().size());
    }
}
