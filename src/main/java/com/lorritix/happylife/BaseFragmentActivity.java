package com.lorritix.happylife;

import android.support.v4.app.FragmentActivity;

/**
 * 需要承载Fragment的页面的基类
 */
public class BaseFragmentActivity extends FragmentActivity {
}
