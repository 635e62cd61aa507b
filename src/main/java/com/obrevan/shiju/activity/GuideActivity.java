/*
 * Pages come from the guide_pages string array, with the adapter building one centred TextView per
 * page. The start button calls PreferencesUtils.setFirst, opens LoginActivity and finishes this
 * activity.
 */
package com.obrevan.shiju.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrevan.shiju.R;
import com.obrevan.shiju.utils.PreferencesUtils;

/**
 * 首次启动的引导页：左右滑动浏览，点击开始后不再显示，进入登录
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // Final because the anonymous adapter reads it; its length sets the page count.
        final String[] pages = getResources().getStringArray(R.array.guide_pages);
        ViewPager viewPager = findViewByIds(R.id.viewPager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(GuideActivity.this);
                page.setGravity(Gravity.CENTER);
                page.setTextSize(22);
                page.setText(pages[position]);
                // The page view itself is the key object returned to ViewPager, which is why
                // isViewFromObject compares by identity and destroyItem casts it back to View.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesUtils.setFirst();
                startActivity(new Intent(GuideActivity.this, LoginActivity.class));
                // Finishing removes the guide from the back stack, so Back from login does not
                // return to it.
                finish();
            }
        });
    }

    @Override
    protected boolean setActionBarVisibility() {
        return false;
    }
}
