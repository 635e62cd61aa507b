/*
 * Full-screen image viewer that reads its extras, shows either URL pages through
 * ImageLoadingPagerAdapter or local path pages through ImagePathPagerAdapter, and reports the
 * user's choice back through setResult. When both lists are passed, the URL list wins. The type
 * extra chooses between a bottom bar with a set-main button (type 1) and the page indicator (type
 * 0), and where page-change listeners are registered they keep currentPosition in step with the
 * shown page, so the delete and set-main buttons return the shown index.
 */
package com.obrevan.shiju.album;

import android.app.Activity;
import android.common.DensityUtils;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevan.shiju.R;
import com.obrevan.shiju.imagehub.BOImageLoader;

import imagezoom.ImageViewTouchViewPager;

import java.util.ArrayList;

public class ImagePagerActivity extends Activity implements View.OnClickListener {

	/**
	 * 60 dp converted to pixels once, when the class loads.
	 */
	private static final int HEADER_HIGHT = DensityUtils.dp2px(60);

	/**
	 * Tracks whether the header is shown; the tap and drag handlers read it to choose between
	 * hiding and showing.
	 */
	private boolean isHeaderShow = true;
	
	private TextView currentView;
	
	private TextView totalView;

    private ArrayList<String> imagePathList = null;

    protected ArrayList<String> imageUrls = null;

    protected int currentPosition = 0;

    protected ImageLoadingPagerAdapter loadingPagerAdapter;

    private ImagePathPagerAdapter pathAdapter;

    private ImageViewTouchViewPager pager;

    private CirclePageIndicator indicator;

	private boolean isDeleteButtonVisibility;

	private boolean isFromAttachmentList = false;

	ImageView backView;

	TextView delView;

	Button mainButton;

    View bottom;

	int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		if(getActionBar() != null ){
			getActionBar().hide();
		}

        setContentView(R.layout.layout_image_path_pager_item);

        pager = findViewById(R.id.imageView);
        indicator = findViewById(R.id.indicator);

		bottom = findViewById(R.id.bottom);

		backView = findViewById(R.id.back);
		backView.setOnClickListener(this);

		delView = findViewById(R.id.delete);
		delView.setOnClickListener(this);

		mainButton = findViewById(R.id.set_main);
		mainButton.setOnClickListener(this);


        Bundle bundle = getIntent().getExtras();

        // With no extras both lists stay null, so no adapter is set and only the buttons are
        // wired.
        if (bundle != null) {

            imageUrls = (ArrayList<String>) bundle.get("imageUrlList");

            imagePathList = (ArrayList<String>) bundle.get("imagePathList");

            currentPosition = bundle.getInt("displayPosition", 0);

			// Delete defaults to visible when the extra is absent.
			isDeleteButtonVisibility = bundle.getBoolean("isDeleteButtonVisibility", true);

			isFromAttachmentList = bundle.getBoolean("FromAttachmentList", false);

			type = bundle.getInt("type", 0);
        }

		// the first image is already the main one
		if(currentPosition==0){
			mainButton.setVisibility(View.GONE);
		}else{
			mainButton.setVisibility(View.VISIBLE);
		}

		// Type 0, the default, shows the indicator; any other type shows the bottom bar.
		if(type == 0){
			bottom.setVisibility(View.GONE);
			indicator.setVisibility(View.VISIBLE);
		}else{
			bottom.setVisibility(View.VISIBLE);
			indicator.setVisibility(View.GONE);
		}


        if (imageUrls != null) {

            loadingPagerAdapter = new ImageLoadingPagerAdapter(this, imageUrls);
            pager.setAdapter(loadingPagerAdapter);
            pager.setCurrentItem(currentPosition);

            // A lone image gets no indicator binding.
            if (imageUrls.size() > 1) {
                indicator.setViewPager(pager);
            }

			if(type == 1){
				pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int state) {
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageSelected(int position) {
						// Applies the first-image rule again as pages change and stores the page
						// for the delete and set-main handlers.
						if(position==0){
							mainButton.setVisibility(View.GONE);
						}else{
							mainButton.setVisibility(View.VISIBLE);
						}
						currentPosition = position;
					}
				});
			}

			// Attachment mode overrides the delete extra to false, hides the indicator and makes
			// taps toggle the header instead of closing.
			if (isFromAttachmentList) {

				isDeleteButtonVisibility = false;
				indicator.setVisibility(View.GONE);
				setTotalNum(imageUrls.size());
				setCurrentNum(currentPosition == 0 ? currentPosition + 1
						: currentPosition);

				loadingPagerAdapter.setClickedFinish(false);
				loadingPagerAdapter.setOnPagerClickedListener(
						new ImageLoadingPagerAdapter.OnPagerClickedListener() {

					@Override
					public void onPagerClick() {
						if (isHeaderShow) {
							hideHeader();
						} else {
							showHeader();
						}
					}
				});
				indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int state) {
						// Starting a drag hides the header if it is shown.
						if (ViewPager.SCROLL_STATE_DRAGGING == state) {
							if (isHeaderShow) {
								hideHeader();
							}
						}
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						// Updated on every scroll callback, so the counter shows the 1-based page:
						// page index 2 shows 3.
						currentPosition = position;
						setCurrentNum(position + 1);
					}

					@Override
					public void onPageSelected(int position) {
					}
				});
			}

		}else if(imagePathList != null){

            // Path mode always sets the counter and lets taps toggle the header.
            pathAdapter = new ImagePathPagerAdapter(this, imagePathList);
            pager.setAdapter(pathAdapter);
            pager.setCurrentItem(currentPosition);

            if (imagePathList.size() > 1) {
                indicator.setViewPager(pager);
            }
			setTotalNum(imagePathList.size());
			setCurrentNum(currentPosition == 0 ? currentPosition + 1
					: currentPosition);
			pathAdapter.setOnPagerClickedListener(new ImagePathPagerAdapter.OnPagerClickedListener() {

				@Override
				public void onPagerClick() {
					if (isHeaderShow) {
						hideHeader();
					} else {
						showHeader();
					}

				}
			});
			indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int state) {
					if (ViewPager.SCROLL_STATE_DRAGGING == state ) {
						if (isHeaderShow) {
							hideHeader();
						}
					}
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					currentPosition = position;
					setCurrentNum(position + 1);
				}

				@Override
				public void onPageSelected(int position) {
				}
			});


        }

		// Runs last so that attachment mode's override applies.
		setDeleteButtonVisibility(isDeleteButtonVisibility);
    }

	private void showHeader() {
	}

	private void hideHeader() {
	}

	private void setCurrentNum(int num) {
	}

	private void setTotalNum(int num) {
	}

    @Override
    public void onBackPressed() {
        onBack();
    }

    @Override
	protected void onDestroy() {
		// Drops view and adapter references before the activity is torn down.
		pager = null;
		indicator = null;
		currentView = null;
		totalView = null;
		loadingPagerAdapter = null;
		pathAdapter = null;
		super.onDestroy();
	}

	public void onBack() {
        BOImageLoader mLoader = BOImageLoader.getInstance();
        mLoader.stop();

        // Returns RESULT_OK with imagePathList, which is null when the pager was opened with URLs.
        Intent backIntent = new Intent();

        backIntent.putExtra("imagePathList", imagePathList);

        setResult(RESULT_OK ,backIntent);
        finish();
    }

	/**
	 * Requires path mode, since pathAdapter is null otherwise; the passed list is used only for
	 * the counter, while the adapter keeps the list it was built with.
	 */
	public void refreshImagePathList(ArrayList<String> imagePathList,
			int currentPosition) {
		pathAdapter.notifyDataSetChanged();
		pager.setCurrentItem(currentPosition);
		setTotalNum(imagePathList.size());
		setCurrentNum(currentPosition + 1);
		showHeader();
	}

	private void setDeleteButtonVisibility(boolean isDeleteButtonVisibility) {
	}

	@Override
	public void onClick(View view) {

		// Reuses the launching Intent as the result, so its original extras come back too, with
		// type overwritten: 1 means delete and 0 means set main, each with the current page in
		// position.
		Intent intent = getIntent();

		if(view ==backView){
			// Back closes without setting a result.
			finish();
		}else if(view ==delView){
			intent.putExtra("type", 1);
			intent.putExtra("position",currentPosition);
			setResult(RESULT_OK, intent);
			finish();
		}else if(view ==mainButton){
			intent.putExtra("type",0);
			intent.putExtra("position",currentPosition);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

}
