/*
 * Loads the picture as a bitmap bounded by the screen size and hands it to CropView with the
 * requested ratio. On save, it cuts the rectangle that CropView reports out of that same bitmap,
 * so the output has the loaded bitmap's resolution. CropView maps the bitmap into the view with
 * one matrix and keeps the frame in view coordinates. It inverts that matrix to turn the frame
 * back into bitmap pixels. The frame is also laid out in onSizeChanged, because setImage can run
 * before the view has a width.
 */
package com.obrevan.shiju.crop;

import android.app.Activity;
import android.common.ImageUtility;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.obrevan.shiju.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪图片: shows the picture of the "image-path" extra with a frame of the aspectX:aspectY ratio
 * that the user drags (inside) or resizes (near its lower right corner). Saving writes the framed
 * part to a new file, never over the picture, and returns its path in the "image-path" extra.
 */
public class CropImageActivity extends Activity {

	private Bitmap mBitmap;
	private CropView mCropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_image);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		mBitmap = ImageUtility.getImageWithFilePathAndSize(
				getIntent().getStringExtra("image-path"), dm.widthPixels, dm.heightPixels);
		// A null bitmap ends the activity as cancelled before any view is set up.
		if (mBitmap == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		mCropView = findViewById(R.id.crop_view);
		// Each ratio part defaults to 1, which gives a square frame.
		mCropView.setImage(mBitmap, getIntent().getIntExtra("aspectX", 1),
				getIntent().getIntExtra("aspectY", 1));

		findViewById(R.id.btn_crop_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		findViewById(R.id.btn_crop_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		Rect rect = mCropView.getCropRect();
		// The rectangle is in mBitmap's pixels and is clamped by getCropRect to lie inside it.
		Bitmap cropped = Bitmap.createBitmap(mBitmap, rect.left, rect.top, rect.width(), rect.height());
		try {
			// A uniquely named file in the cache directory, so each save gets its own path.
			File file = File.createTempFile("crop_", ".jpg", getCacheDir());
			FileOutputStream out = new FileOutputStream(file);
			try {
				cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				// Closed even when compress throws. An IOException from creating or closing the
				// file ends with RESULT_CANCELED.
				out.close();
			}
			setResult(RESULT_OK, new Intent().putExtra("image-path", file.getAbsolutePath()));
		} catch (IOException e) {
			e.printStackTrace();
			setResult(RESULT_CANCELED);
		}
		// Runs after both outcomes, so the caller always gets a result.
		finish();
	}

	/**
	 * The picture fitted into the view, the frame over it in view coordinates.
	 */
	public static class CropView extends View {
		private final Paint mPaint = new Paint();
		private final Matrix mMatrix = new Matrix();
		private final RectF mImageRect = new RectF();
		private final RectF mFrame = new RectF();
		/**
		 * 24 dp. It is the grab distance around the lower right corner, twice it is the smallest
		 * frame width, and a third of it is the handle radius.
		 */
		private final float mTouchSize;
		private Bitmap mImage;
		private float mAspect;
		/**
		 * Updated on every event, so each move applies only the change since the previous event.
		 */
		private float mLastX, mLastY;
		private boolean mResizing;

		public CropView(Context context, AttributeSet attrs) {
			super(context, attrs);
			mTouchSize = 24 * context.getResources().getDisplayMetrics().density;
		}

		public void setImage(Bitmap image, int aspectX, int aspectY) {
			mImage = image;
			mAspect = (float) aspectX / aspectY;
			requestLayout();
			// Runs now if the view already has a width; otherwise onSizeChanged does it.
			layoutFrame();
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			layoutFrame();
		}

		/** Fits the picture in the view and starts with the largest centred frame that fits it. */
		private void layoutFrame() {
			if (mImage == null || getWidth() == 0) {
				return;
			}
			// CENTER scales the bitmap uniformly to fit the view and centres it. For example, a
			// 1000x500 bitmap in a 500x800 view becomes 500x250, starting at y = 275.
			mMatrix.setRectToRect(new RectF(0, 0, mImage.getWidth(), mImage.getHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
			mMatrix.mapRect(mImageRect, new RectF(0, 0, mImage.getWidth(), mImage.getHeight()));
			// The widest frame of the ratio that fits in the image rect. For a 500x250 image rect
			// at 1:1, w = min(500, 250) = 250, so the frame is 250x250.
			float w = Math.min(mImageRect.width(), mImageRect.height() * mAspect);
			float h = w / mAspect;
			mFrame.set(mImageRect.centerX() - w / 2, mImageRect.centerY() - h / 2,
					mImageRect.centerX() + w / 2, mImageRect.centerY() + h / 2);
			invalidate();
		}

		/** The frame in the picture's pixels. */
		public Rect getCropRect() {
			Matrix inverse = new Matrix();
			mMatrix.invert(inverse);
			RectF r = new RectF();
			inverse.mapRect(r, mFrame);
			// Left and top are rounded and kept at 0 or more. Right and bottom are filled in
			// below.
			Rect rect = new Rect(Math.max(0, Math.round(r.left)), Math.max(0, Math.round(r.top)), 0, 0);
			// Both sides from one rounded width keep the ratio exact.
			int width = Math.min(Math.round(r.width()), mImage.getWidth() - rect.left);
			// The height follows the width by the ratio, unless that would run past the bitmap's
			// last row.
			int height = Math.min(Math.round(width / mAspect), mImage.getHeight() - rect.top);
			// At least one pixel in each direction, since createBitmap needs a positive width and
			// height.
			rect.right = rect.left + Math.max(1, width);
			rect.bottom = rect.top + Math.max(1, height);
			return rect;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX(), y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A press within mTouchSize of the lower right corner on both axes resizes. A
				// press anywhere else drags the frame.
				mResizing = Math.abs(x - mFrame.right) < mTouchSize && Math.abs(y - mFrame.bottom) < mTouchSize;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mResizing) {
					// The width changes only by the horizontal move and never drops below twice
					// the touch size. The height then follows from the ratio.
					float w = Math.max(mTouchSize * 2, mFrame.width() + x - mLastX);
					// Capped so both the right and bottom edges stay in the image rect. With 100
					// px of room to the right and 60 px below at ratio 2, w is capped at min(100,
					// 120) = 100.
					w = Math.min(w, Math.min(mImageRect.right - mFrame.left, (mImageRect.bottom - mFrame.top) * mAspect));
					mFrame.right = mFrame.left + w;
					mFrame.bottom = mFrame.top + w / mAspect;
				} else {
					// Each axis's move is clamped between the room on the near side (zero or
					// negative) and the room on the far side, so the frame stops at the image
					// rect's edges.
					float dx = Math.max(mImageRect.left - mFrame.left, Math.min(x - mLastX, mImageRect.right - mFrame.right));
					float dy = Math.max(mImageRect.top - mFrame.top, Math.min(y - mLastY, mImageRect.bottom - mFrame.bottom));
					mFrame.offset(dx, dy);
				}
				invalidate();
				break;
			default:
				break;
			}
			mLastX = x;
			mLastY = y;
			// Always consumes the event so the view receives the rest of the gesture after
			// ACTION_DOWN.
			return true;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (mImage == null) {
				return;
			}
			canvas.drawBitmap(mImage, mMatrix, null);
			// Dim what falls outside the frame, then outline the frame and its handle.
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(0x99000000);
			// Four bands: full width above and below the frame, then left and right of it between
			// its top and bottom, so no area is dimmed twice.
			canvas.drawRect(0, 0, getWidth(), mFrame.top, mPaint);
			canvas.drawRect(0, mFrame.bottom, getWidth(), getHeight(), mPaint);
			canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mPaint);
			canvas.drawRect(mFrame.right, mFrame.top, getWidth(), mFrame.bottom, mPaint);
			mPaint.setColor(Color.WHITE);
			canvas.drawCircle(mFrame.right, mFrame.bottom, mTouchSize / 3, mPaint);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(2);
			canvas.drawRect(mFrame, mPaint);
		}
	}
}
