/*
 * Serves the ImageItem list to a ViewPager, one page per item. Each page is a black-backed
 * ImageView whose local file is loaded through BOImageLoader, bounded by the screen's pixel size.
 */
package com.obrevan.shiju.album;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obrevan.shiju.imagehub.BOImageLoader;

import java.util.ArrayList;

/**
 * Full-screen preview pages of the chosen photos, each scaled down to the screen.
 */
public class VpPhonePreviewAdapter extends PagerAdapter {

	/**
	 * getCount reads this list on every call, so its size is the page count at that moment.
	 */
	public ArrayList<ImageItem> list;
	private Activity activity;
	private int screenWidth;
	private int screenHeight;

	public VpPhonePreviewAdapter(Activity activity, ArrayList<ImageItem> list) {
		this.activity = activity;
		this.list = list;
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// Captured once, so every load in this adapter uses the screen size from when the adapter
		// was built.
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key returned by instantiateItem is the view itself, so identity is the match.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(activity);
		imageView.setBackgroundColor(Color.BLACK);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		BOImageLoader.getInstance().DisplayLocalLargeFile(list.get(position).imagePath,
				imageView, screenWidth, screenHeight);
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the ImageView that instantiateItem added, so it can be removed directly.
		container.removeView((View) object);
	}
}
