package com.lorritix.happylife.utils.datetimepicker.wheelview;

/**
 * Supplies the wheel's items by index; getItem may return null.
 */
public interface WheelAdapter {
    /**
     * Gets items count
     *
     * @return the count of wheel items
     */
    public int getItemsCount();

    /**
     * 获取最大长度
     */
    public int getMaximumLength();

    /**
     * Gets a wheel item by index.
     *
     * @param index the item index
     * @return the wheel item text or null
     */
    public String getItem(int index);

}
