/*
 * A clickable image that toggles between checked and unchecked drawables and reports changes to an
 * optional listener. A tap on the inner image always flips the state and notifies the listener.
 * setChecked sets the state from code and notifies only when the value actually changes.
 */
package com.lorritix.happylife.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorritix.happylife.R;

public class CheckButton extends LinearLayout implements View.OnClickListener {

	private ImageView imageView;
	private OnCheckedChangeListener listener;
	/**
	 * Starts unchecked; the image shown at first is whatever the check_button layout sets.
	 */
	private boolean ischecked = false;

	public CheckButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with attach set to true puts the layout under this view. The click listener
		// goes on the image, not on this layout.
		LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.check_button, this, true);
		imageView = (ImageView) linearLayout.findViewById(R.id.image);
		imageView.setOnClickListener(this);
	}

	public CheckButton(Context context) {
		this(context,null);
	}

	public void setChecked(boolean ischecked) {
		if (this.ischecked != ischecked) {
			this.ischecked = ischecked;
			if (ischecked) {
				imageView.setImageResource(R.drawable.checked);
			} else {
				imageView.setImageResource(R.drawable.checked_not);
			}
			if (listener != null) {
				listener.onCheckedChanged(ischecked);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (ischecked) {
			imageView.setImageResource(R.drawable.checked_not);
		} else {
			imageView.setImageResource(R.drawable.checked);
		}
		
		// The state flips after the image swap, so the listener below receives the new value.
		ischecked = !ischecked;
		
		if (listener != null) {
			listener.onCheckedChanged(isChecked());
		}
	}
	
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	public boolean isChecked() {
		return ischecked;
	}
	
	public interface OnCheckedChangeListener {
		public void onCheckedChanged(boolean isChecked);
	}
}
