/*
 * Shows or hides one side button as a field's focus changes: losing focus always hides it, and
 * gaining focus shows it only for an EditText already holding text.
 */
package com.lorritix.happylife.account;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

/**
 * 监听焦点,显示右侧图标
 */
public class MyFocusChangeListener implements android.view.View.OnFocusChangeListener {
	
	private ImageButton btn;
	
	public MyFocusChangeListener(ImageButton btn) {
		this.btn = btn;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus){
			btn.setVisibility(View.GONE);
		}else if (v instanceof EditText){
			EditText edit = (EditText) v;
			// A focused but empty field leaves the button's visibility unchanged.
			if (edit.getText().length()>0)btn.setVisibility(View.VISIBLE);
		}
	}

}
