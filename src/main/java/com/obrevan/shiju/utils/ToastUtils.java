/*
 * Reuses one centered Toast for all messages, so a new message replaces the text and duration of
 * the current toast instead of queueing another. init must run before any show method, because
 * toast stays null until it does.
 */
package com.obrevan.shiju.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.obrevan.shiju.R;

public class ToastUtils {
    static Toast toast;

    public static void init(Context context) {
        if (toast == null) {
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
    }

    public static void shortShow(int id) {
        toast.setText(id);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showHttpError() {
        toast.setText(R.string.loading_fail);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void shortShow(String message) {
        toast.setText(message);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void longShow(int id) {
        toast.setText(id);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * duration is passed to Toast.setDuration and is normally Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG.
     */
    public static void customShow(int id, int duration) {
        toast.setText(id);
        toast.setDuration(duration);
        toast.show();
    }

}
