/*
 * Shows a swipeable, zoomable full-size view of a list of image paths, starting at a given index,
 * with one dot per image marking the current page. onCreate reads the "list" and "id" extras,
 * builds the dots, and gives the ViewPager an adapter that creates a ZoomImageView for each page
 * as it is needed. The page listener repaints the dots and keeps pos on the current index.
 */
package com.lorritix.happylife.happycircle;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.picasso.Picasso;

public class PreviewImg extends BaseActivity {
	@ViewInject(R.id.id_viewpager)
	private ViewPager viewPager;

	// 点点布局
	@ViewInject(R.id.dotViewGroup)
	private LinearLayout dotViewGroup;
	// 定义需要的ImageView数组
	private ImageView mImageViews[];

	/**
	 * Image paths from the "list" extra; their count sets the number of pages and dots.
	 */
	private String st[];
	/**
	 * Starting page from the "id" extra, 0 when absent. After that it follows the selected page.
	 */
	private int pos = 0;
	/**
	 * One dot view per image, indexed like the pages.
	 */
	private ImageView imgtips[];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.previewimg);

		ViewUtils.inject(this);
		pos = getIntent().getIntExtra("id", 0);
		st = getIntent().getStringArrayExtra("list");

		mImageViews = new ImageView[st.length];
		imgtips = new ImageView[st.length];

		for (int i = 0; i < st.length; i++) {
			ImageView image = new ImageView(getApplicationContext());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					20, 20);
			image.setLayoutParams(params);
			imgtips[i] = image;

			// The first dot starts checked even when pos points elsewhere. onPageSelected repaints
			// the dots when the page changes.
			if (i == 0) {
				imgtips[i]
						.setBackgroundResource(R.drawable.widget_circle_shape_check);
			} else {
				imgtips[i]
						.setBackgroundResource(R.drawable.widget_circle_shape_dark);
			}
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
			params1.leftMargin = 10;
			params1.rightMargin = 15;
			// Dots are not added when the layout has no dot container, but the arrays are still
			// filled.
			if (dotViewGroup != null)
				dotViewGroup.addView(imgtips[i], params1);
		}
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				// Removes the view that instantiateItem stored for this position.
				container.removeView(mImageViews[position]);// 删除页卡
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) { // 这个方法用来实例化页卡
				ZoomImageView image = new ZoomImageView(
						getApplicationContext());
				// Removing "_150" gives the full-size path: "a/b_150.jpg" becomes "a/b.jpg", which
				// is then appended to BASE_API.
				String getImg = st[position].replace("_150", "");
				Picasso.with(getApplicationContext())
						.load(AppConfig.BASE_API + getImg).into(image);
				container.addView(image);
				// Stored so that destroyItem can remove this same view and isViewFromObject can
				// match it by identity.
				mImageViews[position] = image;
				return mImageViews[position];
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return mImageViews.length;
			}

		});

		viewPager.setOnPageChangeListener(new PageChangeListener());
		viewPager.setCurrentItem(pos);

	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int state) {

		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageSelected(int position) {
			// Only the dot at the selected position gets the checked background; every other dot
			// is set to dark.
			for (int i = 0; i < imgtips.length; i++) {
				if (i == position) {
					imgtips[i]
							.setBackgroundResource(R.drawable.widget_circle_shape_check);
				} else {
					imgtips[i]
							.setBackgroundResource(R.drawable.widget_circle_shape_dark);
				}
			}
			pos = position;

		}
	}
}
