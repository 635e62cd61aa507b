/*
 * Confirms and sends the removal of one friend. onCreate reads the nickname and the user id from
 * the launching intent. The commit button shows a dialog with the formatted hint, and confirmed,
 * reached through the inherited dialog flow, sends the delete request for the stored id. A
 * response with code 0 sets RESULT_OK and closes the screen; any other code shows a failure toast.
 */
package com.obrevan.shiju.activity;

import android.common.Guid;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.http.HttpInvokeType;
import android.os.Bundle;
import android.view.View;

import com.obrevan.shiju.R;
import com.obrevan.shiju.httpInvokeItem.DeleteFriendInvokeItem;
import com.obrevan.shiju.httpInvokeItem.HttpInvokeWrapper;
import com.obrevan.shiju.utils.ToastUtils;
import com.obrevan.shiju.widget.LoadView;

public class DeleteFriendActivity extends BaseActivity {

    private String mHintText;

    private Guid mFriendUserId;

    @Override
    protected boolean setActionBarVisibility() {
        setLeftViewVisibility(true);
        setCustomTitle(R.string.delete_friend_activity_title);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_friend);
        String nickName = getIntent().getStringExtra("nickName");
        // The nickname is put into the delete_friend_hint format string once here, and every
        // button press reuses the result.
        mHintText = getString(R.string.delete_friend_hint, nickName);
        mFriendUserId = (Guid) getIntent().getSerializableExtra("userId");
        setCommitClickListener();
    }

    private void setCommitClickListener() {
        findViewById(R.id.btnCommit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(mHintText);
            }
        });
    }

    private void requestDeleteFriend(Guid userId) {
        // The loading view shown here is dismissed in both callbacks.
        LoadView.show(this);
        DeleteFriendInvokeItem invokeItem = new DeleteFriendInvokeItem(userId);
        ShiJuApplicaton.getAccessTokenEngine().invokeAsync(invokeItem, HttpInvokeType.SERVER_ONLY, true, new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem item, boolean isCache) {
                LoadView.dismiss();
                DeleteFriendInvokeItem deleteItem = (DeleteFriendInvokeItem) item;
                HttpInvokeWrapper.Result result = deleteItem.getOutput();
                // Only code 0 counts as deleted; the result is set before the screen finishes.
                if (result.code == 0) {
                    setResult(RESULT_OK);
                    finish(true);
                    ToastUtils.shortShow(R.string.delete_friend_success);
                } else {
                    ToastUtils.shortShow(R.string.delete_friend_fail);
                }
            }

            @Override
            public void handleFailure(HttpInvokeItem item, boolean isCache) {
                ToastUtils.showHttpError();
                LoadView.dismiss();
            }
        });

    }

    @Override
    protected void confirmed() {
        requestDeleteFriend(mFriendUserId);
    }
}
