/*
 * Checks whether an object array is null or has no elements.
 */
package com.lorritix.happylife.utils;

/**
 * 文本与集合的判空工具
 */
public class ABTextUtil {

    public static boolean isEmpty(Object[] objs) {
        return null == objs || objs.length <= 0;
    }
}
