/*
 * Binds a mixed list of albums and photos to a three-column grid, inflating an album row or a
 * photo row for each item and reusing each row through a holder kept in the view's tag. Thumbnails
 * come from one BitmapCache, whose shared callback sets a bitmap only if the ImageView is still
 * tagged with the same image path. Photo rows read and change the selection list owned by the host
 * SelectPhotosActivity, refuse new picks once the activity's limit is reached, and report each
 * change through the optional click listener.
 */
package com.obrevan.shiju.album;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevan.shiju.R;

import java.util.List;

public class AlbumPhotoListAdapter<T> extends BaseAdapter {
    private static final String TAG = "AlbumPhotoListAdapter";

    private List<T> data;

    private Activity ac;

    /**
     * One square LayoutParams instance, a third of the screen width less 2 px, is shared by every
     * thumbnail the adapter creates.
     */
    private RelativeLayout.LayoutParams params;

    private int selectResId;

    /**
     * Total pick limit; the activity's selectedCount is subtracted from it before each new pick.
     */
    private int maxCount;
    private OnImageViewClickListener listener;
    private BitmapCache cache;

    public void setSelectResId(int selectResId) {
        this.selectResId = selectResId;
    }

    public void setData(List<T> data) {
        this.data = data;
        // Keeps the list reference and redraws; a null list shows an empty grid because getCount
        // returns 0.
        notifyDataSetChanged();
    }

    public AlbumPhotoListAdapter(Activity ac, List<T> list, int maxCount) {
        this.ac = ac;
        this.data = list;
        this.maxCount = maxCount;
        DisplayMetrics dm = new DisplayMetrics();
        ac.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Example: a 1080 px wide screen gives 1080 / 3 - 2 = 358 px per side, so three thumbnails
        // fill 1074 px.
        params = new RelativeLayout.LayoutParams(dm.widthPixels / 3 - 2, dm.widthPixels / 3 - 2);
        cache = new BitmapCache(ac, R.drawable.default_bg);

    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both values getItemViewType returns, 0 for albums and 1 for photos.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Album and photo rows hold different holders, so the grid recycles each only for its kind.
        return data.get(position) instanceof ImageBucket ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T t = data.get(position);
        if (t instanceof ImageBucket) {
            final ImageBucket bucket = (ImageBucket) t;
            convertView = getAlbumView(position, convertView, parent, bucket);
        } else if (t instanceof ImageItem) {
            final ImageItem item = (ImageItem) t;
            convertView = getPhotoView(position, convertView, parent, item);
        } else {
            convertView = null;
        }
        return convertView;
    }

    private View getAlbumView(int position, View convertView, ViewGroup parent, ImageBucket item) {
        AlbumHolder holder = null;
        // Recycled views already hold an AlbumHolder because getItemViewType keeps album and photo
        // rows apart.
        if (convertView == null) {
            convertView = View.inflate(ac, R.layout.adapter_item_album, null);
            holder = new AlbumHolder();
            holder.tvAlbumTitle = convertView.findViewById(R.id.tv_album_title);
            holder.ivAlbumImage = convertView.findViewById(R.id.iv_album_image);
            holder.ivAlbumImage.setLayoutParams(params);
            holder.ivAlbumImage.setScaleType(ImageView.ScaleType.FIT_XY);
            convertView.setTag(holder);
        } else {
            holder = (AlbumHolder) convertView.getTag();
        }
        // A bucket named Camera with count 12 reads Camera(12).
        holder.tvAlbumTitle.setText(String.format("%s(%s)", item.bucketName, item.count));

        if(item.imageList != null && item.imageList.size() > 0){
            String thumbPath = item.imageList.get(0).thumbnailPath;
            String sourcePath = item.imageList.get(0).imagePath;
            // Tagged before the load starts so the callback can check it against the image this
            // row now shows.
            holder.ivAlbumImage.setTag(sourcePath);
            cache.displayBmp(holder.ivAlbumImage, thumbPath, sourcePath, callback);
        }else{
            // Clears a cover left by a recycled row, since an empty bucket starts no load.
            holder.ivAlbumImage.setImageBitmap(null);
            Log.e(TAG, "no images in bucket " + item.bucketName);
        }

        return convertView;
    }

    /**
     * Shared by every row; the first extra argument is the path to compare with the view's tag.
     */
    BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {

        @Override
        public void imageLoad(ImageView imageView, Bitmap bmp, Object... params) {
            if (imageView == null || bmp == null) {
                Log.e(TAG, "callback, bmp null");
                return;
            }
            String url = (String) params[0];
            // only apply if the view has not been recycled for another image
            if (url != null && url.equals(imageView.getTag())) {
                imageView.setImageBitmap(bmp);
            } else {
                Log.e(TAG, "callback, bmp not match");
            }
        }

    };

    private View getPhotoView(int position, View convertView, ViewGroup parent, final ImageItem item) {
        final PhotoHolder holder;
        if (convertView == null) {
            convertView = View.inflate(ac, R.layout.adapter_item_photo, null);
            holder = new PhotoHolder();
            holder.ivPhotoImage = convertView.findViewById(R.id.iv_photo_image);
            holder.ivSelectImage = convertView.findViewById(R.id.iv_is_select);
            holder.ivPhotoImage.setLayoutParams(params);
            holder.ivPhotoImage.setScaleType(ImageView.ScaleType.FIT_XY);
            convertView.setTag(holder);
        } else {
            holder = (PhotoHolder) convertView.getTag();
        }

        holder.ivPhotoImage.setTag(item.imagePath);

        // Recomputed from the activity's list on every bind so a recycled row never keeps another
        // item's flag; ImageItem does not override equals, so contains matches only the same
        // object.
        item.isSelected = ((SelectPhotosActivity) ac).selectedImageItem.contains(item);

        cache.displayBmp(holder.ivPhotoImage, item.thumbnailPath, item.imagePath, callback);
        holder.ivSelectImage.setImageResource(item.isSelected ? R.drawable.space_photo_selected : R.drawable.photo_normal);
        // A new listener replaces the previous one on each bind so taps act on the item now in
        // this row.
        holder.ivPhotoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // New picks stop once the list holds maxCount minus selectedCount items, while
                // unselecting stays allowed. Example: with maxCount 9, selectedCount 3 and six
                // listed items, a seventh pick shows the toast but tapping a selected item still
                // removes it.
                if (((SelectPhotosActivity)ac).selectedImageItem.size() >= maxCount - ((SelectPhotosActivity)ac).selectedCount
                        && !item.isSelected) {
                    Toast.makeText(ac, ac.getResources().getString(R.string.max_count, maxCount), Toast.LENGTH_SHORT).show();
                } else {
                    item.isSelected = !item.isSelected;
                    if (item.isSelected) {
                        ((SelectPhotosActivity)ac).selectedImageItem.add(item);
                    } else {
                        ((SelectPhotosActivity)ac).selectedImageItem.remove(item);
                    }
                    // Runs after the activity's list has changed, so it sees the new size.
                    if (listener != null) {
                        listener.onClick();
                    }
                    holder.ivSelectImage.setImageResource(item.isSelected ? R.drawable.space_photo_selected : R.drawable.photo_normal);
                }
            }
        });
        return convertView;
    }

    class AlbumHolder {
        public ImageView ivAlbumImage;
        public TextView tvAlbumTitle;
    }

    class PhotoHolder {
        public ImageView ivPhotoImage;
        public ImageView ivSelectImage;
    }

    public void setOnImageViewClickListener(OnImageViewClickListener listener) {
        this.listener = listener;
    }

    public interface OnImageViewClickListener {

        void onClick();
    }
}
