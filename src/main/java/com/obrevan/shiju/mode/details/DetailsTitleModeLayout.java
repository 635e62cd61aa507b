/*
 * Renders the header of a party details screen from the party held by PartyDetailsActivity: title,
 * optional cover picture, creator, description, the user's proposed time, party times, address,
 * expected headcount, participant avatars and like count. The constructor inflates the layout and
 * caches its views in init, and setData must run only once the activity holds a party, since it
 * dereferences it without checks. All header taps go to onClick, which ignores rapid repeats and
 * taps made before the party is loaded, then dispatches by view id to share, proposed-time,
 * like/unlike and participant-list handlers. Like and unlike send async requests and, on result
 * code 0, update the shared party's flag and count in place before redrawing the icon.
 */
package com.obrevan.shiju.mode.details;

import android.common.DateTimeUtility;
import android.common.DensityUtils;
import android.common.Guid;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.http.HttpInvokeType;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevan.shiju.R;
import com.obrevan.shiju.activity.PartyDetailsActivity;
import com.obrevan.shiju.activity.ShiJuApplicaton;
import com.obrevan.shiju.entity.Participant;
import com.obrevan.shiju.entity.Party;
import com.obrevan.shiju.entity.User;
import com.obrevan.shiju.httpInvokeItem.HttpInvokeWrapper;
import com.obrevan.shiju.httpInvokeItem.PartyCancelLikeInvokeItem;
import com.obrevan.shiju.httpInvokeItem.PartyCreateLikeInvokeItem;
import com.obrevan.shiju.imagehub.BOImageLoader;
import com.obrevan.shiju.imagehub.ImageHubService;
import com.obrevan.shiju.utils.CalendarUtils;
import com.obrevan.shiju.utils.ListUtils;
import com.obrevan.shiju.utils.QuickClickUtils;
import com.obrevan.shiju.utils.SharedUtils;
import com.obrevan.shiju.utils.ToastUtils;
import com.obrevan.shiju.utils.UiHelper;
import com.obrevan.shiju.widget.CircleImageView;
import com.obrevan.shiju.widget.LoadView;

import java.util.Calendar;
import java.util.List;

public class DetailsTitleModeLayout extends FrameLayout implements
		View.OnClickListener {

	/**
	 * View references filled once by init right after inflation; the rest of the class assumes
	 * they are non-null.
	 */
	private TextView mPartyTitleTv;
	private View mPartyPictureLayout;
	private ImageView mPartyPictureIv;
	private CircleImageView mCreateorPhotoCv;
	private TextView mCreatorNickNameTv;
	private TextView mPartyDescriptionTv;
	private View mExpectDateLayout;
	private TextView mExpectStartTimeTv;
	private TextView mExpectEndTimeTv;
	private TextView mPartyStartTime;
	private TextView mPartyEndTime;
	private View mPartyAddressLayout;
	private TextView mPartyAddressTv;
	private TextView mExpectUserCountTv;
	private View mParticipateLayout;
	private LinearLayout mParticipatePhotoLayout;
	private TextView mParticipateCountTv;
	private TextView mNoParticipateTv;
	private TextView mLikeCountTv;

	private PartyDetailsActivity mActivity;

	public DetailsTitleModeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.party_detail_title_layout, this);
		// init runs before mActivity is assigned; that works because init only attaches listeners,
		// which read mActivity later when tapped.
		init();
		mActivity = (PartyDetailsActivity) context;
	}

	private void init() {
		mPartyTitleTv = findViewByIds(R.id.tvPartyTitle);
		mPartyPictureLayout = findViewById(R.id.pictureLayout);
		mPartyPictureIv = findViewByIds(R.id.ivPicture);
		mCreateorPhotoCv = findViewByIds(R.id.cvPhoto);
		mCreatorNickNameTv = findViewByIds(R.id.tvNickName);
		mPartyDescriptionTv = findViewByIds(R.id.tvPartyDescription);
		mExpectDateLayout = findViewById(R.id.expectTimeLayout);
		mExpectStartTimeTv = findViewByIds(R.id.tvExpectStartTime);
		mExpectEndTimeTv = findViewByIds(R.id.tvExpectEndTime);
		mPartyStartTime = findViewByIds(R.id.tvStartTime);
		mPartyEndTime = findViewByIds(R.id.tvEndTime);
		mPartyAddressLayout = findViewById(R.id.partyAddressLayout);
		mPartyAddressTv = findViewByIds(R.id.tvPartyAddress);
		mExpectUserCountTv = findViewByIds(R.id.tvExpectUserCount);
		mParticipateLayout = findViewById(R.id.participateLayout);
		mParticipatePhotoLayout = findViewByIds(R.id.participatePhotoLayout);
		mParticipateCountTv = findViewByIds(R.id.tvParticipateCount);
		mNoParticipateTv = findViewByIds(R.id.tvNoParticipant);
		mLikeCountTv = findViewByIds(R.id.tvLikeCount);

		setClickListener();
	}

	/**
	 * The photo strip, the no-participant text and the arrow all get the same listener, so onClick
	 * routes them to the participant list.
	 */
	private void setClickListener() {
		/** 分享 */
		View share = findViewById(R.id.frameShare);
		share.setOnClickListener(this);

		/** 设置时间 */
		View setExpectTime = findViewById(R.id.frameSettingExpectTime);
		setExpectTime.setOnClickListener(this);

		/** 喜欢 */
		View like = findViewById(R.id.frameLike);
		like.setOnClickListener(this);

		/** 参与 */
		View lookAllParticitant = findViewById(R.id.ivLookAllPartcipant);
		lookAllParticitant.setOnClickListener(this);
		mParticipatePhotoLayout.setOnClickListener(this);
		mNoParticipateTv.setOnClickListener(this);
		// A null id makes this listener resolve the creator from the party at tap time, because
		// the party is not known during construction.
		setPhotoClickListener(mCreateorPhotoCv, null);
	}

	/**
	 * Requires a loaded party with a creator user; an empty description, address or image list
	 * hides its row instead of showing blanks.
	 */
	public void setData() {
		final Party party = mActivity.getParty();

		mPartyTitleTv.setText(party.getTitle());

		List<Guid> images = party.getImages();
		if (ListUtils.isEmpty(images)) {
			mPartyPictureLayout.setVisibility(View.GONE);
		} else {
			mPartyPictureLayout.setVisibility(View.VISIBLE);

			int imageWidth = DensityUtils.getScreenWidth(getContext());
			// Integer division runs before the multiply, giving a 16:9 height: width 1080 gives
			// 1080 / 16 = 67, then 67 * 9 = 603.
			int imageHeight = imageWidth / 16 * 9;
			setImageLoad(mPartyPictureIv, images.get(0), 2, imageWidth,
					imageHeight);
		}

		User creatorUser = party.getCreatorUser();
		setImageLoad(mCreateorPhotoCv, creatorUser.getPortrait(), 2,
				DensityUtils.dp2px(40), DensityUtils.dp2px(40));

		mCreatorNickNameTv.setText(creatorUser.getNickName());

		if (!TextUtils.isEmpty(party.getDescription())) {
			mPartyDescriptionTv.setVisibility(View.VISIBLE);
			mPartyDescriptionTv.setText(party.getDescription());
		} else {
			mPartyDescriptionTv.setVisibility(View.GONE);
		}

		setExpectDate();
		setPartyDate();

		String address = party.getAddress();
		if (TextUtils.isEmpty(address)) {
			mPartyAddressLayout.setVisibility(View.GONE);
		} else {
			mPartyAddressLayout.setVisibility(View.VISIBLE);
			mPartyAddressTv.setText(address);
		}

		long maxUserCount = party.getMaxUserCount();
		// A maximum of 0 hides the expected headcount line.
		if (maxUserCount == 0) {
			mExpectUserCountTv.setVisibility(View.GONE);
		} else {
			mExpectUserCountTv.setVisibility(View.VISIBLE);
			mExpectUserCountTv.setText(getContext().getString(
					R.string.expect_user_count, maxUserCount));
		}

		setParticipantList(party.getParticipants(), party.getParticipantCount());

		showLikeIcon(party.getLikeCount(), party.isUserLiked());

	}

	/**
	 * A positive count shows as "x" plus the count, so 3 gives "x3"; 0 or less shows the like
	 * label. Bounds are set to the drawable's intrinsic size because setCompoundDrawables draws
	 * nothing without bounds.
	 */
	public void showLikeIcon(long likeCount, boolean isLike) {
		if (likeCount > 0) {
			mLikeCountTv.setText("x" + likeCount);
		} else {
			mLikeCountTv.setText(R.string.like);
		}
		Drawable drawable = getResources().getDrawable(
				isLike ? R.drawable.like_icon_select : R.drawable.like_icon);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		mLikeCountTv.setCompoundDrawables(drawable, null, null, null);
	}

	/**
	 * participantCount feeds the count text while the list supplies the avatars, so the two can
	 * differ. With an empty or null list the creator sees a prompt and a count of 0, and everyone
	 * else sees the section hidden.
	 */
	public void setParticipantList(List<Participant> participantList,
			int participantCount) {
		if (ListUtils.isEmpty(participantList)) {
			if (mActivity.isCreator()) { // 创建者
				mParticipateLayout.setVisibility(View.VISIBLE);
				mNoParticipateTv.setVisibility(View.VISIBLE);
				mParticipatePhotoLayout.setVisibility(View.GONE);

				String lookDetails = getResources().getString(
						R.string.look_details);
				String message = getResources()
						.getString(R.string.no_participant) + lookDetails;

				// highlight the appended "look details" part
				SpannableString formatText = new SpannableString(message);
				// The span covers the last lookDetails.length() characters: a 10-character prompt
				// plus a 4-character suffix gives a span from 10 to 14.
				formatText.setSpan(new ForegroundColorSpan(getResources()
						.getColor(R.color.color_3)),
						message.length() - lookDetails.length(), message.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				mNoParticipateTv.setText(formatText);

				mParticipateCountTv.setText(getResources().getString(
						R.string.participate_count, 0));
			} else { // 其它
				mParticipateLayout.setVisibility(View.GONE);
			}
		} else {
			mParticipateLayout.setVisibility(View.VISIBLE);
			mNoParticipateTv.setVisibility(View.GONE);
			mParticipatePhotoLayout.setVisibility(View.VISIBLE);

			mParticipateCountTv.setText(getResources().getString(
					R.string.participate_count, participantCount));

			showParticipateLayout(participantList);
		}
	}

	/**
	 * 参与者布局
	 */
	private void showParticipateLayout(List<Participant> participantList) {
		// Removing old avatars first keeps a refresh from duplicating them; one avatar is added
		// per list entry, each opening that user's details.
		mParticipatePhotoLayout.removeAllViews();
		for (Participant participant : participantList) {
			View view = LayoutInflater.from(getContext()).inflate(
					R.layout.participate_photo_item, null, false);
			CircleImageView photo = view
					.findViewById(R.id.cvPhoto);
			setImageLoad(photo, participant.getUser().getPortrait(), 2,
					DensityUtils.dp2px(35), DensityUtils.dp2px(35));
			setPhotoClickListener(photo, participant.getUser().getId());
			mParticipatePhotoLayout.addView(view);
		}
	}

	/**
	 * Compares the raw millisecond values of the proposed and party times; a difference at either
	 * end shows both proposed times, converted from UTC to local. A joined participant must have
	 * non-null proposed times.
	 */
	public void setExpectDate() {
		Party party = mActivity.getParty();
		Participant participant = party.getUserParticipant();
		// Hidden by default; shown only for a JOINED participant whose proposed times
		// differ from the party times.
		mExpectDateLayout.setVisibility(View.GONE);
		if (participant != null && participant.getStatus() == Participant.JOINED) {
			/**
			 * 设置期望时间
			 */
			long expectEndTime = participant.getProposedEndTime().getTime();
			long expectStartTime = participant.getProposedBeginTime().getTime();
			long partyBeginTime = party.getBeginTime().getTime();
			long partyEndTime = party.getEndTime().getTime();
			if (partyBeginTime != expectStartTime
					|| partyEndTime != expectEndTime) {

				mExpectDateLayout.setVisibility(View.VISIBLE);

				Calendar cal = DateTimeUtility
						.convertUtcDateToLocalCalendar(participant
								.getProposedBeginTime());
				mExpectStartTimeTv.setText(getPartyTime(cal));

				cal = DateTimeUtility
						.convertUtcDateToLocalCalendar(participant
								.getProposedEndTime());
				mExpectEndTimeTv.setText(getPartyTime(cal));

			}
		}

	}

	private void setPartyDate() {
		Party party = mActivity.getParty();
		Calendar cal = DateTimeUtility.convertUtcDateToLocalCalendar(party
				.getBeginTime());
		mPartyStartTime.setText(getPartyTime(cal));

		cal = DateTimeUtility.convertUtcDateToLocalCalendar(party.getEndTime());
		mPartyEndTime.setText(getPartyTime(cal));
	}

	/**
	 * Produces the date, a space, the weekday, two tabs, then hour and minute, all taken from the
	 * local calendar passed in.
	 */
	private String getPartyTime(Calendar cal) {
		StringBuilder sb = new StringBuilder(32);
		sb.append(CalendarUtils.getYMD_1(cal)).append(" ");
		sb.append(CalendarUtils.getWeek(cal));
		sb.append("\t\t").append(CalendarUtils.getHM(cal));
		return sb.toString();
	}

	private <T extends ImageView> void setImageLoad(T imageView, Guid imageId,
			int type, int width, int height) {
		// Identity comparison: the cover picture gets the background placeholder and every avatar
		// gets the photo placeholder; the load is skipped for a null or empty id.
		if (mPartyPictureIv == imageView) {
			imageView.setImageResource(R.drawable.default_bg);
		} else {
			imageView.setImageResource(R.drawable.default_photo);
		}

		if (!Guid.isNullOrEmpty(imageId)) {
			final ImageHubService imageHub = ImageHubService.getInstance();
			final String url = imageHub.getImageUrl(imageId, type, width,
					height, "png");
			BOImageLoader.getInstance().DisplayImage(url, imageView);
		}
	}

	/**
	 * Unchecked cast: a wrong target type fails with ClassCastException at the assignment, not
	 * here.
	 */
	@SuppressWarnings("unchecked")
	private <T extends View> T findViewByIds(int res) {
		return (T) findViewById(res);
	}

	@Override
	public void onClick(View v) {
		if (QuickClickUtils.isQuickClick()) {
			return;
		}
		/** 等待拉取聚会详情数据 */
		if (mActivity.getParty() == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.participatePhotoLayout:
		case R.id.tvNoParticipant:
		case R.id.ivLookAllPartcipant:
			responseToLookAllParticipant();
			break;
		case R.id.frameShare:
			responseToShare();
			break;
		case R.id.frameSettingExpectTime:
			responseToUpdateExpectTime();
			break;
		case R.id.frameLike:
			Party party = mActivity.getParty();
			// The current liked flag picks the request, so repeated taps toggle between like and
			// unlike.
			if (party.isUserLiked()) {
				responseToCancelLike();
			} else {
				responseToLike();
			}
			break;
		default:
			break;
		}
	}

	private void responseToLike() {
		// Liking and cancelling both show the loading view, which their replies dismiss.
		LoadView.show(mActivity);
		final PartyCreateLikeInvokeItem item = new PartyCreateLikeInvokeItem(
				mActivity.getParty().getId());
		ShiJuApplicaton.getAccessTokenEngine().invokeAsync(item, HttpInvokeType.SERVER_ONLY, true, new HttpEngineCallback() {

			@Override
			public void handleSuccess(HttpInvokeItem item, boolean isCache) {
				// Only code 0 changes state, for example a count of 4 becoming 5; any other code
				// dismisses the loading view with no message.
				HttpInvokeWrapper.Result result = ((PartyCreateLikeInvokeItem) item).getOutput();
				if (result.code == 0) {
					mActivity.getParty().setIsUserLiked(true);
					long count = mActivity.getParty().getLikeCount() + 1;
					mActivity.getParty().setLikeCount(count);
					showLikeIcon(count, true);
				}
				LoadView.dismiss();
			}

			@Override
			public void handleFailure(HttpInvokeItem item, boolean isCache) {
				LoadView.dismiss();
				ToastUtils.showHttpError();
			}
			
		});
	}

	private void responseToCancelLike() {
		LoadView.show(mActivity);
		final PartyCancelLikeInvokeItem item = new PartyCancelLikeInvokeItem(
				mActivity.getParty().getId());
		ShiJuApplicaton.getAccessTokenEngine().invokeAsync(item, HttpInvokeType.SERVER_ONLY, true, new HttpEngineCallback() {

			@Override
			public void handleSuccess(HttpInvokeItem item, boolean isCache) {
				HttpInvokeWrapper.Result result = ((PartyCancelLikeInvokeItem) item).getOutput();
				if (result.code == 0) {
					mActivity.getParty().setIsUserLiked(false);
					// Decrements the local count, so 1 becomes 0 and the label text replaces "x1".
					long count = mActivity.getParty().getLikeCount() - 1;
					mActivity.getParty().setLikeCount(count);
					showLikeIcon(count, false);
				}
				LoadView.dismiss();
			}

			@Override
			public void handleFailure(HttpInvokeItem item, boolean isCache) {
				LoadView.dismiss();
				ToastUtils.showHttpError();
			}
			
		});
	}

	/**
	 * Checks run in order: a past party, then the creator, then a non-participant each show a
	 * message, so only a participant of a party that is not past reaches the time screen, which
	 * gets the proposed times converted from UTC to local milliseconds.
	 */
	private void responseToUpdateExpectTime() {
		if (mActivity.isPast()) {
			ToastUtils.shortShow(R.string.party_past);
		} else if (mActivity.isCreator()) {
			ToastUtils.shortShow(R.string.createor_is_me);
		} else if (!mActivity.isParticipant()) {
			ToastUtils.shortShow(R.string.no_apply_no_setting);
		} else {
			Party party = mActivity.getParty();
			Participant participant = party.getUserParticipant();
			long startTime = DateTimeUtility.convertUtcToLocal(participant.getProposedBeginTime()).getTime();
			long endTime = DateTimeUtility.convertUtcToLocal(participant.getProposedEndTime()).getTime();
			UiHelper.showSettingDateActivity(mActivity, party.getId(), startTime, endTime);
		}
	}

	private void responseToLookAllParticipant() {
		Party party = mActivity.getParty();
		Guid creatorUserId = party.getCreatorUser().getId();
		// The creator id goes along with the party id to the participant list screen.
		UiHelper.showLookAllParticipant(mActivity, party.getId(),
				creatorUserId);
	}

	private void responseToShare() {
		// Sharing is refused for a past party; otherwise the share UI gets the activity's content
		// view and the party.
		if (mActivity.isPast()) {
			ToastUtils.shortShow(R.string.party_past);
		} else {
			SharedUtils sharedUtils = new SharedUtils();
			sharedUtils.show(mActivity, mActivity.getWindow().getDecorView()
					.findViewById(android.R.id.content), mActivity.getParty());
		}
	}

	/**
	 * Guards against rapid taps and an unloaded party; a null or empty id stands for the creator,
	 * looked up from the party at tap time.
	 */
	private void setPhotoClickListener(CircleImageView photo,
			final Guid userId) {
		photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (QuickClickUtils.isQuickClick()) {
					return;
				}

				if (mActivity.getParty() == null) {
					return;
				}

				if (Guid.isNullOrEmpty(userId)) {
					UiHelper.showUserDetails(mActivity, mActivity
							.getParty().getCreatorUser().getId());
				} else {
					UiHelper.showUserDetails(mActivity, userId);
				}
			}
		});
	}

}
