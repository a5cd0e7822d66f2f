/*
 * Shows five wheels for year, month, day, hour and minute. A wheel index is always an offset from
 * its range minimum, so value = min + index. showDateTimeDialog stores the calendar and callback,
 * then shows the dialog. On first show, onCreate builds the wheels and calls setWheels. Later
 * shows of the same dialog call setWheels directly. Changing the year or month rebuilds the day
 * wheel to fit that month and keeps the chosen day number. Confirming formats the chosen values
 * and passes the string to the callback.
 */
package com.lorritix.happylife.utils.datetimepicker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lorritix.happylife.R;
import com.lorritix.happylife.utils.datetimepicker.wheelview.NumericWheelAdapter;
import com.lorritix.happylife.utils.datetimepicker.wheelview.OnWheelChangedListener;
import com.lorritix.happylife.utils.datetimepicker.wheelview.WheelView;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择对话框：年、月、日、时、分五个滚轮，确定后以 "yyyy-MM-dd HH:mm" 回调。
 * setYear / setMonth / setDay 限定各滚轮的取值范围（含两端）。
 */
public class DateTimeDialog extends Dialog implements OnWheelChangedListener {

    private WheelView wheelYear;
    private WheelView wheelMonth;
    private WheelView wheelDay;
    private WheelView wheelHour;
    private WheelView wheelMinute;

    /**
     * minYear and maxYear are the inclusive year range. They start at the current year minus and
     * plus 10.
     */
    private int minYear;
    private int maxYear;
    private int minMonth = 1;
    private int maxMonth = 12;
    /** 0 表示不限，按所选月份的天数 */
    private int minDay = 0;
    private int maxDay = 0;

    private Calendar calendar;
    private DateTimeChange dateTimeChange;

    public DateTimeDialog(Context context) {
        super(context, R.style.my_dialog);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        minYear = year - 10;
        maxYear = year + 10;
    }

    public void setYear(int min, int max) {
        // A reversed range is ignored and the previous range stays.
        if (min <= max) {
            minYear = min;
            maxYear = max;
        }
    }

    public void setMonth(int min, int max) {
        // Ranges outside 1-12 or reversed are ignored.
        if (min <= max && min >= 1 && max <= 12) {
            minMonth = min;
            maxMonth = max;
        }
    }

    public void setDay(int min, int max) {
        // Ranges outside 1-31 are ignored. updateDays still caps the range at the month's length.
        if (min <= max && min >= 1 && max <= 31) {
            minDay = min;
            maxDay = max;
        }
    }

    public static void showDateTimeDialog(Context context, Calendar calendar, DateTimeChange change) {
        showDateTimeDialog(context, calendar, change, null);
    }

    /**
     * 用给定的对话框（保留其范围设置）显示，为 null 时新建一个
     */
    public static void showDateTimeDialog(Context context, Calendar calendar, DateTimeChange change,
                                          DateTimeDialog dialog) {
        if (dialog == null) {
            dialog = new DateTimeDialog(context);
        }
        // A null calendar selects the current time.
        dialog.calendar = calendar == null ? Calendar.getInstance() : calendar;
        dialog.dateTimeChange = change;
        // The wheels exist only after onCreate. Before the first show, onCreate runs setWheels
        // itself.
        if (dialog.wheelYear != null) {
            dialog.setWheels();
        }
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.date_time_dialog);
        wheelYear = (WheelView) findViewById(R.id.wheel_year);
        wheelMonth = (WheelView) findViewById(R.id.wheel_month);
        wheelDay = (WheelView) findViewById(R.id.wheel_day);
        wheelHour = (WheelView) findViewById(R.id.wheel_hour);
        wheelMinute = (WheelView) findViewById(R.id.wheel_minute);
        Button cancel = (Button) findViewById(R.id.bt_cancel);
        Button sure = (Button) findViewById(R.id.bt_sure);

        wheelYear.setLabel("年");
        wheelMonth.setLabel("月");
        wheelDay.setLabel("日");
        wheelHour.setLabel("时");
        wheelMinute.setLabel("分");
        // Hours and minutes start at 0, so an index is also the value, written with two digits.
        wheelHour.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        wheelMinute.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        // Only the year and month wheels change the number of days, so only they rebuild the day
        // wheel.
        wheelYear.addChangingListener(this);
        wheelMonth.addChangingListener(this);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback, confirming only closes the dialog.
                if (dateTimeChange != null) {
                    dateTimeChange.onDateTimeChange(getDateTime());
                }
                dismiss();
            }
        });
        setWheels();
    }

    /**
     * 按范围设置滚轮，并选中 calendar 的时间（超出范围的取最近的一端）
     */
    private void setWheels() {
        Calendar c = calendar == null ? Calendar.getInstance() : calendar;
        wheelYear.setAdapter(new NumericWheelAdapter(minYear, maxYear, null));
        wheelMonth.setAdapter(new NumericWheelAdapter(minMonth, maxMonth, "%02d"));
        // Calendar.MONTH starts at 0, hence the +1. For March (MONTH 2) with minMonth 1, the index
        // is 3 - 1 = 2.
        wheelYear.setCurrentItem(c.get(Calendar.YEAR) - minYear);
        wheelMonth.setCurrentItem(c.get(Calendar.MONTH) + 1 - minMonth);
        // Must run before the day is selected, because it builds the day adapter from the year and
        // month just chosen.
        updateDays();
        wheelDay.setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - dayAdapterMin());
        wheelHour.setCurrentItem(c.get(Calendar.HOUR_OF_DAY));
        wheelMinute.setCurrentItem(c.get(Calendar.MINUTE));
    }

    private int dayAdapterMin() {
        // minDay 0 means the day range starts at 1.
        return minDay > 0 ? minDay : 1;
    }

    /**
     * 日的范围随年、月变化，不超过该月天数
     */
    private void updateDays() {
        Calendar c = Calendar.getInstance();
        // clear drops the current time fields, and day 1 avoids any rollover. Calendar months
        // start at 0, hence the -1.
        c.clear();
        c.set(minYear + wheelYear.getCurrentItem(), minMonth + wheelMonth.getCurrentItem() - 1, 1);
        int daysInMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        int min = dayAdapterMin();
        // With maxDay 31 in April, max is 30. With minDay 31 in April, max 30 < min 31, so max
        // becomes 31 and the wheel still has one item.
        int max = maxDay > 0 ? Math.min(maxDay, daysInMonth) : daysInMonth;
        if (max < min) {
            max = min;
        }
        wheelDay.setAdapter(new NumericWheelAdapter(min, max, "%02d"));
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // The day value is read before the rebuild, because an index means a different day once
        // the adapter's minimum changes. It is then selected again by value.
        int day = dayAdapterMin() + wheelDay.getCurrentItem();
        updateDays();
        wheelDay.setCurrentItem(day - dayAdapterMin());
    }

    private String getDateTime() {
        // The year comes from index arithmetic. The other four use the labels their adapters show,
        // so they are already zero-padded. Month index 2 with minMonth 1 gives "03".
        return String.format(Locale.CHINA, "%d-%s-%s %s:%s",
                minYear + wheelYear.getCurrentItem(),
                wheelMonth.getAdapter().getItem(wheelMonth.getCurrentItem()),
                wheelDay.getAdapter().getItem(wheelDay.getCurrentItem()),
                wheelHour.getAdapter().getItem(wheelHour.getCurrentItem()),
                wheelMinute.getAdapter().getItem(wheelMinute.getCurrentItem()));
    }

    public interface DateTimeChange {
        void onDateTimeChange(String dateTime);
    }
}
