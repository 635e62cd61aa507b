/*
 * Shows the comments of one party, whose id is kept for new replies. Each row shows the
 * commenter's portrait and a name line, which becomes a reply string when a target user is set. It
 * then shows either the text or an audio block with its length, followed by the local creation
 * time. Tapping a row opens comment creation aimed at the commenter. Tapping an audio block goes
 * to the listener given through setOnclickListener.
 */
package com.obrevan.shiju.adapter;

import android.common.DateTimeUtility;
import android.common.DensityUtils;
import android.common.Guid;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.obrevan.shiju.R;
import com.obrevan.shiju.activity.BaseActivity;
import com.obrevan.shiju.entity.PartyComment;
import com.obrevan.shiju.utils.CalendarUtils;
import com.obrevan.shiju.utils.UiHelper;

import java.util.Calendar;
import java.util.List;

public class CommentListAdapter extends CommentAdapter<PartyComment> {

    private View.OnClickListener mListener;
    private Guid mPartyId;

    public CommentListAdapter(List<PartyComment> list, Context context, int layoutId, Guid partyId) {
        super(list, context, layoutId);
        mPartyId = partyId;
    }

    public void setOnclickListener(View.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    protected void convert(ViewHolder holder, int position) {
        final PartyComment item = getItem(position);
        // The default picture is set first so that a reused row without a portrait does not keep
        // the previous row's image.
        holder.setImageResouce(R.id.cvPhoto, R.drawable.default_photo);
        if (!Guid.isNullOrEmpty(item.getUser().getPortrait())) {
            holder.setImageViewLoad(R.id.cvPhoto,
                    item.getUser().getPortrait(), 2, DensityUtils.dp2px(35.0F), DensityUtils.dp2px(35.0F), "png");
        }
        if (item.getTargetUser() == null) {
            holder.setViewText(R.id.tvNickName, item.getUser().getNickName());
        } else {
            String text = mContext.getString(R.string.reply,
                    item.getUser().getNickName(), item.getTargetUser().getNickName());
            holder.setViewText(R.id.tvNickName, text);
        }
        // Text that is empty after trimming marks an audio comment. Both branches set both views'
        // visibility because rows are reused.
        String text = item.getText().trim();
        if (!TextUtils.isEmpty(text)) {
            holder.setViewText(R.id.tvCommentText, text).setVisibility(
                    View.VISIBLE);
            holder.getView(R.id.audioLayout).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.audioLayout).setVisibility(View.VISIBLE);
            holder.getView(R.id.tvCommentText).setVisibility(View.GONE);
            // The duration is followed by a double-quote character, so 12 is shown as 12".
            holder.setViewText(R.id.tvAudioTime, item.getAudioTime() + "\"");
        }
        Calendar createTimeCal = DateTimeUtility.convertDateToCalendar(DateTimeUtility
                .convertUtcToLocal(item.getCreatedTime()));
        holder.setViewText(R.id.tvCreateTime, CalendarUtils.getCommentTime(mContext, createTimeCal));
        // The divider is hidden only on the last row.
        if (position == getCount() - 1) {
            holder.getView(R.id.line).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.line).setVisibility(View.VISIBLE);
        }
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiHelper.createComment((BaseActivity) mContext, mPartyId, item.getUser().getId());
            }
        });
        // The row position is stored as the tag so the one shared listener can tell which audio
        // block was tapped. The listener is null until setOnclickListener is called.
        holder.getView(R.id.audioLayout).setTag(position);
        holder.getView(R.id.audioLayout).setOnClickListener(mListener);
    }
}
