/*
 * Profile screen for one user, opened in two ways. With isPreview the passed User is shown at
 * once. Otherwise the user is fetched by userId through the access-token engine, and a passed
 * FriendRequest switches the bottom button from sending a friend request to accepting one. After
 * the user is loaded, updateData fills the views and decides whether the delete-friend entry
 * (mRightView) and the button are shown. The button, the delete entry and onActivityResult then
 * change that state. LoadingLayout shows the loading, success, no-data or no-network state, and
 * its reload click fetches the user again.
 */
package com.obrevan.shiju.activity;

import android.app.Activity;
import android.common.DensityUtils;
import android.common.Guid;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.http.HttpInvokeType;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevan.shiju.R;
import com.obrevan.shiju.entity.FriendRequest;
import com.obrevan.shiju.entity.User;
import com.obrevan.shiju.httpInvokeItem.GetUserDetailInvokeItem;
import com.obrevan.shiju.httpInvokeItem.HttpInvokeWrapper;
import com.obrevan.shiju.httpInvokeItem.UpdateFriendRequestStatueInvokeItem;
import com.obrevan.shiju.imagehub.BOImageLoader;
import com.obrevan.shiju.imagehub.ImageHubService;
import com.obrevan.shiju.imagehub.ImageScaleType;
import com.obrevan.shiju.utils.ConstantUtils;
import com.obrevan.shiju.utils.PreferencesUtils;
import com.obrevan.shiju.utils.ToastUtils;
import com.obrevan.shiju.widget.CircleImageView;
import com.obrevan.shiju.widget.LoadView;
import com.obrevan.shiju.widget.LoadingLayout;

public class UserDetailsActivity extends BaseActivity implements LoadingLayout.LoadingLayoutClickListener, View.OnClickListener, HttpEngineCallback {

    private LoadingLayout mLoadingLayout;
    private ImageView mBackgroundIv;
    private CircleImageView mPhotoCv;
    private ImageView mGenderIv;
    private TextView mNickNameTv;
    private TextView mAddressTv;
    private TextView mSignatureTv;
    private View mRightView;
    private Button mAddFriendBtn;


    private Guid mUserId;
    private User mUser;
    /**
     * Non-null only when opened in fetch mode with a FriendRequest; requestArgue reads its ids.
     */
    private FriendRequest mFriendRequest;
    /**
     * True: the button opens FriendVerificationActivity to send a request. False: it accepts
     * mFriendRequest. It goes back to true after a friend is deleted.
     */
    private boolean mIsAddFriend = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_details);
        initView();
    }

    @Override
    protected boolean setActionBarVisibility() {
        return false;
    }


    private void initView() {

        findViewById(R.id.backView).setOnClickListener(this);

        mBackgroundIv = findViewByIds(R.id.ivBackground);
        mPhotoCv = findViewByIds(R.id.cvPhoto);
        mPhotoCv.setBorderColor(getColor(R.color.color_41));
        mPhotoCv.setBorderWidth(DensityUtils.dp2px(2));
        mGenderIv = findViewByIds(R.id.ivSex);
        mNickNameTv = findViewByIds(R.id.tvNickName);
        mAddressTv = findViewByIds(R.id.tvAddress);
        mSignatureTv = findViewByIds(R.id.tvSignature);
        mRightView = findViewById(R.id.rightView);
        mAddFriendBtn = findViewByIds(R.id.btnCommit);

        mRightView.setOnClickListener(this);
        mAddFriendBtn.setOnClickListener(this);

        mLoadingLayout = findViewById(R.id.loadLayout);
        mLoadingLayout.setReloadListener(this);

        boolean isPreview = getIntent().getBooleanExtra("isPreview",false) ;
        if (isPreview){
            mLoadingLayout.ShowLayoutType(LoadingLayout.ShowType.SUCCESS);
            // The "object" extra is a User in preview mode but a FriendRequest in fetch mode. Here
            // it must be present, since getId() is called on it right away.
            mUser = getIntent().getParcelableExtra("object");
            mUserId = mUser.getId();
            updateData();
        } else {
            mLoadingLayout.ShowLayoutType(LoadingLayout.ShowType.LOADING);
            mUserId = (Guid) getIntent().getSerializableExtra("userId");
            mFriendRequest = getIntent().getParcelableExtra("object");
            // A passed FriendRequest means this user asked to be friends, so the button will
            // accept instead of add.
            if (mFriendRequest != null) mIsAddFriend = false;
            requestUserDetails();
        }

    }

    private void updateData() {

        mNickNameTv.setText(mUser.getNickName());

        // Empty address or signature rows are hidden rather than shown blank.
        if (TextUtils.isEmpty(mUser.getDistrict())){
            findViewById(R.id.addressLayout).setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(mUser.getSignature())){
            findViewById(R.id.signatureLayout).setVisibility(View.GONE);
        }

        mAddressTv.setText(mUser.getDistrict());
        mSignatureTv.setText(mUser.getSignature());
        setGenderImageResource();
        setBackground();
        setUserPhoto();

        // Compared with the stored signed-in id so that a user's own profile never offers "add
        // friend".
        boolean isMe = mUser.getId().equals(PreferencesUtils.getUserId());

        if (mUser.isFriend()){
            mRightView.setVisibility(View.VISIBLE);
        } else {
            mRightView.setVisibility(View.GONE);
        }

        // Example: not a friend, not me, opened with a FriendRequest → mRightView hidden, button
        // visible with agree_verification. A friend gets the delete entry and no button.
        if (mUser.isFriend() || isMe){
            mAddFriendBtn.setVisibility(View.GONE);
        } else {
            mAddFriendBtn.setVisibility(View.VISIBLE);
            if (mIsAddFriend){
                mAddFriendBtn.setText(R.string.add_friend);
            } else {
                mAddFriendBtn.setText(R.string.agree_verification);
            }
        }



    }

    private void setUserPhoto() {
        // Placeholder first, so an empty portrait id, or a portrait not yet loaded, still shows an
        // image.
        mPhotoCv.setImageResource(R.drawable.default_photo);

        if (!Guid.isNullOrEmpty(mUser.getPortrait())) {
            // Requests a 65dp-square PNG scaled to fit inside, matching the avatar size.
            String portrait = ImageHubService.getInstance().getImageUrl(mUser.getPortrait(), ImageScaleType.FITINSIDE, DensityUtils.dp2px(65), DensityUtils.dp2px(65), "png");
            BOImageLoader.getInstance().DisplayImage(portrait, mPhotoCv);
        }
    }

    private void setBackground() {
        // Any gender other than MAN or WOMEN falls back to the man background. The gender icon is
        // left unset for such values.
        if (mUser.getGender() == SelectSexActivity.MAN) {
            mBackgroundIv.setImageResource(R.drawable.bg_man_default);
        } else if (mUser.getGender() == SelectSexActivity.WOMEN) {
            mBackgroundIv.setImageResource(R.drawable.bg_women_default);
        } else {
            mBackgroundIv.setImageResource(R.drawable.bg_man_default);
        }

        if (!Guid.isNullOrEmpty(mUser.getBackgroundImage())) {
            int width = DensityUtils.getScreenWidth(this);
            // Divides before multiplying, so the height is rounded down to a multiple of 9. For
            // example, width 1080 gives 1080/16=67, then 67*9=603, not 607.
            int height = width / 16 * 9;
            String backgroundUrl = ImageHubService.getInstance().getImageUrl(mUser.getBackgroundImage(), ImageScaleType.FITINSIDE, width, height, "png");
            BOImageLoader.getInstance().DisplayImage(backgroundUrl, mBackgroundIv);
        }
    }

    private void setGenderImageResource() {
        if (mUser.getGender() == SelectSexActivity.MAN) {
            mGenderIv.setImageResource(R.drawable.man_border_icon);
        } else if (mUser.getGender() == SelectSexActivity.WOMEN) {
            mGenderIv.setImageResource(R.drawable.women_border_icon);
        }
    }

    private void requestUserDetails() {
        GetUserDetailInvokeItem item = new GetUserDetailInvokeItem(mUserId);
        // Results come back to this activity's own handleSuccess or handleFailure.
        getAccessTokenEngine().invokeAsync(item, HttpInvokeType.SERVER_ONLY, true, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK changes the UI; a cancelled child screen leaves it as it was.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == ConstantUtils.REQUEST_ADD_FRIEND) {
                // A friend request was sent, so the button is hidden.
                mAddFriendBtn.setVisibility(View.GONE);
            } else if (requestCode == ConstantUtils.REQUEST_DELETE_FRIEND) {
                // After deletion the screen returns to the non-friend state: no delete entry,
                // button back in add mode.
                mRightView.setVisibility(View.GONE);
                mAddFriendBtn.setVisibility(View.VISIBLE);
                mIsAddFriend = true;
                mAddFriendBtn.setText(R.string.add_friend);
            }
        }

    }

    @Override
    public void click() {
        requestUserDetails();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnCommit:
                responseToCommitViewClickListener();
                break;

            case R.id.backView:
                finish(true);
                break;

            case R.id.rightView:
                responseToRightViewClickListener();
                break;

        }
    }

    private void responseToCommitViewClickListener() {
        if (mIsAddFriend){
            Intent intent = new Intent(mContext,FriendVerificationActivity.class);
            intent.putExtra("userId",mUser.getId());
            startActivityForResult(intent, ConstantUtils.REQUEST_ADD_FRIEND);
        } else {
            requestArgue();
        }
    }

    private void responseToRightViewClickListener() {
        Intent intent = new Intent(mContext,DeleteFriendActivity.class);
        intent.putExtra("nickName",mUser.getNickName());
        intent.putExtra("userId",mUser.getId());
        startActivityForResult(intent, ConstantUtils.REQUEST_DELETE_FRIEND);
    }

    @Override
    public void handleSuccess(HttpInvokeItem item, boolean isCache) {
        // The cast holds because only the detail request uses this activity as callback; accepting
        // a request goes through mArgueCallBack instead.
        GetUserDetailInvokeItem getUserDetailInvokeItem = (GetUserDetailInvokeItem) item;

        HttpInvokeWrapper.Result result = getUserDetailInvokeItem.getOutput();

        // Code 0 is success. Any other code shows NO_DATA and leaves the views unfilled.
        if (result.code == 0) {
            mUser = (User) result.get("object");
            mLoadingLayout.ShowLayoutType(LoadingLayout.ShowType.SUCCESS);
            updateData();
        } else {
            mLoadingLayout.ShowLayoutType(LoadingLayout.ShowType.NO_DATA);
        }
    }

    @Override
    public void handleFailure(HttpInvokeItem item, boolean isCache) {
        // A cache-side failure keeps the loading state. Only a server failure shows the error
        // toast and the no-network page.
        if (isCache) {
            mLoadingLayout.ShowLayoutType(LoadingLayout.ShowType.LOADING);
        } else {
            ToastUtils.showHttpError();
            mLoadingLayout.ShowLayoutType(LoadingLayout.ShowType.NO_NETWORK);
        }
    }

    /**
     * Kept separate from the activity's own callback, whose handleSuccess casts to
     * GetUserDetailInvokeItem.
     */
    private HttpEngineCallback mArgueCallBack = new HttpEngineCallback() {

        @Override
        public void handleSuccess(HttpInvokeItem item, boolean isCache) {
            // Closes the progress view opened by requestArgue; the failure branch does the same.
            LoadView.dismiss();
            HttpInvokeWrapper.Result result = ((UpdateFriendRequestStatueInvokeItem)item).getOutput();
            if (result.code == 0){
                mAddFriendBtn.setVisibility(View.GONE);
                mRightView.setVisibility(View.VISIBLE);
                // Marks the local request accepted and broadcasts it as
                // "update_new_friend_statue", so receivers of that action can update their copy. A
                // non-zero code only closes the progress view.
                mFriendRequest.setStatus(FriendRequest.ACCEPT_TYPE);

                Intent intent = new Intent("update_new_friend_statue");
                intent.putExtra("object",mFriendRequest);
                sendBroadcast(intent);
            }
        }

        @Override
        public void handleFailure(HttpInvokeItem item, boolean isCache) {
            LoadView.dismiss();
            ToastUtils.showHttpError();
        }
    };


    private void requestArgue() {
        LoadView.show(mContext);
        // Accepts the request by sending its source and target user ids with ACCEPT_TYPE; the
        // reply goes to mArgueCallBack.
        UpdateFriendRequestStatueInvokeItem updateFriendRequsetStatueInvokeItem = new UpdateFriendRequestStatueInvokeItem(mFriendRequest.getSourceUserId(),mFriendRequest.getTargetUserId(),FriendRequest.ACCEPT_TYPE);
        getAccessTokenEngine().invokeAsync(updateFriendRequsetStatueInvokeItem,HttpInvokeType.SERVER_ONLY,true,mArgueCallBack);
    }


}
