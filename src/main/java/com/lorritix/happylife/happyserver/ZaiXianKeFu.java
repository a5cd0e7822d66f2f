/*
 * An activity with no code of its own beyond what BaseActivity provides.
 */
package com.lorritix.happylife.happyserver;

import com.lorritix.happylife.BaseActivity;

public class ZaiXianKeFu extends BaseActivity {
}
