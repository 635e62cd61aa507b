/*
 * Pages through a list of local image file paths, one zoomable full-screen image per page, loading
 * each file through BOImageLoader at the screen's size. instantiateItem inflates a new page for
 * the requested position and adds it to the container, and destroyItem removes that page. Because
 * getItemPosition returns POSITION_NONE, every page is rebuilt whenever notifyDataSetChanged is
 * called. A confirmed single tap on a page goes to the listener set with
 * setOnPagerClickedListener, if there is one. The container from the latest instantiateItem call
 * is kept for clearMemoryCache, so at least one page must exist before that method is called.
 */
package com.obrevan.shiju.album;

import android.common.DensityUtils;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obrevan.shiju.R;
import com.obrevan.shiju.imagehub.BOImageLoader;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.ArrayList;

public class ImagePathPagerAdapter extends PagerAdapter {

	/**
	 * Receives a confirmed single tap on the image of whichever page is showing.
	 */
	public interface OnPagerClickedListener {
		void onPagerClick();
	}
	private Context _context;
	private LayoutInflater inflater;
	private ImagePagerActivity activity;

	private int screenWidth;
	/**
	 * getData hands out this same list rather than a copy, so callers' changes to it show up after
	 * notifyDataSetChanged; getCount reads its size.
	 */
	private ArrayList<String> imagePaths;
	private OnPagerClickedListener onPagerClickedListener;

	public ArrayList<String> getData() {
		return imagePaths;
	}

	private int screenHeight;

	public ImagePathPagerAdapter(ImagePagerActivity context,
			ArrayList<String> imagePaths) {
		this.activity = context;
		this.inflater = LayoutInflater.from(context);
		this.imagePaths = imagePaths;
		// The screen size is read once here and used as the target decode size for every page's
		// image.
		this.screenWidth = DensityUtils.getScreenWidth(context);
		this.screenHeight = DensityUtils.getScreenHeight(context);
		_context = context;
	}

	@Override
	public int getCount() {
		return imagePaths.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// A page is its own key, because instantiateItem returns the inflated view itself.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * Holds only the last container passed to instantiateItem, and stays null until the first page
	 * is created.
	 */
	private ViewGroup viewGroup;

	@SuppressWarnings("deprecation")
	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		this.viewGroup = view;
		View inflateView = inflater.inflate(
				R.layout.layout_image_path_pager_item, null);
		String url = imagePaths.get(position);
		ImageViewTouch imageView = inflateView
				.findViewById(R.id.imageView);
		imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);
		imageView.setTag(position);
		BOImageLoader.getInstance().DisplayLocalLargeFile(url, imageView,
				screenWidth, screenHeight);
		imageView.setBackgroundColor(Color.BLACK);

		imageView
				.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
					@Override
					public void onSingleTapConfirmed() {
						if (onPagerClickedListener != null)
							onPagerClickedListener.onPagerClick();
					}
				});
		view.addView(inflateView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		return inflateView;
	}

	public void setOnPagerClickedListener(OnPagerClickedListener l) {
		this.onPagerClickedListener = l;
	}

	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as gone makes the pager destroy and re-instantiate all pages on
		// notifyDataSetChanged, so removed or reordered paths leave no stale pages.
		return POSITION_NONE;
	}

	/**
	 * Recycles the drawing-cache bitmap of each direct child of the container that is an
	 * ImageView, then asks the VM to collect garbage. The cache is switched on only long enough to
	 * fetch the bitmap.
	 */
	public void clearMemoryCache() {
		for (int i = 0; i < this.viewGroup.getChildCount(); i++) {
			View v = viewGroup.getChildAt(i);
			if (v != null) {
				if (v instanceof ImageView) {
					ImageView imageView = (ImageView) v;
					imageView.setDrawingCacheEnabled(true);
					Bitmap bmp = imageView.getDrawingCache();
					if (bmp != null) {
						bmp.recycle();
					}
					imageView.setDrawingCacheEnabled(false);
				}
			}
		}
		
		System.gc();
	}
}
