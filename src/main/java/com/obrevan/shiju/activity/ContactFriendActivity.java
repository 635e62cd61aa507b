/*
 * Lists the phone's address-book contacts that have a number, sorted with section headers and a
 * letter side bar for jumping. initData shows the JSON list cached in HttpCacheDb under
 * "contactList" at once, or a loading view when there is none, and then reads the contacts
 * provider on a background thread. Without a non-empty cache, the thread posts sorted snapshots to
 * the UI each time the count reaches a doubling threshold, so the first rows appear early. At the
 * end, the sorted list replaces the adapter content (when cached, only if it changed) and is
 * written back to the cache. onDestroy stops the scan and nulls mAdapter, which every posted
 * runnable checks first.
 */
package com.obrevan.shiju.activity;

import android.common.http.HttpCacheDb;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.obrevan.shiju.R;
import com.obrevan.shiju.adapter.ContactAdapter;
import com.obrevan.shiju.entity.User;
import com.obrevan.shiju.stickylistheaders.StickyListHeadersListView;
import com.obrevan.shiju.utils.ListUtils;
import com.obrevan.shiju.utils.SortUtils;
import com.obrevan.shiju.widget.LoadView;
import com.obrevan.shiju.widget.SideBar;
import com.obrevan.shiju.widget.SideBar.OnTouchingLetterChangedListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录查找界面
 */
public class ContactFriendActivity extends BaseActivity {

    private StickyListHeadersListView mListView;
    private ContactAdapter mAdapter;
    /**
     * Volatile because onDestroy writes it on the UI thread while the worker loop reads it.
     */
    private volatile boolean mIsStop;
    /**
     * Count at which the next partial update is posted; it doubles after each one, so updates come
     * at 50, 100, 200 and so on contacts.
     */
    private int mPagerNumber = 50;
    private static String CANCE_KEY = "contactList";
    /**
     * True when the cache held at least one user; partial updates are then skipped and only the
     * final list is compared with the cache.
     */
    private boolean mExitCache;
    // 联系人的电话
    private static final int PHONES_NUMBER_INDEX = 1;
    // 联系人的头像
    private static final int PHONES_PHOTO_ID_INDEX = 2;
    // 联系人名称
    private static final int PHONES_DISPLAY_NAME_INDEX = 0;
    // 联系人id
    private static final int PHONES_CONTACT_ID_INDEX = 3;
    // 联系人名称
    private ArrayList<String> mContactsName = new ArrayList<String>();
    // 联系人头像
    private ArrayList<Bitmap> mContactsPhoto = new ArrayList<Bitmap>();
    // 联系人的电话
    private ArrayList<String> mContactsNumber = new ArrayList<String>();
    private static final String[] PHONES_PROJECTION = new String[] {
            Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_friend);
        initView();
        initData();
    }

    @Override
    protected boolean setActionBarVisibility() {
        setLeftViewVisibility(true);
        setCustomTitle(R.string.contact_friend_activity_title);
        return true;
    }

    /**
     * init view
     */
    private void initView() {
        mListView = findViewByIds(R.id.headListView);
        mAdapter = new ContactAdapter(null, this, R.layout.activity_contactlist_item);
        mListView.setAdapter(mAdapter);
        SideBar sideBar = findViewByIds(R.id.sideBar);
        sideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // A letter with no entries gives -1 and leaves the list where it is.
                int position = mAdapter.getPositionForSection(s);
                if (position != -1) {
                    mListView.setSelection(position);
                }
            }
        });
    }

    /**
     * init data
     */
    private void initData() {
        String contactList = HttpCacheDb.query(CANCE_KEY);
        if (!TextUtils.isEmpty(contactList)) {
            // The cached list is shown even when it parses to empty, but only a non-empty one
            // counts as a cache.
            List<User> users = JSON.parseArray(contactList, User.class);
            if (!ListUtils.isEmpty(users)) {
                mExitCache = true;
            }
            mAdapter.setData(users);
        } else {
            // Shown only when nothing is cached; the first UI update posted by the worker
            // dismisses it.
            LoadView.show(this);
        }
        requestContactStatue();
    }

    /**
     * 请求联系人状态
     */
    private void requestContactStatue() {
        // Each contact needs its own phone query, so the scan runs off the UI thread and hands
        // results back with runOnUiThread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                getContactList();
            }
        }).start();
    }

    /**
     * 获取联系人列表
     */
    private void getContactList() {
        Uri contactsUri = ContactsContract.Contacts.CONTENT_URI;
        Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        // If the query returns null, no result is posted back to the UI.
        Cursor cursor = getContentResolver().query(contactsUri, null, null, null, null);
        final List<User> mData = new ArrayList<User>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Checked once per contact so closing the screen stops the scan between rows; the
                // cursor is still closed and the final post still runs.
                if (mIsStop) {
                    break;
                }
                getContactMessage(phoneUri, cursor, mData);
                if (mData.size() >= mPagerNumber && !mExitCache) {
                    // Copy taken so the UI runnable sorts a snapshot while the worker keeps adding
                    // to mData.
                    final List<User> user = new ArrayList<User>();
                    user.addAll(mData);
                    // For example, the 50th contact posts an update and moves the threshold to
                    // 100; the next update comes at the 100th.
                    mPagerNumber = mPagerNumber * 2;
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // After onDestroy the adapter is null, so updates posted late are
                            // dropped.
                            if (mAdapter != null) {
                                LoadView.dismiss();
                                List<User> users = SortUtils.getInstance().sort(user);
                                mAdapter.setData(users);
                            }
                        }
                    });
                }
            }
            cursor.close();
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mAdapter != null) {
                        LoadView.dismiss();
                        // Posted after the loop has ended, so mData no longer changes while it is
                        // sorted here.
                        List<User> users = SortUtils.getInstance().sort(mData);
                        String json = JSON.toJSONString(users);
                        // With a cache, the list is only replaced when the sorted JSON differs
                        // from the cached JSON.
                        if (mExitCache) {
                            // With a cache, the list is only replaced when the sorted result
                            // differs from the cached one.
                            if (!json.equals(HttpCacheDb.query(CANCE_KEY))) {
                                mAdapter.setData(users);
                            }
                        } else {
                            mAdapter.setData(users);
                        }
                        // The cache is rewritten with the new JSON on every completed scan, even
                        // when nothing changed.
                        HttpCacheDb.insertOrUpdate(CANCE_KEY, json);
                    }
                }
            });
        }
    }

    /**
     * 从手机联系人获取联系人电话
     */
    private void getContactMessage(Uri phoneUri, Cursor cursor, List<User> list) {
        // The contact's id selects its rows in the phone table via the CONTACT_ID filter below.
        int contactid = cursor.getInt(cursor.getColumnIndex(Contacts._ID));
        String contactName = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
        Cursor phoneCusor = getContentResolver().query(phoneUri, null,
                Phone.CONTACT_ID + "=?",
                new String[] {
                    "" + contactid
                }, null);

        String phone = "";
        if (phoneCusor != null) {
            // Keeps the first non-empty number of the contact; later numbers are ignored.
            while (phoneCusor.moveToNext()) {
                phone = phoneCusor.getString(phoneCusor.getColumnIndex(Phone.NUMBER));
                if (!TextUtils.isEmpty(phone)) {
                    break;
                }
            }
            phoneCusor.close();
            // Contacts without any number are not added.
            if (!TextUtils.isEmpty(phone)) {
                User user = new User();
                user.setNickName(contactName);
                // Every "+" is removed, so "+1 555" is stored as "1 555".
                phone = phone.replace("+", "");
                user.setPhoneNumber(phone);
                list.add(user);
            }
        }
    }

    /**
     * 得到手机通讯录联系人信息
     **/
    private void getPhoneContacts() {
        ContentResolver resolver = mContext.getContentResolver();
        // 获取手机联系人
        Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                // 得到手机号码
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                // 当手机号码为空的或者为空字段 跳过当前循环
                if (TextUtils.isEmpty(phoneNumber))
                    continue;

                // 得到联系人名称
                String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                // 得到联系人ID
                Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
                // 得到联系人头像ID
                Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);
                // 得到联系人头像Bitamp
                Bitmap contactPhoto = null;
                // photoid 大于0 表示联系人有头像 如果没有给此人设置头像则给他一个默认的
                if (photoid > 0) {
                    Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactid);
                    InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(
                            resolver, uri);
                    contactPhoto = BitmapFactory.decodeStream(input);
                } else {
                    contactPhoto = BitmapFactory.decodeResource(getResources(),
                            R.drawable.greeting_icon_clouds);
                }
                mContactsName.add(contactName);
                mContactsNumber.add(phoneNumber);
                mContactsPhoto.add(contactPhoto);
            }
            phoneCursor.close();
        }
    }

    /**
     * 得到手机SIM卡联系人人信息
     **/
    private void getSIMContacts() {
        ContentResolver resolver = mContext.getContentResolver();
        // 获取Sims卡联系人
        Uri uri = Uri.parse("content://icc/adn");
        Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null, null, null);
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                // 得到手机号码
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                // 当手机号码为空的或者为空字段 跳过当前循环
                if (TextUtils.isEmpty(phoneNumber))
                    continue;
                // 得到联系人名称
                String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                mContactsName.add(contactName);
                mContactsNumber.add(phoneNumber);
            }
            phoneCursor.close();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the worker loop and turns any pending UI posts into no-ops.
        mIsStop = true;
        mAdapter = null;
    }
}
