package com.lorritix.happylife.oldfiles;

import android.support.v4.app.Fragment;

/**
 * 主页各标签页Fragment的基类
 */
public class BaseFragment extends Fragment {
}
