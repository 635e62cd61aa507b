package com.obrevan.shiju.fragment;

import android.common.http.HttpEngine;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrevan.shiju.activity.ShiJuApplicaton;

/**
 * Base for the app's fragments, the fragment counterpart of BaseActivity: it inflates the layout
 * from setContentView, registers the optional receiver from getIntentFilter before initView, and
 * hands out the shared access-token engine.
 */
public abstract class BaseFragment extends Fragment {
    private View mRootView;
    private UpdateReceiver mReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot stays false because the fragment manager adds the returned view itself.
        mRootView = inflater.inflate(setContentView(), container, false);
        // getIntentFilter runs before initView: MessageCenterFragment reads its type there.
        IntentFilter filter = getIntentFilter();
        if (filter != null) {
            mReceiver = new UpdateReceiver();
            // The receiver is registered on the activity, so it must be unregistered in
            // onDestroyView while getActivity() is still set.
            getActivity().registerReceiver(mReceiver, filter);
        }
        initView();
        return mRootView;
    }

    /**
     * @return 布局ID
     */
    protected abstract int setContentView();

    /**
     * 初始化View，布局已加载，可调用findViewByIds
     */
    protected abstract void initView();

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewByIds(int res) {
        // The cast is unchecked: asking for the wrong view type throws ClassCastException at the
        // caller's assignment. mRootView is null before onCreateView.
        return (T) mRootView.findViewById(res);
    }

    /**
     * 获取HTTP引擎
     * @return HTTP引擎
     */
    protected HttpEngine getAccessTokenHttpEngine() {
        return ShiJuApplicaton.getAccessTokenEngine();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
            // Clearing the reference avoids a second unregister, which throws, and lets the next
            // onCreateView register afresh.
            mReceiver = null;
        }
    }

    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Receivers registered this way run on the main thread, so subclasses may touch views
            // here.
            onReceiver(intent);
        }
    }

    protected void onReceiver(Intent intent) {
    }

    /**
     * Returning null, the default, means no receiver is registered.
     */
    protected IntentFilter getIntentFilter() {
        return null;
    }
}
