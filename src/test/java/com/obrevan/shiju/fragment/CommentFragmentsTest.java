/*
 * Tests posting text and voice comments on a party from its details screen. Before each test a
 * user signs up, creates a party due a day from now and opens PartyDetailsActivity for it, waiting
 * until the party has loaded. comment clicks the create-comment view, builds CreateCommentActivity
 * from the started intent, runs the given Post on it, waits for it to finish and hands its result
 * back to the details screen, returning the PartyComment from the result's object extra. The voice
 * test also drives the recorder with touch events on the simulated clock and then plays the posted
 * clip back.
 */
package com.obrevan.shiju.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.common.Guid;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obrevan.shiju.AppTestSupport;
import com.obrevan.shiju.PartyTestSupport;
import com.obrevan.shiju.R;
import com.obrevan.shiju.StubServerRule;
import com.obrevan.shiju.activity.CreateCommentActivity;
import com.obrevan.shiju.activity.PartyDetailsActivity;
import com.obrevan.shiju.entity.PartyComment;
import com.obrevan.shiju.utils.AudioManagers;
import com.obrevan.shiju.utils.DownloadAudioUtils;
import com.obrevan.shiju.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CommentFragmentsTest {
    @Rule
    public final StubServerRule stub = new StubServerRule();
    private PartyDetailsActivity details;

    /**
     * The posting step handed to comment; unlike Runnable it may throw.
     */
    interface Post {
        void post(CreateCommentActivity activity) throws Exception;
    }

    @Before
    public void openTheDetailsOfANewParty() throws Exception {
        AppTestSupport.freshPreferences();
        AppTestSupport.signUp(stub);
        // 86,400,000 ms is one day, so the party lies a day ahead.
        Guid partyId = PartyTestSupport.createParty("烧烤", System.currentTimeMillis() + 86400000L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PartyDetailsActivity.class)
                .putExtra("partyId", partyId).putExtra("userId", PreferencesUtils.getUserId());
        details = Robolectric.buildActivity(PartyDetailsActivity.class, intent).setup().get();
        // The party loads after setup, so nothing is posted until getParty is non-null.
        AppTestSupport.waitUntil(() -> details.getParty() != null);
    }

    /** Opens the comment screen from the details, posts, and hands the screen's result back. */
    private PartyComment comment(Post post) throws Exception {
        details.findViewById(R.id.tvCreateComment).performClick();
        ShadowActivity.IntentForResult request = shadowOf(details).getNextStartedActivityForResult();
        CreateCommentActivity activity = Robolectric.buildActivity(CreateCommentActivity.class, request.intent)
                .setup().get();
        post.post(activity);
        AppTestSupport.waitUntil(() -> activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        // receiveResult delivers the comment screen's code and intent to the details screen's
        // onActivityResult, as the system would when that screen closes.
        shadowOf(details).receiveResult(request.intent, shadowOf(activity).getResultCode(), result);
        return result.getParcelableExtra("object");
    }

    @Test
    public void aTextCommentIsPostedAndShownInTheDetails() throws Exception {
        PartyComment comment = comment(activity -> {
            View send = activity.findViewById(R.id.btnCommit);
            // Send starts disabled while the text field is empty.
            assertFalse(send.isEnabled());
            ((EditText) activity.findViewById(R.id.etComment)).setText("  带上木炭 ");
            send.performClick();
        });
        // The returned comment belongs to the signed-in user, and its text shows in the details
        // screen.
        assertEquals(PreferencesUtils.getUserId(), comment.getUser().getId());
        assertTrue(AppTestSupport.showsText(details.getWindow().getDecorView(), "带上木炭"));
    }

    @Test
    public void aVoiceCommentIsRecordedUploadedPostedAndShownInTheDetails() throws Exception {
        PartyComment comment = comment(activity -> {
            // Switches to the audio tab and idles the looper so the audio view is laid out with a
            // size before its centre is touched.
            activity.findViewById(R.id.audioTabLayout).performClick();
            ShadowLooper.idleMainLooper();
            View audio = activity.findViewById(R.id.audioView);
            float x = audio.getWidth() / 2f, y = audio.getHeight() / 2f;
            long start = SystemClock.uptimeMillis();
            // A press too short to keep is dropped; the next press records again. Holding the
            // simulated clock keeps the ripple thread from counting time during the press.
            synchronized (ShadowPausedSystemClock.class) {
                audio.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
                audio.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_UP, x, y, 0));
            }
            assertEquals(activity.getString(R.string.audio_time_is_short), ShadowToast.getTextOfLatestToast());
            // The second press starts the recording that is kept.
            audio.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
            // The recorder stand-in writes nothing: the recording's bytes come from here.
            String file = AudioManagers.getInstance(null).getCurrentFileName();
            FileOutputStream out = new FileOutputStream(file);
            out.write("#!AMR\n".getBytes());
            out.close();
            // The ripple thread counts the seconds on the (simulated) clock; three are enough.
            AppTestSupport.waitUntil(() -> SystemClock.uptimeMillis() - start > 3000);
            // The up event ends the press; the comment screen then posts the clip and finishes.
            audio.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        });
        // A kept voice comment has an uploaded audio id and a length of at least one second.
        assertFalse(Guid.isNullOrEmpty(comment.getAudioId()));
        assertTrue(comment.getAudioTime() >= 1);
        View clip = details.findViewById(R.id.audioLayout);
        assertTrue(clip.isShown());

        // A tap fetches the clip into the user's audio folder and plays it; the icon animates until the end.
        String path = DownloadAudioUtils.getDownloadFile(details.getParty().getId(), comment.getAudioId()).getAbsolutePath();
        // Registers a 2000 ms clip at the download path so the shadow media player can prepare and
        // play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
        clip.performClick();
        View icon = ((ViewGroup) clip).getChildAt(0);
        // The icon's background turns into an AnimationDrawable while the clip plays.
        AppTestSupport.waitUntil(() -> icon.getBackground() instanceof AnimationDrawable);
        // The downloaded file holds exactly the bytes written during recording, so the clip went
        // up and came back unchanged.
        assertEquals("#!AMR\n", new String(Files.readAllBytes(Paths.get(path))));
        // Running two seconds ahead plays the 2000 ms clip to its end, after which the icon shows
        // the still play_icon4 drawable.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(R.drawable.play_icon4, shadowOf(icon.getBackground()).getCreatedFromResId());
    }
}
