/*
 * Shows or hides a clear button as an EditText's text changes. Only afterTextChanged decides, from
 * the final length; the other two callbacks are empty.
 */
package com.lorritix.happylife.account;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;

/**
 * 监听输入内容,有内容时显示右侧清除图标,没有内容时隐藏
 */
public class MyTextWatcherLogin implements TextWatcher {

	private ImageButton btn;

	public MyTextWatcherLogin(ImageButton btn) {
		this.btn = btn;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// GONE rather than INVISIBLE, so the hidden button also gives up its space in the layout.
		if (s.length() > 0) {
			btn.setVisibility(View.VISIBLE);
		} else {
			btn.setVisibility(View.GONE);
		}
	}

}
