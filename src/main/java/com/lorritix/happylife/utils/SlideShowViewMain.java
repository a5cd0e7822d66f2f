/*
 * Builds a ViewPager with a bottom bar holding a title and dots, all made in the constructor.
 * initView supplies the pages, titles and interval. It loads each tag URL with Picasso, rebuilds
 * the dots, sets a new adapter, shows page 0 and starts auto-advance. nextPage posts itself again
 * after each interval and wraps back to the first page. It is removed whenever initView runs again
 * and when the view is detached. Swipes and automatic turns both end in select, which updates the
 * title and the focused dot.
 */
package com.lorritix.happylife.utils;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorritix.happylife.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页轮播图：图片可左右滑动并按间隔自动翻页，底部显示当前图片的标题和圆点指示。
 * 每个 ImageView 的 tag 为其图片地址。
 */
public class SlideShowViewMain extends FrameLayout {

    private ViewPager viewPager;
    private TextView titleView;
    private LinearLayout dotLayout;
    /**
     * Replaced by initView. SlideAdapter reads this field each time, so it always sees the current
     * list.
     */
    private List<ImageView> imageViews = new ArrayList<ImageView>();
    private List<String> titles = new ArrayList<String>();
    private List<ImageView> dots = new ArrayList<ImageView>();
    /**
     * Milliseconds between automatic page turns.
     */
    private int interval;
    private Handler handler = new Handler();

    private Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            // With one page or none the chain stops. With 3 pages on index 2, (2+1)%3 = 0 returns
            // to the first page.
            if (imageViews.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageViews.size());
                // Posts itself again, so pages keep turning until removeCallbacks clears it.
                handler.postDelayed(this, interval);
            }
        }
    };

    public SlideShowViewMain(Context context) {
        this(context, null);
    }

    public SlideShowViewMain(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideShowViewMain(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout bottom = new LinearLayout(context);
        bottom.setOrientation(LinearLayout.HORIZONTAL);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        // Semi-transparent black so the white title stays readable over the images.
        bottom.setBackgroundColor(0x66000000);
        bottom.setPadding(10, 6, 10, 6);
        titleView = new TextView(context);
        titleView.setTextColor(0xFFFFFFFF);
        titleView.setSingleLine(true);
        bottom.addView(titleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        dotLayout = new LinearLayout(context);
        dotLayout.setOrientation(LinearLayout.HORIZONTAL);
        bottom.addView(dotLayout, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // FrameLayout draws this bar after the pager, over it, pinned to the bottom.
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
    }

    /**
     * @param imageViewList 每页一张图片，tag 为图片地址
     * @param titleList     与图片同序的标题
     * @param interval      自动翻页间隔（毫秒）
     */
    public void initView(List<ImageView> imageViewList, List<String> titleList, int interval) {
        // Removes the pending turn first, so calling initView again does not leave two chains
        // running.
        handler.removeCallbacks(nextPage);
        // A null argument becomes an empty list. Otherwise the caller's list itself is kept.
        this.imageViews = imageViewList == null ? new ArrayList<ImageView>() : imageViewList;
        this.titles = titleList == null ? new ArrayList<String>() : titleList;
        this.interval = interval;

        for (ImageView imageView : imageViews) {
            Object tag = imageView.getTag();
            // Only a non-empty string tag is loaded. An image with any other tag keeps whatever
            // drawable it already has.
            if (tag instanceof String && !((String) tag).equals("")) {
                Picasso.with(getContext()).load((String) tag).into(imageView);
            }
        }

        dotLayout.removeAllViews();
        dots.clear();
        // Adds one 20x20 px dot per image, each 10 px after the previous one.
        for (int i = 0; i < imageViews.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(R.drawable.dot_blur);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
            params.leftMargin = 10;
            dotLayout.addView(dot, params);
            dots.add(dot);
        }

        // A new adapter makes the pager pick up the new image list.
        viewPager.setAdapter(new SlideAdapter());
        // Shows the first title and dot straight away instead of waiting for a page change.
        select(0);
        // Auto-advance starts only with more than one page and a positive interval.
        if (imageViews.size() > 1 && interval > 0) {
            handler.postDelayed(nextPage, interval);
        }
    }

    private void select(int position) {
        // A missing or null title shows empty text, so the titles list may be shorter than the
        // images.
        titleView.setText(position < titles.size() && titles.get(position) != null ? titles.get(position) : "");
        for (int i = 0; i < dots.size(); i++) {
            dots.get(i).setImageResource(i == position ? R.drawable.dot_focus : R.drawable.dot_blur);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the chain once the view leaves the window.
        handler.removeCallbacks(nextPage);
    }

    private class SlideAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = imageViews.get(position);
            // A view can have only one parent, so the image is removed from any earlier container
            // before it is added here.
            if (imageView.getParent() != null) {
                ((ViewGroup) imageView.getParent()).removeView(imageView);
            }
            container.addView(imageView);
            // The ImageView itself is the page key, matched by identity in isViewFromObject.
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
