/*
 * Shows one party's details screen. It loads the party from the cache or the server into mParty,
 * then passes the data to the title, vote and comment section views and sets the commit button
 * from the current user's participant record. The commit button works as a small state machine:
 * with no record it applies to the party, and otherwise the current status maps to the next
 * status, which is sent to the server. Replies update mParty in place and refresh only the
 * affected views, so mParty must be loaded before any button or result handler reads it. The role
 * flags come from intent extras and the loaded party, and the section views read them back through
 * the public getters.
 */
package com.obrevan.shiju.activity;

import android.common.DateTimeUtility;
import android.common.DensityUtils;
import android.common.Guid;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.http.HttpInvokeType;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.obrevan.shiju.R;
import com.obrevan.shiju.entity.Participant;
import com.obrevan.shiju.entity.Party;
import com.obrevan.shiju.entity.PartyComment;
import com.obrevan.shiju.httpInvokeItem.GetPartyDetailsInvoteItem;
import com.obrevan.shiju.httpInvokeItem.HttpInvokeWrapper;
import com.obrevan.shiju.httpInvokeItem.PartyApplyInvokeItem;
import com.obrevan.shiju.httpInvokeItem.UpdateParticipantInvokeItem;
import com.obrevan.shiju.mode.details.DetailsCommentModeLayout;
import com.obrevan.shiju.mode.details.DetailsTitleModeLayout;
import com.obrevan.shiju.mode.details.DetailsVoteModeLayout;
import com.obrevan.shiju.utils.CalendarUtils;
import com.obrevan.shiju.utils.ConstantUtils;
import com.obrevan.shiju.utils.ListUtils;
import com.obrevan.shiju.utils.PreferencesUtils;
import com.obrevan.shiju.utils.QuickClickUtils;
import com.obrevan.shiju.utils.ToastUtils;
import com.obrevan.shiju.utils.UiHelper;
import com.obrevan.shiju.widget.LoadView;
import com.obrevan.shiju.widget.LoadingLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PartyDetailsActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Section keys passed to showOrCloseLayout to choose which collapsible view a header click
	 * toggles.
	 */
	private static final int TITLE_LAYOUT = 0;
	private static final int VOTE_LAYOUT = 1;
	private static final int COMMENT_LAYOUT = 2;

	/**
	 * Party id from the "partyId" extra, read in setActionBarVisibility and used by every request
	 * and by the intents this screen starts.
	 */
	private Guid mPartyId;
	/**
	 * Last party returned by the details request; null until the first successful reply, and
	 * changed in place by the join, exit, expected-time and comment handlers.
	 */
	private Party mParty;

	private LoadingLayout mLoadingLayout;
	private PullToRefreshScrollView mScrollView;
	private DetailsTitleModeLayout mTitleLayout;
	private DetailsVoteModeLayout mVoteLayout;
	private DetailsCommentModeLayout mCommentLayout;
	private Button mCommitBtn;

	/**
	 * Header of the vote section, kept as a field so updateData can hide it when the party has no
	 * vote choices.
	 */
	private View mControlVote;

	/**
	 * True when the "userId" extra equals the signed-in user's id; it makes the right action bar
	 * icon visible and hides the commit button.
	 */
	private boolean mIsCreateor;
	/**
	 * True only when the user's participant record has status JOINED; recomputed on each details
	 * load and on each status update.
	 */
	private boolean mIsParticipant;
	/**
	 * True when the party's end time, converted from UTC to local time, has already passed.
	 */
	private boolean mIsPast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_party_details);
		// The caller's extras (partyId, position) go back, so a list can refresh this party's row.
		setResult(RESULT_OK, getIntent());
		initView();
		setListener();
		requestGetPartyDetails(false, true);
	}

	@Override
	protected boolean setActionBarVisibility() {
		setLeftViewVisibility(true);
		setCustomTitle(R.string.party_details_activity_title);
		// The party id and creator flag are read here, alongside the action bar setup, because the
		// creator flag decides whether the right-side icon is shown.
		mPartyId = (Guid) getIntent().getSerializableExtra("partyId");
		Guid userId = (Guid) getIntent().getSerializableExtra("userId");
		if (userId.equals(PreferencesUtils.getUserId())) {
			mIsCreateor = true;
			setRightViewVisibility(true);
		}
		return true;
	}

	/**
	 * The participant and past flags are meaningful only after updateData has run for a loaded
	 * party; before that they stay false.
	 */
	public boolean isCreator() {
		return mIsCreateor;
	}

	public boolean isParticipant() {
		return mIsParticipant;
	}

	public boolean isPast() {
		return mIsPast;
	}

	public Party getParty() {
		return mParty;
	}

	@Override
	protected void responseToRightClick() {
		// The right-side icon is made visible for the creator, who gets the edit menu from it.
		showPopupWindow();
	}

	private void initView() {
		mScrollView = findViewByIds(R.id.scrollView);
		mScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Pull-to-refresh bypasses the cache and keeps the overlay hidden, because
						// the scroll view's own header shows progress.
						requestGetPartyDetails(true, false);
					}
				});
		mTitleLayout = findViewByIds(R.id.partyTitleLayout);
		mVoteLayout = findViewByIds(R.id.partyVoteLayout);
		mCommentLayout = findViewByIds(R.id.partyCommentLayout);
		mLoadingLayout = findViewByIds(R.id.loadLayout);
		// The overlay starts hidden, so the first load runs without it; later overlay states come
		// from the request callbacks.
		mLoadingLayout.setVisibility(View.GONE);
		mLoadingLayout
				.setReloadListener(new LoadingLayout.LoadingLayoutClickListener() {

					@Override
					public void click() {
						// Reloading after a failure forces a server read and shows the loading
						// overlay again.
						requestGetPartyDetails(true, true);
					}
				});
		mCommitBtn = findViewByIds(R.id.btnCommit);
		mControlVote = findViewById(R.id.frameLayoutVote);
	}

	private void setListener() {
		View controlTitle = findViewById(R.id.frameLayoutTitle);
		controlTitle.setOnClickListener(this);
		View controlComment = findViewById(R.id.frameLayoutComment);
		controlComment.setOnClickListener(this);
		mControlVote.setOnClickListener(this);
		mCommitBtn.setOnClickListener(this);
		View createComment = findViewById(R.id.tvCreateComment);
		createComment.setOnClickListener(this);
		View lookAllComment = findViewById(R.id.tvLookAllComment);
		lookAllComment.setOnClickListener(this);
	}

	/**
	 * isRefresh picks SERVER_ONLY over CACHE_SERVER_SAME_RESULT_ONE_CALL. The loading overlay
	 * shows only when isRefresh and isLoading are both true, which is the reload-button path. The
	 * first load passes (false, true), and pull-to-refresh passes (true, false).
	 */
	private void requestGetPartyDetails(boolean isRefresh, boolean isLoading) {
		if (isRefresh && isLoading) {
			mLoadingLayout.ShowLayoutType(LoadingLayout.ShowType.LOADING);
		}
		GetPartyDetailsInvoteItem item = new GetPartyDetailsInvoteItem(mPartyId);
		int invokeType = isRefresh ? HttpInvokeType.SERVER_ONLY : HttpInvokeType.CACHE_SERVER_SAME_RESULT_ONE_CALL;
		ShiJuApplicaton.getAccessTokenEngine().invokeAsync(item, invokeType,
				true, new HttpEngineCallback() {

					@Override
					public void handleSuccess(HttpInvokeItem invokeItem,
							boolean isCache) {
						HttpInvokeWrapper.Result result = ((GetPartyDetailsInvoteItem) invokeItem)
								.getOutput();
						// Code 0 means success. The party is then pushed to every section before
						// the overlay switches to SUCCESS, so the content is filled in before it
						// is revealed.
						if (result.code == 0L) {
							mParty = (Party) result.get("object");
							updateData();
							mLoadingLayout.ShowLayoutType(LoadingLayout.ShowType.SUCCESS);
						} else {
                            mLoadingLayout.ShowLayoutType(LoadingLayout.ShowType.NO_DATA);
                        }
						// Both outcomes end the pull-to-refresh animation, including the first
						// load, where no pull started one.
						mScrollView.onRefreshComplete();
					}

					@Override
					public void handleFailure(HttpInvokeItem invokeItem,
							boolean isCache) {
						// A failed cached read keeps the overlay on LOADING. Only a failed network
						// read shows NO_NETWORK.
						if (isCache) {
                            mLoadingLayout.ShowLayoutType(LoadingLayout.ShowType.LOADING);
                        } else {
                            mLoadingLayout.ShowLayoutType(LoadingLayout.ShowType.NO_NETWORK);
                        }
						mScrollView.onRefreshComplete();
					}
				});
	}

	private void updateData() {
		Participant userParticipant = mParty.getUserParticipant();
		// A null participant record means the user has not applied, so the user counts as not
		// participating.
		mIsParticipant = userParticipant != null
				&& userParticipant.getStatus() == Participant.JOINED;
		Calendar calendar = DateTimeUtility
				.convertUtcDateToLocalCalendar(mParty.getEndTime());
		mIsPast = CalendarUtils.isPast(calendar);
		// The flags are set before the sections are filled because the title and vote sections and
		// the commit button read them.
		mTitleLayout.setData();

		// set vote info
		boolean isUserVoted = mParty.isUserVoted();
		List<String> voteChoicesJson = mParty.getVoteChoicesJson();
		int[] voteResult = mParty.getVoteResult();
		String voteTitle = mParty.getVoteTitle();
		mVoteLayout.showOptionLayout(voteTitle, mIsCreateor, isUserVoted,
				voteChoicesJson, voteResult);

		// set comment info
		List<PartyComment> comments = mParty.getPartyComments();
		mCommentLayout.showComment(mPartyId, comments);

		// set commit button statue
		showCommitButtonStatue(userParticipant);

		// if there are no vote choices, hide the vote layout
		if (ListUtils.isEmpty(mParty.getVoteChoicesJson())) {
			mControlVote.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the comment section's running animation when the screen leaves the foreground.
		mCommentLayout.stopPlayAnim();
	}

	private void showPopupWindow() {
		// A new popup is built on every tap; it reuses the time-axis layout and relabels its two
		// items.
		final PopupWindow popupWindow = new PopupWindow(PartyDetailsActivity.this);
		View view = View.inflate(PartyDetailsActivity.this,
				R.layout.time_axis_popupwindow_layout, null);
		TextView editTv = view.findViewById(R.id.view1);
		TextView cancelTv = view.findViewById(R.id.view2);
		editTv.setText("编辑活动");
		cancelTv.setText("取消活动");
		view.findViewById(R.id.createParty).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The edit screen receives both the id and the whole party; a RESULT_OK
						// return reloads the details from the server.
						popupWindow.dismiss();
						Intent intent = new Intent(PartyDetailsActivity.this,
								EditPartyActivity.class);
						intent.putExtra("partyId", mPartyId);
						intent.putExtra("object", mParty);
						startActivityForResult(intent,
								ConstantUtils.REQUEST_EDIT_PARTY);
					}
				});
		view.findViewById(R.id.searchEvent).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The second item only closes the popup.
						popupWindow.dismiss();
					}
				});
		popupWindow.setContentView(view);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The popup is anchored under the right icon and shifted 100 dp left and 15 dp down,
		// converted to pixels for the screen density.
		popupWindow.showAsDropDown(getRightViewIcon(),
				DensityUtils.dp2px(-100), DensityUtils.dp2px(15));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK returns are handled; any other result leaves the state unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == ConstantUtils.REQUEST_SELECT_DATE) {
				// Both times fall back to the current time when the date screen leaves out an
				// extra.
				long startTime = data.getLongExtra("startDate",
						System.currentTimeMillis());
				long endTime = data.getLongExtra("endDate",
						System.currentTimeMillis());
				requestUpdateParticipantExpectTime(startTime, endTime);
			} else if (requestCode == ConstantUtils.REQUEST_COMMENT) {
				PartyComment comment = data
						.getParcelableExtra("object");
				List<PartyComment> partyComments = mParty.getPartyComments();
				if (partyComments == null) {
					partyComments = new ArrayList<>();
					partyComments.add(comment);
				} else {
					// New comments go to the head of the list so the newest shows first; a null
					// list is replaced by a one-item list.
					partyComments.add(0, comment);
				}
				mParty.setPartyComments(partyComments);
				mCommentLayout.showComment(mPartyId, partyComments);
			} else if (requestCode == ConstantUtils.REQUEST_EDIT_PARTY) {
				// After an edit, the party is reloaded from the server with the overlay, since any
				// of its fields may have changed.
				requestGetPartyDetails(true, true);
			}
		}
	}

	private void updateParticipantStatue(Participant newParticioant) {
		// Applies the status returned by the server locally instead of reloading the whole party.
		mIsParticipant = newParticioant.getStatus() == Participant.JOINED;
		// On JOINED, a broadcast carrying the party id is sent so that receivers registered for
		// that action can update the invitation.
		if (mIsParticipant) {
			Intent intent = new Intent(
					"message_center_fragment_update_invitation");
			intent.putExtra("partyId", mPartyId);
			sendBroadcast(intent);
		}
		mParty.setUserParticipant(newParticioant);
		showCommitButtonStatue(newParticioant);
		if (newParticioant.getStatus() == Participant.JOINED) {
			List<Participant> visibilyParticipantList = mParty
					.getParticipants();
			if (visibilyParticipantList == null) {
				visibilyParticipantList = new ArrayList<Participant>();
			}
			Participant participant = new Participant();
			participant.setUser(PreferencesUtils.getUser());
			visibilyParticipantList.add(participant);
			mParty.setParticipants(visibilyParticipantList);
			// The user is appended as a new Participant that holds only the user, and the count
			// goes up by one; for example, 4 becomes 5, and the title shows 5.
			mParty.setParticipantCount(mParty.getParticipantCount() + 1);
			mTitleLayout.setParticipantList(visibilyParticipantList,
					mParty.getParticipantCount());
		} else if (newParticioant.getStatus() == Participant.EXIT) {
			List<Participant> participantList = mParty.getParticipants();
			Guid id = PreferencesUtils.getUser().getId();
			Participant exitParticipant = null;
			// Finds the user's entry by user id and removes the first match; the count drops by
			// one whether or not an entry was found.
			for (Participant participant : participantList) {
				if (participant.getUser().getId().equals(id)) {
					exitParticipant = participant;
					break;
				}
			}
			if (exitParticipant != null) {
				participantList.remove(exitParticipant);
				mParty.setParticipants(participantList);
			}
			mParty.setParticipantCount(mParty.getParticipantCount() - 1);
			mTitleLayout.setParticipantList(participantList,
					mParty.getParticipantCount());
		}
	}

	private void changeExpectDate() {
		if (mIsPast) {
			ToastUtils.shortShow(R.string.party_past);
		} else if (mIsCreateor) {
			ToastUtils.shortShow(R.string.createor_is_me);
		} else if (!mIsParticipant) {
			ToastUtils.shortShow(R.string.no_apply_no_setting);
		} else {
			Participant participant = mParty.getUserParticipant();
			long startTime = DateTimeUtility.convertUtcToLocal(
					participant.getProposedBeginTime()).getTime();
			long endTime = DateTimeUtility.convertUtcToLocal(
					participant.getProposedEndTime()).getTime();
			setExpectTime(startTime, endTime);
		}
	}

	private void requestUpdateParticipantStatue(int statue) {
		Participant participant = mParty.getUserParticipant();
		// The user's current proposed start and end times are sent with the new status, so on the
		// server only the status changes. This call passes true as the last argument, while the
		// expected-time update passes false.
		long startTime = participant.getProposedBeginTime().getTime();
		long endTime = participant.getProposedEndTime().getTime();
		Guid userId = PreferencesUtils.getUserId();
		UpdateParticipantInvokeItem item = new UpdateParticipantInvokeItem(
				mPartyId, userId, statue, startTime, endTime, true);
		ShiJuApplicaton.getAccessTokenEngine().invokeAsync(item, HttpInvokeType.SERVER_ONLY, true,
				new HttpEngineCallback() {

					@Override
					public void handleSuccess(HttpInvokeItem invokeItem,
							boolean isCache) {
						// LoadView is dismissed on every outcome; on success the server's record
						// drives the local participant list and count.
						LoadView.dismiss();
						HttpInvokeWrapper.Result result = ((UpdateParticipantInvokeItem) invokeItem)
								.getOutput();
						if (result.code == 0L) {
							Participant participant = (Participant) result
									.get("object");
							updateParticipantStatue(participant);
						} else {
                            ToastUtils.showHttpError();
                        }
					}

					@Override
					public void handleFailure(HttpInvokeItem invokeItem,
							boolean isCache) {
						LoadView.dismiss();
						ToastUtils.showHttpError();
					}
				});
	}

	private void requestUpdateParticipantExpectTime(long startTime, long endTime) {
		Participant participant = mParty.getUserParticipant();
		Guid userId = PreferencesUtils.getUserId();
		// The current status is sent again unchanged, so only the proposed times change.
		int statue = participant.getStatus();
		UpdateParticipantInvokeItem invokeItem = new UpdateParticipantInvokeItem(
				mPartyId, userId, statue, startTime, endTime, false);
		ShiJuApplicaton.getAccessTokenEngine().invokeAsync(invokeItem, HttpInvokeType.SERVER_ONLY, true,
				new HttpEngineCallback() {

					@Override
					public void handleSuccess(HttpInvokeItem invokeItem,
							boolean isCache) {
						LoadView.dismiss();
						HttpInvokeWrapper.Result result = ((UpdateParticipantInvokeItem) invokeItem)
								.getOutput();
						if (result.code == 0L) {
							Participant newParticipant = (Participant) result
									.get("object");
							// Only the user's record and the title's expected-date display are
							// refreshed; the rest of the party is left as it is.
							mParty.setUserParticipant(newParticipant);
							mTitleLayout.setExpectDate();
						} else {
                            ToastUtils.showHttpError();
                        }
					}

					@Override
					public void handleFailure(HttpInvokeItem invokeItem,
							boolean isCache) {
						LoadView.dismiss();
						ToastUtils.showHttpError();
					}
				});
	}

	private void setExpectTime(long startTime, long endTime) {
		Intent intent = new Intent(mContext, SettingDateActivity.class);
		intent.putExtra("startDate", startTime);
		intent.putExtra("endDate", endTime);
		intent.putExtra("partyId", mPartyId);
		startActivityForResult(intent, ConstantUtils.REQUEST_SELECT_DATE);
	}

	private void openOrClose(View layout, ImageView imageView) {
		if (layout.getVisibility() == View.VISIBLE) {
			layout.setVisibility(View.GONE);
			imageView.setImageResource(R.drawable.arrow_up);
		} else {
			layout.setVisibility(View.VISIBLE);
			imageView.setImageResource(R.drawable.arrow_down);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks that QuickClickUtils reports as too quick are ignored, which keeps a double tap
		// from sending a request twice.
		if (!QuickClickUtils.isQuickClick()) {
			switch (v.getId()) {
			case R.id.frameLayoutTitle:
				showOrCloseLayout(v, TITLE_LAYOUT);
				break;
			case R.id.frameLayoutVote:
				showOrCloseLayout(v, VOTE_LAYOUT);
				break;
			case R.id.frameLayoutComment:
				showOrCloseLayout(v, COMMENT_LAYOUT);
				break;
			case R.id.tvCreateComment:
				UiHelper.createComment(this, mPartyId, Guid.empty);
				break;
			case R.id.tvLookAllComment:
				UiHelper.showLookAllComment(this, mPartyId);
				break;
			case R.id.btnCommit:
				setCommitClickListener();
				break;
			default:
				break;
			}
		}
	}

	private void setCommitClickListener() {
		// With no participant record, an apply request is sent. Otherwise the status maps to the
		// next one: CREATEED becomes JOINED, JOINED becomes EXIT, and EXIT or IGNORE becomes WAIT.
		// Any other status, such as WAIT, leaves statue at 0, and nothing is sent.
		Participant participant = mParty.getUserParticipant();
		if (participant == null) {
			requestApply();
		} else {
			int statue = 0;
			switch (participant.getStatus()) {
			case Participant.CREATEED:
				statue = Participant.JOINED;
				break;
			case Participant.JOINED:
				statue = Participant.EXIT;
				break;
			case Participant.EXIT:
			case Participant.IGNORE:
				statue = Participant.WAIT;
				break;
			}
			if (statue != 0) {
				requestUpdateParticipantStatue(statue);
			}
		}
	}

	private void requestApply() {
		// The party's full time range is offered as the user's proposed time when applying.
		long startTime = mParty.getBeginTime().getTime();
		long endTime = mParty.getEndTime().getTime();
		PartyApplyInvokeItem invokeItem = new PartyApplyInvokeItem(mPartyId,
				startTime, endTime);
		ShiJuApplicaton.getAccessTokenEngine().invokeAsync(invokeItem, HttpInvokeType.SERVER_ONLY, true,
				new HttpEngineCallback() {

					@Override
					public void handleSuccess(HttpInvokeItem invokeItem,
							boolean isCache) {
						LoadView.dismiss();
						HttpInvokeWrapper.Result result = ((PartyApplyInvokeItem) invokeItem)
								.getOutput();
						if (result.code == 0L) {
							Participant participant = (Participant) result
									.get("object");
							// On success the returned record is stored and the button is redrawn;
							// the participant list and count are not changed here.
							mParty.setUserParticipant(participant);
							showCommitButtonStatue(participant);
						} else {
                            ToastUtils.showHttpError();
                        }
					}

					@Override
					public void handleFailure(HttpInvokeItem invokeItem,
							boolean isCache) {
						LoadView.dismiss();
						ToastUtils.showHttpError();
					}
				});
	}

	private void showCommitButtonStatue(Participant participant) {
		// For the creator or a past party the button is hidden. Otherwise the label follows the
		// status: no record, EXIT or IGNORE shows apply; CREATEED shows join; JOINED shows cancel;
		// WAIT shows a disabled waiting label with its own background.
		if (mIsCreateor || mIsPast) {
			mCommitBtn.setVisibility(View.GONE);
		} else {
			if (participant == null) {
				mCommitBtn.setText(R.string.apply);
			} else {
				// Enabled is reset first because an earlier WAIT state disables the button.
				mCommitBtn.setEnabled(true);
				switch (participant.getStatus()) {
				case Participant.CREATEED:
					mCommitBtn.setText(R.string.join);
					mCommitBtn.setBackgroundResource(R.drawable.bg_btn_commit);
					break;
				case Participant.JOINED:
					mCommitBtn.setText(R.string.cancel_apply);
					mCommitBtn.setBackgroundResource(R.drawable.bg_btn_commit);
					break;
				case Participant.WAIT:
					mCommitBtn.setText(R.string.waiting_processing);
					mCommitBtn
							.setBackgroundResource(R.drawable.bg_btn_commit_enable_1);
					mCommitBtn.setEnabled(false);
					break;
				case Participant.EXIT:
				case Participant.IGNORE:
					mCommitBtn.setText(R.string.apply);
					mCommitBtn.setBackgroundResource(R.drawable.bg_btn_commit);
					break;
				}
			}
		}
	}

	private void showOrCloseLayout(View v, int type) {
		FrameLayout frameLayout = (FrameLayout) v;
		// The header's second child is taken as the arrow icon, so each header must be a
		// FrameLayout with the icon at index 1.
		ImageView imageView = (ImageView) frameLayout.getChildAt(1);
		View layout = null;
		switch (type) {
		case TITLE_LAYOUT:
			layout = mTitleLayout;
			break;
		case VOTE_LAYOUT:
			layout = mVoteLayout;
			break;
		case COMMENT_LAYOUT:
			layout = mCommentLayout;
			break;
		}
		if (layout != null) {
			// Toggles the section: a visible section becomes GONE and shows an up arrow; otherwise
			// it becomes VISIBLE and shows a down arrow.
			if (layout.getVisibility() == View.VISIBLE) {
				layout.setVisibility(View.GONE);
				imageView.setImageResource(R.drawable.arrow_up);
			} else {
				layout.setVisibility(View.VISIBLE);
				imageView.setImageResource(R.drawable.arrow_down);
			}
		}
	}
}
