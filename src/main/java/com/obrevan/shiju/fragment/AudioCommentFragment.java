/*
 * Voice-comment tab. The AudioView reports recording start, recording stop and a finished file
 * back through the listener methods here, and the hint text follows start and stop. A finished
 * file is uploaded as an attachment of the party named in the host activity's extras. Only after
 * the upload returns an id is a comment built and posted through TextCommentFragment.sendComment,
 * so both tabs post the same way.
 */
package com.obrevan.shiju.fragment;

import android.common.Guid;
import android.common.UrlUtility;
import android.widget.TextView;

import com.obrevan.shiju.R;
import com.obrevan.shiju.activity.CreateCommentActivity;
import com.obrevan.shiju.entity.PartyComment;
import com.obrevan.shiju.utils.AppConfige;
import com.obrevan.shiju.utils.ToastUtils;
import com.obrevan.shiju.utils.UploadAudioUtils;
import com.obrevan.shiju.widget.AudioView;

/**
 * 语音评论：按住AudioView录音，松开后上传录音，再以AudioId和时长发送评论
 */
public class AudioCommentFragment extends BaseFragment implements AudioView.OnAudioFinishListener {
    private TextView mHintTv;

    @Override
    protected int setContentView() {
        return R.layout.fragment_audio_comment;
    }

    @Override
    protected void initView() {
        mHintTv = findViewByIds(R.id.tvAudioHint);
        AudioView audioView = findViewByIds(R.id.audioView);
        audioView.setOnAudioFinishListener(this);
    }

    @Override
    public void onSuccess(final float times, String filePath) {
        // The cast requires CreateCommentActivity as host; the reference is final so the upload
        // callback can use it.
        final CreateCommentActivity activity = (CreateCommentActivity) getActivity();
        Guid partyId = (Guid) activity.getIntent().getSerializableExtra("partyId");
        String url = UrlUtility.format(AppConfige.BASE_URL + "/Messages/{0}/Logs/Attachments", partyId);
        new UploadAudioUtils(activity).uploadAudioFile(filePath, url, new UploadAudioUtils.UploadListener() {
            @Override
            public void onFinishedUpload(Guid guid) {
                PartyComment comment = new PartyComment();
                // Empty text, since this comment carries only audio.
                comment.setText("");
                comment.setAudioId(guid);
                // The float duration is rounded to the nearest whole value, e.g. 2.5 gives 3 and
                // 2.4 gives 2.
                comment.setAudioTime(Math.round(times));
                TextCommentFragment.sendComment(activity, comment);
            }

            @Override
            public void onFailedUpload() {
                // No comment is sent when the upload fails; the user sees only the HTTP error
                // toast.
                ToastUtils.showHttpError();
            }
        });
    }

    @Override
    public void startAudio() {
        mHintTv.setText(R.string.audio_recording);
    }

    @Override
    public void stopAudio() {
        mHintTv.setText(R.string.audio_press_to_record);
    }
}
