/*
 * Lists greeting summaries, one row per sending user, with avatar, nickname, total greeting count
 * and last-modified date. The accept button shows only on rows flagged true in mHasNewGreetings.
 * Tapping accept, when a listener is registered, first starts a fetch of the greeting list and
 * then hands the sender to the listener. The fetch's per-item new-greeting flags replace
 * mHasNewGreetings and refresh the rows. Because the flags are read by row position,
 * setHasNewGreeting must supply at least one entry per item before rows are bound.
 */
package com.obrevan.shiju.adapter;

import android.common.DensityUtils;
import android.common.Guid;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.http.HttpInvokeType;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.obrevan.shiju.R;
import com.obrevan.shiju.activity.BaseActivity;
import com.obrevan.shiju.activity.ShiJuApplicaton;
import com.obrevan.shiju.entity.User;
import com.obrevan.shiju.entity.UserGreeting;
import com.obrevan.shiju.httpInvokeItem.GetGreetListInvokeItem;
import com.obrevan.shiju.httpInvokeItem.HttpInvokeWrapper;
import com.obrevan.shiju.httpInvokeItem.MarkReadOfGreetInvokeItem;
import com.obrevan.shiju.utils.ToastUtils;
import com.obrevan.shiju.utils.UiHelper;
import com.obrevan.shiju.widget.LoadView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GreetingAdapter  extends CommentAdapter<UserGreeting> {
	/**
	 * Receives accept taps; while it is null the accept button does nothing.
	 */
	private AcceptGreetingListener mAcceptGreetingListener;
	/**
	 * One flag per row, indexed by position; it starts empty and is replaced as a whole by
	 * setHasNewGreeting.
	 */
	private List<Boolean> mHasNewGreetings=new ArrayList<Boolean>();
	public GreetingAdapter(List<UserGreeting> data, Context context,
			int layoutId) {
		super(data, context, layoutId);

	}
	/**
	 * 设置每一项是否有新的问候，为true的项显示接受按钮，否则不显示
	 * @param list
	 */
	public void setHasNewGreeting(List<Boolean> list){
		// Clears the list held so far, then keeps the caller's list object itself rather than a
		// copy, so later changes the caller makes to it show on the next redraw.
		mHasNewGreetings.clear();
		mHasNewGreetings=list;
		notifyDataSetChanged();
	}
	@Override
	protected void convert(ViewHolder holder, final int position) {
		final User sourceUser = getItem(position).getSourceUser();
		holder.setImageResouce(R.id.greeting_circle_image_view_avatar,R.drawable.default_photo);
		if (!Guid.isNullOrEmpty(sourceUser.getPortrait())) {
			holder.setImageViewLoad(R.id.greeting_circle_image_view_avatar, sourceUser.getPortrait(), 2,
					 DensityUtils.dp2px(35.0F),DensityUtils.dp2px(35.0F), "png");
		}
		holder.setViewText(R.id.greeting_text_view_name,sourceUser.getNickName());
		holder.setViewText(R.id.greeting_text_view_count,String.valueOf(getItem(position).getTotalCount()));
		Date lastModifiedTime = getItem(position).getLastModifiedTime();
		// Formatted with the default locale's date style, so only the date is shown, without the
		// time of day.
		String formatLastModifiedTime = DateFormat.getDateInstance().format(lastModifiedTime);
		holder.setViewText(R.id.greeting_text_view_last_date,formatLastModifiedTime);
		  final View acceptButton = holder.getView(R.id.greeting_button_agree);
			acceptButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The fetch is asynchronous, so the listener runs with the flags as they were
					// until the fetch's callback calls setHasNewGreeting.
					if(mAcceptGreetingListener!=null){
						getGreetingData();
						mAcceptGreetingListener.acceptGreetingClickListener(view,sourceUser);
					}
				}
			});
			holder.getView(R.id.greeting_circle_image_view_avatar).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					UiHelper.showUserDetails((BaseActivity) mContext, sourceUser.getId());	
				}
			});
			// Visibility is set on both branches so a row view reused from another position does
			// not keep that position's button state.
			if (mHasNewGreetings.get(position)) {
				setAcceptButtonWhetherShow(acceptButton,true);
			}else{
				setAcceptButtonWhetherShow(acceptButton,false);
			}
				// Even rows get light grey (240, 240, 240) and odd rows get white, so rows 0, 2
				// and 4 are grey.
				if(position%2==0){			
					holder.getView(R.id.relative_layout_parent_of_item).setBackgroundColor(Color.rgb(240, 240, 240));
				}else{
					holder.getView(R.id.relative_layout_parent_of_item).setBackgroundColor(Color.rgb(255, 255, 255));	
				}
			
	}
	
	
	/**
	 * Sends a mark-read request for greetings. The success branch only reads the result code, and
	 * failures are ignored, so nothing on screen changes either way.
	 */
	private void updateMarkReadOfGreet(){
		MarkReadOfGreetInvokeItem markReadOfGreetInvokeItem=new MarkReadOfGreetInvokeItem();
		ShiJuApplicaton.getAccessTokenEngine().invokeAsync(markReadOfGreetInvokeItem, 
				HttpInvokeType.SERVER_ONLY, true,
				new HttpEngineCallback() {
						public void handleSuccess(HttpInvokeItem item, boolean isCache) {
								HttpInvokeWrapper.Result ret = ((MarkReadOfGreetInvokeItem) item).getOutput();
								if (ret.code == 0) {
									
								}
						}

						public void handleFailure(HttpInvokeItem item, boolean isCache) {
						}
				});
	}
	private void getGreetingData() {
		LoadView.show(mContext,R.string.loading);
		GetGreetListInvokeItem getGreetListInvokeItem = new GetGreetListInvokeItem();
		// isCache is never read, so a result is handled the same way however the engine supplies
		// it.
		ShiJuApplicaton.getAccessTokenEngine().invokeAsync(getGreetListInvokeItem,HttpInvokeType.CACHE_SERVER_SAME_RESULT_ONE_CALL,
				true, new HttpEngineCallback() {
					public void handleSuccess(HttpInvokeItem item,boolean isCache) {
						HttpInvokeWrapper.Result ret = ((GetGreetListInvokeItem) item).getOutput();
						LoadView.dismiss();
						if (ret.code == 0) {
							List<UserGreeting> userGreetingList = (List<UserGreeting>) ret.get("object_list");
							// An empty result leaves the current flags and buttons as they are.
							// Otherwise one flag per returned greeting, in the returned order,
							// replaces them, matched to rows by position.
							if(userGreetingList.size()>0){
									List<Boolean> hasNewGreeting=new ArrayList<Boolean>();
									for(UserGreeting userGreeting:userGreetingList){
										hasNewGreeting.add(userGreeting.getHasNewGreeting());
									}
									setHasNewGreeting(hasNewGreeting);
							}
						}
				}

				public void handleFailure(HttpInvokeItem item, boolean isCache) {
					LoadView.dismiss();
					// A failed fetch shows the accept-failure toast, while a success with a
					// non-zero code shows nothing.
					ToastUtils.shortShow(com.obrevan.shiju.R.string.accept_greeting_fail);
				}
		});
	}
	/**
	 * Callback for the accept button, given the clicked view and the greeting's sender.
	 */
	public interface AcceptGreetingListener{
		  void acceptGreetingClickListener(View view,User user);	 
	 }
	
	public void setAcceptGreetingClickListener(AcceptGreetingListener acceptGreetingClickListener){
		mAcceptGreetingListener=acceptGreetingClickListener;
	}
	
	/**
	 * 设置按钮是否显示
	 * @param button
	 * @param isShow
	 */
	public void setAcceptButtonWhetherShow(View button,boolean isShow){
		// GONE rather than INVISIBLE, so a hidden button takes no room in the row layout.
		if(isShow){
			button.setVisibility(View.VISIBLE);
		}else{
			button.setVisibility(View.GONE);
		}
	}

}
