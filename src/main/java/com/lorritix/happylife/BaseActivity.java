package com.lorritix.happylife;

import android.support.v4.app.FragmentActivity;

/**
 * 应用中所有页面的基类
 */
public class BaseActivity extends FragmentActivity {
}
