/*
 * Reads a list of image addresses and a start position from the intent. It builds a pager whose
 * pages are image views made per position and loaded through Universal Image Loader. An indicator
 * reading "n/total" is kept in step with the selected page, and tapping any page closes the
 * screen.
 */
package com.brivodex.shipin.activity.image;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivodex.shipin.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Shows the pictures of the "image_urls" list full screen, starting at "image_index"; a swipe
 * pages to the others, a tap closes.
 */
public class ImagePagerActivity extends Activity {

    private ArrayList<String> urls;
    private TextView tv_indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        urls = getIntent().getStringArrayListExtra("image_urls");
        // A missing list becomes empty, which gives a pager with no pages and an indicator of
        // "1/0".
        if (urls == null) {
            urls = new ArrayList<>();
        }
        tv_indicator = findViewById(R.id.tv_indicator);
        ViewPager pager = findViewById(R.id.vp_images);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the view itself as the page key, so comparing identities
                // is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A new view is made for every page; destroyItem removes it, so views are never
                // reused.
                ImageView imageView = new ImageView(ImagePagerActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setTag(urls.get(position));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                ImageLoader.getInstance().displayImage(urls.get(position), imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        // ViewPager clamps an out-of-range index, and the indicator reads getCurrentItem rather
        // than the raw index. For example, index 7 with 3 images shows "3/3".
        int index = getIntent().getIntExtra("image_index", 0);
        pager.setCurrentItem(index);
        showIndicator(pager.getCurrentItem());
    }

    private void showIndicator(int position) {
        // Positions count from zero, so position 0 of 4 images reads "1/4".
        tv_indicator.setText((position + 1) + "/" + urls.size());
    }
}
