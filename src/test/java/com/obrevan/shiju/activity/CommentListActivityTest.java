/*
 * Uploads a short audio file for a new party, adds a voice comment that points at the uploaded id,
 * and opens CommentListActivity for that party. Tapping the comment's audio bubble must start the
 * icon's animation, and after the clip's two seconds of main-looper time the icon must show
 * play_icon4. ShadowMediaPlayer gets the clip's length registered under the path
 * DownloadAudioUtils gives for that party and audio id, which is the path the test expects the
 * player to open.
 */
package com.obrevan.shiju.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.common.Guid;
import android.common.UrlUtility;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrevan.shiju.AppTestSupport;
import com.obrevan.shiju.PartyTestSupport;
import com.obrevan.shiju.R;
import com.obrevan.shiju.StubServerRule;
import com.obrevan.shiju.entity.PartyComment;
import com.obrevan.shiju.httpInvokeItem.CreateCommentInvokeItem;
import com.obrevan.shiju.utils.AppConfige;
import com.obrevan.shiju.utils.DownloadAudioUtils;
import com.obrevan.shiju.utils.PreferencesUtils;
import com.obrevan.shiju.utils.UploadAudioUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** Playing a voice comment from the list of all comments, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CommentListActivityTest {
    @Rule
    public final StubServerRule stub = new StubServerRule();
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void init() throws Exception {
        AppTestSupport.freshPreferences();
        AppTestSupport.signUp(stub);
    }

    @Test
    public void aTappedVoiceCommentIsFetchedAndPlaysToItsEnd() throws Exception {
        // The party begins one day ahead, 86,400,000 ms after now.
        Guid party = PartyTestSupport.createParty("唱歌", System.currentTimeMillis() + 86400000L);
        File clip = folder.newFile("clip.amr");
        FileOutputStream out = new FileOutputStream(clip);
        // Only a short header is written; ShadowMediaPlayer never decodes the file, so the content
        // only has to exist for the upload.
        out.write("#!AMR\n".getBytes());
        out.close();
        // An anonymous class can't assign a local, so the uploaded id is written into a
        // one-element array the lambda below can read.
        final Guid[] uploaded = new Guid[1];
        // UploadAudioUtils is constructed with an Activity, so a bare one is built just for the
        // upload.
        new UploadAudioUtils(Robolectric.buildActivity(Activity.class).setup().get()).uploadAudioFile(clip.getPath(),
                UrlUtility.format(AppConfige.BASE_URL + "/Messages/{0}/Logs/Attachments", party), new UploadAudioUtils.UploadListener() {
                    @Override
                    public void onFinishedUpload(Guid guid) {
                        uploaded[0] = guid;
                    }

                    @Override
                    public void onFailedUpload() {
                    }
                });
        AppTestSupport.waitUntil(() -> uploaded[0] != null);
        PartyComment comment = new PartyComment();
        comment.setUserId(PreferencesUtils.getUserId());
        comment.setText("");
        comment.setAudioId(uploaded[0]);
        // An audio time of 2 matches the 2000 ms duration registered for the player below.
        comment.setAudioTime(2);
        assertEquals(0, AppTestSupport.invoke(ShiJuApplicaton.getAccessTokenEngine(), new CreateCommentInvokeItem(party, comment)).code);
        String path = DownloadAudioUtils.getDownloadFile(party, uploaded[0]).getAbsolutePath();
        // MediaInfo(2000, 0) gives a 2000 ms clip with no preparation delay; without it registered
        // for this path the shadow player would have nothing to play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));

        Intent open = new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class).putExtra("partyId", party);
        CommentListActivity activity = Robolectric.buildActivity(CommentListActivity.class, open).setup().get();
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        // The bubble appears only after the comment list has loaded and bound its rows.
        AppTestSupport.waitUntil(() -> list.findViewById(R.id.audioLayout) != null && list.findViewById(R.id.audioLayout).isShown());
        View bubble = list.findViewById(R.id.audioLayout);
        bubble.performClick();
        // The bubble's first child is the icon whose background shows the playing state.
        final View icon = ((ViewGroup) bubble).getChildAt(0);
        AppTestSupport.waitUntil(() -> icon.getBackground() instanceof AnimationDrawable);
        // Advancing the main looper by the clip's two seconds lets playback reach its end, after
        // which the icon must show play_icon4.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(R.drawable.play_icon4, shadowOf(icon.getBackground()).getCreatedFromResId());
    }
}
