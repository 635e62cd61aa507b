/*
 * Opens the app's screens by building explicit Intents with the extras each target reads, mostly
 * Guid ids under the keys "partyId" and "userId". Methods that use startActivityForResult pass a
 * ConstantUtils request code, so the result returns to the calling fragment or activity. The
 * BaseActivity methods start the screen from that activity, and the message-center methods accept
 * any Context.
 */
package com.obrevan.shiju.utils;

import android.common.Guid;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obrevan.shiju.activity.BaseActivity;
import com.obrevan.shiju.activity.CommentListActivity;
import com.obrevan.shiju.activity.CreateCommentActivity;
import com.obrevan.shiju.activity.MessageCenterActivity;
import com.obrevan.shiju.activity.PartyDetailsActivity;
import com.obrevan.shiju.activity.PartyParticipantListActivity;
import com.obrevan.shiju.activity.SettingDateActivity;
import com.obrevan.shiju.activity.UserDetailsActivity;
import com.obrevan.shiju.entity.FriendRequest;
import com.obrevan.shiju.entity.UnReadCountEntity;
import com.obrevan.shiju.fragment.BaseFragment;

public class UiHelper {

    public static <T extends BaseActivity> void showPartyDetails(T context,
                                                                 Guid partyId, Guid userId) {
        Intent intent = new Intent(context, PartyDetailsActivity.class);
        intent.putExtra("partyId", partyId);
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }

    /**
     * The two fragment overloads do the same thing and differ only in argument order; position
     * goes along as an extra.
     */
    public static <T extends BaseFragment> void showPartyDetails(T fragment,
                                                                 Context context, Guid partyId, Guid userId, int position) {
        Intent intent = new Intent(context, PartyDetailsActivity.class);
        intent.putExtra("partyId", partyId);
        intent.putExtra("userId", userId);
        intent.putExtra("position", position);
        // Started from the fragment, so the fragment's onActivityResult receives the
        // REQUEST_UPDATE result.
        fragment.startActivityForResult(intent, ConstantUtils.REQUEST_UPDATE);
    }

    public static <T extends BaseFragment> void showPartyDetails(
            Context context, T fragment, Guid partyId, Guid userId, int position) {
        Intent intent = new Intent(context, PartyDetailsActivity.class);
        intent.putExtra("partyId", partyId);
        intent.putExtra("userId", userId);
        intent.putExtra("position", position);
        fragment.startActivityForResult(intent, ConstantUtils.REQUEST_UPDATE);
    }

    public static <T extends BaseActivity> void showUserDetails(T context,
                                                                Guid userId, Object... objects) {
        Intent intent = new Intent(context, UserDetailsActivity.class);
        // A null or empty id is sent as Guid.empty, so the extra is never null.
        intent.putExtra("userId", Guid.isNullOrEmpty(userId) ? Guid.empty
                : userId);

        // Only the first vararg is used, and it must be a FriendRequest or the cast throws
        // ClassCastException.
        if (objects != null && objects.length > 0) {
            FriendRequest friendRequest = (FriendRequest) objects[0];
            intent.putExtra("object", friendRequest);
        }

        context.startActivity(intent);
    }

    public static <T extends BaseActivity> void showLookAllParticipant(T context, Guid partyId,
                                                                       Guid userId) {
        Intent intent = new Intent(context, PartyParticipantListActivity.class);
        intent.putExtra("partyId", partyId);
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }

    public static <T extends BaseActivity> void showLookAllComment(
            T context, Guid partyId) {
        Intent intent = new Intent(context, CommentListActivity.class);
        intent.putExtra("partyId", partyId);
        context.startActivity(intent);
    }

    public static <T extends BaseActivity> void createComment(T context,
                                                              Guid partyId, Guid targetUserId) {
        Intent intent = new Intent(context, CreateCommentActivity.class);
        intent.putExtra("partyId", partyId);
        intent.putExtra("userId", targetUserId);
        // REQUEST_COMMENT lets the calling activity react when the comment screen returns a
        // result.
        context.startActivityForResult(intent, ConstantUtils.REQUEST_COMMENT);
    }

    public static <T extends BaseActivity> void showSettingDateActivity(
            T context, Guid partyId, long startTime, long endTime) {
        Intent intent = new Intent(context, SettingDateActivity.class);
        intent.putExtra("startDate", startTime);
        intent.putExtra("endDate", endTime);
        // partyId is left out for a null or empty id, so the target then sees no partyId extra at
        // all.
        if (!Guid.isNullOrEmpty(partyId)) {
            intent.putExtra("partyId", partyId);
        }
        context.startActivityForResult(intent, ConstantUtils.REQUEST_SELECT_DATE);
    }

    public static void showMessageCenter(Context context, UnReadCountEntity count) {
        Intent intent = new Intent(context, MessageCenterActivity.class);
        // The unread-count extra is added only when a count is given.
        if (count != null) {
            intent.putExtra(ConstantUtils.UnReadCountEntity, count);
        }
        context.startActivity(intent);
    }

    public static void showMessageCenter(Context context, int type, Bundle bundle) {
        Intent intent = new Intent(context, MessageCenterActivity.class);
        // The bundle's extras are copied first, so the "type" extra set below overrides any type
        // in the bundle.
        intent.putExtras(bundle);
        // CLEAR_TOP with NEW_TASK brings an existing message center forward and closes the
        // activities above it; NEW_TASK also allows starting from a non-activity Context.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        // -1 becomes 2 and every other value passes unchanged; for example, -1 gives 2 and 0 gives
        // 0.
        intent.putExtra("type", type == -1 ? 2 : type);
        context.startActivity(intent);
    }
}
