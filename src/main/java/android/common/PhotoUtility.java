/*
 * Drives the camera, gallery and crop screens through startActivityForResult and turns their
 * results into local JPEG files or bytes. Photos are taken into a cache folder on external
 * storage. Every picked image is copied there under a new GUID name before it is resized and
 * turned upright, so the picking path leaves the source file as it was. The caller must keep the
 * Uri returned by takePhoto, route results by the request code constants, and pass the result to
 * onPhotoTaken, onImagePicked or onCropImageReturned. rotateImage is the shared last step and
 * rewrites a file in place.
 */
package android.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.common.log.Logger;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class PhotoUtility
{
    /**
     * Request codes handed to startActivityForResult, which callers compare in onActivityResult to
     * choose the handler: 1000 goes with takePhoto, 1001 with pickImage1, 1002 with cropImage and
     * 1003 with the pickImage overloads.
     */
    public static final int CHOOSE_TAKE_PHOTO_REQUEST_CODE = 1000;
    public static final int CHOOSE_IMAGE_REQUEST_CODE = 1001;
    public static final int CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE = 1002;
    public static final int CHOOSE_IMAGE_REQUEST_CODE_NEW = 1003;

    /**
     * Feeds the crop-app chooser dialog with one row per CropOption, using the row layout and the
     * icon and title view ids that the caller supplies.
     */
    public static class CropOptionAdapter extends ArrayAdapter<CropOption>
    {
        private ArrayList<CropOption>   mOptions;
        private LayoutInflater          mInflater;
        private int cropSelectorLayoutResourceId;
        private int iconResourceId;
        private int nameResourceId;
        public CropOptionAdapter(Context context, ArrayList<CropOption> options, int cropSelectorLayoutResourceId, int iconResourceId, int nameResourceId) {
            super(context, cropSelectorLayoutResourceId, options);
            this.cropSelectorLayoutResourceId = cropSelectorLayoutResourceId;
            this.iconResourceId = iconResourceId;
            this.nameResourceId = nameResourceId;

            mOptions = options;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup group) {
            // A recycled row view is reused, and only a new row is inflated from the caller's
            // layout.
            if(convertView == null)
                convertView = mInflater.inflate(cropSelectorLayoutResourceId, null);

            CropOption item = mOptions.get(position);

            if(item != null)
            {
                ((ImageView) convertView.findViewById(iconResourceId)).setImageDrawable(item.icon);
                ((TextView) convertView.findViewById(nameResourceId)).setText(item.title);

                return convertView;
            }

            return null;
        }
    }

    /**
     * One crop-capable app found by cropImage: its label, its icon and an explicit intent aimed at
     * it.
     */
    public static class CropOption
    {
        public CharSequence     title;
        public Drawable         icon;
        public Intent           appIntent;
    }

    /**
     * Builds PhotoCache under the external storage root and tries to create it if it is missing,
     * so repeated calls return the same folder for new GUID-named JPEGs.
     */
    public static File getPhotoUtilityCacheFolder() {
        File cacheFolder = new File(StorageUtility.combinePath(Environment.getExternalStorageDirectory().getAbsolutePath(), "PhotoCache"));
        if(!cacheFolder.exists())
            cacheFolder.mkdirs();
        return cacheFolder;
    }

    public static Uri takePhoto(final Activity activity) {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // A fresh GUID name keeps each capture from overwriting an earlier one.
        String photoPath = Guid.newGuid() + ".jpg";
        Uri mImageCaptureUri = Uri.fromFile(new File(getPhotoUtilityCacheFolder(), photoPath));
        // The camera writes the full image to this file. The Uri is the caller's only handle on
        // it, and it is returned even when no camera app could be started.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        try {
            intent.putExtra("return-data", true);
            activity.startActivityForResult(intent, CHOOSE_TAKE_PHOTO_REQUEST_CODE);
        } catch (ActivityNotFoundException ex) {
            Logger.error("PhotoUtility", "Failed to start system take photo intent.", ex);
        }

        return mImageCaptureUri;
    }

    public static void pickImage(final Activity activity, int selectCount) {
        Intent intent = new Intent();
        // Starts the app's own photo selector by its action string, with selectCount sent as an
        // extra; results arrive under CHOOSE_IMAGE_REQUEST_CODE_NEW.
        intent.putExtra("selectCount", selectCount);
        intent.setAction("blueoffice.momentgarden.ui.selectphotos");
        activity.startActivityForResult(intent, CHOOSE_IMAGE_REQUEST_CODE_NEW);
    }
    public static void pickImage(final Activity activity, String title) {
        Intent intent = new Intent();
        intent.setAction("blueoffice.momentgarden.ui.selectphotos");
        activity.startActivityForResult(intent, CHOOSE_IMAGE_REQUEST_CODE_NEW);
    }
    public static void pickImage(final Activity activity, String title, ActionBarStyle actionBarStyle) {
        Intent intent = new Intent();
        intent.setAction("blueoffice.momentgarden.ui.selectphotos");
        // Same as the other overloads, but also passes the action bar style as its int value under
        // the actionbarStyle extra.
        intent.putExtra("actionbarStyle", ActionBarStyle.toInt(actionBarStyle));
        activity.startActivityForResult(intent, CHOOSE_IMAGE_REQUEST_CODE_NEW);
    }

    /**
     * Uses the system ACTION_GET_CONTENT chooser for any image type instead of the app's selector;
     * results come back with CHOOSE_IMAGE_REQUEST_CODE.
     */
    public static void pickImage1(final Activity activity, String title) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        activity.startActivityForResult(Intent.createChooser(intent, title), CHOOSE_IMAGE_REQUEST_CODE);
    }

    /**
     * Sends the image Uri to an app that handles the camera crop action. cropOption, icon and text
     * are the layout and view ids for the chooser rows, and notFoundError is the toast shown when
     * no such app exists.
     */
    public static void cropImage(final Activity activity, final Uri mImageCaptureUri, String title, String notFoundError, int cropOption, int icon, int text) {

        final ArrayList<CropOption> cropOptions = new ArrayList<CropOption>();

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");
        // Finds every installed activity that answers the crop action for image types, and the
        // count picks the path below: 0 shows the error, 1 starts that app directly, and more than
        // 1 shows a chooser.
        List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities( intent, 0 );

        int size = list.size();

        if (size == 0) {
            Toast.makeText(activity, notFoundError, Toast.LENGTH_SHORT).show();
            return;
        } else {
            intent.setData(mImageCaptureUri);

            // Asks for a square 200 by 200 crop, with the bitmap returned in the result extras;
            // onCropImageReturned reads it back under the data key.
            intent.putExtra("outputX", 200);
            intent.putExtra("outputY", 200);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", true);

            if (size == 1) {
                Intent i = new Intent(intent);
                ResolveInfo res = list.get(0);

                // An explicit component lets the single app handle the intent without a system
                // chooser.
                i.setComponent( new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

                activity.startActivityForResult(i, CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE);
            } else {

                for (ResolveInfo res : list) {
                    final CropOption co = new CropOption();

                    co.title 	 = activity.getPackageManager().getApplicationLabel(res.activityInfo.applicationInfo);
                    co.icon		 = activity.getPackageManager().getApplicationIcon(res.activityInfo.applicationInfo);
                    // Each option gets its own copy of the prepared intent, so setting its
                    // component leaves the intents of the other options unchanged.
                    co.appIntent = new Intent(intent);

                    co.appIntent.setComponent( new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

                    cropOptions.add(co);
                }

                CropOptionAdapter adapter = new CropOptionAdapter(activity.getApplicationContext(), cropOptions, cropOption, icon ,text);

                AlertDialog.Builder builder     = new AlertDialog.Builder(activity);
                builder.setTitle(title);
                builder.setAdapter( adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int item ) {
                        // The clicked row index matches the order of cropOptions, because the
                        // adapter shows that same list.
                        activity.startActivityForResult( cropOptions.get(item).appIntent, CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE);
                    }
                });
                builder.setOnCancelListener( new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel( DialogInterface dialog ) {

                        // Cancelling the chooser deletes the source image only when it is a file
                        // of the cache folder (a taken photo), so a picked original stays.
                        if (mImageCaptureUri != null && "file".equals(mImageCaptureUri.getScheme())
                                && getPhotoUtilityCacheFolder().equals(new File(mImageCaptureUri.getPath()).getParentFile())) {
                            new File(mImageCaptureUri.getPath()).delete();
                        }
                    }
                } );

                AlertDialog alert = builder.create();

                alert.show();
            }
        }
    }

    /**
     * Reads the cropped bitmap from the data extra, scales it down toward 70 dp wide while keeping
     * the aspect ratio, and returns it as JPEG bytes at quality 80. Returns null when the intent
     * has no extras.
     */
    public static byte[] onCropImageReturned(Intent data) {
        byte[] ret = null;
        Bundle extras = data.getExtras();
        if (extras != null)
        {
            Bitmap photo = extras.getParcelable("data");
            int photoWidth = photo.getWidth();
            int photoHeight = photo.getHeight();

            int MaxSize = DensityUtils.dp2px(70);
            if(MaxSize<photo.getWidth()||MaxSize<photo.getHeight()){
                // The width ratio drives both sides. If MaxSize were 140 px, a 280 by 210 photo
                // gives wi 2.0 and becomes 140 by 105.
                float wi=(float)photoWidth/MaxSize;
                photoWidth=(int)(photoWidth/wi);
                photoHeight=(int)(photoHeight/wi);
            }
            // This line runs even when no shrinking is needed, and in that case the size stays the
            // same.
            photo=Bitmap.createScaledBitmap(photo,photoWidth,photoHeight, true);

        //压缩图片
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 80, baos);

            ret = baos.toByteArray();
        }
        return ret;
    }

    /**
     * Resolves a picked image to a JPEG in the cache folder. It tries, in order, the MediaStore
     * DATA column of the Uri, then the KitKat document id, and finally a copy of the raw stream. u
     * wins over data.getData() when both are given, and the method returns null when no step
     * yields an image.
     */
    public static String onImagePicked(Uri u, Intent data, Activity activity) {
        String imagePath = null;
        String[] filePathColumn = { MediaStore.Images.Media.DATA };

        Cursor cursor = activity.getContentResolver().query(u == null ? data.getData() : u, filePathColumn, null, null, null);

        if(cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            imagePath = cursor.getString(columnIndex);
            cursor.close();
        }
        // checkFilePath copies any found file into the cache and normalizes it. An empty result
        // therefore means either no path was found or the file is missing or could not be loaded.
        String fileName = checkFilePath(imagePath, activity);
        if(TextUtils.isEmpty(fileName))
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                fileName = null;
                try {
                    Uri uri = u == null ? data.getData() : u;
                    // Document ids have the form kind:id, for example image:42, where 42 is the
                    // row id looked up in the external images table.
                    String wholeID = DocumentsContract.getDocumentId(uri);
                    String[] split = wholeID.split(":");
                    String kind = split[0];

                    if ("image".equalsIgnoreCase(kind)) {
                        String[] projection = {MediaStore.Images.Media.DATA};
                        String selection = MediaStore.Images.Media._ID + "=?";
                        String[] selectionArgs = {split[1]};
                        Cursor mCursor = activity.getContentResolver()
                                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        projection, selection, selectionArgs, null);

                        int column_index = mCursor.getColumnIndex(projection[0]);

                        if (mCursor.moveToFirst())
                            imagePath = mCursor.getString(column_index);
                        mCursor.close();
                    }
                } catch (Exception e) {
                    // Any failure here, such as a Uri that is not a document or an id with no ':',
                    // leaves the path unfound, so the stream fallback below is tried.
                }
            }
            fileName = checkFilePath(imagePath, activity);
            if(TextUtils.isEmpty(fileName)) {
                try {
                    Uri pu = u == null ? data.getData() : u;
                    InputStream is = null;
                    // content Uris are read through the content resolver; any other scheme, such
                    // as http or file, is opened as a java.net.URL.
                    if ("content".equals(pu.getScheme())) {
                        is = activity.getContentResolver().openInputStream(pu);
                    }
                    else
                        is = new URL(pu.toString()).openStream();
                    if (is != null) {
                        String photoPath = Guid.newGuid() + ".jpg";
                        // The stream is saved under a new GUID name, and checkFilePath below then
                        // copies and normalizes that file like any other path.
                        String destName = new File(getPhotoUtilityCacheFolder(), photoPath).getAbsolutePath();
                        imagePath = destName;
                        StorageUtility.saveFile(destName, is);
                        is.close();
                    }
                } catch (FileNotFoundException e) {
                    Logger.error("PhotoUtility", e.getMessage());
                } catch (IOException e) {
                    Logger.error("PhotoUtility", e.getMessage());
                }
                imagePath = checkFilePath(imagePath, activity);
                if(!TextUtils.isEmpty(imagePath))
                {
                    fileName = imagePath;
                }
                else
                    fileName = null;
            }
        }
        return fileName;
    }

    /**
     * Copies an existing image into the cache under a new GUID name and runs rotateImage on the
     * copy, so the original file is left untouched. Returns null for an empty or missing path. A
     * failed copy is only logged, and rotateImage still runs on the copy's path.
     */
    public static String checkFilePath(String imagePath, Activity activity){
        if(!TextUtils.isEmpty(imagePath) && new File(imagePath).exists())
        {

            File photo = new File(getPhotoUtilityCacheFolder(), Guid.newGuid() + ".jpg");
            try {
                StorageUtility.copyFile(new File(imagePath), photo);
            } catch (IOException e) {
                Logger.error("PhotoUtility", "Failed to copy file.", e);
            }
            return rotateImage(activity, photo.getAbsolutePath());
        }
        else{
            return  null;
        }
    }
    /**
     * Resizes the JPEG at imagePath, turns it upright and writes it back to the same path at
     * quality 90. The angle comes from the EXIF orientation tag: rotate 90, 180 or 270 give that
     * many degrees, and any other value or an unreadable tag gives 0. Returns the path, or an
     * empty string with a toast when no bitmap could be loaded.
     */
    public static String rotateImage(Activity activity, String imagePath){
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(imagePath);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree=90;break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree=180;break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree=270;break;
                default:
                    degree=0;
            }

        } catch (IOException e) {
            Logger.error("MessageListActivity", "Failed to get image file exif interface.");
        }

        // The screen width and height are passed as bounds for loading the bitmap.
        Bitmap source = ImageUtility.getImageWithFilePathAndSize(imagePath, DensityUtils.getScreenWidth(activity), DensityUtils.getScreenHeight(activity));

        if (source == null) {
            Toast.makeText(activity, "图片不存在", Toast.LENGTH_LONG).show();
            imagePath = "";
        } else {
            int resizedWidth = source.getWidth();
            int resizedHeight = source.getHeight();

            int maxWidth = DensityUtils.getScreenWidth(activity);
            // Caps the target box at 720 by 1280, even on larger screens.
            if (maxWidth > 720) {
                maxWidth = 720;
            }
            int maxHeight = DensityUtils.getScreenHeight(activity);
            if (maxHeight > 1280) {
                maxHeight = 1280;
            }

            // Scales only when both sides exceed the box, and then by the width ratio. On a 1080
            // by 1920 screen the box is 720 by 1280, so a 1000 by 1500 bitmap gets zoom 0.72 and
            // becomes 720 by 1080.
            if (maxWidth < resizedWidth && maxHeight < resizedHeight) {
                double zoom1 = maxWidth * 1.0 / resizedWidth;

                resizedWidth = (int) (resizedWidth * zoom1);
                resizedHeight = (int) (resizedHeight * zoom1);
            }

            Bitmap resizedBitmap = null;
            // When the size is unchanged, the source itself is used. Otherwise the source is
            // recycled at once to free its memory before the rotation allocates another bitmap.
            if (source.getWidth() == resizedWidth && source.getHeight() == resizedHeight) {
                resizedBitmap = source;
            } else {
                resizedBitmap = Bitmap.createScaledBitmap(source, resizedWidth, resizedHeight, true);
                source.recycle();
                source = null;
                System.gc();
            }
            //旋转图片
            if (resizedBitmap != null) {
                FileOutputStream out = null;
                if (degree != 0) {
                    //旋转图片 动作
                    Matrix m = new Matrix();
                    m.postRotate(degree);
                    // The rotation works on the resized size, and at 90 or 270 degrees the result
                    // swaps width and height.
                    Bitmap rotatedBitmap = Bitmap.createBitmap(resizedBitmap, 0, 0, resizedWidth, resizedHeight, m, true);
                    resizedBitmap.recycle();
                    System.gc();
                    resizedBitmap = rotatedBitmap;
                    if (resizedBitmap == null) {
                        return imagePath;
                    }
                }
                try {
                    // Overwrites the file the bitmap was read from. Any write error is only
                    // logged, and the path is still returned.
                    out = new FileOutputStream(imagePath);
                    //压缩图片
                    resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();
                    resizedBitmap.recycle();
                    resizedBitmap = null;
                    System.gc();
                } catch (Exception e) {
                    Logger.error("PhotoUtility", e.getMessage());
                }
            }
        }
        return imagePath;
    }

    /**
     * Normalizes the camera's file in place, using the Uri from takePhoto. Unlike a picked image
     * it is not copied first, since it already lives in the cache folder. Returns null for a null
     * Uri.
     */
    public static String onPhotoTaken(Activity activity, Uri u) {
        if(u == null)
            return null;

        File file = new File(u.getPath());

        return rotateImage(activity, file.getAbsolutePath());
    }
}
