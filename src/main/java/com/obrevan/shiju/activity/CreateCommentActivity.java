/*
 * Lets the user write a comment as text or as audio, switching between two tabs. Each tab shows a
 * fragment that is created on first use, cached in mFragments by type (0 text, 1 audio) and
 * swapped into R.id.frameLayout by detaching the current one and attaching or adding the chosen
 * one. As an HttpEngineCallback it receives the create-comment response; on success it returns the
 * new comment to the caller with RESULT_OK and closes. The back key and the left action bar button
 * both ask for confirmation through the give-up dialog.
 */
package com.obrevan.shiju.activity;

import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevan.shiju.R;
import com.obrevan.shiju.entity.PartyComment;
import com.obrevan.shiju.fragment.AudioCommentFragment;
import com.obrevan.shiju.fragment.BaseFragment;
import com.obrevan.shiju.fragment.TextCommentFragment;
import com.obrevan.shiju.httpInvokeItem.CreateCommentInvokeItem;
import com.obrevan.shiju.httpInvokeItem.HttpInvokeWrapper.Result;
import com.obrevan.shiju.utils.InputMethodUtils;
import com.obrevan.shiju.utils.ToastUtils;
import com.obrevan.shiju.widget.LoadView;

/**
 * 创建评论界面
 */
public class CreateCommentActivity extends BaseActivity implements OnClickListener,
        HttpEngineCallback {
    /**
     * Type values that also index mFragments.
     */
    private static final int[] FRAGMENT_TYPE = new int[] {
            0, 1
    };
    private RelativeLayout mWriteLayout;
    private RelativeLayout mAudioLayout;
    /**
     * Starts on the text tab; initView shows its fragment first.
     */
    private int mCurrentType = FRAGMENT_TYPE[0];
    private Fragment[] mFragments = new Fragment[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_comment);
        initView();
    }

    @Override
    protected boolean setActionBarVisibility() {
        setLeftViewVisibility(true);
        setCustomTitle(R.string.comment_activity_title);
        return true;
    }

    @Override
    protected void responseToLeftClick() {
        showDialog(getString(R.string.give_up_comment));
    }

    private void initView() {
        mWriteLayout = findViewByIds(R.id.writeTabLayout);
        mAudioLayout = findViewByIds(R.id.audioTabLayout);
        setListener();
        showFragment();
    }

    /**
     * 设置监听
     */
    private void setListener() {
        mWriteLayout.setOnClickListener(this);
        mAudioLayout.setOnClickListener(this);
    }

    /**
     * 显示fragment
     */
    public void showFragment() {
        // Reuses the cached fragment for this type and creates one only the first time.
        Fragment fragment = mFragments[mCurrentType];
        if (fragment == null) {
            if (mCurrentType == FRAGMENT_TYPE[0]) {
                fragment = new TextCommentFragment();
            } else if (mCurrentType == FRAGMENT_TYPE[1]) {
                fragment = new AudioCommentFragment();
            }
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        BaseFragment currentFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(
                R.id.frameLayout);

        // On the first call the container is empty, so the fragment is simply added.
        if (currentFragment == null) {
            ft.add(R.id.frameLayout, fragment);
        } else {
            // Detaching keeps the fragment instance in the manager, so a later attach restores it
            // with its state instead of building a new one.
            ft.detach(currentFragment);
            // A type not yet cached has never been added, so it is added; a cached one was
            // detached earlier and is attached again.
            if (mFragments[mCurrentType] == null) {
                ft.add(R.id.frameLayout, fragment);
            } else {
                ft.attach(fragment);
            }
        }

        // Cached only after the add-or-attach choice, because that choice relies on this slot
        // still being null.
        if (mFragments[mCurrentType] == null) {
            mFragments[mCurrentType] = fragment;
        }
        ft.commit();
    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard before switching so it does not stay open over the other tab.
        InputMethodUtils.hideSoftInputMode(mContext, v);
        int type = FRAGMENT_TYPE[0];
        switch (v.getId()) {
            case R.id.writeTabLayout:
                type = FRAGMENT_TYPE[0];
                if (type != mCurrentType) {
                    showTab(mWriteLayout, mAudioLayout);
                }
                break;
            case R.id.audioTabLayout:
                type = FRAGMENT_TYPE[1];
                if (type != mCurrentType) {
                    showTab(mAudioLayout, mWriteLayout);
                }
                break;
        }
        // Tapping the tab already shown changes nothing.
        if (type != mCurrentType) {
            mCurrentType = type;
            showFragment();
        }
    }

    // 切换tab
    private void showTab(RelativeLayout showView, RelativeLayout hideView) {
        // Each tab layout holds a label TextView as child 0 and an indicator as child 1 that is
        // visible only on the selected tab.
        TextView tabText = (TextView) showView.getChildAt(0);
        tabText.setTextColor(getResources().getColor(R.color.color_1));
        showView.getChildAt(1).setVisibility(View.VISIBLE);
        tabText = (TextView) hideView.getChildAt(0);
        tabText.setTextColor(getResources().getColor(R.color.color_15));
        hideView.getChildAt(1).setVisibility(View.INVISIBLE);
    }

    @Override
    public void handleSuccess(HttpInvokeItem item, boolean isCache) {
        LoadView.dismiss();
        CreateCommentInvokeItem createComment = (CreateCommentInvokeItem) item;
        Result output = createComment.getOutput();
        // On code 0 the created comment goes back on the launching intent under "object"; other
        // codes keep the screen open with a failure toast.
        if (output.code == 0) {
            Intent intent = getIntent();
            intent.putExtra("object", (PartyComment) output.get("object"));
            setResult(RESULT_OK, intent);
            ToastUtils.shortShow(R.string.comment_success);
            finish(true);
        } else {
            ToastUtils.shortShow(R.string.comment_failed);
        }
    }

    @Override
    public void handleFailure(HttpInvokeItem item, boolean isCache) {
        LoadView.dismiss();
        ToastUtils.showHttpError();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;

        // 监听返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            showDialog(getString(R.string.give_up_comment));
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}
