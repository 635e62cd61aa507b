/*
 * Covers UserEditActivity and the screens it starts. answer builds each sub-screen from the intent
 * the editor started, presses a view and hands the result back to the editor, so the editor's
 * result handling runs as it would on a device. The avatar and background paths write real image
 * files: the camera path's output is scanned through MediaScanner, registered under the media
 * store's authority, and the album path writes into the temporary folder. cropAndUpload then waits
 * until the editor deletes the cropped file. Profile pages are opened from intents the editor or
 * UiHelper starts, and saved values are checked on the server and in preferences.
 */
package com.obrevan.shiju.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.common.Guid;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obrevan.shiju.AppTestSupport;
import com.obrevan.shiju.R;
import com.obrevan.shiju.StubServerRule;
import com.obrevan.shiju.album.ImageItem;
import com.obrevan.shiju.album.SelectPhotosActivity;
import com.obrevan.shiju.album.SelectPhotosActivityTest;
import com.obrevan.shiju.crop.CropImageActivity;
import com.obrevan.shiju.entity.User;
import com.obrevan.shiju.httpInvokeItem.GetUserDetailInvokeItem;
import com.obrevan.shiju.utils.PreferencesUtils;
import com.obrevan.shiju.utils.UiHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/** Editing one's own profile on UserEditActivity and its sub-screens, and the profile pages. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @Rule
    public final StubServerRule stub = new StubServerRule();
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    /**
     * Built in init; one test rebuilds it after changing the stored user.
     */
    private UserEditActivity editor;

    /** The media store's scan of the camera's output file (Android hands the camera what it answers). */
    public static class MediaScanner extends SelectPhotosActivityTest.Media {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // Answers every call with the given path as a file Uri under EXTRA_STREAM, whatever
            // the method name.
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return scanned;
        }
    }

    @Before
    public void init() throws Exception {
        AppTestSupport.freshPreferences();
        AppTestSupport.signUp(stub);
        // As the "me" tab opens it.
        editor = Robolectric.buildActivity(UserEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserEditActivity.class)).setup().get();
    }

    /**
     * Each call takes the next started-for-result intent off the editor, so calls must follow the
     * order of the taps.
     */
    private ShadowActivity.IntentForResult next() {
        return shadowOf(editor).getNextStartedActivityForResult();
    }

    /** Runs the screen the editor started and hands its result back. */
    private <T extends Activity> T answer(ShadowActivity.IntentForResult started, Class<T> type, int clickId) {
        T screen = Robolectric.buildActivity(type, started.intent).setup().get();
        screen.findViewById(clickId).performClick();
        // receiveResult matches the started intent, so the editor gets the request code it used
        // along with the sub-screen's result.
        shadowOf(editor).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    private User serverUser() {
        // The user-details call returns the signed-in user under the "object" key.
        return (User) AppTestSupport.invoke(ShiJuApplicaton.getAccessTokenEngine(), new GetUserDetailInvokeItem()).get("object");
    }

    /** Crops the picture to a square through CropImageActivity and waits for the upload. */
    private void cropAndUpload(ShadowActivity.IntentForResult crop) throws Exception {
        // Each picked picture must go to CropImageActivity before the upload.
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        CropImageActivity screen = answer(crop, CropImageActivity.class, R.id.btn_crop_save);
        // The editor deletes the square picture once the upload has ended.
        File square = new File(shadowOf(screen).getResultIntent().getStringExtra("image-path"));
        AppTestSupport.waitUntil(() -> !square.exists());
    }

    @Test
    public void theEditedNameGenderDistrictAndSignatureAreSaved() throws Exception {
        ((EditText) editor.findViewById(R.id.etNickNmae)).setText("  ");
        editor.findViewById(R.id.btnCommit).performClick();
        assertEquals(editor.getString(R.string.please_edit_nick_name), ShadowToast.getTextOfLatestToast());

        editor.findViewById(R.id.rlSelectSex).performClick();
        // Choosing the women's option shows 女 here and is saved as gender 2.
        answer(next(), SelectSexActivity.class, R.id.flSelectWomen);
        assertEquals("女", ((TextView) editor.findViewById(R.id.tvSex)).getText().toString());

        editor.findViewById(R.id.llEditSignature).performClick();
        ShadowActivity.IntentForResult sign = next();
        EditContentActivity content = Robolectric.buildActivity(EditContentActivity.class, sign.intent).setup().get();
        ((EditText) content.findViewById(R.id.etSignature)).setText(" 爱爬山 ");
        // With five characters typed, the two spaces included, the counter reads 27.
        assertEquals("27", ((TextView) content.findViewById(R.id.tvReminedCount)).getText().toString());
        content.getActionBar().getCustomView().findViewById(R.id.rightTextView).performClick();
        shadowOf(editor).receiveResult(sign.intent, shadowOf(content).getResultCode(), shadowOf(content).getResultIntent());
        // The returned signature arrives trimmed.
        assertEquals("爱爬山", ((TextView) editor.findViewById(R.id.tvSignatureContent)).getText().toString());

        ((EditText) editor.findViewById(R.id.etNickNmae)).setText("小红");
        ((EditText) editor.findViewById(R.id.etAddress)).setText(" 上海 ");
        editor.findViewById(R.id.btnCommit).performClick();
        AppTestSupport.waitUntil(() -> editor.isFinishing());
        assertEquals(editor.getString(R.string.update_user_success), ShadowToast.getTextOfLatestToast());
        User user = serverUser();
        assertEquals("小红", user.getNickName());
        assertEquals(2, user.getGender());
        assertEquals("上海", user.getDistrict());
        assertEquals("爱爬山", user.getSignature());
        assertEquals("小红", PreferencesUtils.getUser().getNickName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start runs: real pictures are decoded
    public void aPhotoFromTheCameraAndOneFromTheAlbumBecomeAvatarAndBackground() throws Exception {
        // Registers MediaScanner under MediaStore.AUTHORITY so the scan of the camera file is
        // answered.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        editor.findViewById(R.id.rlSelectPhoto).performClick();
        // In the picker dialog, item 0 takes a photo and item 1 (used below) picks from the album.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = next();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Writes a real 300x200 JPEG to the output path the editor gave the camera, standing in
        // for the picture a camera would write there.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // The camera returns no data, so the editor must read the file it named itself.
        shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_OK, null);
        cropAndUpload(next());

        editor.findViewById(R.id.rlSelectBg).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult album = next();
        assertEquals(SelectPhotosActivity.class.getName(), album.intent.getComponent().getClassName());
        File picture = folder.newFile("bg.png");
        ImageIO.write(new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB), "png", picture);
        ArrayList<ImageItem> chosen = new ArrayList<ImageItem>();
        chosen.add(new ImageItem(picture.getAbsolutePath()));
        // The album hands back the chosen picture as a list under "selectedImageItem".
        shadowOf(editor).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putExtra("selectedImageItem", chosen));
        cropAndUpload(next());
        AppTestSupport.waitUntil(() -> editor.findViewById(R.id.ivBg).getVisibility() == View.VISIBLE);

        editor.findViewById(R.id.btnCommit).performClick();
        AppTestSupport.waitUntil(() -> editor.isFinishing());
        User user = serverUser();
        // Both the portrait and the background must be set to Guids after saving.
        assertFalse(Guid.isNullOrEmpty(user.getPortrait()));
        assertFalse(Guid.isNullOrEmpty(user.getBackgroundImage()));
    }

    @Test
    public void tappingTheBackgroundPreviewsTheOwnPageWithTheTypedDistrict() {
        // The stored user gets a background id, and the editor is rebuilt so that it reads it,
        // before ivBg is tapped.
        User me = PreferencesUtils.getUser();
        me.setBackgroundImage(Guid.newGuid());
        PreferencesUtils.setUser(me);
        editor = Robolectric.buildActivity(UserEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserEditActivity.class)).setup().get();
        ((EditText) editor.findViewById(R.id.etAddress)).setText("北京");
        editor.findViewById(R.id.ivBg).performClick();
        Intent preview = shadowOf(editor).getNextStartedActivity();
        UserDetailsActivity page = Robolectric.buildActivity(UserDetailsActivity.class, preview).setup().get();
        assertEquals(me.getNickName(), ((TextView) page.findViewById(R.id.tvNickName)).getText().toString());
        // The preview shows the district typed but not saved, and hides the add button and the
        // loading layout.
        assertEquals("北京", ((TextView) page.findViewById(R.id.tvAddress)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.btnCommit).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.loadLayout).getVisibility());
    }

    @Test
    public void anotherUsersPageOffersToAddThemAndAMissingUserCanBeAskedForAgain() throws Exception {
        // Keeps the first account's User, then signs up a second account so that the page shown
        // belongs to another user.
        User other = PreferencesUtils.getUser();
        AppTestSupport.signUp(stub);
        UiHelper.showUserDetails(editor, other.getId());
        UserDetailsActivity page = Robolectric.buildActivity(UserDetailsActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        AppTestSupport.waitUntil(() -> page.findViewById(R.id.loadLayout).getVisibility() == View.GONE);
        assertEquals(other.getNickName(), ((TextView) page.findViewById(R.id.tvNickName)).getText().toString());
        assertEquals(page.getString(R.string.add_friend), ((TextView) page.findViewById(R.id.btnCommit)).getText().toString());
        // Another user's page offers add_friend and hides the right view.
        assertEquals(View.GONE, page.findViewById(R.id.rightView).getVisibility());

        // A fresh random Guid matches no user, so the page ends on loadFail with no_data.
        UiHelper.showUserDetails(editor, Guid.newGuid());
        UserDetailsActivity missing = Robolectric.buildActivity(UserDetailsActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        View fail = missing.findViewById(R.id.loadFail);
        AppTestSupport.waitUntil(() -> fail.getVisibility() == View.VISIBLE);
        assertTrue(AppTestSupport.showsText(fail, missing.getString(R.string.no_data)));
        // The reload tap asks again: loading, then the answer.
        fail.performClick();
        assertEquals(View.VISIBLE, missing.findViewById(R.id.loading).getVisibility());
        AppTestSupport.waitUntil(() -> fail.getVisibility() == View.VISIBLE);
    }
}
