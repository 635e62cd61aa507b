/*
 * Lets the user pick photos from the device's albums in three stages on one screen: an album grid,
 * a photo grid for the chosen album, and a pager that previews the picks. currentPageIndex records
 * which stage is showing. The same GridView switches between the album adapter and a photo
 * adapter, and refreshView sets which views and buttons are visible for each stage. Picked items
 * collect in selectedImageItem, and the OK button returns them to the caller as the
 * "selectedImageItem" extra with RESULT_OK. Back steps down one stage at a time and leaves the
 * activity from the album grid.
 */
package com.obrevan.shiju.album;

import android.common.ActionBarStyle;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.obrevan.shiju.R;
import com.obrevan.shiju.activity.BaseActivity;

import java.util.ArrayList;

public class SelectPhotosActivity extends BaseActivity {
	public View lineView;
	private GridView gvPhotoList;
	private ViewPager vpPreview;
	private Button btnPhotoReview, btnPhotoOk;
	private AlbumPhotoListAdapter<ImageBucket> albumListAdapter;
	private AlbumHelper mAlbumHelper;
	private AlbumPhotoListAdapter<ImageItem> photoListAdapter;

	/**
	 * Starts empty and is replaced by the list the album query delivers, which is then pushed into
	 * the album adapter.
	 */
	private ArrayList<ImageBucket> imageBucketList = new ArrayList<ImageBucket>();
	private ArrayList<ImageItem> currentImageList;

	public ArrayList<ImageItem> selectedImageItem = new ArrayList<ImageItem>();

	/** 1:相册列表页；2:照片列表页；3:大图预览页；**/
	public int currentPageIndex;
	/**
	 * Together with selectedCount this gives the allowance shown on the OK button as maxPicCount -
	 * selectedCount. For example, maxCount 8 and selectCount 3 show OK(0/5) before anything is
	 * picked.
	 */
	private int maxPicCount;
	private VpPhonePreviewAdapter vpAdapter;

	private ImageView rightTitleBarView;
	private View viewBottomBar;

	/**
	 * The number of photos already chosen before this screen opened, read from the "selectCount"
	 * extra.
	 */
	public int selectedCount;
	public ActionBarStyle actionBarStyle = ActionBarStyle.iSpace;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_select_photos);
		// The caller passes the style as an int, which is mapped back to ActionBarStyle; if the
		// extra is missing, 0 is used.
		int style = getIntent().getIntExtra("actionbarStyle", 0);
		actionBarStyle = ActionBarStyle.valueOf(style);

		// The order matters: views must be found before refreshView runs, and setAdapter must run
		// after initData so that maxPicCount is set when the album adapter is built.
		prepareView();
		initData();
		setAdapter();

		// The screen starts on the album grid with the preview, toggle, bottom bar and both
		// buttons hidden.
		refreshView(true, false, false, false, false, false);
	}

	@Override
	protected boolean setActionBarVisibility() {
		return false;
	}

	/**
	 * The flags are, in order: grid, preview pager, title-bar toggle, bottom bar, review button,
	 * OK button. Each button is enabled only when it is shown and at least one photo is selected.
	 */
	private void refreshView(boolean gridViewShow, boolean viewPagerShow,
			boolean titleRightView, boolean bottomBarShow,
			boolean btnReviewShow, boolean btnOkShow) {
		if (selectedImageItem == null) {
			selectedImageItem = new ArrayList<ImageItem>();
		}

		gvPhotoList.setVisibility(gridViewShow ? View.VISIBLE : View.GONE);
		vpPreview.setVisibility(viewPagerShow ? View.VISIBLE : View.GONE);

		rightTitleBarView.setVisibility(titleRightView ? View.VISIBLE
				: View.GONE);
		rightTitleBarView.setImageResource(R.drawable.space_photo_unselected_big);
		// The listener is attached again on every call. It toggles the preview's current item in
		// or out of the selection and then updates the buttons' text and enabled state.
		rightTitleBarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Indexes the preview adapter's list, so it depends on vpAdapter having been set
				// by the review button.
				ImageItem imageItem = vpAdapter.list.get(vpPreview
						.getCurrentItem());
				if (imageItem != null) {
					imageItem.isSelected = !imageItem.isSelected;
					if (imageItem.isSelected) {
						selectedImageItem.add(imageItem);
					} else {
						selectedImageItem.remove(imageItem);
					}
					rightTitleBarView
							.setImageResource(R.drawable.space_photo_unselected_big);
					btnPhotoOk.setEnabled(selectedImageItem.size() > 0);
					btnPhotoOk.setText(String.format("%s(%s/%s)",
							getString(R.string.ok), selectedImageItem.size(),
							maxPicCount - selectedCount));
					btnPhotoReview.setEnabled(selectedImageItem.size() > 0);
				}

			}
		});

		// Clickability follows the bar's visibility, so the buttons cannot take clicks while the
		// bar is hidden.
		if (bottomBarShow) {
			viewBottomBar.setVisibility(View.VISIBLE);
			btnPhotoReview.setClickable(true);
			btnPhotoOk.setClickable(true);
		} else {
			viewBottomBar.setVisibility(View.GONE);
			btnPhotoReview.setClickable(false);
			btnPhotoOk.setClickable(false);
		}
		btnPhotoReview.setVisibility(btnReviewShow ? View.VISIBLE : View.GONE);
		btnPhotoReview.setEnabled(btnReviewShow && selectedImageItem.size() > 0);
		btnPhotoOk.setVisibility(btnOkShow ? View.VISIBLE : View.GONE);
		btnPhotoOk.setEnabled(btnOkShow && selectedImageItem.size() > 0);
		btnPhotoOk.setText(String.format("%s(%s/%s)", getResources()
				.getString(R.string.ok), selectedImageItem.size(), maxPicCount
				- selectedCount));
	}

	private void setAdapter() {
		albumListAdapter = new AlbumPhotoListAdapter<ImageBucket>(this,
				imageBucketList, maxPicCount);
		gvPhotoList.setAdapter(albumListAdapter);
	}

	private void initData() {
		currentPageIndex = 1;
		selectedCount = getIntent().getIntExtra("selectCount", 0);
		maxPicCount = getIntent().getIntExtra("maxCount", 8);
		// The helper is initialised against this activity before the bucket query is made.
		mAlbumHelper = AlbumHelper.getHelper().init(this);

		mAlbumHelper.getImagesBucketList(true,
				new AlbumHelper.AlbumQueryListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void success(ArrayList list) {
						imageBucketList = list;
						// The adapter may not exist yet if the result arrives before setAdapter
						// runs; in that case setAdapter picks up the new list itself.
						if (null != albumListAdapter)
							albumListAdapter.setData(imageBucketList);
					}
				});
	}

	private void prepareView() {
		initTitleBar();
		findViewAndBindEvent();
	}

	private void findViewAndBindEvent() {
		lineView = findViewById(R.id.line_view);
		gvPhotoList = findViewById(R.id.gv_photos_list);
		vpPreview = findViewById(R.id.vp_photos_preview);
		viewBottomBar = findViewById(R.id.ic_bottom_bar);
		btnPhotoReview = findViewById(R.id.btn_photo_review);
		btnPhotoOk = findViewById(R.id.btn_photo_ok);

		vpPreview
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						ImageItem imageItem = vpAdapter.list.get(vpPreview
								.getCurrentItem());
						if (imageItem != null) {
							rightTitleBarView
									.setImageResource(R.drawable.space_photo_unselected_big);
						}
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});
		btnPhotoOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The whole selection list is sent back as a single extra.
				intent.putExtra("selectedImageItem", selectedImageItem);
				setResult(RESULT_OK, intent);				
				finish();
			}
		});

		btnPhotoReview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The preview shows only the selected items, not the whole album; it keeps its own
				// copy, so a photo toggled off keeps its page.
				vpAdapter = new VpPhonePreviewAdapter(
						SelectPhotosActivity.this, new ArrayList<ImageItem>(selectedImageItem));
				vpPreview.setAdapter(vpAdapter);
				refreshView(false, true, true, true, false, true);
				currentPageIndex = 3;
			}
		});

		gvPhotoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
									int position, long id) {

				// Only album buckets open a photo list; clicks on any other kind of item do
				// nothing here.
				Object object = adapterView.getItemAtPosition(position);
				if (object instanceof ImageBucket) {

					ImageBucket imageBucket = (ImageBucket) object;
					// Kept so that going back from the preview can rebuild this album's photo
					// grid.
					currentImageList = (ArrayList<ImageItem>) imageBucket.imageList;
					photoListAdapter = new AlbumPhotoListAdapter<ImageItem>(
							SelectPhotosActivity.this, imageBucket.imageList,
							maxPicCount);
					// Keeps the OK and review buttons in step with the selection whenever a photo
					// in the grid is tapped.
					photoListAdapter
							.setOnImageViewClickListener(new AlbumPhotoListAdapter.OnImageViewClickListener() {
								@Override
								public void onClick() {
									btnPhotoOk
											.setEnabled(selectedImageItem.size() > 0);
									btnPhotoOk
											.setText(String
													.format("%s(%s/%s)",
															getResources()
																	.getString(
																			R.string.ok),
															selectedImageItem
																	.size(),
															maxPicCount
																	- selectedCount));
									btnPhotoReview
											.setEnabled(selectedImageItem.size() > 0);

								}
							});
					gvPhotoList.setAdapter(photoListAdapter);
					currentPageIndex = 2;
					refreshView(true, false, false, true, true, true);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The index is decremented first. From the preview (3) this leads to the photo grid (2),
		// from the photo grid to the album list (1), and from the album list to 0, which leaves
		// the activity.
		currentPageIndex--;
		if (currentPageIndex == 2) {
			// A new adapter is built over the saved album's list and given the same button-sync
			// callback that was attached when the album was first opened.
			photoListAdapter = new AlbumPhotoListAdapter<ImageItem>(this,
					currentImageList, maxPicCount);
			gvPhotoList.setAdapter(photoListAdapter);
			refreshView(true, false, false, true, true, true);
			photoListAdapter
					.setOnImageViewClickListener(new AlbumPhotoListAdapter.OnImageViewClickListener() {
						@Override
						public void onClick() {
							btnPhotoOk.setEnabled(selectedImageItem.size() > 0);
							btnPhotoOk
									.setText(String.format(
											"%s(%s/%s)",
											getResources().getString(
													R.string.ok),
											selectedImageItem.size(),
											maxPicCount - selectedCount));
							btnPhotoReview
									.setEnabled(selectedImageItem.size() > 0);

						}
					});
		} else if (currentPageIndex == 1) {
			gvPhotoList.setAdapter(albumListAdapter);
			refreshView(true, false, false, false, false, false);
		} else {
			super.onBackPressed();
		}

	}

	@Override
	protected void onDestroy() {
		// Drops the view and helper references before the superclass teardown runs.
		rightTitleBarView = null;
		gvPhotoList = null;
		vpPreview = null;
		viewBottomBar = null;
		btnPhotoOk = null;
		btnPhotoReview = null;
		lineView = null;
		vpAdapter = null;
		mAlbumHelper = null;
		super.onDestroy();
	}

	private void initTitleBar() {		
		// Created in code rather than taken from the layout, so it already exists when
		// findViewAndBindEvent and refreshView use it.
		rightTitleBarView = new ImageView(SelectPhotosActivity.this);
		// The screen has no action bar, so the preview's toggle sits over the content's top right.
		addContentView(rightTitleBarView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}
}
