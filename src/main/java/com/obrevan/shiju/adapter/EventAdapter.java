/*
 * Shows a list of parties. When at least three are given, the first three go into a banner row at
 * position 0 and the rest follow as ordinary rows. setData splits the input into mHotParty and
 * mData and sets mIsShowHotParty. getCount, getView and getDataSize read those three fields
 * together, so they must change together. Ordinary rows show the creator, title, time range,
 * participant count, an optional address and a type icon, with alternating colours, and a tap
 * opens the party's details. The banner passes its three parties to a slide show whose taps open
 * details the same way.
 */
package com.obrevan.shiju.adapter;

import android.common.DateTimeUtility;
import android.common.DensityUtils;
import android.common.Guid;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrevan.shiju.R;
import com.obrevan.shiju.activity.BaseActivity;
import com.obrevan.shiju.entity.Party;
import com.obrevan.shiju.utils.CalendarUtils;
import com.obrevan.shiju.utils.ListUtils;
import com.obrevan.shiju.utils.UiHelper;
import com.obrevan.shiju.widget.FlowIndicator;
import com.obrevan.shiju.widget.SlideShowView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EventAdapter extends BaseAdapter {

    private List<Party> mData;
    private Context mContext;
    private Party[] mHotParty;
    private boolean mIsShowHotParty = true;
    /**
     * Drawable ids read once from the party type icon array; party kind k uses index k - 1.
     */
    private int[] mTypeIcon;

    public EventAdapter(Context context) {
        mContext = context;
        TypedArray array = context.getResources().obtainTypedArray(R.array.party_types_icon_arrays);
        int len = array.length();
        mTypeIcon = new int[len];
        for (int i = 0; i < len; i++) {
            mTypeIcon[i] = array.getResourceId(i, 0);
        }
        // The TypedArray is recycled once its ids are copied, since only the ints are kept.
        array.recycle();
    }

    public void setData(List<Party> list) {
        // An empty list leaves mData empty, so getDataSize gives 0 and addAll appends to it.
        if (ListUtils.isEmpty(list)) {
            mHotParty = null;
            mData = new ArrayList<Party>();
            mIsShowHotParty = false;
        } else if (list.size() >= 3) {
            mHotParty = new Party[3];
            mHotParty[0] = list.get(0);
            mHotParty[1] = list.get(1);
            mHotParty[2] = list.get(2);
            if (list.size() > 3) {
                // subList returns a view backed by the caller's list, so a later addAll also
                // appends into that list.
                mData = list.subList(3, list.size());
            } else {
                mData = new ArrayList<Party>();
            }
            mIsShowHotParty = true;
        } else {
            mData = new ArrayList<Party>();
            mData.addAll(list);
            mHotParty = null;
            mIsShowHotParty = false;
        }
        notifyDataSetChanged();
    }

    public void addAll(List<Party> list) {
        if (!ListUtils.isEmpty(list)) {
            mData.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // The banner counts as one extra row: five parties give 2 + 1 = 3 rows, exactly three give
        // 1, and two give 2.
        return mHotParty == null && ListUtils.isEmpty(mData) ?
                0 : mIsShowHotParty ? mData.size() + 1 : mData.size();
    }

    public int getDataSize() {
        // Counts parties rather than rows by adding the three banner parties back, so five parties
        // give 5 while getCount gives 3.
        return mHotParty == null ? mData.size() : mData.size() + 3;
    }

    @Override
    public Party getItem(int position) {
        // Indexes mData directly, so callers pass a data index, not a list position; getView
        // subtracts one for the banner before calling showParty.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (mIsShowHotParty) {
            if (position == 0) {
                // The banner row ignores convertView and is inflated and set up again on every
                // call.
                view = LayoutInflater.from(mContext).inflate(R.layout.hot_event_layout, null);
                showHotParty(view);
            } else {
                ViewHolder holder = ViewHolder.getInstance(R.layout.fragment_event_item, mContext, parent, convertView);
                showParty(holder, position - 1);
                view = holder.getConvertView();
            }
        } else {
            ViewHolder holder = ViewHolder.getInstance(R.layout.fragment_event_item, mContext, parent, convertView);
            showParty(holder, position);
            view = holder.getConvertView();
        }
        return view;
    }

    private void showParty(ViewHolder holder, int i) {
        final Party party = getItem(i);

        Calendar startCal = DateTimeUtility.convertUtcDateToLocalCalendar(party.getBeginTime());
        Calendar endCal = DateTimeUtility.convertUtcDateToLocalCalendar(party.getEndTime());
        Guid portrait = party.getCreatorUser().getPortrait();
        holder.setImageResouce(R.id.cvPhoto, R.drawable.default_photo);
        if (!Guid.isNullOrEmpty(portrait)) {
            holder.setImageViewLoad(R.id.cvPhoto,
                    party.getCreatorUser().getPortrait(), 2, DensityUtils.dp2px(35.0F), DensityUtils.dp2px(35.0F), "png");
        }
        holder.getView(R.id.cvPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiHelper.showUserDetails((BaseActivity) mContext, party.getCreatorUser().getId());
            }
        });
        holder.setViewText(R.id.tvNickName, party.getCreatorUser().getNickName());
        holder.setViewText(R.id.tvPartyTitle, party.getTitle());
        holder.setViewText(R.id.tvPartyTime, getPartyTime(startCal, endCal));
        holder.setViewText(R.id.tvJoinUserCount, mContext.getString(R.string.party_join_user_count, party.getParticipantCount()));
        if (TextUtils.isEmpty(party.getAddress())) {
            holder.getView(R.id.partyAddressLayout).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.partyAddressLayout).setVisibility(View.VISIBLE);
            holder.setViewText(R.id.tvPartyAddress, party.getAddress());
        }
        // The alternation follows the index into mData, so the first ordinary row under the banner
        // gets the even colours.
        if (i % 2 == 0) {
            holder.getView(R.id.line3).setBackgroundColor(mContext.getResources().getColor(R.color.color_20));
            holder.getConvertView().setBackgroundColor(mContext.getResources().getColor(R.color.color_19));
        } else {
            holder.getView(R.id.line3).setBackgroundColor(mContext.getResources().getColor(R.color.color_18));
            holder.getConvertView().setBackgroundColor(mContext.getResources().getColor(R.color.color_22));
        }
        holder.setViewText(R.id.tvPartyTitle, party.getTitle());
        if (!TextUtils.isEmpty(party.getKind())) {
            // A kind that is not a number makes parseInt throw. Numbers outside 1 to 8 get no
            // icon, and kind 3 uses mTypeIcon[2].
            int kind = Integer.parseInt(party.getKind());
            if (kind >= 1 && kind <= 8) {
                int resId = mTypeIcon[kind - 1];

                Drawable drawable = mContext.getResources().getDrawable(resId);
                holder.setLeftDrawables(R.id.tvPartyTitle, drawable);
            } else {
                // The drawable is cleared because rows are reused and would otherwise keep the
                // previous row's icon.
                holder.setLeftDrawables(R.id.tvPartyTitle, null);
            }
        } else {
            holder.setLeftDrawables(R.id.tvPartyTitle, null);
        }
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Guid userId = party.getCreatorUser().getId();
                UiHelper.showPartyDetails((BaseActivity) mContext, party.getId(), userId);
            }
        });
    }

    private void showHotParty(View view) {
        SlideShowView slideShowView = view.findViewById(R.id.bannerView);
        FlowIndicator flowIndicator = view.findViewById(R.id.indicator);
        slideShowView.setAutoPlay(true);
        slideShowView.playLoop();
        slideShowView.initData(flowIndicator, mHotParty, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener expects the tapped view's tag to hold the Party it should open.
                Party party = (Party) v.getTag();
                Guid userId = party.getCreatorUser().getId();
                UiHelper.showPartyDetails((BaseActivity) mContext, party.getId(), userId);
            }
        });
    }

    private String getPartyTime(Calendar startCallParty, Calendar endCallParty) {
        StringBuilder stringBuilder = new StringBuilder(32);
        // A party that starts and ends on the same day shows the date and weekday once, then a tab
        // and both times. Otherwise the start and end dates are joined by a dash.
        if (CalendarUtils.isSameToday(startCallParty, endCallParty)) {
            stringBuilder.append(CalendarUtils.getYMD_1(startCallParty)).append(" ")
                    .append(CalendarUtils.getWeek(startCallParty));
            stringBuilder.append("\t");
            stringBuilder.append(CalendarUtils.getHM(startCallParty));
            stringBuilder.append(" - ");
            stringBuilder.append(CalendarUtils.getHM(endCallParty));
        } else {
            stringBuilder.append(CalendarUtils.getYMD_1(startCallParty)).append(" - ")
                    .append(CalendarUtils.getYMD_1(endCallParty));
        }
        return stringBuilder.toString();
    }
}
