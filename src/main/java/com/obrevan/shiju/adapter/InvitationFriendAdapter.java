/*
 * Shows friends in a sorted, selectable list. Each row has an avatar, nickname, district with a
 * gender icon, and a selected or unselected marker driven by the user's own isSelect flag. Tapping
 * a row flips that flag, redraws, and passes every selected user to the OnSelectListener.
 * setAllSelect, setAllCancel and setSelectUser change the flags in bulk, and getSelectData
 * collects them. Selection lives on the User objects in mData, so it lasts as long as those
 * objects do.
 */
package com.obrevan.shiju.adapter;

import android.common.DensityUtils;
import android.common.Guid;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.obrevan.shiju.R;
import com.obrevan.shiju.entity.User;
import com.obrevan.shiju.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class InvitationFriendAdapter extends BaseSortAdapter {
	
	public InvitationFriendAdapter(List<User> mData, Context mContext,
			int mLayoutId) {
		super(mData, mContext, mLayoutId);
	}
	
	@Override
	protected void convert(ViewHolder holder, final int position) {
	
		final User item = getItem(position);
		holder.setImageResouce(R.id.cvPhoto, R.drawable.default_photo);
		if (!Guid.isNullOrEmpty(item.getPortrait())) {
			holder.setImageViewLoad(R.id.cvPhoto, item.getPortrait(), 2,
					 DensityUtils.dp2px(35.0F),DensityUtils.dp2px(35.0F), "png");
		}
		holder.setViewText(R.id.tvNickName,item.getNickName());
		holder.setViewText(R.id.tvAddress,item.getDistrict());
		// Gender 1 gets the man icon and 2 the woman icon. Any other value clears the drawable, so
		// a reused row keeps no earlier icon.
		if(item.getGender()==1){
			Drawable msex = mContext.getResources().getDrawable(R.drawable.man_icon);
			holder.setLeftDrawables(R.id.tvAddress, msex);
		}else if(item.getGender()==2){
			Drawable wsex = mContext.getResources().getDrawable(R.drawable.woman_icon);
			holder.setLeftDrawables(R.id.tvAddress, wsex);
		}else{
			holder.setLeftDrawables(R.id.tvAddress, null);
		}
		holder.getView(R.id.selectLayout).setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE keeps both markers' space, so the row layout does not shift
		// when the selection toggles.
		if(getItem(position).isSelect()){
			holder.getView(R.id.selectView).setVisibility(View.VISIBLE);
			holder.getView(R.id.noSelectView).setVisibility(View.INVISIBLE);
		}else{
			holder.getView(R.id.noSelectView).setVisibility(View.VISIBLE);
			holder.getView(R.id.selectView).setVisibility(View.INVISIBLE);
		}
		// The divider is hidden on the last row and wherever the next user's sort letter differs,
		// which marks the end of each letter group. For example, with letters A, A, B it is hidden
		// on the second and third rows only.
		if (position == getCount() - 1) {
			holder.getView(R.id.line).setVisibility(View.GONE);
		} else {
			if (!item.getSortLetter().equals(getItem(position+1).getSortLetter())) {
				holder.getView(R.id.line).setVisibility(View.GONE);
			} else {
				holder.getView(R.id.line).setVisibility(View.VISIBLE);
			}
		}
		holder.getConvertView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the flag on the User object itself, so the change stays in mData and is
				// seen by getSelectData.
				mData.get(position).setIsSelect(!getItem(position).isSelect());
				notifyDataSetChanged();
				if(listener!=null){
					// The listener receives a fresh list of every selected user, in mData order,
					// not just the row that was tapped.
					List<User> selectUser = new ArrayList<User>();
					for(User user:mData){
						if(user.isSelect()){
							selectUser.add(user);
						}
					}
					listener.onSelectData(selectUser);
				}
			}
		});
	}
    /**
     * Optional; with none set, taps still toggle selection but notify no one.
     */
    private OnSelectListener listener;
	public void setOnSelectListener(OnSelectListener listener){
		this.listener=listener;
	}
	public interface OnSelectListener{
		void onSelectData(List<User> selectUser);
	}
	/**
	 * 全选
	 */
	public void setAllSelect(){
		if(mData!=null){
			for(User user:mData){
				user.setIsSelect(true);
			}
			notifyDataSetChanged();
		}
	}
	/**
	 * 全不选
	 */
	public void setAllCancel(){
		if(mData!=null){
			for(User user:mData){
				user.setIsSelect(false);
			}
			notifyDataSetChanged();
		}
	}
	/**
	 * 选择过去选择联系人
	 * @param selectUser
	 */
	public void setSelectUser(ArrayList<User> selectUser){
		// When either list is empty nothing happens, not even a redraw. Flags that are already set
		// are never cleared here, only added.
		if(ListUtils.isEmpty(selectUser)||ListUtils.isEmpty(mData))
			return;
		for(User selected:selectUser){
			for(User user:mData){
				// Users are matched by id, so a friend sharing a nickname is not marked.
				if(user.getId().equals(selected.getId())){
					user.setIsSelect(true);
					// Stops at the first user with that id, so each selected entry marks at most
					// one row.
					break;
				}
			}
		}
		notifyDataSetChanged();
	}
	/**
	 * 得到用户选择列表
	 * @return
	 */
	public ArrayList<User> getSelectData(){
		// Returns an empty list, not null, when mData is null or nothing is selected.
		ArrayList<User> mList = new ArrayList<User>();
		if(mData!=null){
			for(User user:mData){
				if(user.isSelect()){
					mList.add(user);
				}
			}
		}
		return mList;
	}
}
