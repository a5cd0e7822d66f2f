/*
 * An ImageView that zooms by changing its own scaleX/scaleY and pans by changing its translation,
 * with no image matrix involved. A pinch detector multiplies the zoom, and a double-tap detector
 * toggles it. Both funnel into setZoom, which clamps the scale and then re-clamps the position
 * through moveBy. onTouchEvent feeds every event to both detectors and pans on one-finger drags.
 * It also tells the parent to stop intercepting while the image is zoomed or pinched.
 */
package com.lorritix.happylife.happycircle;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 预览大图用的可缩放图片: 双指缩放(1到4倍), 双击在原大小与2倍之间切换, 放大后可拖动查看.
 * 未放大时不拦截触摸, 以便ViewPager左右翻页.
 */
public class ZoomImageView extends ImageView {
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    /**
     * Current zoom. It always lies in [MIN_SCALE, MAX_SCALE] because only setZoom writes it.
     */
    private float scale = MIN_SCALE;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    /**
     * 上一次触摸点的屏幕坐标; 视图本身在缩放和移动, 所以拖动按屏幕坐标计算
     */
    private float lastRawX, lastRawY;

    public ZoomImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous scale event, so it is multiplied into the
                // current zoom. For example, 1.5 × 1.2 gives 1.8.
                setZoom(scale * detector.getScaleFactor());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above 1 returns to 1 on double tap, and zoom 1 jumps to 2.
                setZoom(scale > MIN_SCALE ? MIN_SCALE : 2f);
                return true;
            }
        });
    }

    /**
     * 当前的缩放倍数
     */
    public float getZoom() {
        return scale;
    }

    /**
     * 设置缩放倍数, 限定在1到4倍之间; 回到原大小时位置复原
     */
    public void setZoom(float newScale) {
        // Clamps the zoom, so 0.5 becomes 1 and 6 becomes 4.
        scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, newScale));
        setScaleX(scale);
        setScaleY(scale);
        if (scale == MIN_SCALE) {
            setTranslationX(0);
            setTranslationY(0);
        } else {
            // Re-clamps the existing offset for the new, possibly smaller scale, so shrinking
            // never leaves an edge pulled into view.
            moveBy(0, 0);
        }
    }

    /**
     * 拖动放大后的图片, 不让图片边缘离开视图
     */
    private void moveBy(float dx, float dy) {
        // Scaling happens about the view's centre, so each side grows by width×(scale−1)/2. For
        // example, width 400 at scale 2 allows a shift of ±200 before an edge enters the view.
        float maxX = getWidth() * (scale - 1) / 2f;
        float maxY = getHeight() * (scale - 1) / 2f;
        setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX() + dx)));
        setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY() + dy)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Pans only with one finger and only when zoomed, so a pinch does not also drag the image.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
                && scale > MIN_SCALE) {
            moveBy(event.getRawX() - lastRawX, event.getRawY() - lastRawY);
        }
        // Updated on every event, including DOWN. The first MOVE delta is therefore measured from
        // the touch-down point.
        lastRawX = event.getRawX();
        lastRawY = event.getRawY();
        if (getParent() != null) {
            // Re-evaluated on every event. The ViewPager may take over again once the zoom returns
            // to 1 and only one finger is down.
            getParent().requestDisallowInterceptTouchEvent(scale > MIN_SCALE || event.getPointerCount() > 1);
        }
        // Always consumes the event, so the view keeps receiving the whole gesture sequence.
        return true;
    }
}
