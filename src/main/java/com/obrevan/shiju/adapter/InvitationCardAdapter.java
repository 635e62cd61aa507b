/*
 * Binds party invitations into rows. The party's UTC begin and end times are converted to local
 * calendars. A party that starts and ends on the same day shows one month/day date plus a time
 * range, while a longer party shows a start date and an end date. Every row also shows the party
 * length from getPartyDateLenght, the title, and the creator's avatar and nickname. Tapping the
 * avatar opens the creator's profile, and tapping the row opens the party details.
 */
package com.obrevan.shiju.adapter;

import android.common.DateTimeUtility;
import android.common.DensityUtils;
import android.common.Guid;
import android.content.Context;
import android.view.View;

import com.obrevan.shiju.R;
import com.obrevan.shiju.activity.BaseActivity;
import com.obrevan.shiju.entity.Participant;
import com.obrevan.shiju.entity.Party;
import com.obrevan.shiju.entity.User;
import com.obrevan.shiju.utils.CalendarUtils;
import com.obrevan.shiju.utils.UiHelper;

import java.util.Calendar;
import java.util.List;

public class InvitationCardAdapter extends CommentAdapter<Participant>{

	public InvitationCardAdapter(List<Participant> mData, Context mContext,
			int mLayoutId) {
		super(mData, mContext, mLayoutId);
	}	

	@Override
	protected void convert(ViewHolder holder, final int position) {
		
		final Party party = getItem(position).getParty();
		Calendar startCal = DateTimeUtility.convertUtcDateToLocalCalendar(party.getBeginTime());
		Calendar endCal = DateTimeUtility.convertUtcDateToLocalCalendar(party.getEndTime());
		
		// Each branch sets all four date and time views, showing two and hiding the other two, so
		// a reused row never keeps the other case's layout.
		if(CalendarUtils.isSameToday(startCal, endCal)){
			holder.setViewText(R.id.tvStartDate, getDate(startCal)).setVisibility(View.VISIBLE);
			holder.getView(R.id.tvStartDate2).setVisibility(View.GONE);
			holder.setViewText(R.id.tvShowTime, TimeAxisAdapter.getPartyTime(startCal, endCal)).setVisibility(View.VISIBLE);
            holder.getView(R.id.tvEndDate).setVisibility(View.GONE);
		}else{
			holder.getView(R.id.tvStartDate).setVisibility(View.GONE);
			holder.setViewText(R.id.tvStartDate2, getDate(startCal)).setVisibility(View.VISIBLE);
			// The leading " - " joins the end date to the start date shown beside it, giving for
			// example "3/5 - 3/7".
			holder.setViewText(R.id.tvEndDate, " - "+getDate(endCal)).setVisibility(View.VISIBLE);
            holder.getView(R.id.tvShowTime).setVisibility(View.GONE);
		}
		holder.setViewText(R.id.tvTimeDistance, getPartyDateLenght(startCal, endCal));
		holder.setViewText(R.id.tvPartyTitle, party.getTitle());
		final User creatorUser = party.getCreatorUser();
		holder.setImageResouce(R.id.cvPhoto, R.drawable.default_photo);
		if (!Guid.isNullOrEmpty(creatorUser.getPortrait())) {
			holder.setImageViewLoad(R.id.cvPhoto, creatorUser.getPortrait(), 2,
					DensityUtils.dp2px(35.0F),DensityUtils.dp2px(35.0F), "png");
		}
		holder.setViewText(R.id.tvNickName, party.getCreatorUser().getNickName());
		holder.getView(R.id.cvPhoto).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				UiHelper.showUserDetails((BaseActivity) mContext, creatorUser.getId());
			}
		});
		// Even positions get color_19 and odd positions get color_22, giving alternating row
		// shades.
		if(position %2==0){
			holder.getConvertView().setBackgroundColor( getColor(R.color.color_19));
		}else{
			holder.getConvertView().setBackgroundColor( getColor(R.color.color_22));
		}
		
		holder.getConvertView().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Both the party id and the creator's id are passed on, so the details screen
				// knows whose party it opens.
				Guid userId = creatorUser.getId();
				// 显示聚会内容
				UiHelper.showPartyDetails((BaseActivity) mContext, party.getId(),userId);
			}
		});
	
	}
	
    /**
     * 返回活动时间长度
     * @param startCal
     * @param endCal
     * @return
     */
    private String getPartyDateLenght(Calendar startCal,Calendar endCal){
    	// The span is cut to whole minutes before being split. For example, 26h30m is 1590
    	// minutes, which gives day 1, hour 26%24=2 and minute 30, producing "1d2h30m".
    	long timeTemp=(endCal.getTimeInMillis()-startCal.getTimeInMillis())/1000/60;
    	
    	int day=(int) (timeTemp/60/24);
    	int hour = (int) ((timeTemp/60)%24);
    	int minuetes = (int) (timeTemp%60);
    	StringBuilder time=new StringBuilder(16);
		// Zero parts are skipped, so exactly two hours gives "2h". A span under one minute, or an
		// end before the start, makes every part zero or negative and gives an empty string.
		if (day > 0){
			time.append(day).append("d");	
		}
		
		if (hour > 0){
			time.append(hour).append("h");
		}
		
		if (minuetes > 0){
			time.append(minuetes).append("m");
		}
		return time.toString();
    }
    
 
    /**
     * 返回指定时间转月/日格式
     * @param startCal
     * @return
     */
    private String getDate(Calendar startCal){
    	StringBuilder date=new StringBuilder(16);
    	// Calendar.MONTH counts from 0, hence the +1. There is no zero padding, so 5 March gives
    	// "3/5".
    	final int m = startCal.get(Calendar.MONTH)+1;
		final int d = startCal.get(Calendar.DAY_OF_MONTH);
		date.append(m).append("/").append(d);
		return date.toString();

    }

}
