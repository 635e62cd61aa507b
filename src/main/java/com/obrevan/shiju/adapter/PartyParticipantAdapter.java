/*
 * Lists a party's participants with avatar, name, district, a gender icon and a status icon.
 * Tapping a row opens that user's details.
 */
package com.obrevan.shiju.adapter;

import android.common.DensityUtils;
import android.common.Guid;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.obrevan.shiju.R;
import com.obrevan.shiju.activity.BaseActivity;
import com.obrevan.shiju.entity.Participant;
import com.obrevan.shiju.entity.User;
import com.obrevan.shiju.utils.UiHelper;

import java.util.List;

public class PartyParticipantAdapter extends CommentAdapter<Participant> {

	public PartyParticipantAdapter(List<Participant> mData, Context mContext,
			int mLayoutId) {
		super(mData, mContext, mLayoutId);
	}

	@Override
	protected void convert(final ViewHolder holder, final int position) {
		
		// Every field on the row comes from the participant's user, except the status icon.
		final Participant item = getItem(position);	
		final User user=item.getUser();
		// An empty portrait shows the default photo. Otherwise the image loads at 40dp square,
		// replacing whatever a recycled row held.
		if (Guid.isNullOrEmpty(user.getPortrait())) {
			holder.setImageResouce(R.id.cvPhoto, R.drawable.default_photo);
		} else {
			holder.setImageViewLoad(R.id.cvPhoto, user.getPortrait(), 2,
					DensityUtils.dp2px(40), DensityUtils.dp2px(40), "png");
		}
		holder.getConvertView().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UiHelper.showUserDetails((BaseActivity)mContext, user.getId());
				
			}
		});
		holder.setViewText(R.id.tvNickName, user.getNickName());
		holder.setViewText(R.id.tvAddress, user.getDistrict());
		// Gender 1 or 2 chooses the icon left of the district. Any other value clears it.
		if (item.getUser().getGender() == 1) {
			Drawable drawable = mContext.getResources().getDrawable(
					R.drawable.man_icon);
			holder.setLeftDrawables(R.id.tvAddress, drawable);
		} else if (item.getUser().getGender() == 2) {
			Drawable drawable = mContext.getResources().getDrawable(
					R.drawable.woman_icon);
			holder.setLeftDrawables(R.id.tvAddress, drawable);
		} else {
			holder.setLeftDrawables(R.id.tvAddress, null);
		}

		// Status 2 and unknown values fall to default and clear ivUserType, so a recycled row never
		// shows the previous participant's icon.
		switch (item.getStatus()) {
		case Participant.CREATEED:
			holder.setImageResouce(R.id.ivUserType, R.drawable.wait_join_icon);
			break;
		case Participant.JOINED:
			holder.setImageResouce(R.id.ivUserType, R.drawable.join_icon);
			break;
		case Participant.WAIT:
			holder.setImageResouce(R.id.ivUserType, R.drawable.apply_icon);
			break;
		case Participant.EXIT:
			holder.setImageResouce(R.id.ivUserType, R.drawable.exit_icon);
			break;
		default:
			holder.setImageResouce(R.id.ivUserType, 0);
			break;
		}

		// The last row's divider is made INVISIBLE, keeping its space, while the other adapters
		// here use GONE.
		if (position == getCount() - 1) {
			holder.getView(R.id.line).setVisibility(View.INVISIBLE);
		} else {
			holder.getView(R.id.line).setVisibility(View.VISIBLE);
		}

	}

}
