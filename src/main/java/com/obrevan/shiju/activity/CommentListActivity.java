/*
 * Shows the comments of one party, loaded page by page from the server, with pull-down to reload,
 * pull-up for the next page, and playback of a comment's audio when its item is tapped. Before
 * each request, the flags mIsRefresh and mIsExitLoading are set; handleSuccess reads them to
 * decide whether to replace or append rows and whether the full-screen LoadingLayout reflects the
 * result. After each page, setListViewStatue enables pull-up only while a full page came back.
 * Audio is downloaded first, then played through MediaManagers while the item's icon animates;
 * onPause restores the icon and releases the player.
 */
package com.obrevan.shiju.activity;

import android.common.Guid;
import android.common.http.HttpEngine;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.http.HttpInvokeType;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrevan.shiju.R;
import com.obrevan.shiju.adapter.CommentListAdapter;
import com.obrevan.shiju.entity.PartyComment;
import com.obrevan.shiju.httpInvokeItem.GetPartyCommentListInvokeItem;
import com.obrevan.shiju.httpInvokeItem.HttpInvokeWrapper.Result;
import com.obrevan.shiju.utils.ConstantUtils;
import com.obrevan.shiju.utils.DownloadAudioUtils;
import com.obrevan.shiju.utils.ListUtils;
import com.obrevan.shiju.utils.MediaManagers;
import com.obrevan.shiju.utils.ToastUtils;
import com.obrevan.shiju.widget.LoadingLayout;
import com.obrevan.shiju.widget.LoadingLayout.LoadingLayoutClickListener;
import com.obrevan.shiju.widget.LoadingLayout.ShowType;

import java.util.List;

/**
 * 评论列表界面
 */
public class CommentListActivity extends BaseActivity implements HttpEngineCallback,
        OnRefreshListener2<ListView>, LoadingLayoutClickListener {

    /**
     * Pull-to-refresh list; the adapter's item count is sent as the paging offset of each page load.
     */
    private PullToRefreshListView mListView;
    private LoadingLayout mLoadingLayout;
    private CommentListAdapter mAdapter;
    /**
     * True when the next response should replace all rows (offset 0); false for a page load that
     * appends to the rows already shown.
     */
    private boolean mIsRefresh;
    private Guid mPartyId;
    /**
     * True for the first load and the reload button, so the LoadingLayout switches to no-data,
     * success or no-network; pull gestures clear it so the current list stays visible on errors.
     */
    private boolean mIsExitLoading;
    /**
     * Icon view of the item last set playing; once non-null, onPause resets its icon and releases
     * the player.
     */
    private View mAnimView;
    /**
     * One listener shared by all items through the adapter; the clicked view must carry its list
     * position as an Integer tag.
     */
    private OnClickListener mListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            setPlayAudioClickListener(v);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        initView();
    }

    @Override
    protected boolean setActionBarVisibility() {
        setLeftViewVisibility(true);
        setCustomTitle(R.string.comment_list_activity_title);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAnimView != null) {
            mAnimView.setBackgroundResource(R.drawable.play_icon4);
            MediaManagers.release();
        }
    }

    private void initView() {
        // The "partyId" extra must be a Guid; the adapter, every comment request and each audio
        // download use it.
        mPartyId = (Guid) getIntent().getSerializableExtra("partyId");
        mLoadingLayout = findViewByIds(R.id.loadLayout);
        mLoadingLayout.setReloadListener(this);
        // Starts in SUCCESS so the list is visible while the first request runs.
        mLoadingLayout.ShowLayoutType(ShowType.SUCCESS);
        mListView = findViewByIds(R.id.pullToRefreshListView);
        mAdapter = new CommentListAdapter(null, this, R.layout.activity_comment_list_item, mPartyId);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(this);
        mAdapter.setOnclickListener(mListener);
        mIsRefresh = true;
        mIsExitLoading = true;
        requestCommentList(false);
    }

    /**
     * 请求评论列表数据
     * 
     * @param isUserCache
     *            是否设置使用缓存
     */
    private void requestCommentList(boolean isUserCache) {
        HttpEngine engine = getAccessTokenEngine();
        // A refresh starts from the first comment; a page load continues after the loaded rows.
        GetPartyCommentListInvokeItem item = new GetPartyCommentListInvokeItem(mPartyId,
                mIsRefresh ? 0 : mAdapter.getCount());
        // The cache mode is chosen by the flag; every caller in this class passes false, so
        // SERVER_ONLY is always used here.
        engine.invokeAsync(item, isUserCache ? HttpInvokeType.CACHE_SERVER_SAME_RESULT_ONE_CALL : HttpInvokeType.SERVER_ONLY, true, this);
    }

    /**
     * 给每个评论项设置播放点击监听
     */
    private void setPlayAudioClickListener(final View v) {
        // Position tag set on the item view; the cast fails if it is missing or not an Integer.
        final int position = (Integer) v.getTag();

        DownloadAudioUtils downloadAudio = new DownloadAudioUtils(mContext);
        downloadAudio.downloadAudioFile(mPartyId, mAdapter.getItem(position).getAudioId(),
                new DownloadAudioUtils.DownloadListener() {

                    @Override
                    public void onDownloadFinish(String path) {
                        // Resets the previously playing item's icon before the animation moves to
                        // the new item.
                        if (mAnimView != null) {
                            mAnimView.setBackgroundResource(R.drawable.play_icon4);
                            mAnimView = null;
                        }
                        // The clicked view must be a LinearLayout whose first child is the icon
                        // that gets the play animation.
                        mAnimView = ((LinearLayout) v).getChildAt(0);
                        mAnimView.setBackgroundResource(R.drawable.play_anim);
                        // The background was just set from play_anim, so this cast needs that
                        // drawable to be an animation-list.
                        AnimationDrawable anim = (AnimationDrawable) mAnimView.getBackground();
                        anim.start();
                        MediaManagers.playSound(path, new OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mAnimView.setBackgroundResource(R.drawable.play_icon4);
                            }
                        });
                    }

                    @Override
                    public void onDownloadFailed() {

                    }
                });
    }

    @Override
    public void handleSuccess(HttpInvokeItem item, boolean isCache) {
        // Ends the pull indicator before the result code is checked, so an error code also
        // finishes the gesture.
        mListView.onRefreshComplete();
        GetPartyCommentListInvokeItem partyCommentList = (GetPartyCommentListInvokeItem) item;
        Result output = partyCommentList.getOutput();
        // Code 0 means success, with the page under "object_list"; any other code shows NO_DATA
        // only for a full-screen load.
        if (output.code == 0) {
            List<PartyComment> list = (List<PartyComment>) output.get("object_list");
            if (mIsExitLoading) {
                if (ListUtils.isEmpty(list)) {
                    mLoadingLayout.ShowLayoutType(ShowType.NO_DATA);
                } else {
                    mLoadingLayout.ShowLayoutType(ShowType.SUCCESS);
                }
            }
            // Pull-down and reload replace the rows; pull-up appends, and the appended rows raise
            // the count used as the next offset.
            if (mIsRefresh) {
                mAdapter.setData(list);
            } else {
                mAdapter.addAll(list);
            }
            setListViewStatue(list);
        } else {
            if (mIsExitLoading) {
                mLoadingLayout.ShowLayoutType(ShowType.NO_DATA);
            }
        }
    }

    @Override
    public void handleFailure(HttpInvokeItem item, boolean isCache) {
        // A failure flagged as cache keeps the loading state and leaves the pull indicator
        // running; a server failure toasts, ends the pull and shows NO_NETWORK only for a
        // full-screen load.
        if (isCache) {
            mLoadingLayout.ShowLayoutType(ShowType.LOADING);
        } else {
            if (mIsExitLoading) {
                mLoadingLayout.ShowLayoutType(ShowType.NO_NETWORK);
            }
            ToastUtils.showHttpError();
            mListView.onRefreshComplete();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        mIsRefresh = true;
        mIsExitLoading = false;
        requestCommentList(false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        mIsRefresh = false;
        mIsExitLoading = false;
        requestCommentList(false);
    }

    @Override
    public void click() {
        mIsRefresh = true;
        mIsExitLoading = true;
        requestCommentList(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Takes the comment returned under the "object" extra, which CreateCommentActivity sets on
        // success with RESULT_OK.
        if (resultCode == RESULT_OK && requestCode == ConstantUtils.REQUEST_COMMENT) {
            PartyComment comment = data.getParcelableExtra("object");
            // Inserted at position 0 so it appears first without a reload; it also counts toward
            // the offset of the next pull-up.
            mAdapter.add(0, comment);
        }
    }

    /**
     * 根据评论数量设置listView样式
     */
    private void setListViewStatue(List<PartyComment> list) {
        // A page of exactly PAGER_NUMBER items may have more after it, so both pull directions are
        // enabled; an empty or shorter page means the end was reached, leaving only pull-down.
        if (ListUtils.isEmpty(list)) {
            mListView.setMode(Mode.PULL_FROM_START);
        } else if (list.size() == ConstantUtils.PAGER_NUMBER) {
            mListView.setMode(Mode.BOTH);
        } else {
            mListView.setMode(Mode.PULL_FROM_START);
        }
    }
}
