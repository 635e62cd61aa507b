/*
 * Text-comment tab. A text watcher keeps the trimmed input in mText and enables the send button
 * only while it is non-empty. A click wraps mText in a PartyComment and passes it to sendComment,
 * which AudioCommentFragment also calls. sendComment shows the loading view, adds author and
 * target from preferences and intent extras, and posts asynchronously with the host activity as
 * callback.
 */
package com.obrevan.shiju.fragment;

import android.common.Guid;
import android.common.http.HttpInvokeType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obrevan.shiju.R;
import com.obrevan.shiju.activity.CreateCommentActivity;
import com.obrevan.shiju.activity.ShiJuApplicaton;
import com.obrevan.shiju.entity.PartyComment;
import com.obrevan.shiju.httpInvokeItem.CreateCommentInvokeItem;
import com.obrevan.shiju.utils.MyTextWatcher;
import com.obrevan.shiju.utils.PreferencesUtils;
import com.obrevan.shiju.widget.LoadView;

/**
 * 文字评论：CreateCommentActivity的第一个标签，发送后由该Activity的回调返回评论
 */
public class TextCommentFragment extends BaseFragment {
    private EditText mCommentEt;
    private Button mCommitBtn;
    private String mText;

    @Override
    protected int setContentView() {
        return R.layout.fragment_text_comment;
    }

    @Override
    protected void initView() {
        mCommentEt = findViewByIds(R.id.etComment);
        mCommitBtn = findViewByIds(R.id.btnCommit);
        // Starts disabled because the field is empty until the first edit.
        mCommitBtn.setEnabled(false);
        mCommentEt.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimmed, so whitespace-only input counts as empty and keeps the button off; "
                // hi " is stored as "hi".
                mText = mCommentEt.getText().toString().trim();
                if (TextUtils.isEmpty(mText)) {
                    mCommitBtn.setEnabled(false);
                    // The disabled look uses its own background; the enabled branch below swaps it
                    // back.
                    mCommitBtn.setBackgroundResource(R.drawable.bg_btn_commit_enable_1);
                } else {
                    mCommitBtn.setEnabled(true);
                    mCommitBtn.setBackgroundResource(R.drawable.bg_btn_commit);
                }
            }
        });
        mCommitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PartyComment comment = new PartyComment();
                // mText is the last trimmed value, so leading and trailing spaces are never sent.
                comment.setText(mText);
                sendComment((CreateCommentActivity) getActivity(), comment);
            }
        });
    }

    /**
     * Fills in the author and the target from the activity's extras and posts the comment; the
     * activity's callback returns it.
     */
    static void sendComment(CreateCommentActivity activity, PartyComment comment) {
        LoadView.show(activity);
        // The party comes from the "partyId" extra; a missing extra yields null.
        Guid partyId = (Guid) activity.getIntent().getSerializableExtra("partyId");
        // The author is the stored user; the target comes from the "userId" extra and is null when
        // that extra is absent.
        comment.setUserId(PreferencesUtils.getUserId());
        comment.setTargetUserId((Guid) activity.getIntent().getSerializableExtra("userId"));
        CreateCommentInvokeItem item = new CreateCommentInvokeItem(partyId, comment);
        // SERVER_ONLY sends the request straight to the server; the activity is the HTTP callback
        // that receives the result.
        ShiJuApplicaton.getAccessTokenEngine().invokeAsync(item, HttpInvokeType.SERVER_ONLY, true, activity);
    }
}
