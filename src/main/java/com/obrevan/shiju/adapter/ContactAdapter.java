/*
 * Lists contacts grouped by sort letter, each row with a button that invites the contact by phone
 * number. A tap starts an asynchronous request on the application's access-token HTTP engine, with
 * this adapter as the callback. The tapped row index is kept in a field so that either callback
 * can update that user's added flag and refresh the list. A progress view is shown before the
 * request and dismissed in both callbacks.
 */
package com.obrevan.shiju.adapter;

import android.common.http.HttpEngine;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.http.HttpInvokeType;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.obrevan.shiju.R;
import com.obrevan.shiju.activity.ShiJuApplicaton;
import com.obrevan.shiju.entity.User;
import com.obrevan.shiju.httpInvokeItem.InviteUserIntoShiJuInvokeItem;
import com.obrevan.shiju.widget.LoadView;

import java.util.List;

public class ContactAdapter extends BaseSortAdapter implements HttpEngineCallback {

    /**
     * Row of the latest invite tap, which both callbacks read. Only one row is tracked, so a
     * second tap before a reply moves it.
     */
    private int position;

    public ContactAdapter(List<User> list, Context context, int layoutId) {
        super(list, context, layoutId);
    }

    @Override
    protected void convert(ViewHolder holder, final int i) {
        User item = getItem(i);
        holder.setViewText(R.id.tvNickName, item.getNickName());

        Button inviteBtn = holder.setViewOnClick(R.id.btnInviteUser, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestInviteUser(getItem(i).getPhoneNumber());
                position = i;
            }
        });
        // Added users get a disabled button with the already-added text, so a contact can be
        // invited from its row only while not added.
        if (!item.isAdd()) {
            inviteBtn.setText(R.string.add);
            inviteBtn.setTextColor(getColor(R.color.color_19));
            inviteBtn.setBackgroundResource(R.drawable.bg_agree);
            inviteBtn.setEnabled(true);
        } else {
            inviteBtn.setText(R.string.already_add);
            inviteBtn.setTextColor(getColor(R.color.color_18));
            inviteBtn.setBackgroundColor(getColor(R.color.color_19));
            inviteBtn.setEnabled(false);
        }
        // The divider shows only between two rows with equal sort letters, so it is hidden at the
        // end of each section and on the last row.
        if (i == getCount() - 1) {
            holder.getView(R.id.line).setVisibility(View.GONE);
        } else if (!item.getSortLetter().equals(getItem(i + 1).getSortLetter())) {
            holder.getView(R.id.line).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.line).setVisibility(View.VISIBLE);
        }
        // The row itself reacts to no click; only its button does.
        holder.getConvertView().setOnClickListener(null);
    }

    private void requestInviteUser(String phoneNumber) {
        LoadView.show(mContext);
        HttpEngine engine = ShiJuApplicaton.getAccessTokenEngine();
        InviteUserIntoShiJuInvokeItem item = new InviteUserIntoShiJuInvokeItem(phoneNumber);
        engine.invokeAsync(item, HttpInvokeType.SERVER_ONLY, true, this);
    }

    @Override
    public void handleSuccess(HttpInvokeItem httpInvokeItem, boolean fromCache) {
        LoadView.dismiss();
        User user = mData.get(position);
        // A reply with a non-zero code is a refused invite, which leaves the user not added.
        user.setAdd(((InviteUserIntoShiJuInvokeItem) httpInvokeItem).getOutput().code == 0);
        mData.set(position, user);
        notifyDataSetChanged();
    }

    /**
     * The failure branch leaves the user not added, so the button stays enabled for another try.
     */
    @Override
    public void handleFailure(HttpInvokeItem httpInvokeItem, boolean fromCache) {
        LoadView.dismiss();
        User user = mData.get(position);
        user.setAdd(false);
        mData.set(position, user);
        notifyDataSetChanged();
    }

}
