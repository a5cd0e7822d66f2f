/*
 * Defines tab configurations, each with a layout resource, a set of tab labels and an order screen
 * to open. tabs() and startActivity() on the base enum serve as the defaults, and each constant
 * may override them. BREAKFAST overrides only tabs(), so it opens MyBreakfastOrderActivity.
 * APPOINTMENT overrides both, so it opens MyAppointment instead.
 */
package com.lorritix.happylife.utils.tab;

import android.content.Context;
import android.content.Intent;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.R;
import com.lorritix.happylife.appointment.MyAppointment;
import com.lorritix.happylife.breakfast.MyBreakfastOrderActivity;

public enum TabEnum {

    BREAKFAST(R.layout.tab_layout) {

        @Override
        public String[] tabs() {
            return tabBreakfast();
        }
    },
	APPOINTMENT(R.layout.tab_layout) {
		
		@Override
        public String[] tabs() {
            return tabAppointment();
        }

        // 我的预约
        @Override
        public void startActivity() {
            // Starting from the application context rather than an Activity is why the new-task
            // flag on the next line is required.
            Intent intent = new Intent(AppConfig.applicationContext, MyAppointment.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppConfig.applicationContext.startActivity(intent);
        }
	};

    /**
     * Default for constants that do not override it; every call builds a fresh array, so callers
     * may modify the result.
     */
    public String[] tabs() {
        return tabBreakfast();
    }
    
    public static String[] tabBreakfast() {
        return new String[] { "全部", "未付款", "已付款" };
    }

    public static String[] tabAppointment() {
        return new String[] { "全部", "未付款", "已付款" };
    }

    /**
     * Set once per constant from its constructor argument; both constants pass
     * R.layout.tab_layout.
     */
    public final int layoutResId;

    TabEnum(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    /**
     * 我的早餐订单 (BREAKFAST), opened from anywhere: the application context, in a new task.
     */
    public void startActivity() {
        Context context = AppConfig.applicationContext;
        Intent intent = new Intent(context, MyBreakfastOrderActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
