/*
 * Tab views, dot views and fragments are matched by index 0 to 2, and that index is also the type
 * passed to MessageCenterFragment and markRead. showTab swaps fragments in one transaction, clears
 * the opened tab's count and redraws the dots. Counts come from the launching Intent and again
 * from the server each time a fragment calls setWhetherShowUnReadDot.
 */
package com.obrevan.shiju.activity;

import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.http.HttpInvokeType;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.obrevan.shiju.R;
import com.obrevan.shiju.entity.UnReadCountEntity;
import com.obrevan.shiju.fragment.MessageCenterFragment;
import com.obrevan.shiju.httpInvokeItem.GetParticipantUnreadCountInvokeItem;
import com.obrevan.shiju.httpInvokeItem.HttpInvokeWrapper.Result;
import com.obrevan.shiju.httpInvokeItem.MarkReadForEnrolledParticipantsInvokeItem;
import com.obrevan.shiju.httpInvokeItem.MarkReadForOwnParticipantsInvokeItem;
import com.obrevan.shiju.utils.ConstantUtils;

/**
 * 消息中心：邀请、申请、招呼三个标签，未读的标签显示红点；打开的标签标记为已读
 */
public class MessageCenterActivity extends BaseActivity implements View.OnClickListener,
        MessageCenterFragment.WhetherShowUnReadDotListener {
    private static final int[] TAB_IDS = new int[] {
            R.id.invitationTab, R.id.applyTab, R.id.greetingTab
    };
    private static final int[] DOT_IDS = new int[] {
            R.id.invitationDot, R.id.applyDot, R.id.greetingDot
    };
    private MessageCenterFragment[] mFragments = new MessageCenterFragment[3];
    /**
     * -1 means no tab has been shown yet; showIntent then falls back to tab 0.
     */
    private int mCurrentType = -1;
    /**
     * Unread counts per tab: invitations to me, applications to my parties, greetings.
     */
    private long[] mUnreadCounts = new long[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        showIntent(getIntent());
    }

    @Override
    protected boolean setActionBarVisibility() {
        setLeftViewVisibility(true);
        setCustomTitle(R.string.message_center_activity_title);
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent() return the latest Intent once the activity is reused.
        setIntent(intent);
        showIntent(intent);
    }

    private void showIntent(Intent intent) {
        UnReadCountEntity count = intent.getParcelableExtra(ConstantUtils.UnReadCountEntity);
        // Without the counts extra, the counts already held stay as they were.
        if (count != null) {
            mUnreadCounts[0] = count.getEnrolledCount();
            mUnreadCounts[1] = count.getCreatedCount();
            mUnreadCounts[2] = count.getGreetingCount();
        }
        // Without a "type" extra the tab shown before stays, e.g. a new Intent while tab 2 is open
        // shows tab 2 again.
        showTab(intent.getIntExtra("type", mCurrentType == -1 ? 0 : mCurrentType));
    }

    @Override
    public void onClick(View v) {
        // The clicked view's id is looked up in TAB_IDS to get its tab index.
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == v.getId()) {
                showTab(i);
            }
        }
    }

    private void showTab(int type) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            TextView tab = findViewByIds(TAB_IDS[i]);
            tab.setTextColor(getResources().getColor(i == type ? R.color.color_1 : R.color.color_15));
            if (i == type) {
                // Each fragment is created and added only once and afterwards only shown or
                // hidden, so a tab keeps its fragment while another is open.
                if (mFragments[i] == null) {
                    mFragments[i] = MessageCenterFragment.getInstance(i);
                    mFragments[i].setWhetherShowUnReadDotListener(this);
                    ft.add(R.id.frameLayout, mFragments[i]);
                } else {
                    ft.show(mFragments[i]);
                }
            } else if (mFragments[i] != null) {
                ft.hide(mFragments[i]);
            }
        }
        // The add, show and hide steps are committed together, so the switch happens in one
        // transaction.
        ft.commit();
        mCurrentType = type;
        markRead(type);
        showDots();
    }

    /**
     * 标记打开的标签为已读
     */
    private void markRead(int type) {
        // Only invitations and applications are marked read on the server; greetings only have
        // their local count cleared.
        HttpInvokeItem item = null;
        if (type == MessageCenterFragment.INVITATION_CARD_TYPE) {
            item = new MarkReadForEnrolledParticipantsInvokeItem();
        } else if (type == MessageCenterFragment.EVENT_APPLY_TYPE) {
            item = new MarkReadForOwnParticipantsInvokeItem();
        }
        if (item != null) {
            // The call has no callback, so the local count is cleared at once whether or not the
            // server call succeeds.
            getAccessTokenEngine().invokeAsync(item, HttpInvokeType.SERVER_ONLY, true, null);
        }
        mUnreadCounts[type] = 0;
    }

    private void showDots() {
        for (int i = 0; i < DOT_IDS.length; i++) {
            // The open tab never shows a dot; e.g. counts {2, 0, 5} with tab 0 open show only the
            // greeting dot.
            findViewById(DOT_IDS[i]).setVisibility(
                    i != mCurrentType && mUnreadCounts[i] > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * A tab has loaded: the counts are fetched again for the red dots.
     */
    @Override
    public void setWhetherShowUnReadDot() {
        GetParticipantUnreadCountInvokeItem item = new GetParticipantUnreadCountInvokeItem();
        getAccessTokenEngine().invokeAsync(item, HttpInvokeType.SERVER_ONLY, true, new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem item, boolean isCache) {
                Result result = ((GetParticipantUnreadCountInvokeItem) item).getOutput();
                // All three counts are replaced, the open tab's included, but showDots still hides
                // the open tab's dot.
                if (result.code == 0) {
                    mUnreadCounts[0] = (Long) result.get("EnrolledCount");
                    mUnreadCounts[1] = (Long) result.get("CreatedCount");
                    mUnreadCounts[2] = (Long) result.get("GreetingCount");
                    showDots();
                }
            }

            @Override
            public void handleFailure(HttpInvokeItem item, boolean isCache) {
            }
        });
    }
}
