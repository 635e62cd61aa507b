/*
 * Collects a new party's details from a form, turns them into a CreateParty and submits it to the
 * server. View clicks arrive in onClick, which hands off to inherited helpers for choosing the
 * time, the picture, the friends or the vote options. Their results come back through
 * showPartyDate, showInvitationFriend, showEditVoteOption and uploadSuccess, which store the data
 * in fields and refresh the views. check reads those fields along with the inherited start and end
 * calendars and picture id, and requestCreateOrUpdateParty sends the party. handleSuccess and
 * handleFailure close the loading view and report the outcome.
 */
package com.obrevan.shiju.activity;

import android.common.DensityUtils;
import android.common.Guid;
import android.common.http.HttpInvokeItem;
import android.common.http.HttpInvokeType;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obrevan.shiju.R;
import com.obrevan.shiju.entity.CreateParty;
import com.obrevan.shiju.entity.User;
import com.obrevan.shiju.httpInvokeItem.CreatePartyInvokeItem;
import com.obrevan.shiju.httpInvokeItem.HttpInvokeWrapper;
import com.obrevan.shiju.imagehub.BOImageLoader;
import com.obrevan.shiju.imagehub.ImageHubService;
import com.obrevan.shiju.imagehub.ImageScaleType;
import com.obrevan.shiju.utils.CalendarUtils;
import com.obrevan.shiju.utils.InputMethodUtils;
import com.obrevan.shiju.utils.ListUtils;
import com.obrevan.shiju.utils.ToastUtils;
import com.obrevan.shiju.widget.LoadView;

import java.util.ArrayList;
import java.util.Calendar;

public class CreatePartyActivity extends BasePartyActivity {

    /**
     * Shows the invited nicknames joined by commas, and is collapsed to one line when they wrap.
     */
    protected TextView mShowAllFriendTv;

    /**
     * Link that expands or collapses mShowAllFriendTv; it is hidden whenever the names fit on one
     * line.
     */
    protected TextView mLookAllFriendTv;

    protected TextView mStartDateTv;

    protected TextView mEndDateTv;

    protected TextView mDateCountTv;

    /**
     * Placeholder shown until a time is chosen; showPartyDate hides it and shows mTimeLayout2
     * instead.
     */
    protected View mTimeLayout1;

    protected View mTimeLayout2;

    /**
     * Optional section whose visibility openOrCloseCenterLayout flips.
     */
    protected View mCenterLayout;

    protected TextView mOpenOrCloseTv;

    protected ImageView mOpenOrCloseIv;

    protected TextView mOptionSubjectTv;

    protected LinearLayout mOptionLayoutContent;

    protected EditText mTitleEt;

    protected TextView mAddressEt;

    protected TextView mExpectCountEt;

    protected TextView mDescriptionEt;

    protected ImageView mPicture;

    /**
     * Friends last delivered to showInvitationFriend; it is null until then and is passed on as
     * the party's participants.
     */
    protected ArrayList<User> mInvitationData;

    /**
     * Vote options joined with EditOptionActivity.SPIT_NUMBER; null when voting is turned off or
     * no options have been edited.
     */
    protected String mOptionData;

    /**
     * Mirrors the friend-visibility toggle and starts as true.
     */
    protected boolean mIsDirectFriendVisible = true;

    /**
     * Mirrors the vote toggle; while it is false, check adds no vote fields and the option editor
     * does not open.
     */
    protected boolean mIsVote = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before setListener, because setListener attaches a listener to
        // mPicture, which initView looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_party);
        initView();
        setListener();
    }

    /**
     * Looks up the views and starts with the empty-time placeholder visible and the chosen-time
     * layout hidden.
     */
    private void initView() {
        mTitleEt = findViewByIds(R.id.etTitle);
        mAddressEt = findViewByIds(R.id.etAddress);
        mExpectCountEt = findViewByIds(R.id.etExpectCount);
        mDescriptionEt = findViewByIds(R.id.etDescription);
        mShowAllFriendTv = findViewByIds(R.id.tvShowAllFriend);
        mLookAllFriendTv = findViewByIds(R.id.tvLookAllComment);
        mLookAllFriendTv.setOnClickListener(this);
        mStartDateTv = findViewByIds(R.id.tvStartTime);
        mEndDateTv = findViewByIds(R.id.tvEndTime);
        mDateCountTv = findViewByIds(R.id.tvCountTime);
        mTimeLayout1 = findViewById(R.id.llTimeLayout1);
        mTimeLayout1.setVisibility(View.VISIBLE);
        mTimeLayout2 = findViewById(R.id.llTimeLayout2);
        mTimeLayout2.setVisibility(View.GONE);
        mCenterLayout = findViewById(R.id.rlMore);
        mOpenOrCloseTv = findViewByIds(R.id.tvOpenOrClose);
        mOpenOrCloseIv = findViewByIds(R.id.ivOpenOrClose);
        mOptionSubjectTv = findViewByIds(R.id.tvOptionSubject);
        mOptionLayoutContent = findViewByIds(R.id.llOption);
        mPicture = findViewByIds(R.id.ivPicture);
    }

    private void setListener() {
        findViewById(R.id.rlSelectTime).setOnClickListener(this);
        findViewById(R.id.llOpenMore).setOnClickListener(this);
        findViewById(R.id.llSelectOption).setOnClickListener(this);
        findViewById(R.id.llSelectFriend).setOnClickListener(this);
        findViewById(R.id.toggleButtonIsFriendVisbility).setOnClickListener(this);
        findViewById(R.id.toggleButtonIsVote).setOnClickListener(this);
        mPicture.setOnClickListener(this);
    }

    @Override
    protected void responseToLeftClick() {
        // After the base handling, hides the soft keyboard, using the title field as the view.
        super.responseToLeftClick();
        InputMethodUtils.hideSoftInputMode(mContext, mTitleEt);
    }

    @Override
    protected void responseToRightClick() {
        super.responseToRightClick();
        InputMethodUtils.hideSoftInputMode(mContext, mTitleEt);
    }

    @Override
    public CreateParty check() {
        CreateParty party = null;
        String title = mTitleEt.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            ToastUtils.shortShow(R.string.please_edit_party_title);
        } else {
            if (mStartCalendar == null || mEndCalendar == null) {
                ToastUtils.shortShow(R.string.please_select_party_time);
            } else {
                String address = mAddressEt.getText().toString().trim();
                String description = mDescriptionEt.getText().toString().trim();
                party = new CreateParty();
                party.setTitle(title);
                party.setAddress(address);
                party.setBeginTime(mStartCalendar.getTimeInMillis());
                party.setEndTime(mEndCalendar.getTimeInMillis());
                party.setDescription(description);
                party.setImages(mPictureId);
                String count = mExpectCountEt.getText().toString().trim();
                // A blank count field becomes 0; for example, "12" becomes 12.
                if (TextUtils.isEmpty(count)) {
                    party.setMaxUserCount(0);
                } else {
                    party.setMaxUserCount(Integer.parseInt(count));
                }
                // The single visibility toggle sets both the direct-friend-visible flag and the
                // public flag.
                party.setDirectFriendVisible(mIsDirectFriendVisible);
                party.setIsPublic(mIsDirectFriendVisible);
                // Vote subject and choices are attached only while voting is on.
                if (mIsVote) {
                    party.setVoteTitle(mOptionSubjectTv.getText().toString());
                    // Splits the stored option string back into an array; stringToStringArray
                    // gives null when mOptionData is null or empty.
                    party.setVoteChoicesJson(EditOptionActivity.stringToStringArray(mOptionData));
                }

                party.setParticipants(mInvitationData);
            }
        }

        return party;
    }

    @Override
    public void onClick(View v) {
        // Every click hides the soft keyboard before it is dispatched.
        InputMethodUtils.hideSoftInputMode(mContext, v);
        switch (v.getId()) {
            case R.id.rlSelectTime: // 选择时间
                selectPartyDate(mStartCalendar, mEndCalendar);
                break;
            case R.id.llOpenMore: // 打开更多选项
                openOrCloseCenterLayout();
                break;
            case R.id.ivPicture: // 添加聚会图片
                showSelectPictureDialog();
                break;
            case R.id.llSelectFriend: // 选择好友
                invitationFriend(mInvitationData);
                break;
            case R.id.tvLookAllComment: // 查看所有好友列表
                setLookAllFriendShow();
                break;
            case R.id.toggleButtonIsFriendVisbility: // 好友可见
                mIsDirectFriendVisible = ((ToggleButton) v).isChecked();
                break;
            case R.id.toggleButtonIsVote: // 发表投票
                mIsVote = ((ToggleButton) v).isChecked();
                // Turning voting off discards the shown option rows, the subject and the stored
                // option string.
                if (!mIsVote){
                    mOptionLayoutContent.removeAllViews();
                    mOptionSubjectTv.setText("");
                    mOptionData = null;
                }
                break;
            case R.id.llSelectOption: // 编辑投票选项
                if (mIsVote) {
                    editOptions(mOptionData, mOptionSubjectTv.getText().toString());
                }
                break;
            default:
                break;
        }
    }

    /**
     * A one-line reading means the list is collapsed, so the list expands and the link offers to
     * close; otherwise the list collapses back to one line.
     */
    private void setLookAllFriendShow() {
        if (mShowAllFriendTv.getLineCount() == 1) {
            mShowAllFriendTv.setSingleLine(false);
            mLookAllFriendTv.setText(R.string.close_all);
        } else {
            mShowAllFriendTv.setSingleLine(true);
            mLookAllFriendTv.setText(R.string.look_all_friend);
        }
        mShowAllFriendTv.postInvalidate();
    }

    /**
     * 打开或关闭视图
     */
    private void openOrCloseCenterLayout() {
        // The visibility of mCenterLayout is the state; the label and icon are switched to match
        // it.
        if (mCenterLayout.getVisibility() == View.GONE) {
            mCenterLayout.setVisibility(View.VISIBLE);
            mOpenOrCloseTv.setText(R.string.close);
            mOpenOrCloseIv.setImageResource(R.drawable.close_icon);
        } else {
            mCenterLayout.setVisibility(View.GONE);
            mOpenOrCloseTv.setText(R.string.open);
            mOpenOrCloseIv.setImageResource(R.drawable.open_icon);
        }
    }

    @Override
    public void showInvitationFriend(ArrayList<User> invitations) {
        mInvitationData = invitations;
        if (ListUtils.isEmpty(mInvitationData)) {
            mShowAllFriendTv.setText("");
            mShowAllFriendTv.setSingleLine(false);
            mLookAllFriendTv.setVisibility(View.GONE);
        } else {
            StringBuilder strBuilder = new StringBuilder(32);
            for (User user : mInvitationData) {
                strBuilder.append(user.getNickName()).append(",").append(" ");
            }
            strBuilder.delete(strBuilder.length() - 2, strBuilder.length());
            mShowAllFriendTv.setText(strBuilder.toString());
            // When the names wrap, the text is collapsed to one line and the expand link appears.
            if (mShowAllFriendTv.getLineCount() > 1) {
                mShowAllFriendTv.setSingleLine(true);
                mLookAllFriendTv.setVisibility(View.VISIBLE);
            } else {
                mShowAllFriendTv.setSingleLine(false);
                mLookAllFriendTv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showPartyDate(Calendar startCal, Calendar endCal) {
        mTimeLayout2.setVisibility(View.VISIBLE);
        mTimeLayout1.setVisibility(View.GONE);
        mStartDateTv.setText(getPartyDate(mStartCalendar));
        mEndDateTv.setText(getPartyDate(mEndCalendar));
        mDateCountTv.setText(CalendarUtils.getDateDistance(startCal, endCal));
    }

    @Override
    public void showEditVoteOption(String optionData, String subject) {
        mOptionSubjectTv.setText(subject);
        mOptionLayoutContent.removeAllViews();
        mOptionData = optionData;
        String[] optionsData = EditOptionActivity.stringToStringArray(optionData);
        String[] mOptions = getResources().getStringArray(R.array.options_arrays);
        int i = 0;
        for (String data : optionsData) {
            View view = View.inflate(this, R.layout.create_party_option_item, null);
            TextView option = view.findViewById(R.id.tvOption);
            TextView content = view.findViewById(R.id.tvOptionContent);
            option.setText(mOptions[i]);
            content.setText(data);
            i++;
            mOptionLayoutContent.addView(view);
        }
    }

    @Override
    public void requestCreateOrUpdateParty(CreateParty party) {
        // The loading view stays up until handleSuccess or handleFailure dismisses it.
        LoadView.show(this);
        CreatePartyInvokeItem item = new CreatePartyInvokeItem(party);
        // The request runs through the access-token engine. The arguments SERVER_ONLY and true are
        // passed as given, and this activity receives the callbacks.
        getAccessTokenEngine().invokeAsync(item, HttpInvokeType.SERVER_ONLY, true, this);
    }

    @Override
    public void uploadSuccess(Guid fileId) {
        // Shows the uploaded image in mPicture, using a URL for a 72 dp by 72 dp fit-inside PNG of
        // that file id.
        BOImageLoader
                .getInstance()
                .DisplayImage(
                        ImageHubService.getInstance().getImageUrl(fileId,
                                ImageScaleType.FITINSIDE, DensityUtils.dp2px(72),
                                DensityUtils.dp2px(72), "png"), mPicture);
    }

    @Override
    public String getGiveUpText() {
        return getString(R.string.give_up_party);
    }

    @Override
    public void handleSuccess(HttpInvokeItem item, boolean isCache) {
        LoadView.dismiss();
        CreatePartyInvokeItem createInvokeItem = (CreatePartyInvokeItem) item;
        HttpInvokeWrapper.Result result = createInvokeItem.getOutput();
        // Code 0 means created: the launching intent goes back with RESULT_OK and the start time
        // in milliseconds under "startDate". Any other code keeps the screen open and shows a
        // failure toast.
        if (result.code == 0) {
            ToastUtils.shortShow(R.string.create_success);
            Intent intent = getIntent();
            intent.putExtra("startDate", mStartCalendar.getTimeInMillis());
            setResult(RESULT_OK, intent);
            finish(true);
        } else {
            ToastUtils.shortShow(R.string.create_fails);
        }
    }

    @Override
    public void handleFailure(HttpInvokeItem item, boolean isCache) {
        // On a transport failure, hides the loading view and shows the generic HTTP error.
        LoadView.dismiss();
        ToastUtils.showHttpError();
    }
}
