/*
 * Shows a bottom popup for sharing a Party to WeChat chat or Moments through ShareSDK, and reports
 * the outcome with toasts. show fills the instance map with the title, description, display URL
 * and first image URL, inflates the popup, and writes the launcher icon to a cache file as a
 * fallback image. A tap on either button stores the share type in the same map, and shared reads
 * it back to build the platform-specific ShareParams. ShareSDK callbacks are forwarded through
 * UIHandler to handleMessage. On a failure other than a missing WeChat client, handleMessage
 * retries once with the network image removed; mIsAgain guards that single retry and is set again
 * by each show.
 */
package com.obrevan.shiju.utils;

import android.common.Guid;
import android.common.UrlUtility;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.mob.tools.utils.UIHandler;
import com.obrevan.shiju.R;
import com.obrevan.shiju.entity.Party;
import com.obrevan.shiju.imagehub.ImageHubService;
import com.obrevan.shiju.imagehub.ImageScaleType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SharedUtils implements PlatformActionListener, Handler.Callback,
        View.OnClickListener {
    public static final String TYPE = "type";
    public static final String IMAGE_URL = "image_url";
    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    public static final String URL = "url";

    public static final int WECHAT_SHARE = 0;
    public static final int WECHAT_MONMENT_SHARE = 1;

    /**
     * Holds the pending share's fields under the TYPE, TITLE, CONTENT, URL and IMAGE_URL keys;
     * entries persist across shows until overwritten.
     */
    private Map<String, String> map = new HashMap<String, String>();

    /**
     * Absolute path of the cached launcher icon; it keeps its previous value, empty at first, if
     * writing the icon fails.
     */
    private String mLogoPath = "";
    /**
     * True while one retry without the network image is still allowed.
     */
    private boolean mIsAgain;

    public PopupWindow show(Context context, View parent, Party party) {
        PopupWindow popupWindow = new PopupWindow();

        // The map must be filled before the popup's buttons can trigger a share.
        setSharedData(party);
        mIsAgain = true;

        View view = LayoutInflater.from(context).inflate(R.layout.share_popwindow,
                null);

        ShareClickListener listener = new ShareClickListener(popupWindow);
        view.findViewById(R.id.wechat).setOnClickListener(listener);
        view.findViewById(R.id.wechatmoments).setOnClickListener(listener);

        popupWindow.setContentView(view);
        popupWindow.setWidth(LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置点击窗口外边窗口消失
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.dialogAnim);
        ColorDrawable dw = new ColorDrawable(0x20000000);
        popupWindow.setBackgroundDrawable(dw);
        // Dismisses the popup when a touch on its content view ends above the inner panel.
        view.setOnTouchListener(new SharedOnTouchListener(view, popupWindow));
        popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        // Initialized before the method returns, so the platforms are ready by the time a button
        // tap can be handled.
        ShareSDK.initSDK(context);

        Resources r = context.getResources();
        // Writes the launcher icon to a file, whose path is the share image when no network image
        // is available.
        File logo = new File(context.getCacheDir(), "share_logo.png");
        try {
            FileOutputStream out = new FileOutputStream(logo);
            BitmapFactory.decodeResource(r, R.drawable.ic_launcher).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            mLogoPath = logo.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return popupWindow;

    }

    private void setSharedData(Party party) {
        map.put(TITLE, party.getTitle());
        map.put(CONTENT, party.getDescription());
        // Builds the display page URL by putting the party id into the {0} slot of the base URL
        // path.
        String url = UrlUtility.format(AppConfige.BASE_URL + "/Parties/{0}/Display",
                party.getId());
        map.put(URL, url);
        List<Guid> images = party.getImages();
        // Only the first image is used, at max size as png; an empty string marks "no image", so
        // the share falls back to mLogoPath.
        if (!ListUtils.isEmpty(images)) {
            String imageUrl = ImageHubService.getInstance().getImageUrl(images.get(0), ImageScaleType.MAXSIZE, 0, 0,
                    "png");
            map.put(IMAGE_URL, imageUrl);
        } else {
            map.put(IMAGE_URL, "");
        }
    }

    private void shared() {
        // TYPE holds a decimal string written by ShareClickListener; any value other than the two
        // share constants does nothing.
        int type = Integer.parseInt(map.get(TYPE));
        switch (type) {
            case WECHAT_SHARE:
                sharedWechat();
                break;
            case WECHAT_MONMENT_SHARE:
                sharedWechatMonment();
                break;

            default:
                break;
        }
    }

    private void sharedWechat() {
        Wechat.ShareParams sp = new Wechat.ShareParams();
        sp.setShareType(Platform.SHARE_TEXT);
        sp.setTitle(map.get(TITLE));
        sp.setText(map.get(CONTENT));
        sp.setUrl(map.get(URL));

        // A network image takes priority; otherwise the local icon file is attached by path.
        if (!TextUtils.isEmpty(map.get(IMAGE_URL))) {
            sp.setImageUrl(map.get(IMAGE_URL));
        } else {
            sp.setImagePath(mLogoPath);
        }
        // The last setShareType call is the one that applies, so the share goes out as
        // SHARE_WEBPAGE.
        sp.setShareType(Platform.SHARE_WEBPAGE);

        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        // Registers this object for the result, which ends up in handleMessage.
        wechat.setPlatformActionListener(this);
        wechat.share(sp);

    }

    private void sharedWechatMonment() {
        WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(map.get(TITLE));
        sp.setText(map.get(CONTENT));
        sp.setUrl(map.get(URL));

        if (!TextUtils.isEmpty(map.get(IMAGE_URL))) {
            sp.setImageUrl(map.get(IMAGE_URL));
        } else {
            sp.setImagePath(mLogoPath);
        }
        sp.setShareType(Platform.SHARE_WEBPAGE);

        Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);
        wechat.setPlatformActionListener(this);
        wechat.share(sp);

    }

    @Override
    public void onCancel(Platform platform, int action) {
        // Message codes sent to handleMessage: 0 for complete, 1 for error with the Throwable in
        // obj, and 2 for cancel.
        UIHandler.sendEmptyMessage(2, this);

    }

    @Override
    public void onComplete(Platform platform, int action,
                           HashMap<String, Object> res) {
        Message message = new Message();
        message.what = 0;
        UIHandler.sendMessage(message, this);
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        Message message = new Message();
        message.what = 1;
        message.obj = t;
        UIHandler.sendMessage(message, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                ToastUtils.longShow(R.string.share_completed);
                break;
            case 1:
                Throwable t = (Throwable) msg.obj;

                String exp = t.toString();
                // Matches the class name anywhere in the throwable's text, so a missing WeChat app
                // only shows an install hint and is not retried.
                if (exp.contains("WechatClientNotExistException")) {
                    ToastUtils.longShow(R.string.please_install_wechat);
                } else {
                    // 失败后去掉网络图片重试一次
                    if (mIsAgain) {
                        // Clearing the image makes the retry attach the local logo instead.
                        // mIsAgain is cleared afterwards, so a second failure ends with no retry
                        // and no toast.
                        map.put(IMAGE_URL, "");
                        shared();
                        mIsAgain = false;
                    }
                }
                break;
            case 2:
                ToastUtils.longShow(R.string.share_canceled);
                break;
        }
        // Returning false reports the message as not consumed.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    private class SharedOnTouchListener implements View.OnTouchListener {
        private View parent;
        private PopupWindow popupWindow;

        public SharedOnTouchListener(View parent, PopupWindow popupWindow) {
            this.parent = parent;
            this.popupWindow = popupWindow;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Top of the inner panel within the content view. The touch y uses the same view's
            // coordinates, so a y smaller than this value lies above the panel.
            int height = parent.findViewById(R.id.pop_layout).getTop();
            int y = (int) event.getY();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (y < height) {
                    popupWindow.dismiss();
                }
            }
            // Returns true for every event, so the view keeps receiving the touch sequence through
            // ACTION_UP.
            return true;
        }
    }

    private class ShareClickListener implements View.OnClickListener {
        private PopupWindow mPopupWindow;

        public ShareClickListener(PopupWindow popupWindow) {
            mPopupWindow = popupWindow;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.wechat:
                    // Stored as a string because the map is String-to-String; shared parses it
                    // back.
                    map.put(TYPE, WECHAT_SHARE + "");
                    break;
                case R.id.wechatmoments:
                    map.put(TYPE, WECHAT_MONMENT_SHARE + "");
                    break;
                default:
                    break;
            }
            // Shares before dismissing; the result arrives later through the listener callbacks.
            shared();
            mPopupWindow.dismiss();
        }
    }
}
