/*
 * Shared base for screens that build a party: it sets up the action bar, asks before leaving,
 * opens the date, friend, option and picture pickers, and passes their results to abstract
 * subclass hooks. A picture comes from the camera or the album, goes through CropImageActivity,
 * and is then uploaded. On success the returned id is stored in mPictureId and handed to
 * uploadSuccess. The right action-bar item runs check(), and only a non-null result opens a
 * full-screen type dialog. Its buttons set the party kind and then call
 * requestCreateOrUpdateParty.
 */
package com.obrevan.shiju.activity;

import android.app.Dialog;
import android.common.DensityUtils;
import android.common.Guid;
import android.common.http.HttpEngineCallback;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.obrevan.shiju.R;
import com.obrevan.shiju.adapter.CreatePartyAdapter;
import com.obrevan.shiju.album.ImageItem;
import com.obrevan.shiju.album.OnUploadStatusListener;
import com.obrevan.shiju.album.PhotoUtility;
import com.obrevan.shiju.album.SentFile;
import com.obrevan.shiju.album.UploadFile;
import com.obrevan.shiju.crop.CropImageActivity;
import com.obrevan.shiju.entity.CreateParty;
import com.obrevan.shiju.entity.PartyType;
import com.obrevan.shiju.entity.User;
import com.obrevan.shiju.utils.CalendarUtils;
import com.obrevan.shiju.utils.ConstantUtils;
import com.obrevan.shiju.utils.ListUtils;
import com.obrevan.shiju.utils.ToastUtils;
import com.obrevan.shiju.utils.UploadUtils;
import com.obrevan.shiju.widget.CustomDialog;
import com.obrevan.shiju.widget.LoadView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public abstract class BasePartyActivity extends BaseActivity implements View.OnClickListener, HttpEngineCallback {

    /**
     * Filled from the date picker's result. Both are created together if either is missing, and
     * after that they are updated in place.
     */
    protected Calendar mStartCalendar;
    protected Calendar mEndCalendar;
    /**
     * Stays Guid.empty until an upload succeeds.
     */
    protected Guid mPictureId = Guid.empty;
    /**
     * Set just before the camera is launched and cleared once its result is handled. While it is
     * null, a camera result is ignored.
     */
    private String mCameraPath;
    /**
     * Positions follow the order of R.array.select_picture_arrays: item 0 opens the camera and any
     * other position hands off to PhotoUtility.pickImage.
     */
    CustomDialog.DialogItemClickListener dialogItemClickListener = new CustomDialog.DialogItemClickListener() {
        @Override
        public void confirm(int position) {
            if (position == 0) {
                openCamera();
            } else {
                PhotoUtility.pickImage(BasePartyActivity.this, 0, 1);
            }
        }
    };
    /**
     * Dismisses the loading view that uploadFile showed. mPictureId changes only on success; a
     * failure just shows a toast.
     */
    OnUploadStatusListener onUploadStatusListener = new OnUploadStatusListener() {
        @Override
        public void uploadCompleted(boolean isSucceeded, Guid fileId) {
            LoadView.dismiss();
            if (isSucceeded) {
                mPictureId = fileId;
                uploadSuccess(fileId);
            } else {
                ToastUtils.shortShow(R.string.upload_pictute_failed);
            }
        }
    };

    /**
     * Returning true keeps the action bar; the right side shows the finish label, which leads to
     * responseToRightClick.
     */
    @Override
    protected boolean setActionBarVisibility() {
        setLeftViewVisibility(true);
        setCustomTitle(R.string.create_party_activity_title);
        setRightTextViewVisibility(R.string.finish);
        return true;
    }

    @Override
    protected void responseToLeftClick() {
        // The left button does not close the screen directly; it shows a give-up confirmation with
        // subclass text.
        showDialog(getGiveUpText());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // The back key-down is consumed (returns true), so the default back handling never
        // finishes the activity; the dialog decides instead.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            showDialog(getGiveUpText());
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void responseToRightClick() {
        // A null result from check() means validation failed, so no dialog opens.
        CreateParty createParty = check();
        if (createParty != null) {
            showPartyTypeDialog(createParty);
        }
    }

    /**
     * 显示选择照片对话框
     */
    protected void showSelectPictureDialog() {
        // Entry order here fixes the positions that dialogItemClickListener switches on.
        CustomDialog.showListDialog(mContext, getString(R.string.select_update_picture), getResources().getStringArray(R.array
                .select_picture_arrays), dialogItemClickListener);
    }

    private void openCamera() {

        try {

            // The path is kept because, with EXTRA_OUTPUT, the camera writes to that file and
            // onActivityResult reads it from mCameraPath.
            mCameraPath = UploadUtils.getOutputMediaFile().getAbsolutePath();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraPath)));

            startActivityForResult(intent, ConstantUtils.REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

    private void showPartyTypeDialog(CreateParty createParty) {
        // Touches outside do not cancel the dialog; only its own views close it.
        Dialog dialog = new Dialog(this, R.style.CreatePartyDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.create_party_dialog_layout, null);
        FrameLayout layout = view.findViewById(R.id.layout);
        // Sizing the root to the screen width and height makes the dialog cover the whole display.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DensityUtils.getScreenWidth(this), DensityUtils.getScreenHeight
                (this));
        layout.setLayoutParams(params);
        GridView gridView = view.findViewById(R.id.gridView);
        CreatePartyAdapter adapter = new CreatePartyAdapter(getPartyTypeData(), this, R.layout.party_type_item_layout);
        gridView.setAdapter(adapter);

        // One listener serves skip, commit and the root view; a tap on the root view dismisses
        // without sending anything.
        DialogClickListener listener = new DialogClickListener(dialog, createParty, adapter);
        view.findViewById(R.id.tvSkip).setOnClickListener(listener);
        view.setOnClickListener(listener);
        view.findViewById(R.id.btnCommit).setOnClickListener(listener);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Joins the date, weekday and hour-minute parts of cal with tab characters between them.
     */
    protected String getPartyDate(Calendar cal) {
        StringBuilder sb = new StringBuilder(32);
        sb.append(CalendarUtils.getYMD(cal)).append("\t");
        sb.append(CalendarUtils.getWeek(cal)).append("\t");
        sb.append(CalendarUtils.getHM(cal));
        return sb.toString();
    }

    //获取party类型
    private List<PartyType> getPartyTypeData() {
        // Builds the type list from three resource arrays matched by index: title i gets select
        // icon i and normal icon i. Icon ids are read up to the select array's length, so titles
        // must not outnumber them.
        List<PartyType> mData = new ArrayList<PartyType>();
        String[] titles = getResources().getStringArray(R.array.party_types_title_arrays);
        TypedArray normalAr = getResources().obtainTypedArray(R.array.party_types_icon_normal_arrays);
        TypedArray selectAr = getResources().obtainTypedArray(R.array.party_types_icon_select_arrays);
        int len = selectAr.length();
        int[] selectIcons = new int[len];
        int[] normalIcon = new int[len];
        int i = 0;
        for (i = 0; i < len; i++) {
            selectIcons[i] = selectAr.getResourceId(i, 0);
            normalIcon[i] = normalAr.getResourceId(i, 0);
        }
        // TypedArrays must be recycled after use; the ids were already copied into plain int
        // arrays.
        selectAr.recycle();
        normalAr.recycle();
        i = 0;
        for (String title : titles) {
            PartyType entity = new PartyType(selectIcons[i], normalIcon[i], title, false);
            mData.add(entity);
            i += 1;
        }
        return mData;
    }

    private void uploadFile(String path) {
        // The loading view shown here is dismissed in onUploadStatusListener.
        LoadView.show(this);
        SentFile sentFile = new SentFile(path, false);
        // The UploadFile instance is not kept; completion reaches this activity only through
        // onUploadStatusListener.
        new UploadFile(sentFile.getFileBytes(this), onUploadStatusListener);
    }

    //上传完成
    public abstract void uploadSuccess(Guid guid);

    protected void editOptions(String optionData, String subject) {

        Intent editOption = new Intent(this, EditOptionActivity.class);
        // Extras are added only when optionData is non-null, so a subject passed with null options
        // is dropped.
        if (optionData != null) {
            editOption.putExtra("options", optionData);
            editOption.putExtra("subject", subject);
        }
        startActivityForResult(editOption, ConstantUtils.REQUEST_EDIT_OPTIONS);
    }

    /**
     * * 选择时间
     */
    protected void selectPartyDate(Calendar startCal, Calendar endCal) {
        Intent selectDate = new Intent(this, SettingDateActivity.class);
        // Both calendars are needed to preselect a range. They travel as epoch millis, the same
        // form the REQUEST_SELECT_DATE result is read back in.
        if (startCal != null && endCal != null) {
            selectDate.putExtra("startDate", startCal.getTimeInMillis());
            selectDate.putExtra("endDate", endCal.getTimeInMillis());
        }
        startActivityForResult(selectDate, ConstantUtils.REQUEST_SELECT_DATE);
    }

    //邀请好友
    protected void invitationFriend(ArrayList<User> invitationData) {
        Intent invitationFriend = new Intent(this, InvitationFriendActivity.class);
        // Null means the picker opens with no preselected friends.
        if (invitationData != null) {
            invitationFriend.putParcelableArrayListExtra("friends", invitationData);
        }
        startActivityForResult(invitationFriend, ConstantUtils.REQUEST_SELECT_FRIEND);
    }

    /**
     * 返回时重写该方法显示选择邀请好友
     */
    public abstract void showInvitationFriend(ArrayList<User> users);

    /**
     * 返回显示结果
     */
    public abstract void showEditVoteOption(String optionData, String subject);

    /**
     * 显示时间
     */
    public abstract void showPartyDate(Calendar startCal, Calendar endCal);

    /**
     * 检查数据正确性，并返回一个封装好的CreateParty entity
     */
    public abstract CreateParty check();

    /**
     * 请求创建或者更新
     */
    public abstract void requestCreateOrUpdateParty(CreateParty createParty);

    public abstract String getGiveUpText();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled; cancelled pickers leave the current state untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == ConstantUtils.REQUEST_SELECT_FRIEND) {
                ArrayList<User> invitations = data.getParcelableArrayListExtra("friends");
                showInvitationFriend(invitations);
            } else if (requestCode == ConstantUtils.REQUEST_EDIT_OPTIONS) {
                String optionData = data.getStringExtra("options");
                String subject = data.getStringExtra("subject");
                showEditVoteOption(optionData, subject);
            } else if (requestCode == ConstantUtils.REQUEST_CAMERA) {
                // A null path means no camera launch is pending, so the result is skipped.
                if (mCameraPath != null) {
                    // Rotation may return a new path, which replaces the one passed to the crop
                    // screen.
                    mCameraPath = android.common.PhotoUtility.rotateImage(this, mCameraPath);
                    cropImageUriByTakePhoto(mCameraPath);
                    // Cleared so a later stray camera result cannot reuse the old file.
                    mCameraPath = null;
                }
            } else if (requestCode == ConstantUtils.REQUEST_SELECT_DATE) {

                if (mStartCalendar == null || mEndCalendar == null) {
                    mStartCalendar = Calendar.getInstance();
                    mEndCalendar = Calendar.getInstance();
                }
                // A missing extra falls back to the current time.
                mStartCalendar.setTime(new Date(data.getLongExtra("startDate", System.currentTimeMillis())));
                mEndCalendar.setTime(new Date(data.getLongExtra("endDate", System.currentTimeMillis())));
                showPartyDate(mStartCalendar, mEndCalendar);
            } else if (requestCode == ConstantUtils.REQUEST_CROP) {
                String path = data.getStringExtra("image-path");
                if (!TextUtils.isEmpty(path)) {
                    Uri mCropPicFileUri = Uri.parse(path);
                    File cropFile = new File(mCropPicFileUri.getPath());
                    // Upload starts only if the cropped file exists; otherwise nothing happens and
                    // no toast is shown.
                    if (cropFile.exists()) {
                        uploadFile(cropFile.getPath());
                    }
                }
            } else if (requestCode == ConstantUtils.REQUEST_ALBUM) {
                ArrayList<ImageItem> selectedImageItem = (ArrayList<ImageItem>) data.getSerializableExtra("selectedImageItem");
                if (!ListUtils.isEmpty(selectedImageItem)) {
                    // Only the first selected image is used, even if several were picked.
                    String filePath = selectedImageItem.get(0).imagePath;
                    if (!TextUtils.isEmpty(filePath)) {
                        Uri uri = Uri.fromFile(new File(filePath));
                        try {
                            cropImageUriByTakePhoto(uri.getPath());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    // 打开裁剪页面
    private void cropImageUriByTakePhoto(String path) {
        // Requests a 3:3 (square) crop with scaling; the cropped path comes back under
        // REQUEST_CROP.
        Intent intent = new Intent(BasePartyActivity.this, CropImageActivity.class);
        intent.putExtra("image-path", path);
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 3);
        startActivityForResult(intent, ConstantUtils.REQUEST_CROP);

    }

    /**
     * 对话框点击事件监听器
     */
    private class DialogClickListener implements View.OnClickListener {
        private Dialog mDialog;
        private CreateParty mParty;
        private CreatePartyAdapter mAdapter;

        /**
         * Holds the dialog, the party checked by check() and the adapter that knows which type is
         * selected.
         */
        public DialogClickListener(Dialog dialog, CreateParty party, CreatePartyAdapter adapter) {
            this.mDialog = dialog;
            this.mParty = party;
            this.mAdapter = adapter;
        }

        @Override
        public void onClick(View view) {
            // Commit and skip send the request; any other clicked view, in practice the root, only
            // dismisses.
            if (view.getId() == R.id.btnCommit) {
                commit();
            } else if (view.getId() == R.id.tvSkip) {
                skip();
            } else {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        }

        /**
         * 跳过
         */
        private void skip() {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            // Skipping submits the party with kind "0" instead of a chosen type.
            mParty.setKind("0");
            requestCreateOrUpdateParty(mParty);
        }

        /**
         * 提交
         */
        private void commit() {
            // An empty string means no type is selected. A toast is shown and the dialog stays
            // open.
            String type = mAdapter.getSelectPosition();
            if (TextUtils.isEmpty(type)) {
                ToastUtils.shortShow(R.string.please_type);
            } else {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                mParty.setKind(type);
                requestCreateOrUpdateParty(mParty);
            }
        }
    }

}
