/*
 * Shows the placeholder layout none_activity and nothing else; the seller center's coupon entry
 * opens it.
 */
package com.lorritix.happylife.store;

import android.os.Bundle;

import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;

public class CouponManager extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.none_activity);
    }
}
