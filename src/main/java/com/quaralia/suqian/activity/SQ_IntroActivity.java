/*
 * Shows a four-page swipeable introduction of full-screen images. onCreate builds one ImageView
 * per drawable up front. The adapter fills and attaches those same views as the ViewPager asks for
 * pages, loading each bitmap when its page is created. Tapping the last page closes the screen,
 * and onDestroy recycles the bitmap still held in the shared field.
 */
package com.quaralia.suqian.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.action.InitPageHelper;
import com.quaralia.mobileoa.actys.MOABaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SQ_IntroActivity extends MOABaseActivity {

    private ViewPager viewPager;

    private List<View> pageViews = new ArrayList<View>();
    /**
     * Shared across pages: each instantiateItem call overwrites it, so it refers only to the most
     * recently loaded bitmap, which is the one onDestroy recycles.
     */
    private Bitmap bitmap;

    private int[] introImages = new int[] {R.drawable.moa_intro_1,
            R.drawable.moa_intro_2, R.drawable.moa_intro_3,
            R.drawable.moa_intro_4};

    class IntroPageAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // pageViews is indexed by position, so the view removed is the one added for this
            // page; its bitmap is not released here.
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            return introImages.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Reuses the view built for this position, so createPageViews must run before the
            // adapter is set, as onCreate does.
            ImageView pageView = (ImageView) pageViews.get(position);
            bitmap = null;
            bitmap = InitPageHelper.loadBitmap(getActivity(),
                    introImages[position]);
            pageView.setImageBitmap(bitmap);
            container.addView(pageView, 0);
            // Only the final page, index 3 of four images, gets a click listener, and tapping it
            // closes the activity.
            if (position == introImages.length - 1) {
                pageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }

                });
            }
            return pageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so comparing identity is
            // enough.
            return view == object;
        }

    }

    // 引导页事件监听
    class IntroPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {

        }

    }

    private void createPageViews() {
        ImageView imageView = null;
        for (int i = 0; i < introImages.length; i++) {
            imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            pageViews.add(imageView);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNbBar().hide();
        setLayout(R.layout.moa_intro_layout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        createPageViews();
        viewPager.setAdapter(new IntroPageAdapter());
        viewPager.addOnPageChangeListener(new IntroPageChangeListener());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }

    }
}
