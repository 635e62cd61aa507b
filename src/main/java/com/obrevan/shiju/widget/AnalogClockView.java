/*
 * Draws an analog clock from three decoded images: a background, then an hour hand and a minute
 * hand, each rotated about a fixed pivot. setDate turns a Calendar into two angles and asks for a
 * redraw. onDraw applies those angles, and onMeasure sizes the view from the background drawable.
 */
package com.obrevan.shiju.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.obrevan.shiju.R;

import java.util.Calendar;

/**
 * 当前用户时间轴 的时钟视图
 */
public class AnalogClockView extends View {

	private Bitmap mbg;
	private Bitmap mHourBg;
	private Bitmap mMinuteBg;
	private int mDrawableWidth;
	private int mDrawableHeight;
	
	/**
	 * Clockwise angles in degrees; at zero each hand image is drawn as decoded.
	 */
	private int hourDegress = 0;
	private int minteDegress = 0;
	
	public AnalogClockView(Context context) {
		this(context, null);
	}
	
	public AnalogClockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mbg = BitmapFactory.decodeResource(getResources(), R.drawable.clock_1);
		mHourBg = BitmapFactory.decodeResource(getResources(), R.drawable.clock_2);
		mMinuteBg = BitmapFactory.decodeResource(getResources(), R.drawable.clock_3);
		Drawable bgDrawable = context.getResources().getDrawable(R.drawable.clock_1);
		mDrawableWidth = bgDrawable.getIntrinsicWidth();
		mDrawableHeight = bgDrawable.getIntrinsicHeight();
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(mbg, new Matrix(), new Paint());
		Matrix matrix = new Matrix();
		// Both pivot coordinates are half the background's intrinsic width.
		matrix.postRotate(hourDegress, mDrawableWidth / 2, mDrawableWidth / 2);
		canvas.drawBitmap(mHourBg, matrix, null);
		
		Matrix matrix2 = new Matrix();
		matrix2.postRotate(minteDegress, mDrawableWidth / 2, mDrawableWidth / 2);
		canvas.drawBitmap(mMinuteBg, matrix2, null);
	}
	
	/**
	 * 设置时针的位置
	 * @param cal
	 */
	public void setDate(Calendar cal) {
		// HOUR runs from 0 to 11, so each hour is 30 degrees plus half a degree per minute; at
		// 3:40 the hour hand is at 90 + 20 = 110 degrees and the minute hand at 40 * 6 = 240.
		int hour = cal.get(Calendar.HOUR);
		int minute = cal.get(Calendar.MINUTE);
		hourDegress = (int) (hour * 30 + minute * 0.5);
		minteDegress = minute * 6;
		invalidate();
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// The parent's specs are ignored, and the size comes from the background drawable's
		// intrinsic width and height.
		int widthSpecSize = MeasureSpec.makeMeasureSpec(mDrawableWidth, MeasureSpec.EXACTLY);
		int heightSpecSize = MeasureSpec.makeMeasureSpec(mDrawableHeight, MeasureSpec.EXACTLY);
		setMeasuredDimension(widthSpecSize, heightSpecSize);
	}
	
	
}
