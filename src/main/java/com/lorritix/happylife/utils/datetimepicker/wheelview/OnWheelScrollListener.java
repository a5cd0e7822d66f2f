package com.lorritix.happylife.utils.datetimepicker.wheelview;

/**
 * Wheel scrolled listener interface.
 * <p>
 * The onScrollStarted method is called when the wheel view is scrolled
 * The onScrollingFinished method if called when the wheel view has been scrolled, it may be dragged or flinged and will be still now
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     *
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended.
     *
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
