/*
 * Supplies a wheel with the consecutive integers from minValue to maxValue inclusive: index i maps
 * to minValue + i and is turned into text with the format, or plainly when the format is null. The
 * item count bounds every lookup, so an index outside the range gives null.
 */
package com.lorritix.happylife.utils.datetimepicker.wheelview;

/**
 * 连续整数 min..max 的滚轮数据，format 为 String.format 格式（如 "%02d"）
 */
public class NumericWheelAdapter implements WheelAdapter {
    private int minValue;
    private int maxValue;
    private String format;

    public NumericWheelAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public int getMinValue() {
        return minValue;
    }

    @Override
    public int getItemsCount() {
        // The range is inclusive, so min 1 and max 12 give 12 items.
        return maxValue - minValue + 1;
    }

    @Override
    public int getMaximumLength() {
        // Only the first and the last items are measured.
        return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
    }

    @Override
    public String getItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        int value = minValue + index;
        return format == null ? Integer.toString(value) : String.format(format, value);
    }
}
