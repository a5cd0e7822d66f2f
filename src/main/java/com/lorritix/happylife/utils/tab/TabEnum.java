package com.lorritix.happylife.utils.tab;

import com.lorritix.happylife.R;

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
	};

    public String[] tabs() {
        return tabBreakfast();
    }
    
    public static String[] tabBreakfast() {
        return new String[] { "全部", "未付款", "已付款" };
    }

    public static String[] tabAppointment() {
        return new String[] { "全部", "未付款", "已付款" };
    }

    public final int layoutResId;

    TabEnum(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    public void startActivity() {

    }
}
