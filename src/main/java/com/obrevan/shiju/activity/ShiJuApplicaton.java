/*
 * Sets up the app's shared helpers once when the process starts and hands out two lazily created,
 * process-wide HttpEngine instances. init() runs from onCreate and stores the Application in
 * mInstance, prepares the preference, toast, font, calendar, HTTP cache, heartbeat, image and push
 * helpers, and starts with a user storage keyed by Guid.empty. getGlobalEngine() builds an engine
 * with an empty token and no failure listener. getAccessTokenEngine() builds one that carries the
 * stored access token and reacts to an authorization failure by clearing the login and sending the
 * user back to LoginActivity.
 */
package com.obrevan.shiju.activity;

import android.app.Application;
import android.common.AuthorizationFailedListener;
import android.common.Guid;
import android.common.Heart;
import android.common.Storage;
import android.common.http.HttpCacheDb;
import android.common.http.HttpEngine;
import android.common.http.HttpInvokeContext;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.obrevan.shiju.album.UploadFile;
import com.obrevan.shiju.imagehub.BOImageLoader;
import com.obrevan.shiju.utils.AppConfige;
import com.obrevan.shiju.utils.AppManagerUtils;
import com.obrevan.shiju.utils.CalendarUtils;
import com.obrevan.shiju.utils.PreferencesUtils;
import com.obrevan.shiju.utils.ToastUtils;
import com.obrevan.shiju.utils.TypefaceUtils;

public class ShiJuApplicaton extends Application {

    private static ShiJuApplicaton mInstance;

    /**
     * Both getters lock on this one object, so only one engine is ever being created at a time.
     */
    private static Object sync = new Object();
    private static HttpEngine globalEngine;
    public static HttpEngine accessTokenEngine;

    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }

    private void init() {

        // Set first because the authorization-failure listener below starts LoginActivity through
        // mInstance.
        mInstance = this;

        TypefaceUtils.init(this);
        UploadFile.initialize(AppConfige.BASE_IMAGE_HUB_URL);
        PreferencesUtils.init(this);
        ToastUtils.init(this);
        CalendarUtils.init(this);
        HttpCacheDb.init(this);
        Heart.initialize(this, "shiju");
        Storage.setCurrentUserStorage(Storage.createUserStorage(Guid.empty));
        BOImageLoader.init(this);

        JPushInterface.setDebugMode(true);// 设置开启日志,发布时请关闭日志
        JPushInterface.init(this);
    }

    public static HttpEngine getGlobalEngine() {
        if (globalEngine == null) {
            synchronized (sync) {
                if (globalEngine == null) {
                    // An empty token and a null listener: calls through this engine carry no
                    // sign-in and nothing here reacts to an authorization failure.
                    globalEngine = new HttpEngine(AppConfige.BASE_URL, "", null);
                }
            }
        }
        return globalEngine;
    }

    public static HttpEngine getAccessTokenEngine() {
        if (accessTokenEngine == null) {
            synchronized (sync) {
                if (accessTokenEngine == null) {

                    accessTokenEngine = new HttpEngine(AppConfige.BASE_URL, PreferencesUtils.getAccessToken(), new AuthorizationFailedListener() {
                        @Override
                        public void onAuthorizationFailed(HttpEngine httpEngine, HttpInvokeContext context) {
                            // Clears the stored login state so the splash screen routes to
                            // LoginActivity on the next launch.
                            PreferencesUtils.setLogin(false);
                            PreferencesUtils.setUser(null, "");
                            // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the
                            // Application context, not from an Activity.
                            mInstance.startActivity(new Intent(mInstance, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            // Closes every tracked screen so Back cannot return to pages that need
                            // the rejected token.
                            AppManagerUtils.getInstance().finishAllActivity();
                        }
                    });
                }
            }
        }
        // The token is stored at each sign-in; an engine made before it would go on sending the old one.
        accessTokenEngine.setAccessToken(PreferencesUtils.getAccessToken());
        return accessTokenEngine;
    }


}
