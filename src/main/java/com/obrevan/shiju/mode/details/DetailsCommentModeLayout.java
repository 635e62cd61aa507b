/*
 * Builds a vertical list of at most five comment rows for a party, each showing the commenter's
 * portrait, name (or a reply form naming both users), local creation time, and either the trimmed
 * text or a tappable audio clip with its length. Tapping a row starts a new comment aimed at that
 * commenter, and tapping a portrait opens that user's details. Audio playback first downloads the
 * clip, then swaps the row's icon for an animation tracked in mAnimView, so a new playback resets
 * the previous row's icon. stopPlayAnim releases the player and restores the static icon; the
 * hosting context must be a PartyDetailsActivity.
 */
package com.obrevan.shiju.mode.details;

import android.common.DateTimeUtility;
import android.common.DensityUtils;
import android.common.Guid;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevan.shiju.R;
import com.obrevan.shiju.activity.PartyDetailsActivity;
import com.obrevan.shiju.entity.Party;
import com.obrevan.shiju.entity.PartyComment;
import com.obrevan.shiju.imagehub.BOImageLoader;
import com.obrevan.shiju.imagehub.ImageHubService;
import com.obrevan.shiju.utils.CalendarUtils;
import com.obrevan.shiju.utils.DownloadAudioUtils;
import com.obrevan.shiju.utils.MediaManagers;
import com.obrevan.shiju.utils.UiHelper;
import com.obrevan.shiju.widget.CircleImageView;

import java.util.Calendar;
import java.util.List;

public class DetailsCommentModeLayout extends LinearLayout {

	/**
	 * Icon view of the row whose audio was last started; shared by all rows so a new playback can
	 * reset the previous icon, and read by stopPlayAnim.
	 */
	private View mAnimView;
	private PartyDetailsActivity mActivity;

	public DetailsCommentModeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.party_detail_title_layout, this);
		setOrientation(VERTICAL);
		// The cast throws ClassCastException if this layout is inflated in any other activity.
		mActivity = (PartyDetailsActivity) context;
	}

	public void showComment(final Guid partyId, List<PartyComment> partyComments) {
		// Clearing first makes repeated calls replace the rows rather than append to them.
		removeAllViews();
		// Caps the rows at five: 8 comments give 5 rows, 3 give 3, and an empty list adds nothing.
		int size = 5;
		if (partyComments.size() <= 5) {
			size = partyComments.size();
		}
		for (int i = 0; i < size; i++) {
			View view = setCommentItem(partyId, partyComments, size, i);
			addView(view, i);
		}
	}

	/**
	 * Builds row i; size is the number of rows being shown and is used only to hide the divider
	 * under the last one.
	 */
	private View setCommentItem(final Guid partyId,
			List<PartyComment> partyComments, int size, int i) {

		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.activity_comment_list_item, null, false);
		final PartyComment comment = partyComments.get(i);
		final Guid userId = comment.getUser().getId();
		setCommentItemClickListener(view, userId);

		TextView nickName = view.findViewById(R.id.tvNickName);
		// With a target user, the name line is the reply string formatted with the commenter's and
		// the target's nicknames.
		if (comment.getTargetUser() == null) {
			nickName.setText(comment.getUser().getNickName());
		} else {
			nickName.setText(getResources().getString(R.string.reply,
					comment.getUser().getNickName(),
					comment.getTargetUser().getNickName()));
		}

		CircleImageView photo = view
				.findViewById(R.id.cvPhoto);
		setPhotoClickListener(photo, userId);
		setImageLoad(photo, comment.getUser().getPortrait(), 2,
				DensityUtils.dp2px(35), DensityUtils.dp2px(35));

		Calendar createTimeCal = DateTimeUtility
				.convertUtcDateToLocalCalendar(comment.getCreatedTime());
		TextView createTime = view.findViewById(R.id.tvCreateTime);
		createTime
				.setText(CalendarUtils.getCommentTime(getContext(), createTimeCal));

		TextView commentText = view
				.findViewById(R.id.tvCommentText);
		LinearLayout audioLayout = view
				.findViewById(R.id.audioLayout);

		// With size 5, row 4 hides its divider and rows 0 to 3 keep it.
		if (i == (size - 1)) {
			view.findViewById(R.id.line).setVisibility(GONE);
		} else {
			view.findViewById(R.id.line).setVisibility(VISIBLE);
		}

		// Trimming makes a whitespace-only text count as empty, so such a comment is shown as
		// audio; getText() must not return null here.
		String text = comment.getText().trim();
		if (!TextUtils.isEmpty(text)) {
			commentText.setVisibility(VISIBLE);
			audioLayout.setVisibility(GONE);

			commentText.setText(text);
		} else {
			commentText.setVisibility(GONE);
			audioLayout.setVisibility(VISIBLE);

			TextView audioTime = view.findViewById(R.id.tvAudioTime);
			// The stored audio time gets a trailing double quote, so 12 is shown as 12".
			audioTime.setText(comment.getAudioTime() + "\"");

			setPlayAudioListener(audioLayout, partyId, comment.getAudioId());
		}
		return view;
	}

	/**
	 * Sets the placeholder first so it stays visible when the id is null or empty or the load has
	 * not finished; otherwise builds a png URL of the given type and size and hands it to the
	 * loader.
	 */
	private <T extends ImageView> void setImageLoad(T imageView, Guid imageId,
			int type, int width, int height) {
		imageView.setImageResource(R.drawable.default_photo);
		if (!Guid.isNullOrEmpty(imageId)) {
			final ImageHubService imageHub = ImageHubService.getInstance();
			final String url = imageHub.getImageUrl(imageId, type, width,
					height, "png");
			BOImageLoader.getInstance().DisplayImage(url, imageView);
		}
	}

	private void setPhotoClickListener(CircleImageView photo,
			final Guid userId) {
		photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UiHelper.showUserDetails(mActivity, userId);
			}
		});
	}

	private void setCommentItemClickListener(View view, final Guid userId) {
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final Party party = mActivity.getParty();
				// Reads the party when tapped, so it must be loaded by then; the commenter becomes
				// the target of the new comment.
				UiHelper.createComment(mActivity, party.getId(), userId);
			}
		});
	}

	private void setPlayAudioListener(final View audioLayout,
			final Guid partyId, final Guid audioId) {
		audioLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap creates its own downloader and downloads again before playing.
				DownloadAudioUtils downloadAudio = new DownloadAudioUtils(
						getContext());
				downloadAudio.downloadAudioFile(partyId, audioId,
						new DownloadAudioUtils.DownloadListener() {

							@Override
							public void onDownloadFinish(String filePath) {
								// Restores the previous row's static icon before this row takes
								// over the shared field.
								if (mAnimView != null) {
									mAnimView
											.setBackgroundResource(R.drawable.play_icon4);
									mAnimView = null;
								}

								// The first child of the audio layout is the icon; play_anim must
								// be an animation-list so the cast of its background succeeds.
								mAnimView = ((LinearLayout) audioLayout)
										.getChildAt(0);
								mAnimView
										.setBackgroundResource(R.drawable.play_anim);
								AnimationDrawable anim = (AnimationDrawable) mAnimView
										.getBackground();
								anim.start();

								MediaManagers.playSound(filePath,
										new MediaPlayer.OnCompletionListener() {
											@Override
											public void onCompletion(
													MediaPlayer mp) {
												// Reads the field when playback completes, so if
												// another row started in between, that row's icon is
												// the one reset.
												mAnimView
														.setBackgroundResource(R.drawable.play_icon4);
											}
										});
							}

							// A failed download leaves the icon and any current playback
							// unchanged.
							@Override
							public void onDownloadFailed() {
							}
						});

			}
		});
	}

	/**
	 * Acts only once some row has played; the field is not cleared, so later calls release and
	 * reset again.
	 */
	public void stopPlayAnim() {
		if (mAnimView != null) {
			MediaManagers.release();
			mAnimView.setBackgroundResource(R.drawable.play_icon4);
		}
	}

}
