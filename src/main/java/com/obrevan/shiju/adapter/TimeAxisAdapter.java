/*
 * Binds a list of Party records to timeline rows showing start time, title, type icon, creator
 * nickname and photo, address and time range. Each party's UTC begin and end dates are turned into
 * local calendars. The end time decides whether the axis is drawn in past colors. Comparing a
 * row's start day with the previous item's start day decides whether a date header shows. Tapping
 * a row either closes a visible calendar view or opens the party's details. updateSingleItem
 * re-binds one visible row in place after its party changes.
 */
package com.obrevan.shiju.adapter;

import android.common.DateTimeUtility;
import android.common.DensityUtils;
import android.common.Guid;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.obrevan.shiju.R;
import com.obrevan.shiju.activity.BaseActivity;
import com.obrevan.shiju.entity.Party;
import com.obrevan.shiju.entity.User;
import com.obrevan.shiju.fragment.BaseFragment;
import com.obrevan.shiju.utils.CalendarUtils;
import com.obrevan.shiju.utils.UiHelper;
import com.obrevan.shiju.widget.CalendarView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeAxisAdapter extends CommentAdapter<Party> {
	private CalendarView mCalendarView;
	private BaseFragment mFragment;
	/**
	 * Drawable resource ids read from the party type icon array; setPartyTypeIcon indexes it by
	 * kind minus one.
	 */
	private int[] mTypeIcon;

	public TimeAxisAdapter(List<Party> mData, Context mContext,
			int mLayoutId, CalendarView calendarView, BaseFragment fragment) {
		super(mData, mContext, mLayoutId);
		this.mCalendarView = calendarView;
		this.mFragment = fragment;
        // The ids are copied into a plain int array so the TypedArray can be recycled at once; an
        // entry with no resource is stored as 0.
        TypedArray typeIcon = mContext.getResources().obtainTypedArray(R.array.party_types_icon_arrays);
        int len = typeIcon.length();
        mTypeIcon = new int[len];
        for (int i = 0; i < len; i++) {
            mTypeIcon[i] = typeIcon.getResourceId(i, 0);
        }
        typeIcon.recycle();
	}
	/**
	 * Empties the list the adapter holds, in place, and asks the list to redraw.
	 */
	public void clear(){
		mData.clear();
		notifyDataSetChanged();
	}
	@Override
	protected void convert(ViewHolder holder, final int i) {
		final Party party = getItem(i);
		final User user = party.getCreatorUser();
		Calendar startCal = DateTimeUtility.convertUtcDateToLocalCalendar(party.getBeginTime());
		Calendar endCal = DateTimeUtility.convertUtcDateToLocalCalendar(party.getEndTime());
		boolean isPast = CalendarUtils.isPast(endCal);
        holder.setViewText(R.id.tvPartyStartTime, CalendarUtils.getHM(startCal));
        setTimeAxisLineColor(holder, isPast);
        holder.setViewText(R.id.tvPartyTitle, party.getTitle());
        //活动类型图标
        setPartyTypeIcon(holder, party);
        holder.setViewText(R.id.tvNickName, user.getNickName());
        //设置日期
        if (i != 0) {
            final Calendar lastStartCal = DateTimeUtility.convertUtcDateToLocalCalendar(getItem(i - 1).getBeginTime());
            if (!CalendarUtils.isSameToday(startCal, lastStartCal)) {
                setPartyDate(holder, startCal);
            } else {
                // Hidden explicitly because a reused row may still carry a header from an earlier
                // binding.
                holder.getView(R.id.layout_date_line).setVisibility(View.GONE);
            }
        } else {
            setPartyDate(holder, startCal);
        }
        //日程时间或预定时间
        setPartyDetailsTime(holder,party,startCal,endCal);

        //设置地点
        if (!TextUtils.isEmpty(party.getAddress())) {
            holder.setViewText(R.id.tvPartyAddress, party.getAddress());
            holder.getView(R.id.partyAddressLayout).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.partyAddressLayout).setVisibility(View.GONE);
        }
        //设置头像
        if (Guid.isNullOrEmpty(user.getPortrait())) {
            holder.setImageResouce(R.id.cvPhoto, R.drawable.default_photo);
        } else {
            holder.setImageViewLoad(R.id.cvPhoto, user.getPortrait(), 2, DensityUtils.dp2px(35), DensityUtils.dp2px(35), "png");
        }
        holder.getView(R.id.cvPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiHelper.showUserDetails((BaseActivity)mContext,user.getId());
            }
        });

        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the calendar view is visible, the first tap only closes it, and no details
                // screen opens.
                if (mCalendarView!=null&&mCalendarView.getVisibility() == View.VISIBLE) {
                    mCalendarView.openOrCloseCalendar(false);
                }else{
                    Guid userId = party.getCreatorUser().getId();
                    if (mFragment != null) {
                        // When a fragment was given, the row position i is passed along with the
                        // party and creator ids.
                        UiHelper.showPartyDetails(mFragment,mContext,party.getId(),userId,i);
                    }else{
                        UiHelper.showPartyDetails((BaseActivity)mContext,party.getId(),userId);
                    }
                }
            }
        });
        // Alternating shading by position: even rows use color_19 with a color_20 divider, and odd
        // rows use color_22 with a color_18 divider.
        if (i % 2 == 0) {
            holder.getConvertView().setBackgroundColor(getColor(R.color.color_19));
            holder.getView(R.id.line3).setBackgroundColor(getColor(R.color.color_20));
        } else {
            holder.getConvertView().setBackgroundColor(getColor(R.color.color_22));
            holder.getView(R.id.line3).setBackgroundColor(getColor(R.color.color_18));
        }
	}

    /**
     * 设置日程时间或预定时间
     * @param holder
     * @param party
     * @param startCal
     * @param endCal
     */
    private void setPartyDetailsTime(ViewHolder holder, Party party, Calendar startCal, Calendar endCal) {
        // With no participant record, only the party's own range is shown in the plain time
        // layout.
        if (party.getUserParticipant() == null) {
            holder.setViewText(R.id.tvPartyTime, getPartyTime(startCal, endCal));
            holder.getView(R.id.expectTimeLayout).setVisibility(View.GONE);
            holder.getView(R.id.eventTimeLayout).setVisibility(View.VISIBLE);
        } else {
            final Date proposedEndTime = party.getUserParticipant().getProposedEndTime();
            final Date proposedBeginTime = party.getUserParticipant().getProposedBeginTime();
            // Compares the millisecond values of the UTC dates, so the proposed times must be
            // non-null here. Only an exact match of both ends hides the expected-time layout.
            // Otherwise the proposed range and the party range are shown side by side.
            if (party.getBeginTime().getTime() == proposedBeginTime.getTime() && party.getEndTime().getTime() == proposedEndTime.getTime()) {
                holder.setViewText(R.id.tvPartyTime, getPartyTime(startCal, endCal));
                holder.getView(R.id.expectTimeLayout).setVisibility(View.GONE);
                holder.getView(R.id.eventTimeLayout).setVisibility(View.VISIBLE);
            } else {
                final Calendar proposedEndTimeCal = DateTimeUtility.convertUtcDateToLocalCalendar(proposedEndTime);
                final Calendar proposedBeginTimeCal = DateTimeUtility.convertUtcDateToLocalCalendar(proposedBeginTime);
                holder.setViewText(R.id.tvExpectTime, getPartyTime(proposedBeginTimeCal, proposedEndTimeCal));
                holder.setViewText(R.id.tvEventTime, getPartyTime(startCal, endCal));
                holder.getView(R.id.eventTimeLayout).setVisibility(View.GONE);
                holder.getView(R.id.expectTimeLayout).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 设置时间轴颜色
     * @param holder
     * @param isPast
     */
    private void setTimeAxisLineColor(ViewHolder holder, boolean isPast) {
        // Past parties get the dimmer color_20 axis lines and color_16 start time; other parties
        // get color_9 and color_2.
        if (isPast) {
            holder.setBackgroundColor(R.id.line1, getColor(R.color.color_20));
            holder.setBackgroundColor(R.id.line2, getColor(R.color.color_20));
            holder.setTextColor(R.id.tvPartyStartTime, getColor(R.color.color_16));
        } else {
            holder.setBackgroundColor(R.id.line1, getColor(R.color.color_9));
            holder.setBackgroundColor(R.id.line2, getColor(R.color.color_9));
            holder.setTextColor(R.id.tvPartyStartTime, getColor(R.color.color_2));
        }
    }

    /**
     * 设置活动类型图标
     * @param holder
     * @param party
     */
    private void setPartyTypeIcon(ViewHolder holder, Party party) {
        // The kind must be a decimal string, because parseInt throws NumberFormatException
        // otherwise. Kind 9 shares kind 8's icon, and a value outside 1..8 gets no icon. For
        // example, "3" uses mTypeIcon[2]. This assumes the icon array has at least eight entries.
        if (!TextUtils.isEmpty(party.getKind())) {
            int i = Integer.parseInt(party.getKind());
            if (i == 9) {
                i = 8;
            }
            if (i < 1 || i > 8) {
                // A null drawable clears any icon left on a reused row.
                holder.setLeftDrawables(R.id.tvPartyTitle, null);
            } else {
                int id = mTypeIcon[i - 1];
                Drawable drawable = mContext.getResources().getDrawable(id);
                holder.setLeftDrawables(R.id.tvPartyTitle, drawable);
            }
        } else {
            holder.setLeftDrawables(R.id.tvPartyTitle, null);
        }
    }

    /**
     * 设置日程日期
     * @param holder
     * @param startCal
     */
    private void setPartyDate(ViewHolder holder, Calendar startCal) {
        holder.getView(R.id.layout_date_line).setVisibility(View.VISIBLE);
        // Removes any click listener a reused header view may still hold.
        holder.getView(R.id.layout_date_line).setOnClickListener(null);
        holder.setViewText(R.id.tvDate, CalendarUtils.getYMD(startCal));
        // When CalendarUtils.isToadyToBefore is true, the header uses the past_line background and
        // color_19 text; otherwise it uses current_line and color_10.
        if (CalendarUtils.isToadyToBefore(startCal)) {
            holder.getView(R.id.layout_date_line).setBackgroundResource(R.drawable.past_line);
            holder.setTextColor(R.id.tvDate, getColor(R.color.color_19));
        } else {
            holder.getView(R.id.layout_date_line).setBackgroundResource(R.drawable.current_line);
            holder.setTextColor(R.id.tvDate, getColor(R.color.color_10));
        }
    }

    /**
     * A range within one local day is shown as start and end hours and minutes joined by " - ",
     * for example 10:00 to 12:00. A range crossing days shows both dates in the getYMD_1 form
     * instead.
     */
    public static String getPartyTime(Calendar start, Calendar end) {
        StringBuilder builder = new StringBuilder(32);
        if (!CalendarUtils.isSameToday(start, end)) {
            builder.append(CalendarUtils.getYMD_1(start)).append(" - ").append(CalendarUtils.getYMD_1(end));
        } else {
            builder.append(CalendarUtils.getHM(start)).append(" - ").append(CalendarUtils.getHM(end));
        }
        return builder.toString();
    }

	/**
	 * Only positions from first to last visible are scanned, so an off-screen party is left alone
	 * and binds normally when it scrolls in. ListView children cover just the visible rows, hence
	 * child index i-start. getView then re-binds into that existing child view. partyId must be
	 * non-null, and every visible item is cast to Party.
	 */
	public void updateSingleItem(ListView listView,Guid partyId){
		if(listView!=null){
			int start = listView.getFirstVisiblePosition();
			int end = listView.getLastVisiblePosition();
			for(int i=start;i<=end;i++){
				if(partyId.equals(((Party)listView.getItemAtPosition(i)).getId())){
					View view = listView.getChildAt(i-start);
					getView(i,view, listView);
					break;
				}
			}
		}
	}
}
