/*
 * Lists users found by a search, showing each one's name and avatar with a divider under every row
 * but the last. Tapping a row opens that user's details.
 */
package com.obrevan.shiju.adapter;

import android.common.DensityUtils;
import android.common.Guid;
import android.content.Context;
import android.view.View;

import com.obrevan.shiju.R;
import com.obrevan.shiju.activity.BaseActivity;
import com.obrevan.shiju.entity.User;
import com.obrevan.shiju.utils.UiHelper;

import java.util.List;

public class SearchFriendAdapter extends CommentAdapter<User> {

	public SearchFriendAdapter(List<User> mData, Context mContext, int mLayoutId) {
		super(mData, mContext, mLayoutId);
	}

	@Override
	protected void convert(final ViewHolder holder, final int position) {
		final User user = getItem(position);
		holder.setViewText(R.id.tvNickName, user.getNickName());
		// The default photo is set first so a recycled row never keeps the previous user's avatar.
		// A non-empty portrait then loads at 35dp square.
		holder.setImageResouce(R.id.cvPhoto, R.drawable.default_photo);
		if (!Guid.isNullOrEmpty(user.getPortrait())) {
			holder.setImageViewLoad(R.id.cvPhoto, user.getPortrait(), 2,
					DensityUtils.dp2px(35), DensityUtils.dp2px(35), "png");
		}


		holder.getConvertView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UiHelper.showUserDetails((BaseActivity) mContext, user.getId());
			}
		});

		if (position == getCount() - 1) {
			holder.getView(R.id.line).setVisibility(View.GONE);
		} else {
			holder.getView(R.id.line).setVisibility(View.VISIBLE);
		}

	}

}
