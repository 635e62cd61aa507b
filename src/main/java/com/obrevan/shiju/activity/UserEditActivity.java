/*
 * Lets the user edit the stored profile (nickname, district, gender, signature, portrait and
 * background image) and send it to the server. initView loads the User from PreferencesUtils into
 * the views. Child screens for sex, signature, camera or album and cropping each report back
 * through onActivityResult, which writes the change into mUser and the views. A picked picture is
 * cropped and uploaded, and uploadCompleted stores the returned id as portrait or background
 * according to mSelectPicType. The commit button sends mUser through UpdateUserInvokeItem, and
 * handleSuccess reads the result code.
 */
package com.obrevan.shiju.activity;

import android.common.DensityUtils;
import android.common.Guid;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.http.HttpInvokeType;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevan.shiju.R;
import com.obrevan.shiju.album.ImageItem;
import com.obrevan.shiju.album.OnUploadStatusListener;
import com.obrevan.shiju.album.PhotoUtility;
import com.obrevan.shiju.album.SentFile;
import com.obrevan.shiju.album.UploadFile;
import com.obrevan.shiju.crop.CropImageActivity;
import com.obrevan.shiju.entity.User;
import com.obrevan.shiju.httpInvokeItem.HttpInvokeWrapper;
import com.obrevan.shiju.httpInvokeItem.UpdateUserInvokeItem;
import com.obrevan.shiju.imagehub.BOImageLoader;
import com.obrevan.shiju.imagehub.ImageHubService;
import com.obrevan.shiju.imagehub.ImageScaleType;
import com.obrevan.shiju.utils.ConstantUtils;
import com.obrevan.shiju.utils.InputMethodUtils;
import com.obrevan.shiju.utils.ListUtils;
import com.obrevan.shiju.utils.PreferencesUtils;
import com.obrevan.shiju.utils.ToastUtils;
import com.obrevan.shiju.utils.UploadUtils;
import com.obrevan.shiju.widget.CircleImageView;
import com.obrevan.shiju.widget.CustomDialog;
import com.obrevan.shiju.widget.LoadView;

import java.io.File;
import java.util.ArrayList;

/**
 * 编辑用户资料
 * 
 */
public class UserEditActivity extends BaseActivity implements
		View.OnClickListener, CustomDialog.DialogItemClickListener, OnUploadStatusListener,
		HttpEngineCallback {

	/**
	 * The two values of mSelectPicType, which pick the User field that an upload result is written
	 * to.
	 */
	private final static int UPLOAD_PHOTO = 0;
	private final static int UPLOAD_BACKGRUND = 1;
	private CircleImageView mPhotoCv;
	private ImageView mBackgroundIv;
	/**
	 * Path the camera writes to. It is kept in the saved instance state so it survives recreation,
	 * and it is cleared once the crop screen is started.
	 */
	private String mCameraPath;
	private TextView mHintSelectPhotoTv;
	private EditText mNickNameEt;
	private EditText mAddressEt;
	private TextView mSexTv;
	private TextView mSignatureContentTv;
	/**
	 * Cropped image being uploaded. uploadCompleted deletes it whatever the outcome.
	 */
	private File mUploadFile;
	/**
	 * Edits build up on this object until commit sends it. previewBackground also writes into it.
	 */
	private User mUser;
	/**
	 * True when the screen was opened with the "isFrist" extra. It blocks the back key and makes a
	 * successful commit return RESULT_OK instead of a toast.
	 */
	private boolean mIsFirstEnter;
	/**
	 * Set before the picture dialog opens and read only when the upload completes.
	 */
	private int mSelectPicType = UPLOAD_PHOTO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_edit);
		initView();
	}

	@Override
	protected boolean setActionBarVisibility() {
		// The flag is read here, so the back arrow is shown only when this is not the first entry.
		mIsFirstEnter = getIntent().getBooleanExtra("isFrist", false);
		if (!mIsFirstEnter) {
			setLeftViewVisibility(true);
		}
		setCustomTitle(R.string.user_edit_activity_title);
		return true;
	}

	@Override
	protected void responseToLeftClick() {
		super.responseToLeftClick();
		// Closes the keyboard, which may have been opened by the nickname field.
		InputMethodUtils.hideSoftInputMode(mContext, mNickNameEt);
	}

	private void initView() {
		findViewById(R.id.rlSelectPhoto).setOnClickListener(this);
		findViewById(R.id.rlSelectSex).setOnClickListener(this);
		findViewById(R.id.btnCommit).setOnClickListener(this);
		findViewById(R.id.rlSelectBg).setOnClickListener(this);
		findViewById(R.id.llEditSignature).setOnClickListener(this);
		mPhotoCv = findViewByIds(R.id.cvPhoto);
		mBackgroundIv = findViewByIds(R.id.ivBg);
		mBackgroundIv.setOnClickListener(this);
		mHintSelectPhotoTv = findViewByIds(R.id.tvHintSelectPhoto);
		mSexTv = findViewByIds(R.id.tvSex);
		mNickNameEt = findViewByIds(R.id.etNickNmae);
		mAddressEt = findViewByIds(R.id.etAddress);
		mSignatureContentTv = findViewByIds(R.id.tvSignatureContent);

		mUser = PreferencesUtils.getUser();
		// An empty nickname counts as a new profile: only the photo hint is shown, and the fields
		// and gender stay unfilled.
		if (!TextUtils.isEmpty(mUser.getNickName())) {
			mHintSelectPhotoTv.setVisibility(View.GONE);
			mPhotoCv.setVisibility(View.VISIBLE);
			setSexView(mUser.getGender());
			mNickNameEt.setText(mUser.getNickName());
			mAddressEt.setText(mUser.getDistrict());

			if (TextUtils.isEmpty(mUser.getSignature())) {
				mSignatureContentTv.setVisibility(View.GONE);
			} else {
				mSignatureContentTv.setVisibility(View.VISIBLE);
				mSignatureContentTv.setText(mUser.getSignature());
			}

			if (!Guid.isNullOrEmpty(mUser.getPortrait())) {
				// The portrait is requested at 35dp by 35dp, fit-inside, as png. Without an id the
				// default photo is shown.
				BOImageLoader.getInstance().DisplayImage(
						ImageHubService.getInstance().getImageUrl(
								mUser.getPortrait(),
								ImageScaleType.FITINSIDE, DensityUtils
										.dp2px(35.0F), DensityUtils.dp2px(35.0F),
								"png"), mPhotoCv);
			} else {
				mPhotoCv.setImageResource(R.drawable.default_photo);
			}
			// Without a background id the background view is hidden, so it cannot be tapped for a
			// preview.
			if (!Guid.isNullOrEmpty(mUser.getBackgroundImage())) {
				mBackgroundIv.setVisibility(View.VISIBLE);
				BOImageLoader.getInstance().DisplayImage(
						ImageHubService.getInstance().getImageUrl(
								mUser.getBackgroundImage(),
								ImageScaleType.FITINSIDE, DensityUtils
										.dp2px(35.0F), DensityUtils.dp2px(35.0F),
								"png"), mBackgroundIv);
			} else {
				mBackgroundIv.setVisibility(View.GONE);
			}
		} else {
			mPhotoCv.setVisibility(View.GONE);
			mBackgroundIv.setVisibility(View.GONE);
			mHintSelectPhotoTv.setVisibility(View.VISIBLE);
			mSignatureContentTv.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCommit:
			requestUpdateUser();
			break;
		case R.id.rlSelectPhoto:
			// The type is set before the dialog so that the later upload result updates the
			// portrait.
			mSelectPicType = UPLOAD_PHOTO;
			CustomDialog.showListDialog(this, getString(R.string.select_update_picture),
					getResources().getStringArray(R.array.select_picture_arrays), this);
			break;
		case R.id.rlSelectSex:
			Intent intent = new Intent(this, SelectSexActivity.class);
			// The current gender goes out under "gender", and the new value comes back as
			// REQUEST_SELECT_SEX.
			intent.putExtra("gender", mUser.getGender());
			startActivityForResult(intent, ConstantUtils.REQUEST_SELECT_SEX);
			break;
		case R.id.llEditSignature:
			editSignature();
			break;
		case R.id.rlSelectBg:
			mSelectPicType = UPLOAD_BACKGRUND;
			CustomDialog.showListDialog(this, getString(R.string.select_update_picture),
					getResources().getStringArray(R.array.select_picture_arrays), this);
			break;
		case R.id.ivBg:
			previewBackground();
			break;
		default:
			break;
		}

	}

	/**
	 * 编辑签名
	 */
	private void editSignature() {
		Intent intent = new Intent(this, EditContentActivity.class);
		// A null signature is sent as an empty string.
		intent.putExtra("content",
				mUser.getSignature() == null ? "" : mUser.getSignature());
		intent.putExtra("type", EditContentActivity.SIGNATURE_TYPE);
		startActivityForResult(intent, ConstantUtils.REQUEST_EDIT_SIGNATURE);
	}

	/**
	 * 预览个人中心背景页
	 */
	private void previewBackground() {
		Intent intent = new Intent(mContext, UserDetailsActivity.class);
		// Only empty fields of mUser are filled from the inputs. A nickname or district that was
		// loaded keeps its stored value in the preview even if it was edited.
		if (TextUtils.isEmpty(mUser.getNickName())) {
			mUser.setNickName(mNickNameEt.getText().toString());
		}
		if (TextUtils.isEmpty(mUser.getDistrict())) {
			mUser.setDistrict(mAddressEt.getText().toString());
		}
		if (TextUtils.isEmpty(mUser.getSignature())) {
			mUser.setSignature(mSignatureContentTv.getText().toString());
		}
		intent.putExtra("object", mUser);
		intent.putExtra("isPreview", true);
		startActivity(intent);
	}

	public void setSexView(int sex) {
		String[] sexs = getResources().getStringArray(R.array.sex_arrays);
		// UNKONW shows only a hint. Any other value is used as an index into sex_arrays, and every
		// value other than MAN gets the woman icon.
		if (sex == SelectSexActivity.UNKONW) {
			mSexTv.setHint(R.string.please_select_sex);
		} else {
			mSexTv.setText(sexs[sex]);
			Drawable drawable = getResources().getDrawable(
					sex == SelectSexActivity.MAN ? R.drawable.man_icon : R.drawable.woman_icon);
			// Bounds must be set because setCompoundDrawables draws with the drawable's own
			// bounds.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			mSexTv.setCompoundDrawables(drawable, null, null, null);
		}
	}

	@Override
	public void confirm(int position) {
		// Position 0 of select_picture_arrays opens the camera. Any other position picks from the
		// album, whose items the REQUEST_ALBUM branch reads from "selectedImageItem".
		if (position == 0) {
			openCamera();
		} else {
			PhotoUtility.pickImage(mContext, 0, 1);
		}

	}

	private void openAlbum() {
		Intent intent;
		if (!(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)) {
			intent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		} else {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		}

		startActivityForResult(intent, ConstantUtils.REQUEST_ALBUM);
	}

	private void openCamera() {
		try {
			// The path is stored before launching so that onActivityResult can find the photo that
			// the camera writes to EXTRA_OUTPUT.
			mCameraPath = UploadUtils.getOutputMediaFile().getAbsolutePath();
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.addCategory(Intent.CATEGORY_DEFAULT);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraPath)));
			cameraIntent.putExtra("return-data", true);
			startActivityForResult(cameraIntent, ConstantUtils.REQUEST_CAMERA);
		} catch (ActivityNotFoundException e) {
			// With no camera app, the error is only printed and nothing else happens.
			e.printStackTrace();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera app may run long enough for this activity to be recreated, so the pending
		// path is saved.
		outState.putString("filePath", mCameraPath);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// A path that is already set is not overwritten by the saved one.
		if(TextUtils.isEmpty(mCameraPath)){
			mCameraPath = savedInstanceState.getString("filePath");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results from any child screen are ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == ConstantUtils.REQUEST_CAMERA) {
				if (!TextUtils.isEmpty(mCameraPath)) {
					File file = new File(mCameraPath);
					if (file.exists()) {
						// The rotated image's path is what gets cropped. mCameraPath is then
						// cleared so a later result cannot reuse it.
						mCameraPath = android.common.PhotoUtility
								.rotateImage(this, mCameraPath);
						cropImageUriByTakePhoto(mCameraPath);
						mCameraPath = null;
					}
				}
			} else if (requestCode == ConstantUtils.REQUEST_CROP) {
				// The crop screen returns a path string. It is parsed as a Uri, and only its path
				// part is used as the file to upload.
				String path = data.getStringExtra("image-path");
				if (TextUtils.isEmpty(path)) {
					return;
				}
				Uri mCropPicFileUri = Uri.parse(path);
				mUploadFile = new File(mCropPicFileUri.getPath());
				if (mUploadFile.exists()) {
					uploadFile();
				}

			} else if (requestCode == ConstantUtils.REQUEST_ALBUM) {
				// Only the first selected image is cropped, even if several were returned.
				ArrayList<ImageItem> selectedImageItem = (ArrayList<ImageItem>) data
						.getSerializableExtra("selectedImageItem");
				if (!ListUtils.isEmpty(selectedImageItem)) {
					String filePath = selectedImageItem.get(0).imagePath;
					if(!TextUtils.isEmpty(filePath)){
						Uri uri = Uri.fromFile(new File(filePath));
						try {
							cropImageUriByTakePhoto(uri.getPath());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else if (requestCode == ConstantUtils.REQUEST_SELECT_SEX) {
				// If the extra is missing, the gender falls back to MAN.
				int sex = data.getIntExtra("gender", SelectSexActivity.MAN);
				mUser.setGender(sex);
				setSexView(sex);
			} else if (requestCode == ConstantUtils.REQUEST_EDIT_SIGNATURE) {
				String signatureContent = data.getStringExtra("content");
				mUser.setSignature(signatureContent);
				mSignatureContentTv.setText(signatureContent);
				// An empty signature hides the text view rather than showing a blank line.
				if (!TextUtils.isEmpty(signatureContent)) {
					mSignatureContentTv.setVisibility(View.VISIBLE);
				} else {
					mSignatureContentTv.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 打开截图界面
	 * 
	 * @param path
	 */
	private void cropImageUriByTakePhoto(String path) {
		Intent intent = new Intent(this, CropImageActivity.class);
		intent.putExtra("image-path", path);
		intent.putExtra("scale", true);
		// Equal aspect values of 3 and 3 make the crop square.
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 3);
		startActivityForResult(intent, ConstantUtils.REQUEST_CROP);
	}

	/**
	 * 上传图片
	 */
	private void uploadFile() {
		// The loading view stays up until uploadCompleted dismisses it.
		LoadView.show(this);
		// The file is read into bytes by SentFile, and UploadFile reports back to this activity as
		// its OnUploadStatusListener.
		SentFile sentFile = new SentFile(mUploadFile.getPath(), false);
		new UploadFile(sentFile.getFileBytes(this), this);
	}

	/**
	 * 修改用户信息
	 */
	private void requestUpdateUser() {
		// The nickname is required and trimmed. Gender, signature and images are already on mUser
		// from earlier steps.
		String nickName = mNickNameEt.getText().toString().trim();
		if (TextUtils.isEmpty(nickName)) {
			ToastUtils.shortShow(R.string.please_edit_nick_name);
		} else {
			mUser.setNickName(nickName);
			mUser.setDistrict(mAddressEt.getText().toString().trim());
			LoadView.show(this);
			UpdateUserInvokeItem item = new UpdateUserInvokeItem(mUser);
			// The update goes to the server only, and the result comes back through handleSuccess
			// or handleFailure.
			getAccessTokenEngine().invokeAsync(item, HttpInvokeType.SERVER_ONLY, true, this);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On first entry the back key is consumed, so the screen can be left only by a successful
		// commit.
		if (mIsFirstEnter && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void uploadCompleted(boolean isSucceeded, Guid fileId) {
		// The cropped file is deleted before the result is checked, so a failed upload needs a new
		// pick.
		mUploadFile.delete();
		LoadView.dismiss();
		if (isSucceeded) {
			// 更新背景或头像
			if(mSelectPicType == UPLOAD_BACKGRUND){
				mUser.setBackgroundImage(fileId);
				mBackgroundIv.setVisibility(View.VISIBLE);
				BOImageLoader.getInstance().DisplayImage(
						ImageHubService.getInstance().getImageUrl(
								mUser.getBackgroundImage(),
								ImageScaleType.FITINSIDE, DensityUtils
										.dp2px(35.0F), DensityUtils.dp2px(35.0F),
								"png"), mBackgroundIv);
			} else {
				mUser.setPortrait(fileId);
				// The hint is swapped for the photo view, since a new profile starts with the
				// photo hidden.
				mHintSelectPhotoTv.setVisibility(View.GONE);
				mPhotoCv.setVisibility(View.VISIBLE);
				BOImageLoader.getInstance().DisplayImage(
						ImageHubService.getInstance().getImageUrl(
								mUser.getPortrait(),
								ImageScaleType.FITINSIDE, DensityUtils
										.dp2px(35.0F), DensityUtils.dp2px(35.0F),
								"png"), mPhotoCv);
			}
			
		} else {
			ToastUtils.shortShow(R.string.upload_pictute_failed);
		}
	}

	@Override
	public void handleSuccess(HttpInvokeItem item, boolean isCache) {
		LoadView.dismiss();
		HttpInvokeWrapper.Result result = ((UpdateUserInvokeItem) item).getOutput();
		// Code 0 finishes the screen: on first entry it returns RESULT_OK to the caller, otherwise
		// it shows a success toast. Code -1 means the account does not exist. Every other code
		// shows a generic failure and keeps the screen open.
		if (result.code == 0) {
			if (mIsFirstEnter) {
				setResult(RESULT_OK);
			} else {
				ToastUtils.shortShow(R.string.update_user_success);
			}
			finish();
		} else if (result.code == -1) {
			ToastUtils.shortShow(R.string.account_not_exits);
		} else {
			ToastUtils.shortShow(R.string.update_user_fails);
		}
	}

	@Override
	public void handleFailure(HttpInvokeItem item, boolean isCache) {
		// Network or transport failures keep the screen open so the user can commit again.
		LoadView.dismiss();
		ToastUtils.showHttpError();
	}

}
