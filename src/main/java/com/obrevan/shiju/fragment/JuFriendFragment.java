/*
 * Shows one list that joins the user's friends fetched from the server with phone contacts read
 * from the device, filters it by a keyword typed in the list header, and lets a long press on an
 * avatar fly a plane to it and send a greeting. Server friends and contacts are kept apart in
 * mJuData and mContactData. Each time either changes they are rebuilt into mData, friends first,
 * and the adapter also gets both sizes so it can tell the two sections apart. Contacts are read on
 * worker threads and shown first from a cached JSON copy or in growing batches, with each display
 * step posted to the UI thread. onDestroy sets mIsStop and nulls mAdapter, and the contact batch
 * and final updates check these before touching the list.
 */
package com.obrevan.shiju.fragment;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Service;
import android.common.Guid;
import android.common.http.HttpCacheDb;
import android.common.http.HttpEngine;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.http.HttpInvokeType;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obrevan.shiju.R;
import com.obrevan.shiju.activity.BaseActivity;
import com.obrevan.shiju.activity.ContactFriendActivity;
import com.obrevan.shiju.activity.NewFriendActivity;
import com.obrevan.shiju.activity.SearchFriendActivity;
import com.obrevan.shiju.activity.ShiJuApplicaton;
import com.obrevan.shiju.activity.TargetUserType;
import com.obrevan.shiju.adapter.JuFriendAdapter;
import com.obrevan.shiju.adapter.JuFriendAdapter.UserAvatarOnClickListener;
import com.obrevan.shiju.adapter.JuFriendAdapter.UserAvatarOnLongClickListener;
import com.obrevan.shiju.entity.User;
import com.obrevan.shiju.fragment.AutoScrollHorizontalScrollView.ShowWay;
import com.obrevan.shiju.fragment.AutoScrollHorizontalScrollView.Speed;
import com.obrevan.shiju.httpInvokeItem.GetAllFriendInvokeItem;
import com.obrevan.shiju.httpInvokeItem.GetFriendRequestUnreadCountInvokeItem;
import com.obrevan.shiju.httpInvokeItem.GreetingInvokeItem;
import com.obrevan.shiju.httpInvokeItem.HttpInvokeWrapper.Result;
import com.obrevan.shiju.utils.CharacterParser;
import com.obrevan.shiju.utils.ConstantUtils;
import com.obrevan.shiju.utils.InputMethodUtils;
import com.obrevan.shiju.utils.ListUtils;
import com.obrevan.shiju.utils.MyTextWatcher;
import com.obrevan.shiju.utils.PreferencesUtils;
import com.obrevan.shiju.utils.SortUtils;
import com.obrevan.shiju.utils.ToastUtils;
import com.obrevan.shiju.utils.UiHelper;
import com.obrevan.shiju.widget.LoadingLayout;
import com.obrevan.shiju.widget.LoadingLayout.LoadingLayoutClickListener;
import com.obrevan.shiju.widget.LoadingLayout.ShowType;

import java.util.ArrayList;
import java.util.List;

public class JuFriendFragment extends BaseFragment implements OnClickListener, LoadingLayoutClickListener {
    /**
     * Property names handed to ObjectAnimator, which finds the View setters by name, so each must
     * match setRotation, setTranslationX and setTranslationY.
     */
    private final String ANIMATION_ROTATION = "rotation";
    private final String ANIMATION_TRANSLATION_X = "translationX";
    private final String ANIMATION_TRANSLATION_Y = "translationY";
    private TextView mtvEmpty;// ”无离居好友”空控件
    private ListView mListView;// 好友列表
    private TextView mtvUnreadCount;
    private EditText mKeywordEt;
    private JuFriendAdapter mAdapter;// 同居好友adapter
    private LoadingLayout mLoadingLayout;// 加载动画
    private Vibrator mVibrator;// 震动
    /**
     * Key under which the sorted contact list is stored as JSON in HttpCacheDb; initData reads it
     * and getContactList writes it, so a later start can show the last list before the device
     * contacts are read again.
     */
    private static String CANCE_KEY = "contactList";// 缓存key
    /**
     * Full-window overlay made by createAnimLayout for the flying plane; setCancelAnimation
     * empties it when the flight is broken off.
     */
    private ViewGroup anim_mask_layout; // 抛物线动画布局

    private ImageView mImageViewPlane;// 飞机
    /**
     * True from a long press until 5 seconds after the plane lands, or until it finishes falling;
     * while true, avatar taps do not open user details.
     */
    private boolean isStartAnimation;// 是否开始动画

    private ShowWay showWayClouds = ShowWay.cycle;
    private Speed speedClouds = Speed.slow;

    /**
     * Holds mJuData followed by mContactData; the adapter gets the two sizes alongside it, so both
     * must describe this order.
     */
    private List<User> mData = new ArrayList<User>();// 用于adapter集合
    private List<User> mJuData = new ArrayList<User>();// 同居好友集合
    private List<User> mContactData = new ArrayList<User>();// 通讯录好友集合

    /**
     * Written by onDestroy on the UI thread and read by the contact loop on a worker thread;
     * volatile makes the write visible there so the loop stops.
     */
    private volatile boolean mIsStop;
    /**
     * Set once a non-empty cached contact list has been parsed; then getContactList skips its
     * batch refreshes, and its final list replaces the shown one only if the two differ.
     */
    private boolean mExitCacheOfContact;// 是否存在联系人集合缓存

    /**
     * Count of collected contacts that triggers a batch refresh; it doubles after each batch, so
     * refreshes happen at 50, 100, 200, 400 and so on.
     */
    private int mPagerNumber = 50;// 分批刷新联系人的条数阈值

    @Override
    protected int setContentView() {
        return R.layout.fragment_ju_friend;
    }

    @Override
    protected void initView() {
        mJuData = new ArrayList<User>();
        mContactData = new ArrayList<User>();
        mData = new ArrayList<User>();
        mVibrator = (Vibrator) getActivity().getSystemService(Service.VIBRATOR_SERVICE);

        mListView = findViewByIds(R.id.list_view);
        mtvEmpty = findViewByIds(R.id.tvNoFriend);
        // The empty notice stays visible until a non-empty friend or contact list arrives.
        mtvEmpty.setVisibility(View.VISIBLE);
        mImageViewPlane = findViewByIds(R.id.image_view_plane);
        mLoadingLayout = findViewByIds(R.id.loadLayout);
        mLoadingLayout.setReloadListener(this);
        // Stays in the loading state until the friend request or the contact reading switches it
        // to SUCCESS.
        mLoadingLayout.ShowLayoutType(ShowType.LOADING);

        View headerView = View.inflate(getActivity(), R.layout.fragment_ju_friend_header, null);
        initHeaderView(headerView);
        mListView.addHeaderView(headerView);

        mAdapter = new JuFriendAdapter(getActivity());
        mListView.setAdapter(mAdapter);

        // -------------------云朵--------------------
        Bitmap bitmapClouds = BitmapFactory.decodeResource(getResources(), R.drawable.greeting_icon_clouds);
        AutoScrollHorizontalScrollView scrollViewClouds = findViewByIds(R.id.clouds_scrollView);
        scrollViewClouds.setShowContent(bitmapClouds);
        scrollViewClouds.setSpeed(speedClouds);
        scrollViewClouds.setShowWay(showWayClouds);
        // Disabling the view and consuming every touch (the listener returns true) keeps the user
        // from dragging the clouds, while startAutoScroll still moves them.
        scrollViewClouds.setEnabled(false);
        scrollViewClouds.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        scrollViewClouds.startAutoScroll();

        // A long press starts the greeting: the avatar scales up and back, and a new plane flies
        // from the plane below the list to the avatar's window position. The flag is set first so
        // avatar taps are blocked meanwhile.
        mAdapter.setUserAvatarOnLongClickListener(new UserAvatarOnLongClickListener() {
            @Override
            public void LongClickUserAvatar(int position, final View v, final TargetUserType targetUserType) {
                isStartAnimation = true;
                final Animation scaleAnimation = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.greeting_animation_avatar_scale);
                v.startAnimation(scaleAnimation);
                scaleAnimation.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The reverse scale starts only when the first scale ends, so the avatar
                        // grows and then shrinks back.
                        Animation scaleReverseAnimation = AnimationUtils.loadAnimation(getActivity(),
                                R.anim.greeting_animation_avatar_scale_reverse);
                        v.startAnimation(scaleReverseAnimation);
                    }
                });
                // Top-left of the avatar in window coordinates; setStartAnim turns it into the
                // flight's target offset.
                int[] end_location = new int[2];
                v.getLocationInWindow(end_location);
                // A fresh plane view is made for each flight, leaving mImageViewPlane in place as
                // the starting point.
                ImageView imageViewAnimationPlan = new ImageView(getActivity());
                imageViewAnimationPlan.setImageResource(R.drawable.greeting_icon_plane);
                setStartAnim(v, imageViewAnimationPlan, end_location, targetUserType);
            }
        });
        mAdapter.setUserAvatarOnClickListener(new UserAvatarOnClickListener() {
            @Override
            public void OnClickListener(int position, View v) {
                // Taps are ignored while isStartAnimation is set, so tapping during or just after
                // a greeting does not open the user page.
                if (!isStartAnimation) {
                    UiHelper.showUserDetails((BaseActivity) getActivity(), ((User) mAdapter.getItem(position)).getId());
                }
            }
        });
        // 给添加好友加点击
        findViewByIds(R.id.ivAddFriend).setOnClickListener(this);

        // 开启线程初始化联系人集合数据
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                initData();
            }
        });
        // Reading the device contacts runs on its own thread because it queries the contacts
        // provider once for the list and once per contact; the friend request below starts at the
        // same time.
        thread.start();

        // 存在网络获取同居好友集合数据
        requestGetFriendList();
    }

    /**
     * Wires the header: both entry rows and the delete icon go to onClick, the unread badge starts
     * hidden, and keyword changes filter the list.
     */
    private void initHeaderView(View headerView) {
        headerView.findViewById(R.id.rlNewFriend).setOnClickListener(this);
        headerView.findViewById(R.id.rlContactFriend).setOnClickListener(this);
        mtvUnreadCount = headerView.findViewById(R.id.tvUnreadCount);
        mtvUnreadCount.setVisibility(View.INVISIBLE);
        mKeywordEt = headerView.findViewById(R.id.etKeyword);
        ImageView deleteIv = headerView.findViewById(R.id.ivDeleteKeyword);
        deleteIv.setOnClickListener(this);
        addTextChangedListener(deleteIv);
    }

    /**
     * Adds a transparent layout that fills the window's decor view and returns it, so views placed
     * in it draw above the whole screen and can be positioned by window coordinates.
     */
    private ViewGroup createAnimLayout() {
        ViewGroup rootView = (ViewGroup) getActivity().getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(getActivity());
        LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setId(Integer.MAX_VALUE);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }

    /**
     * Positions the view at the given window point by using it as the left and top margins, which
     * works because the overlay starts at the window origin; returns the same view.
     */
    private View addViewToAnimLayout(View view, int[] location) {
        int x = location[0];
        int y = location[1];
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);
        return view;
    }

    /**
     * Flies a copy of the plane below the list from its spot to the long-pressed avatar over 800 ms in a
     * full-window overlay; on arrival the avatar shakes, the phone vibrates and a greeting is
     * sent.
     */
    private void setStartAnim(final View targetUserAvatar, final View planeView, int[] end_location,
            final TargetUserType targetUserType) {
        anim_mask_layout = createAnimLayout();
        anim_mask_layout.addView(planeView);//把飞机添加到动画层
        int[] start_location = new int[2];
        mImageViewPlane.getLocationInWindow(start_location);
        final View planeAnimationView = addViewToAnimLayout(planeView, start_location);
        // Offsets from the plane's start to the avatar, in pixels. For example, a start at (100,
        // 1500) and an avatar at (300, 400) give endX 200 and endY -1100, so the plane moves right
        // and up.
        int endX = end_location[0] - start_location[0];
        int endY = end_location[1] - start_location[1];

        // -45°代表逆时针旋转45°
        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(planeAnimationView, ANIMATION_ROTATION, 0, -45);

        ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(planeAnimationView, ANIMATION_TRANSLATION_X, 0, endX);

        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(planeAnimationView, ANIMATION_TRANSLATION_Y, 0, endY);

        // X speeds up while Y slows down, so the path curves instead of running straight.
        translationXAnimator.setInterpolator(new AccelerateInterpolator());
        translationYAnimator.setInterpolator(new DecelerateInterpolator());

        final AnimatorSet set = new AnimatorSet();
        set.playTogether(rotationAnimator, translationXAnimator, translationYAnimator);
        set.setDuration(800);
        set.start();

        // The plane below the list is hidden so only the flying copy is seen.
        mImageViewPlane.setVisibility(View.GONE);
        set.addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mImageViewPlane.setVisibility(View.GONE);
                planeView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                anim_mask_layout.removeAllViews();//动画结束删除动画
                Animation avatarShakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
                targetUserAvatar.startAnimation(avatarShakeAnimation);
                mVibrator.vibrate(500);
                // The plane below the list reappears once the copy has been removed.
                mImageViewPlane.setVisibility(View.VISIBLE);
                // 打招呼
                greet(targetUserType);
                // The flag is cleared 5 seconds after landing, so avatar taps stay blocked for
                // that long.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isStartAnimation = false;
                    }
                }, 5000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        // Lifting a finger on the avatar during the flight decides the outcome by how far the
        // plane's top still lies below the avatar's top (y grows downward).
        targetUserAvatar.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int[] planeLocation = new int[2];
                int[] avatarLocation = new int[2];
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (planeView != null) {
                        planeView.getLocationInWindow(planeLocation);
                        targetUserAvatar.getLocationInWindow(avatarLocation);
                        int deviation = planeLocation[1] - avatarLocation[1];
                        if (deviation > 0) {
                            // More than 48 px below, for example a plane at 900 and an avatar at
                            // 400 (deviation 500), pauses the flight and plays the fall. Within 48
                            // px, for example 430 against 400, end() jumps to the final values and
                            // runs onAnimationEnd, so the plane lands and greets. A zero or
                            // negative deviation leaves the flight running.
                            if (deviation > 48) {
                                set.pause();
                                setCancelAnimation(planeView);
                            } else {
                                set.end();
                            }
                        }
                    }
                }
                // Returning false leaves the event to the avatar's own touch handling, so its
                // click and long-click still work.
                return false;
            }
        });
    }

    /**
     * Plays the fall: a new plane replaces the stalled one and drops straight down past the
     * window's bottom edge while turning, then the plane below the list reappears and avatar taps are
     * allowed again.
     */
    private void setCancelAnimation(final View v) {
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        int windowHeight = metric.heightPixels; // 窗口高度
        ImageView imageViewAnimationPlan = new ImageView(getActivity());
        imageViewAnimationPlan.setImageResource(R.drawable.greeting_icon_plane);
        // The fall uses a new overlay of its own; the stalled plane is then removed from the
        // flight overlay so only the falling copy shows.
        final ViewGroup anim_cancel_layout = createAnimLayout();
        anim_cancel_layout.addView(imageViewAnimationPlan);
        int[] start_location = new int[2];
        v.getLocationInWindow(start_location);
        anim_mask_layout.removeAllViews();
        final View view = addViewToAnimLayout(imageViewAnimationPlan, start_location);

        int endX = 0;
        // The drop ends 15 px past the bottom edge. For example, a window height of 1920 and a top
        // at 900 give endY 1035.
        int endY = windowHeight - start_location[1] + 15;

        // The 300 ms turn runs on its own, half the 600 ms drop, so the plane finishes turning
        // while it is still falling.
        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(view, ANIMATION_ROTATION, 45, -135);
        rotationAnimator.setDuration(300).start();
        PropertyValuesHolder animationTranslationX = PropertyValuesHolder
                .ofFloat(ANIMATION_TRANSLATION_X, 0, endX);
        PropertyValuesHolder animationTranslationY = PropertyValuesHolder
                .ofFloat(ANIMATION_TRANSLATION_Y, 0, endY);
        ObjectAnimator translationAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                animationTranslationX, animationTranslationY).setDuration(600);
        translationAnimator.start();
        translationAnimator.addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                mImageViewPlane.setVisibility(View.VISIBLE);
                // Cleared at once, unlike the 5-second wait after a landing, since this path sends
                // no greeting.
                isStartAnimation = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    /**
     * Stops any running vibration when the fragment stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        mVibrator.cancel();
    }

    /**
     * Any non-empty trimmed keyword filters through query; a blank one restores the full mData
     * with its section sizes. The watcher reads the field rather than s, and both hold the same
     * text.
     */
    private void addTextChangedListener(final ImageView deleteIv) {
        mKeywordEt.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = mKeywordEt.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    deleteIv.setVisibility(View.VISIBLE);
                    query(text);
                } else {
                    deleteIv.setVisibility(View.INVISIBLE);
                    mAdapter.setData(mData, mJuData.size(), mContactData.size());
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the keyword drops any filter left from before; both requests then refresh the
        // list and the badge on each return.
        mKeywordEt.setText("");
        requestGetFriendList();
        getUnreadFriendRequestCount();
    }

    /**
     * 获得好友列表
     */
    private void requestGetFriendList() {
        HttpEngine engine = ShiJuApplicaton.getAccessTokenEngine();
        GetAllFriendInvokeItem item = new GetAllFriendInvokeItem();
        // Success may come from cache or server (isCache), and each call rebuilds the list. Code 0
        // with a non-empty list sorts it and replaces mJuData. Any other code toasts an error but
        // still rebuilds mData and ends the loading state.
        engine.invokeAsync(item, HttpInvokeType.CACHE_SERVER_SAME_RESULT_ONE_CALL, true, new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem item, boolean isCache) {
                Result result = ((GetAllFriendInvokeItem) item).getOutput();
                if (result.code == 0) {
                    @SuppressWarnings("unchecked")
                    List<User> arrUsers = (List<User>) result.get("object_list");
                    // An empty or missing list keeps the previous friends and leaves the empty
                    // notice as it was.
                    if (!ListUtils.isEmpty(arrUsers)) {
                        arrUsers = SortUtils.getInstance().sort(arrUsers);
                        mtvEmpty.setVisibility(View.GONE);
                        mJuData = arrUsers;
                    }
                } else {
                    ToastUtils.showHttpError();
                }
                mData.clear();
                mData.addAll(mJuData);
                mData.addAll(mContactData);
                mLoadingLayout.ShowLayoutType(ShowType.SUCCESS);
                mAdapter.setData(mData, mJuData.size(), mContactData.size());
            }

            @Override
            public void handleFailure(HttpInvokeItem item, boolean isCache) {
                // Failures toast only when they did not come from cache.
                if (!isCache)
                    ToastUtils.showHttpError();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click before it is dispatched.
        InputMethodUtils.hideSoftInputMode(getActivity(), v);
        switch (v.getId()) {
        case R.id.ivAddFriend:
            startActivity(new Intent(getActivity(), SearchFriendActivity.class));
            break;
        // 新朋友
        case R.id.rlNewFriend:
            // 隐藏未读数
            mtvUnreadCount.setVisibility(View.INVISIBLE);
            startActivity(new Intent(getActivity(), NewFriendActivity.class));
            break;
        // 通讯录好友
        case R.id.rlContactFriend:
            startActivity(new Intent(getActivity(), ContactFriendActivity.class));
            break;
        case R.id.ivDeleteKeyword:
            // Clearing the text runs the watcher, which restores the full list.
            v.setVisibility(View.INVISIBLE);
            mKeywordEt.setText("");
            break;
        default:
            break;
        }
    }

    /**
     * Does nothing when mData is empty. Otherwise the keyword and each nickname go through the
     * shared CharacterParser, setResource then getSpelling, and a user matches when the keyword's
     * spelling is a substring of the nickname's spelling. Null entries are skipped. Matches keep
     * their section and order, friends then contacts, and the adapter gets both section sizes.
     */
    private void query(String keyword) {
        if (!ListUtils.isEmpty(mData)) {
            List<User> list = new ArrayList<User>();
            List<User> juList = new ArrayList<User>();
            List<User> contactList = new ArrayList<User>();
            CharacterParser characterParser = CharacterParser.getInstance();
            characterParser.setResource(keyword);
            String characterParserSellingKey = characterParser.getSpelling();

            for (int i = 0; i < mJuData.size(); i++) {
                if (mJuData.get(i) != null) {
                    characterParser.setResource(mJuData.get(i).getNickName());
                    String characterParserSpellingName = characterParser.getSpelling();
                    if (characterParserSpellingName.contains(characterParserSellingKey)) {
                        juList.add(mJuData.get(i));
                    }
                }
            }

            for (int j = 0; j < mContactData.size(); j++) {
                if (mContactData.get(j) != null) {
                    characterParser.setResource(mContactData.get(j).getNickName());
                    String characterParserSpellingContactName = characterParser.getSpelling();
                    if (characterParserSpellingContactName.contains(characterParserSellingKey)) {
                        contactList.add(mContactData.get(j));
                    }
                }
            }

            list.addAll(juList);
            list.addAll(contactList);
            mAdapter.setData(list, juList.size(), contactList.size());
        }
    }

    private void getUnreadFriendRequestCount() {
        HttpEngine engine = ShiJuApplicaton.getAccessTokenEngine();
        GetFriendRequestUnreadCountInvokeItem item = new GetFriendRequestUnreadCountInvokeItem();
        engine.invokeAsync(item, HttpInvokeType.SERVER_ONLY, true, new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem item, boolean isCache) {
                // The badge shows the count only when it is non-zero and
                // PreferencesUtils.isNewFriendRequestRead() returns true; otherwise it is set to
                // GONE. Failures leave the badge as it was.
                int unReadCount = ((GetFriendRequestUnreadCountInvokeItem) item).UnreadCount;
                if (unReadCount != 0) {
                    if (PreferencesUtils.isNewFriendRequestRead()) {
                        mtvUnreadCount.setVisibility(View.VISIBLE);
                        mtvUnreadCount.setText("" + unReadCount);
                    } else {
                        mtvUnreadCount.setVisibility(View.GONE);
                    }
                } else {
                    mtvUnreadCount.setVisibility(View.GONE);
                }
            }

            @Override
            public void handleFailure(HttpInvokeItem item, boolean isCache) {
            }
        });
    }

    /**
     * Any broadcast matching getIntentFilter refreshes the badge count.
     */
    @Override
    protected void onReceiver(Intent intent) {
        getUnreadFriendRequestCount();
    }

    @Override
    protected IntentFilter getIntentFilter() {
        return new IntentFilter(ConstantUtils.UPDATE_RECEIVER_ACTION);
    }

    @Override
    public void click() {
    }

    // 开启子线程初始化联系人集合数据
    private void initData() {

        // Runs on the thread started in initView. The cached JSON is read here and parsed on the
        // UI thread: a non-empty cache is shown at once and sets mExitCacheOfContact, while no
        // cache shows the loading state. getContactList then reads the device on this same thread.
        final String contactList = HttpCacheDb.query(CANCE_KEY);
        // 在主线程显示联系人缓存
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // 如果缓存不为空，显示联系人缓存
                if (!TextUtils.isEmpty(contactList)) {
                    List<User> users = JSON.parseArray(contactList, User.class);
                    if (!ListUtils.isEmpty(users)) {
                        mExitCacheOfContact = true;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mtvEmpty.setVisibility(View.GONE);
                            }
                        });
                    }
                    // mContactData takes the parsed list even when it is empty, and mData is
                    // rebuilt friends first.
                    mContactData = users;
                    mData.clear();
                    mData.addAll(mJuData);
                    mData.addAll(mContactData);

                    mAdapter.setData(mData, mJuData.size(), mContactData.size());
                } else {
                    mLoadingLayout.ShowLayoutType(ShowType.LOADING);
                }
            }
        });

        // 获得联系人集合
        getContactList();
    }

    // 获得手机联系人方法
    private void getContactList() {
        // Walks every contact on the calling worker thread and collects those with a phone number
        // into arrUser. If the query returns null, nothing is shown or cached.
        Uri contactsUri = ContactsContract.Contacts.CONTENT_URI;// 联系人URL
        Uri phoneUri = Phone.CONTENT_URI;// 电话URL

        // 联系人申明游标
        Cursor cursor = getActivity().getContentResolver().query(contactsUri, null, null, null, null);

        final List<User> arrUser = new ArrayList<User>();

        if (cursor != null) {

            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The loading state ends as soon as the cursor exists, before any contact is
                    // read.
                    mLoadingLayout.ShowLayoutType(ShowType.SUCCESS);
                }
            });

            // The loop stops early once onDestroy sets mIsStop.
            while (cursor.moveToNext() && !mIsStop) {
                getContactMessage(phoneUri, cursor, arrUser);
                // Without a shown cache, each time the count reaches mPagerNumber a sorted
                // snapshot is shown and the threshold doubles. For example, 130 contacts with
                // numbers give batches at 50 and 100, then the full list at the end.
                if (arrUser.size() >= mPagerNumber && !mExitCacheOfContact) {
                    // A copy is posted because this loop keeps appending to arrUser while the UI
                    // thread sorts.
                    final List<User> user = new ArrayList<User>();
                    user.addAll(arrUser);
                    mPagerNumber *= 2;
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // mAdapter is null after onDestroy, so updates that arrive later are
                            // dropped.
                            if (mAdapter != null) {
                                mContactData = SortUtils.getInstance().sort(user);
                                mData.clear();
                                mData.addAll(mJuData);
                                mData.addAll(mContactData);
                                if (mJuData.size() == 0 && mContactData.size() == 0) {
                                    mtvEmpty.setVisibility(View.VISIBLE);
                                } else {
                                    mtvEmpty.setVisibility(View.GONE);
                                }
                                mAdapter.setData(mData, mJuData.size(), mContactData.size());
                            }
                        }
                    });
                }
            }
            cursor.close();
            // Sorting and writing the cache run on a further thread, so the cursor loop's thread
            // ends without waiting for them; the sorted list is handed to the UI thread, which
            // assigns mContactData and shows it.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Sorting and the cache write are skipped once onDestroy has nulled the
                    // adapter.
                    if (mAdapter != null) {
                        final List<User> users = SortUtils.getInstance().sort(arrUser);
                        // The same JSON is used for the comparison on the UI thread and for the
                        // cache.
                        final String json = JSON.toJSONString(users);
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (mAdapter == null) {
                                    return;
                                }
                                // With a cache on screen, the displayed list is replaced only when
                                // the fresh sorted list differs from it; the fresh list is still
                                // written to the cache either way.
                                if (mExitCacheOfContact) {
                                    // The two JSON forms are equal only when the users, their
                                    // order and their fields all match.
                                    if (!json.equals(JSON.toJSONString(mContactData)))
                                        mContactData = users;
                                } else {
                                    mContactData = users;
                                }
                                mData.clear();
                                mData.addAll(mJuData);
                                mData.addAll(mContactData);
                                mtvEmpty.setVisibility(mData.isEmpty() ? View.VISIBLE : View.GONE);
                                mAdapter.setData(mData, mJuData.size(), mContactData.size());
                            }
                        });
                        // Written after the UI update is posted, so the next initData shows this
                        // sorted list.
                        HttpCacheDb.insertOrUpdate(CANCE_KEY, json);
                    }
                }
            }).start();
        }
    }

    /**
     * Appends a User for the contact under the cursor when it has a phone number. Its phone rows
     * are queried by contact id, and the first non-empty "data1", the Phone number column, is
     * taken; a contact without one adds nothing. Only '+' is removed, so "+1 555 0100" becomes "1
     * 555 0100".
     */
    private void getContactMessage(Uri phoneUri, Cursor cursor, List<User> list) {
        // 获取联系人ID
        int contactid = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID));
        String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));// 联系人名字

        // 获取联系人ID对应的电话
        Cursor phoneCusor = getActivity().getContentResolver().query(phoneUri, null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[] { contactid + "" }, null);

        if (phoneCusor != null) {
            String phone = "";
            while (phoneCusor.moveToNext()) {
                phone = phoneCusor.getString(phoneCusor.getColumnIndex("data1"));
                if (!TextUtils.isEmpty(phone)) {
                    break;
                }
            }
            phoneCusor.close();
            if (!TextUtils.isEmpty(phone)) {
                User user = new User();
                user.setNickName(contactName);
                phone = phone.replace("+", "");
                user.setPhoneNumber(phone);
                list.add(user);
            }
        }
    }

    /**
     * Picks the target: an id that is not Guid.empty replaces the empty-string default, and a
     * non-empty phone number replaces either. The number loses '-', '+' and spaces, so "+1
     * 555-0100" becomes "15550100". getTargetUserNumber() must not return null, since equals is
     * called on it.
     */
    private void greet(final TargetUserType targetUserType) {
        GreetingInvokeItem greetingInvokeItem = new GreetingInvokeItem("");
        if (targetUserType.getTargetUserId() != Guid.empty) {
            greetingInvokeItem = new GreetingInvokeItem(targetUserType.getTargetUserId());
        }
        String targetUserNumber = targetUserType.getTargetUserNumber();
        if (!targetUserNumber.equals("")) {
            if (targetUserNumber.contains("-")) {
                targetUserNumber = targetUserNumber.replaceAll("-", "");
            }
            if (targetUserNumber.contains("+")) {
                targetUserNumber = targetUserNumber.replace("+", "");
            }
            if (targetUserNumber.contains(" ")) {
                targetUserNumber = targetUserNumber.replaceAll(" ", "");
            }
            greetingInvokeItem = new GreetingInvokeItem(targetUserNumber);
        }

        getAccessTokenHttpEngine().invokeAsync(greetingInvokeItem, HttpInvokeType.SERVER_ONLY, true, new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem item, boolean isCache) {
                Result result = ((GreetingInvokeItem) item).getOutput();
                // Code 0 toasts success and -1 toasts the self-greeting text; other codes show
                // nothing, while request failures toast greet_fail.
                if (result.code == 0) {
                    ToastUtils.shortShow(getActivity().getResources().getString(R.string.greet_success));
                } else if (result.code == -1) {
                    ToastUtils.shortShow(getActivity().getResources().getString(R.string.greet_self));
                }
            }

            @Override
            public void handleFailure(HttpInvokeItem item, boolean isCache) {
                ToastUtils.shortShow(getActivity().getResources().getString(R.string.greet_fail));
            }
        });
    }

    /**
     * Sets mIsStop so the contact loop ends, and nulls mAdapter so pending contact updates and the
     * final sort are dropped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mIsStop = true;
        mAdapter = null;
    }
}
