/*
 * Wraps one inflated row view and caches its child views by id, so each findViewById runs once per
 * holder. The holder is stored as the row's tag. getInstance reads that tag back to reuse a row
 * whose layout id matches, and inflates a new row otherwise. Most setters look up a child through
 * getView, apply one change and return the child typed as the caller expects.
 */
package com.obrevan.shiju.adapter;

import android.common.Guid;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevan.shiju.imagehub.BOImageLoader;
import com.obrevan.shiju.imagehub.ImageHubService;

/**
 * 通用的ViewHolder
 */
public class ViewHolder
{
	/**
	 * Child views keyed by view id. A miss is stored as null, so the same lookup runs again on the
	 * next call.
	 */
	private SparseArray<View> mViews;
	/**
	 * The layout id this holder's row was inflated from.
	 */
	private int mLayoutId;
	private View convertView;

	private ViewHolder(int layoutId, Context context, ViewGroup parent)
	{
		mViews = new SparseArray<View>();
		// Inflated with attachToRoot false, so the parent supplies layout params while the list
		// attaches the row itself.
		convertView = LayoutInflater.from(context).inflate(layoutId, parent,
				false);
		// The tag is how getInstance finds this holder again when the row view comes back for
		// reuse.
		convertView.setTag(this);
		mLayoutId = layoutId;

	}

	public View getConvertView()
	{
		return convertView;
	}

	/**
	 * A new row is inflated when there is no view, the view has no tag, or the tagged holder's
	 * row is of another layout. Otherwise the tagged holder is reused.
	 */
	public static ViewHolder getInstance(int layoutId, Context context,
			ViewGroup parent, View view)
	{

		if (view == null || view.getTag() == null
				|| ((ViewHolder) view.getTag()).mLayoutId != layoutId)
		{
			return new ViewHolder(layoutId, context, parent);
		} else
		{
			return (ViewHolder) view.getTag();
		}
	}

	/**
	 * The cast is unchecked; if the caller's T differs from the real view type, a
	 * ClassCastException arises where the result is used.
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId)
	{
		View view = mViews.get(viewId);
		if (view == null)
		{
			view = convertView.findViewById(viewId);
			mViews.put(viewId, view);
		}

		return (T) view;
	}

	public <T extends TextView> T setViewText(int viewId, String text)
	{
		T view = getView(viewId);
		view.setText(text);

		return view;
	}

	public <T extends View> T setBackgroundColor(int viewId, int color)
	{
		T view = getView(viewId);
		view.setBackgroundColor(color);

		return view;
	}

	public <T extends TextView> T setTextColor(int viewId, int color)
	{
		T view = getView(viewId);
		view.setTextColor(color);

		return view;
	}

    public <T extends TextView> T setLeftDrawables(int viewId, Drawable drawable) {
        T view = getView(viewId);
        if (drawable != null) {
            // setCompoundDrawables draws with the bounds as given, so they are set to the
            // drawable's minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        // Only the left slot is set; the top, right and bottom drawables are cleared at the same
        // time.
        view.setCompoundDrawables(drawable, null, null, null);
        return view;
    }

	public <T extends TextView> T setViewText(int viewId, int textId)
	{
		T view = getView(viewId);
		view.setText(textId);

		return view;
	}

	public void setViewOnClick(int viewId, final Object tag,
			View.OnClickListener onClick)
	{
		// A null listener leaves any listener already on the view in place.
		if (onClick != null)
		{
			View view = getView(viewId);
			view.setOnClickListener(onClick);
		}
	}

	public <T extends View> T setViewOnClick(int viewId,
			View.OnClickListener onClick)
	{

		T view = getView(viewId);
		// As above, a null listener changes nothing, but the child view is still looked up and
		// returned.
		if (onClick != null)
		{
			view.setOnClickListener(onClick);

		}
		return view;
	}

	public void setViewBackground(int viewId, int resId)
	{
		View view = getView(viewId);
		view.setBackgroundResource(resId);

	}

	/**
	 * 加載ImgHub圖片，暂时只支持网络加载
	 * 
	 * @param viewId
	 * @param guid
	 * @param imgType
	 * @param width
	 * @param height
	 * @param type
	 */
	public <T extends ImageView> T setImageViewLoad(int viewId, Guid guid,
			int imgType, int width, int height, String type)
	{
		// 访问Img的URL处理
		T view = getView(viewId);
		// ImageHubService builds the URL from the id, image type, size and format, and
		// BOImageLoader then displays it in the view.
		String url = ImageHubService.getInstance().getImageUrl(guid, imgType,
				width, height, type);
		BOImageLoader.getInstance().DisplayImage(url, view);

        return view;
	}

	/**
	 * 设置本地图片资源
	 * @param viewId
	 * @param res
	 * @param <T>
     * @return
     */
	public <T extends ImageView> T setImageResouce(int viewId,@DrawableRes int res){
		T view = getView(viewId);
		view.setImageResource(res);
		return view;
	}

	/**
	 * 将图片地址设为控件的标签
	 * 
	 * @param viewId
	 * @param url
	 */
	public void setImageViewLoad(int viewId, String url)
	{
		ImageView view = getView(viewId);
		// Only stores the URL as the view's tag; nothing is loaded here.
		view.setTag(url);

	}

}
