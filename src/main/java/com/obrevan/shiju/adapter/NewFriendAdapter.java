/*
 * Shows incoming friend requests, each row with the sender's name, message and avatar, plus an
 * accept button styled by the request status. While a request is pending the button stays enabled,
 * and tapping it runs requestArgue. That posts an accept update and, on a zero result code, marks
 * the item accepted and redraws the list, which disables the button. Tapping the row opens the
 * sender's details and passes the request along only while it is pending.
 */
package com.obrevan.shiju.adapter;

import android.common.DensityUtils;
import android.common.Guid;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.http.HttpInvokeType;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.obrevan.shiju.R;
import com.obrevan.shiju.activity.BaseActivity;
import com.obrevan.shiju.activity.ShiJuApplicaton;
import com.obrevan.shiju.entity.FriendRequest;
import com.obrevan.shiju.entity.User;
import com.obrevan.shiju.httpInvokeItem.HttpInvokeWrapper;
import com.obrevan.shiju.httpInvokeItem.UpdateFriendRequestStatueInvokeItem;
import com.obrevan.shiju.utils.ToastUtils;
import com.obrevan.shiju.utils.UiHelper;
import com.obrevan.shiju.widget.LoadView;

import java.util.List;

public class NewFriendAdapter extends CommentAdapter<FriendRequest> {

	
	public NewFriendAdapter(List<FriendRequest> mData, Context mContext,
			int mLayoutId) {
		super(mData, mContext, mLayoutId);
	}

	
	@Override
	protected void convert(final ViewHolder holder,final int position) {
		
		final FriendRequest item = getItem(position);
		final User user = item.getSourceUser();
		holder.setViewText(R.id.tvNickName, user.getNickName());
		holder.setViewText(R.id.tvRequestContent, item.getText());
		holder.setImageResouce(R.id.cvPhoto, R.drawable.default_photo);
		if (!Guid.isNullOrEmpty(user.getPortrait())) {
			holder.setImageViewLoad(R.id.cvPhoto, user.getPortrait(), 2,
					DensityUtils.dp2px(40), DensityUtils.dp2px(40), "png");
		}
		Button btn=holder.getView(R.id.btnAgree);
		// CREATOR_TYPE marks a request not yet answered. Every other status shows the disabled
		// already-accepted state.
		if (item.getStatus()==FriendRequest.CREATOR_TYPE) {
			btn.setText(R.string.accept);
			btn.setTextColor(getColor(R.color.color_19));
			btn.setBackgroundResource(R.drawable.bg_agree);
			btn.setEnabled(true);
		}else {
			btn.setText(R.string.already_accept);
			btn.setTextColor(getColor(R.color.color_18));
			btn.setBackgroundColor(getColor(R.color.color_19));
			btn.setEnabled(false);
		}
		
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestArgue(position);
			}
		});
		
		// The last row hides its divider. Other rows restore it because rows are reused.
		if(position==mData.size()-1){
			holder.getView(R.id.line).setVisibility(View.GONE);
		}else{
			holder.getView(R.id.line).setVisibility(View.VISIBLE);
		}
		
		holder.getConvertView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.getStatus() != FriendRequest.CREATOR_TYPE) {
					UiHelper.showUserDetails((BaseActivity) mContext,
							user.getId());
				} else {
					UiHelper.showUserDetails((BaseActivity) mContext,
							user.getId(), item);
				}
			}
		});
		
		
	}

	private void requestArgue(final int position) {
		final FriendRequest request = getItem(position);
		// The loading view stays up until a callback dismisses it, on success and on failure
		// alike.
		LoadView.show(mContext);
		ShiJuApplicaton.getAccessTokenEngine().invokeAsync(
				new UpdateFriendRequestStatueInvokeItem(request
						.getSourceUserId(), request.getTargetUserId(), FriendRequest.ACCEPT_TYPE), HttpInvokeType.SERVER_ONLY,
				true, new HttpEngineCallback() {

					@Override
					public void handleSuccess(HttpInvokeItem item,
							boolean isCacheData) {
						LoadView.dismiss();
						HttpInvokeWrapper.Result result = ((UpdateFriendRequestStatueInvokeItem) item)
								.getOutput();
						// A zero code means the change was accepted. The item is updated in place
						// and notifyDataSetChanged re-runs convert, which disables the button. Any
						// other code leaves the item pending and shows an error toast.
						if (result.code == 0L) {
							request.setStatus(FriendRequest.ACCEPT_TYPE);
							mData.set(position, request);
							notifyDataSetChanged();			
						}else {
							ToastUtils.showHttpError();
						}
					}

					@Override
					public void handleFailure(HttpInvokeItem item,
							boolean isCacheData) {
						LoadView.dismiss();
						ToastUtils.showHttpError();
					}
				});

		
	}

	

	
}
