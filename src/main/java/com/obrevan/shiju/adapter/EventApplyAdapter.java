/*
 * Renders each pending participant request as a row showing the party title and the applicant's
 * avatar and nickname, and lets the viewer ignore or agree to it. Both buttons call
 * requestUpdateParticipant. It posts the chosen status, together with the applicant's proposed
 * times, through the access-token engine. When the server answers with code 0, that row is dropped
 * from mData and the list is refreshed.
 */
package com.obrevan.shiju.adapter;

import android.common.DensityUtils;
import android.common.Guid;
import android.common.http.HttpEngine;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.http.HttpInvokeType;
import android.content.Context;
import android.view.View;

import com.obrevan.shiju.R;
import com.obrevan.shiju.activity.BaseActivity;
import com.obrevan.shiju.activity.ShiJuApplicaton;
import com.obrevan.shiju.entity.Participant;
import com.obrevan.shiju.entity.User;
import com.obrevan.shiju.httpInvokeItem.HttpInvokeWrapper;
import com.obrevan.shiju.httpInvokeItem.UpdateParticipantInvokeItem;
import com.obrevan.shiju.utils.ToastUtils;
import com.obrevan.shiju.utils.UiHelper;
import com.obrevan.shiju.widget.LoadView;

import java.util.List;

public class EventApplyAdapter  extends CommentAdapter<Participant> {

	public EventApplyAdapter(List<Participant> mData, Context mContext,
			int mLayoutId) {
		super(mData, mContext, mLayoutId);
	}
	
	@Override
	protected void convert(ViewHolder holder, final int position) {
		final User user = getItem(position).getUser();
		holder.setViewText(R.id.tvPartyTitle,getItem(position).getParty().getTitle());
		// The default photo is set first, so a row whose user has no portrait shows it instead of
		// whatever image the view held before.
		holder.setImageResouce(R.id.cvPhoto, R.drawable.default_photo);
		if (!Guid.isNullOrEmpty(user.getPortrait())) {
			holder.setImageViewLoad(R.id.cvPhoto, user.getPortrait(), 2,
					DensityUtils.dp2px(35.0F),DensityUtils.dp2px(35.0F), "png");
		}
		holder.getView(R.id.cvPhoto).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UiHelper.showUserDetails((BaseActivity) mContext, user.getId());
			}
		});
		holder.setViewText(R.id.tvNickName, user.getNickName());
		// Even positions get color_19 and odd ones get color_22, so rows 0 and 2 share one shade
		// and row 1 takes the other, giving striped rows.
		if(position %2==0){
			holder.getConvertView().setBackgroundColor( getColor(R.color.color_19));
		}else{
			holder.getConvertView().setBackgroundColor( getColor(R.color.color_22));
		}
		
		holder.getView(R.id.btnIgnore).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// IGNORE is sent for ignore and JOINED for agree; both go through the same
				// update request.
				requestUpdateParticipant(Participant.IGNORE,position);
			}
		});
		
		holder.getView(R.id.btnAgree).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestUpdateParticipant(Participant.JOINED,position);
			}
		});
	
	}

	
	/**
	 * 更新活动状态(同意，忽略)
	 * @param statue
	 * @param position
	 */
	private void requestUpdateParticipant(int statue,final int position){
		// The loading view shown here is dismissed in both the success and the failure callback.
		LoadView.show(mContext);
		Participant item=getItem(position);
		HttpEngine httpEngine = ShiJuApplicaton.getAccessTokenEngine();
		Guid id = item.getParty().getId();
		Guid userId = item.getUser().getId();
		// The proposed begin and end times are read from the participant's Date values and sent as
		// epoch milliseconds.
		long beginTime = item.getProposedBeginTime().getTime();
		long endTime = item.getProposedEndTime().getTime();
		UpdateParticipantInvokeItem updateParticipantInvokeItem = new UpdateParticipantInvokeItem(id,userId,statue,beginTime,endTime,true);
		httpEngine.invokeAsync(updateParticipantInvokeItem, HttpInvokeType.SERVER_ONLY,
				true, new HttpEngineCallback() {

					@Override
					public void handleSuccess(HttpInvokeItem invokeItem,
							boolean isCache) {
						LoadView.dismiss();
						HttpInvokeWrapper.Result ret = ((UpdateParticipantInvokeItem) invokeItem).getOutput();
						// Only code 0 counts as success; any other code shows the generic HTTP
						// error toast and leaves the row in place.
						if (ret.code == 0)
						{
							// 成功数据
							mData.remove(position);
							notifyDataSetChanged();
						}
						else
						{
							ToastUtils.showHttpError();
						}
					}

					@Override
					public void handleFailure(HttpInvokeItem httpInvokeItem, boolean isCache)
					{
						LoadView.dismiss();
						ToastUtils.showHttpError();
					}
				});
	}
}
