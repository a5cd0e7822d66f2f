/*
 * Converts between Unix times in seconds and date strings with SimpleDateFormat in the default
 * time zone. Seconds are multiplied by 1000 before formatting, and parsed milliseconds lose their
 * last three digits on the way back.
 */
package com.lorritix.happylife.utils;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @function 时间截转换
 */
public class TimeConvert {

    public static String timestampToString(Integer time) {
        // Casting before multiplying keeps the math in long, since 1500000000 * 1000 would
        // overflow an int. A null time throws on unboxing.
        long temp = (long) time * 1000;         // 10位的秒化成13位的毫秒
        Timestamp ts = new Timestamp(temp);
        String tsStr = "";
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            tsStr = dateFormat.format(ts);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tsStr;
    }

    public static String timestampToString(String timeStamp10, String pattern) {
        // Long.valueOf throws NumberFormatException for non-numeric text, outside the try below.
        long temp = Long.valueOf(timeStamp10) * 1000;         // 10位的秒化成13位的毫秒
        Timestamp ts = new Timestamp(temp);
        String tsStr = "";
        DateFormat dateFormat = new SimpleDateFormat(pattern);
        try {
            tsStr = dateFormat.format(ts);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tsStr;
    }

    public static String timeStringToTime10(String timeString) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date;
        // Stays "0" when parsing fails.
        String time10 = "0";
        try {
            date = format.parse(timeString);
            time10 = String.valueOf(date.getTime());
            // Cutting the last three digits divides the millisecond value by 1000, e.g.
            // "1500000000123" becomes "1500000000".
            time10 = time10.substring(0, time10.length() - 3);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time10;
    }

    public static String timeStringToTime10(String timeString, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Date date;
        String time10 = "0";
        try {
            date = format.parse(timeString);
            time10 = String.valueOf(date.getTime());
            time10 = time10.substring(0, time10.length() - 3);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time10;
    }
}
