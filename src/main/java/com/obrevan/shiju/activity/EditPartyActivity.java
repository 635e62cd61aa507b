/*
 * Edits an existing party that arrives in the intent under "object". onCreate binds the views,
 * reads the party, wires the clicks and fills the form from it through showData. The overridden
 * callbacks showPartyDate, showEditVoteOption, showInvitationFriend and uploadSuccess refresh the
 * form. check() reads the form and the fields mStartCalendar, mPictureId, mOptionData and
 * mInvitationData into a CreateParty, or returns null when the title is blank.
 * requestCreateOrUpdateParty copies that CreateParty onto the original party and sends it as an
 * UpdatePartyInvokeItem; handleSuccess or handleFailure then dismisses the loading view it showed.
 */
package com.obrevan.shiju.activity;

import android.common.DateTimeUtility;
import android.common.DensityUtils;
import android.common.Guid;
import android.common.http.HttpInvokeItem;
import android.common.http.HttpInvokeType;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.util.TypeUtils;

import com.obrevan.shiju.R;
import com.obrevan.shiju.entity.CreateParty;
import com.obrevan.shiju.entity.Party;
import com.obrevan.shiju.entity.User;
import com.obrevan.shiju.httpInvokeItem.UpdatePartyInvokeItem;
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
import java.util.List;

public class EditPartyActivity extends BasePartyActivity {
	protected EditText mTitleEt;
	protected TextView mAddressEt;
	protected TextView mExpectCountEt;
	protected TextView mDescriptionEt;
	protected TextView mShowAllFriendTv;
	protected TextView mLookAllFriendTv;
	protected TextView mStartDateTv;
	protected TextView mEndDateTv;
	protected TextView mDateCountTv;
	protected View mTimeLayout;
	protected View mCenterLayout;
	protected TextView mOpenOrCloseTv;
	protected ImageView mOpenOrCloseIv;
	protected TextView mOptionSubjectTv;
	protected LinearLayout mOptionLayoutContent;
	protected ImageView mPicture;
	private ToggleButton mVoteVisibileTb;
	private ToggleButton mDirectFriendVisibleTb;
	protected String mCameraPath;
	/**
	 * Friends chosen so far. It stays null until showInvitationFriend runs, and it is passed as it
	 * is to invitationFriend and to the CreateParty participants.
	 */
	protected ArrayList<User> mInvitationData;
	/**
	 * Vote options held as one string joined with EditOptionActivity.SPIT_NUMBER. It is reset to
	 * null when the vote toggle is switched off.
	 */
	protected String mOptionData;
	/**
	 * The party received in the intent. requestCreateOrUpdateParty edits it in place and sends it
	 * back whole.
	 */
	private Party mParty;

	/**
	 * initView must run before showData, because showData writes into the views. The "object"
	 * extra must hold a Party, since showData dereferences it without a null check.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_party);
		initView();
		mParty = getIntent().getParcelableExtra("object");
		setListener();
		showData(mParty);
	}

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
		mTimeLayout = findViewById(R.id.llTimeLayout2);
		mCenterLayout = findViewById(R.id.rlMore);
		mOpenOrCloseTv = findViewByIds(R.id.tvOpenOrClose);
		mOpenOrCloseIv = findViewByIds(R.id.ivOpenOrClose);
		mOptionSubjectTv = findViewByIds(R.id.tvOptionSubject);
		mOptionLayoutContent = findViewByIds(R.id.llOption);
		mPicture = findViewByIds(R.id.ivPicture);

		mDirectFriendVisibleTb = findViewById(R.id.toggleButtonIsFriendVisbility);
		mVoteVisibileTb = findViewById(R.id.toggleButtonIsVote);

	}

	/**
	 * Fills the form from the party, converting its UTC times to local calendars. An optional
	 * value reaches the form only when it is set: a non-empty address or description, a positive
	 * max user count, or at least one image. Any of these opens the collapsible section so the
	 * value can be seen; otherwise the section keeps its layout state.
	 */
	private void showData(Party party) {
		mTitleEt.setText(party.getTitle());
		mStartCalendar = DateTimeUtility.convertUtcDateToLocalCalendar(party
				.getBeginTime());
		mEndCalendar = DateTimeUtility.convertUtcDateToLocalCalendar(party
				.getEndTime());
		showPartyDate(mStartCalendar, mEndCalendar);

		String address = party.getAddress();
		if (!TextUtils.isEmpty(address)) {
			mAddressEt.setText(address);
			openOrCloseCenterLayout(true);
		}

		String description = party.getDescription();
		if (!TextUtils.isEmpty(description)) {
			mDescriptionEt.setText(description);
			openOrCloseCenterLayout(true);
		}

		long maxUserCount = party.getMaxUserCount();
		if (maxUserCount > 0) {
			mExpectCountEt.setText(maxUserCount + "");
			openOrCloseCenterLayout(true);
		}

		List<Guid> images = party.getImages();
		if (!ListUtils.isEmpty(images)) {
			// Only the first image is shown and kept as mPictureId, which check() sends back as
			// the party's image. It loads as a 72dp square fit-inside PNG.
			mPictureId = images.get(0);
			BOImageLoader
					.getInstance()
					.DisplayImage(
							ImageHubService.getInstance().getImageUrl(
									mPictureId, ImageScaleType.FITINSIDE, DensityUtils.dp2px(72),
									DensityUtils.dp2px(72), "png"), mPicture);
			openOrCloseCenterLayout(true);
		}

		boolean isDirectFriendVisible = party.isDirectFriendVisible();
		boolean hasVoteTitle = !TextUtils.isEmpty(party.getVoteTitle());
		mDirectFriendVisibleTb.setChecked(isDirectFriendVisible);
		// The vote toggle reflects whether a vote title exists; the subject and options are filled
		// from the party, so check() sends the poll back as it was.
		mVoteVisibileTb.setChecked(hasVoteTitle);
		if (hasVoteTitle) {
			// Joining the choices with SPIT_NUMBER produces the single-string form that
			// showEditVoteOption and check() split again with
			// EditOptionActivity.stringToStringArray.
			showEditVoteOption(TextUtils.join(EditOptionActivity.SPIT_NUMBER, party.getVoteChoicesJson()),
					party.getVoteTitle());
		}
	}

	/**
	 * Every view registered here is handled by onClick, which branches on the view id.
	 */
	private void setListener() {
		findViewById(R.id.rlSelectTime).setOnClickListener(this);
		findViewById(R.id.llOpenMore).setOnClickListener(this);
		findViewById(R.id.llSelectOption).setOnClickListener(this);
		findViewById(R.id.llSelectFriend).setOnClickListener(this);
		mVoteVisibileTb.setOnClickListener(this);
		mPicture.setOnClickListener(this);
	}

	@Override
	protected void responseToLeftClick() {
		super.responseToLeftClick();
	}

	@Override
	protected void responseToRightClick() {
		super.responseToRightClick();
		// Hides the keyboard from the title field after the base class has handled the right
		// button.
		InputMethodUtils.hideSoftInputMode(mContext, mTitleEt);
	}

	@Override
	public void handleSuccess(HttpInvokeItem item, boolean cache) {
		LoadView.dismiss();
		if (((UpdatePartyInvokeItem) item).getOutput().code == 0) {
			setResult(RESULT_OK);
			finish(true);
		} else {
			ToastUtils.showHttpError();
		}
	}

	@Override
	public void handleFailure(HttpInvokeItem item, boolean cache) {
		LoadView.dismiss();
		ToastUtils.showHttpError();
	}

	@Override
	public void onClick(View v) {
		// Every click hides the keyboard before the branch runs.
		InputMethodUtils.hideSoftInputMode(mContext, v);
		switch (v.getId()) {
		case R.id.rlSelectTime:
			selectPartyDate(mStartCalendar, mEndCalendar);
			break;
		case R.id.llOpenMore:
			// Opens the section when it is GONE and closes it otherwise, so INVISIBLE also counts
			// as open.
			openOrCloseCenterLayout(mCenterLayout.getVisibility() == View.GONE);
			break;
		case R.id.ivPicture:
			showSelectPictureDialog();
			break;
		case R.id.llSelectFriend:
			invitationFriend(mInvitationData);
			break;
		case R.id.toggleButtonIsVote:
			// Switching the vote off discards the subject, the option rows and mOptionData.
			// Switching it on changes nothing until options are picked.
			if (!mVoteVisibileTb.isChecked()) {
				mOptionLayoutContent.removeAllViews();
				mOptionSubjectTv.setText("");
				mOptionData = null;
			}

			break;
		case R.id.llSelectOption:
			// Options can be edited only while the vote is on. The current options string and
			// subject are handed over as the starting point.
			if (mVoteVisibileTb.isChecked()) {
				String title = mOptionSubjectTv.getText().toString();
				editOptions(mOptionData, title);
			}
			break;
		}
	}

	/**
	 * true shows the section with the close label and icon; false hides it with the open label and
	 * icon.
	 */
	private void openOrCloseCenterLayout(boolean openOrClose) {
		if (openOrClose) {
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
	public String getGiveUpText() {
		return getString(R.string.give_up_edit);
	}

	@Override
	public void requestCreateOrUpdateParty(CreateParty party) {
		// The loading view shown here is dismissed in handleSuccess or handleFailure.
		LoadView.show(this);
		// The fields are copied onto the party from the intent rather than onto a new one, so
		// fields the form does not edit go back as they came.
		mParty.setTitle(party.getTitle());
		mParty.setAddress(party.getAddress());
		mParty.setDescription(party.getDescription());
		mParty.setKind(party.getKind());
		mParty.setMaxUserCount(party.getMaxUserCount());
		mParty.setDirectFriendVisible(party.isDirectFriendVisible());
		mParty.setVoteTitle(party.getVoteTitle());
		// The party stores vote choices and images as JSON text, so the arrays from CreateParty
		// are serialized with fastjson first.
		mParty.setVoteChoicesJson(JSON.toJSONString(party.getVoteChoicesJson()));
		mParty.setImages(JSON.toJSONString(party.getImages()));
		// The party holds the server's UTC wall clock, as it came.
		mParty.setBeginTime(TypeUtils.castToDate(DateTimeUtility.convertLocalToUtc2(party.getBeginTime())));
		mParty.setEndTime(TypeUtils.castToDate(DateTimeUtility.convertLocalToUtc2(party.getEndTime())));
		getAccessTokenEngine().invokeAsync(new UpdatePartyInvokeItem(mParty), HttpInvokeType.SERVER_ONLY, true, this);
	}

	@Override
	public void uploadSuccess(Guid pictureId) {
		// Shows the uploaded picture at the same 72dp fit-inside PNG size that showData uses.
		BOImageLoader.getInstance().DisplayImage(
				ImageHubService.getInstance().getImageUrl(pictureId, ImageScaleType.FITINSIDE,
						DensityUtils.dp2px(72), DensityUtils.dp2px(72), "png"),
				mPicture);
	}

	@Override
	public void showEditVoteOption(String optionData, String optionName) {
		this.mOptionData = optionData;
		mOptionSubjectTv.setText(optionName);
		mOptionLayoutContent.removeAllViews();

		String[] options = EditOptionActivity.stringToStringArray(optionData);
		String[] letters = getResources().getStringArray(R.array.options_arrays);
		int i = 0;
		for (String option : options) {
			View view = View.inflate(this, R.layout.create_party_option_item,
					null);
			TextView tvOption = view.findViewById(R.id.tvOption);
			TextView tvOptionContent = view
					.findViewById(R.id.tvOptionContent);
			tvOption.setText(letters[i]);
			tvOptionContent.setText(option);
			i++;
			mOptionLayoutContent.addView(view);
		}
	}

	@Override
	public void showInvitationFriend(ArrayList<User> data) {
		this.mInvitationData = data;
		if (ListUtils.isEmpty(mInvitationData)) {
			mShowAllFriendTv.setText("");
			mShowAllFriendTv.setSingleLine(false);
			mLookAllFriendTv.setVisibility(View.GONE);
		} else {
			StringBuilder sb = new StringBuilder(32);
			for (User user : mInvitationData) {
				sb.append(user.getNickName()).append(",").append(" ");
			}
			// Drops the trailing ", " the loop leaves behind: for users A and B the builder holds
			// "A, B, " and becomes "A, B". The else branch guarantees at least one name, so the
			// delete stays in range.
			sb.delete(sb.length() - 2, sb.length());
			mShowAllFriendTv.setText(sb.toString());
			// When the names take more than one line, the text is cut to a single line and the
			// see-all link appears; otherwise the full text shows and the link stays hidden.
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
	public void showPartyDate(Calendar startCalendar, Calendar endCalendar) {
		mStartDateTv.setText(getPartyDate(startCalendar));
		mEndDateTv.setText(getPartyDate(endCalendar));
		// The distance text is computed from both calendars, so it changes whenever either date
		// changes.
		mDateCountTv.setText(CalendarUtils.getDateDistance(startCalendar,
				endCalendar));
	}
	
	@Override
	public CreateParty check() {
		String partyTitle = mTitleEt.getText().toString().trim();
		if (TextUtils.isEmpty(partyTitle)) {
			ToastUtils.shortShow(R.string.please_edit_party_title);
			return null;
		}
		String partyAddress = mAddressEt.getText().toString().trim();
		String partyDescription = mDescriptionEt.getText().toString().trim();
		CreateParty createParty = new CreateParty();
		createParty.setTitle(partyTitle);
		createParty.setAddress(partyAddress);
		// These are local epoch millis; requestCreateOrUpdateParty converts them to UTC before
		// sending.
		createParty.setBeginTime(mStartCalendar.getTimeInMillis());
		createParty.setEndTime(mEndCalendar.getTimeInMillis());
		createParty.setDescription(partyDescription);
		createParty.setImages(mPictureId);

		String expectCount = mExpectCountEt.getText().toString().trim();
		if (TextUtils.isEmpty(expectCount)) {
			// An empty field means no limit and is sent as 0, which matches showData filling the
			// field only for counts above 0.
			createParty.setMaxUserCount(0);
		} else {
			createParty.setMaxUserCount(Integer.parseInt(expectCount));
		}
		createParty.setDirectFriendVisible(mDirectFriendVisibleTb.isChecked());
		createParty.setIsPublic(mVoteVisibileTb.isChecked());
		// The vote title and choices are set only while the toggle is on, so a party whose vote
		// was switched off carries no poll.
		if (mVoteVisibileTb.isChecked()) {
			createParty.setVoteTitle(mOptionSubjectTv.getText().toString());
			createParty.setVoteChoicesJson(EditOptionActivity.stringToStringArray(mOptionData));
		}
		createParty.setParticipants(mInvitationData);
		return createParty;
	}
}
