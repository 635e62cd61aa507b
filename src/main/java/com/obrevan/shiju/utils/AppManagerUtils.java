/*
 * Keeps one process-wide stack of activities so the whole app can be closed at once: addActivity
 * pushes an activity, remove takes it out, and finishAllActivity finishes every activity still
 * held and then empties the stack.
 */
package com.obrevan.shiju.utils;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

/**
 * Activity 栈管理
 *
 */
public class AppManagerUtils {
    private Stack<Activity> mStack = new Stack<Activity>();
    private static AppManagerUtils mInstance;

    public static AppManagerUtils getInstance() {
        if (mInstance == null) {
            mInstance = new AppManagerUtils();
        }
        return mInstance;
    }

    public void addActivity(Activity actvity) {
        mStack.addElement(actvity);
    }

    public Activity getLastActivity() {
        // Throws when the stack is empty, because index -1 is requested.
        return mStack.get(mStack.size() - 1);
    }

    public void finishAllActivity() {
        for (Iterator iterator = mStack.iterator(); iterator.hasNext(); ) {
            Activity activity = (Activity) iterator.next();
            activity.finish();
        }
        mStack.clear();
    }

    public void remove(Activity activity) {
        if (mStack.contains(activity)) {
            mStack.removeElement(activity);
        }
    }

}
