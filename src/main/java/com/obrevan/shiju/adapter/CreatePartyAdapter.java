/*
 * Shows party types as icon-and-title cells. A tap records that type and starts an animation on
 * its cell, and getSelectPosition turns the recorded index into a string code. Only one animated
 * view is kept, and its background is reset before the next one starts.
 */
package com.obrevan.shiju.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import com.obrevan.shiju.R;
import com.obrevan.shiju.entity.PartyType;

import java.util.List;

public class CreatePartyAdapter extends CommentAdapter<PartyType> {

    private int mSelectPosition = -1;
    private View mAnimView;

    public CreatePartyAdapter(List<PartyType> list, Context context, int layoutId) {
        super(list, context, layoutId);
    }

    @Override
    protected void convert(ViewHolder holder, final int i) {
        final PartyType item = getItem(i);
        holder.setViewText(R.id.tvTitle, item.getTitle());
        if (item.isSelect()) {
            holder.setImageResouce(R.id.ivIcon, item.getSelectIcon());
        } else {
            holder.setImageResouce(R.id.ivIcon, item.getNormalIcon());
        }
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PartyType partyType = mData.get(i);
                // Stored one-based; -1 means no cell has been tapped yet.
                mSelectPosition = i + 1;
                // Every item's select flag is set to true, then the tapped item's is set to false.
                // After the refresh, the tapped cell shows its normal icon and all others show
                // their select icon.
                for (int j = 0, size = mData.size(); j < size; j++) {
                    mData.get(j).setIsSelect(true);
                }
                if (mAnimView != null) {
                    mAnimView.setBackgroundResource(R.drawable.circle_1);
                    mAnimView = null;
                }
                mAnimView = v.findViewById(R.id.animVew);
                mAnimView.setBackgroundResource(R.drawable.circle_anim);
                AnimationDrawable anim = (AnimationDrawable) mAnimView
                        .getBackground();
                anim.start();
                partyType.setIsSelect(false);
                mData.set(i, partyType);
                notifyDataSetChanged();
            }
        });
    }

    public String getSelectPosition() {
        // No tap gives an empty string and 8 gives "0". Any other value gives itself, so tapping
        // index 2 gives "3".
        return mSelectPosition == -1 ? "" : mSelectPosition == 8 ? "0" : "" + mSelectPosition;
    }

}
