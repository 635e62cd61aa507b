package com.obrevan.shiju.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.obrevan.shiju.R;

/**
 * The app's two small dialogs: a question with 确定/取消, and a titled list of choices.
 */
public class CustomDialog {

    /**
     * Each showing calls one of the two: confirm for 确定, cancel for 取消 or backing out.
     */
    public interface DialogClickListener {
        void confirm();

        void cancel();
    }

    /**
     * position is the tapped item's index in the items array.
     */
    public interface DialogItemClickListener {
        void confirm(int position);
    }

    /**
     * Shows text with 确定 and 取消; backing out of the dialog counts as 取消.
     */
    public static void showSelectDialog(Context context, String text, final DialogClickListener listener) {
        // listener is called without a null check, so it must not be null.
        new AlertDialog.Builder(context)
                .setMessage(text)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.confirm();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.cancel();
                    }
                })
                .show();
    }

    /**
     * Shows the items under a title; a tap closes the dialog and reports the item's index.
     */
    public static void showListDialog(Context context, String title, String[] items,
                                      final DialogItemClickListener listener) {
        // There is no cancel callback, so backing out of the list reports nothing.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is closed before the listener runs.
                        dialog.dismiss();
                        listener.confirm(which);
                    }
                })
                .show();
    }
}
