/*
 * Feeds a ListView from one user list whose first mJuUserCount entries form one group and whose
 * remaining entries are contacts, split by the counts given to setData. getView inflates or reuses
 * a row, shows a section header where a group starts, loads the avatar, puts a gender icon beside
 * the district, and wires the click handlers. Only first-group rows open user details or reach the
 * avatar click callback. The long-press callback gets a user id for the first group and a phone
 * number for contacts.
 */
package com.obrevan.shiju.adapter;

import android.common.DensityUtils;
import android.common.Guid;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevan.shiju.R;
import com.obrevan.shiju.activity.BaseActivity;
import com.obrevan.shiju.activity.TargetUserType;
import com.obrevan.shiju.entity.User;
import com.obrevan.shiju.imagehub.BOImageLoader;
import com.obrevan.shiju.imagehub.ImageHubService;
import com.obrevan.shiju.utils.UiHelper;
import com.obrevan.shiju.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class JuFriendAdapter extends BaseAdapter {
	private List<User> mUsers = new ArrayList<User>();
	private Context mContext;
	public UserAvatarOnLongClickListener mUserAvatarOnLongClickListener;
	public UserAvatarOnClickListener mUserAvatarOnClickListener;
	/**
	 * Positions below this count belong to the first group; positions from it onward are treated
	 * as contacts.
	 */
	private int mJuUserCount;
	/**
	 * Used only to choose which section headers appear, never to index the list.
	 */
	private int mContactCount;

	public JuFriendAdapter(Context context) {
		this.mContext = context;

	}

	/**
	 * Keeps the passed list itself, so users must be non-null because getCount calls size on it.
	 * The header and click logic assume the first juUserCount entries are the first group.
	 */
	public void setData(List<User> users, int juUserCount, int contactUsercount) {
		mUsers = users;
		mJuUserCount = juUserCount;
		mContactCount = contactUsercount;
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mUsers.size();
	}

	@Override
	public Object getItem(int position) {

		return mUsers.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		if (contentView != null) {
			// A reused row already carries the holder stored by setTag below, so the findViewById
			// calls in the else branch run once per inflated row.
			holder = (ViewHolder) contentView.getTag();
		} else {
			contentView = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_ju_friend_item, null);

			holder.textViewUserName = contentView
					.findViewById(R.id.tvNickName);

			holder.circleImageViewUserAvatar = contentView
					.findViewById(R.id.cvPhoto);
			holder.textViewAddress = contentView
					.findViewById(R.id.tvAddress);

			contentView.setTag(holder);
		}
		
		// 点击时候的事件
		holder.circleImageViewUserAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Contact rows, at or past mJuUserCount, ignore avatar taps.
				if (position<mJuUserCount) {
					if (mUserAvatarOnClickListener != null)
						mUserAvatarOnClickListener.OnClickListener(position,
								v);
				}
			}
		});

		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (position < mJuUserCount) {
					UiHelper.showUserDetails((BaseActivity) mContext,
							mUsers.get(position).getId());
				}
			}
		});

		holder.relativeLayoutHeader = contentView
				.findViewById(R.id.linear_layout_header);

		holder.textViewHeader = contentView
				.findViewById(R.id.text_view_header);

		// With only contacts, row 0 gets the list_view_header text. With only first-group users,
		// row 0 gets a header with empty text.
		if (mJuUserCount!=0 || mContactCount!=0) {
			if (mJuUserCount == 0) {
				if (position == 0) {
					holder.relativeLayoutHeader.setVisibility(View.VISIBLE);
					holder.textViewHeader.setText(mContext
							.getString(R.string.list_view_header));
				} else {
					holder.relativeLayoutHeader.setVisibility(View.GONE);
				}

			} else {
				if (mContactCount == 0) {
					if (position == 0) {
						holder.relativeLayoutHeader.setVisibility(View.VISIBLE);
						holder.textViewHeader.setText("");
					} else {
						holder.relativeLayoutHeader.setVisibility(View.GONE);
					}
				} else {
					// Example with 3 first-group users and 2 contacts: row 0 shows an empty
					// header, row 3 shows list_view_header, and rows 1, 2 and 4 hide the header.
					if (position == 0 || position == mJuUserCount) {
						holder.relativeLayoutHeader.setVisibility(View.VISIBLE);
						if (position == 0) {
							holder.textViewHeader.setText("");
						}
						if (position == mJuUserCount) {
							holder.textViewHeader.setText(mContext
									.getString(R.string.list_view_header));
						}
					} else {
						holder.relativeLayoutHeader.setVisibility(View.GONE);
					}
				}
			}
		}
		
		// 头像：先显示默认图片，有头像时再加载
		holder.circleImageViewUserAvatar.setImageResource(R.drawable.default_photo);
		// Setting the default first stops a recycled row from showing the previous user's avatar
		// while the new one loads, or when this user has no portrait.
		if (!Guid.isNullOrEmpty(mUsers.get(position).getPortrait())) {

			BOImageLoader
					.getInstance()
					.DisplayImage(
							ImageHubService
									.getInstance()
									.getImageUrl(
											mUsers.get(position).getPortrait(),
											2,
											DensityUtils.dp2px(35),
											DensityUtils.dp2px(35),
											"png"),
							holder.circleImageViewUserAvatar);
		}

		// Gender 1 or 2 picks an icon for the left of the district text. Any other value clears
		// it, so a reused row loses the old icon.
		if (mUsers.get(position).getGender() == 1) {
			Drawable drawable = mContext.getResources().getDrawable(
					R.drawable.man_icon);
			setLeftDrawables(holder.textViewAddress, drawable);
		} else if (mUsers.get(position).getGender() == 2) {
			Drawable drawable = mContext.getResources().getDrawable(
					R.drawable.woman_icon);
			setLeftDrawables(holder.textViewAddress, drawable);
		}else {
			setLeftDrawables(holder.textViewAddress, null);
		}
		holder.textViewAddress.setText(mUsers.get(position).getDistrict());
		holder.textViewUserName.setText(mUsers.get(position).getNickName());

		holder.circleImageViewUserAvatar
				.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (mUserAvatarOnLongClickListener != null) {
							TargetUserType targetuUserType = new TargetUserType();
							// Contacts have no user id, so the target carries Guid.empty plus the
							// phone number. First-group users carry their id and an empty number.
							if (position >= mJuUserCount) {
								targetuUserType.setTargetUserId(Guid.empty);
								targetuUserType.setTargetUserNumber(mUsers
										.get(position).getPhoneNumber());
							} else {
								targetuUserType.setTargetUserId( mUsers
												.get(position).getId());
								targetuUserType.setTargetUserNumber("");
								
							}
							mUserAvatarOnLongClickListener
									.LongClickUserAvatar(position, v,targetuUserType);
						}
						return false;
					}
				});
		return contentView;
	}

	public class ViewHolder {

		private RelativeLayout relativeLayoutHeader;
		private TextView textViewHeader;
		private CircleImageView circleImageViewUserAvatar;

		private TextView textViewUserName;

		private TextView textViewAddress;

	}

	public void setUserAvatarOnLongClickListener(
			UserAvatarOnLongClickListener userAvatarOnLongClickListener) {
		this.mUserAvatarOnLongClickListener = userAvatarOnLongClickListener;
	}

	public interface UserAvatarOnLongClickListener {
		void LongClickUserAvatar(int position, View v, TargetUserType type);
	}
	
	public void setUserAvatarOnClickListener(
			UserAvatarOnClickListener userAvatartOnClickListener) {
		this.mUserAvatarOnClickListener = userAvatartOnClickListener;
	}

	public interface UserAvatarOnClickListener {
		void OnClickListener(int position, View v);
	}

	// 设置TextView的图片
	public void setLeftDrawables(TextView txtView, Drawable leftDrawable) {
		if (leftDrawable != null) {
			// setCompoundDrawables draws nothing unless bounds are set, so the drawable is sized
			// to its minimum width and height. A null drawable clears the left slot.
			leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
					leftDrawable.getMinimumHeight());
		}
		txtView.setCompoundDrawables(leftDrawable, null, null, null);
	}
}
