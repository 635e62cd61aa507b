/*
 * Supplies ViewPager pages for a list of image URLs: each page is inflated, its zoomable view is
 * loaded through BOImageLoader, and an optional caption from textList is filled in. A single tap
 * closes the host activity unless isClickedFinish is false and a listener is set, in which case
 * the listener runs instead. The page view itself is the key object, so isViewFromObject compares
 * by identity and destroyItem removes that view.
 */
package com.obrevan.shiju.album;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrevan.shiju.R;
import com.obrevan.shiju.imagehub.BOImageLoader;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.ArrayList;

public class ImageLoadingPagerAdapter extends PagerAdapter {
	private ArrayList<String> textList;
    private ArrayList<String> imageUrls;
    private LayoutInflater inflater;
    private Activity mActivity;
    private ViewGroup viewGroup;
    /**
     * True by default, so taps close the activity until setClickedFinish(false) is called.
     */
    private boolean isClickedFinish = true;

    public ImageLoadingPagerAdapter(Activity activity, ArrayList<String> imageUrls) {
        this.imageUrls = imageUrls;
        mActivity = activity;
        inflater = LayoutInflater.from(activity);
    }

    public boolean isClickedFinish() {
		return isClickedFinish;
	}

	public void setClickedFinish(boolean isClickedFinish) {
		this.isClickedFinish = isClickedFinish;
	}

	private OnPagerClickedListener onPagerClickedListener;
	
	public void setOnPagerClickedListener(OnPagerClickedListener l) {
		onPagerClickedListener = l;
	}
	
    public void setTextList(ArrayList<String> textList){
    	// Indexed by page position, so when set it must be at least as long as imageUrls.
    	this.textList = textList;
    }


    @Override
    public int getCount() {
        // imageUrls must not be null; it comes from the constructor.
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        View imageLayout = inflater.inflate(R.layout.image_pager_items, null);
        viewGroup = view;
        final String path = imageUrls.get(position);
        final ImageViewTouch imageView = imageLayout.findViewById(R.id.image_view_touch);

        imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);
        imageView.setTag(position);
        final BOImageLoader mLoader = BOImageLoader.getInstance();

        mLoader.DisplayLargeImage(path, imageView);

        imageView.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {

            @Override
            public void onSingleTapConfirmed() {
                if (!isClickedFinish && onPagerClickedListener != null) {
                	onPagerClickedListener.onPagerClick();
                	return;
                }
                mActivity.finish();
            }
        });

        TextView text = imageLayout.findViewById(R.id.pager_item_text);

        text.setTag(position);
        
        // A null or empty caption leaves the text as inflated.
        if(textList != null && textList.get(position) != null && textList.get(position).length() > 0 ){
        	text.setText(textList.get(position));
        }

        // Attached here because the pager expects instantiateItem to add the view it returns to
        // the container.
        view.addView(imageLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return imageLayout;
    }

    public interface OnPagerClickedListener {

	    void onPagerClick();
    }
}
