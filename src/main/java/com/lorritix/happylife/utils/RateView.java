/*
 * A row of five images for choosing a score from 1 to 5. Tapping the nth image sets the score to n
 * and shows colect_true on images 1 through n and colect_not on the rest. setRate does the same
 * from code, and getRate reads the score back. setRateable turns tapping off or on by removing or
 * reattaching this view as the click listener of all five images.
 */
package com.lorritix.happylife.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorritix.happylife.R;

public class RateView extends LinearLayout implements View.OnClickListener {

	/**
	 * Images taken from rate_view by the ids rate1 to rate5, in score order.
	 */
	private ImageView rate1, rate2, rate3, rate4, rate5;
	// 服务评价分数，取值为1-5，默认取值为1
	private int rate = 1;

	public RateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public RateView(Context context) {
		this(context, null);
	}

	private void initView(Context context) {
		// Inflating with attach set to true makes the images children of this layout, so the
		// findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.rate_view, this, true);
		rate1 = (ImageView) findViewById(R.id.rate1);
		rate2 = (ImageView) findViewById(R.id.rate2);
		rate3 = (ImageView) findViewById(R.id.rate3);
		rate4 = (ImageView) findViewById(R.id.rate4);
		rate5 = (ImageView) findViewById(R.id.rate5);
		rate1.setOnClickListener(this);
		rate2.setOnClickListener(this);
		rate3.setOnClickListener(this);
		rate4.setOnClickListener(this);
		rate5.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each case fills a prefix of the row. For example, tapping rate3 sets rate to 3 and fills
		// the first three images, leaving the last two empty.
		switch (v.getId()) {
		case R.id.rate1:
			rate = 1;
			rate1.setImageResource(R.drawable.colect_true);
			rate2.setImageResource(R.drawable.colect_not);
			rate3.setImageResource(R.drawable.colect_not);
			rate4.setImageResource(R.drawable.colect_not);
			rate5.setImageResource(R.drawable.colect_not);
			break;
		case R.id.rate2:
			rate = 2;
			rate1.setImageResource(R.drawable.colect_true);
			rate2.setImageResource(R.drawable.colect_true);
			rate3.setImageResource(R.drawable.colect_not);
			rate4.setImageResource(R.drawable.colect_not);
			rate5.setImageResource(R.drawable.colect_not);
			break;
		case R.id.rate3:
			rate = 3;
			rate1.setImageResource(R.drawable.colect_true);
			rate2.setImageResource(R.drawable.colect_true);
			rate3.setImageResource(R.drawable.colect_true);
			rate4.setImageResource(R.drawable.colect_not);
			rate5.setImageResource(R.drawable.colect_not);
			break;
		case R.id.rate4:
			rate = 4;
			rate1.setImageResource(R.drawable.colect_true);
			rate2.setImageResource(R.drawable.colect_true);
			rate3.setImageResource(R.drawable.colect_true);
			rate4.setImageResource(R.drawable.colect_true);
			rate5.setImageResource(R.drawable.colect_not);
			break;
		case R.id.rate5:
			rate = 5;
			rate1.setImageResource(R.drawable.colect_true);
			rate2.setImageResource(R.drawable.colect_true);
			rate3.setImageResource(R.drawable.colect_true);
			rate4.setImageResource(R.drawable.colect_true);
			rate5.setImageResource(R.drawable.colect_true);
			break;

		// This view is the click listener only for the five rate images, so other ids do not
		// arrive here.
		default:
			break;
		}
	}

	/**
	 * Disabling only drops the listeners; the shown score and getRate stay as they were.
	 */
	public void setRateable(boolean isEnable) {
		if (!isEnable) {
			rate1.setOnClickListener(null);
			rate2.setOnClickListener(null);
			rate3.setOnClickListener(null);
			rate4.setOnClickListener(null);
			rate5.setOnClickListener(null);
		} else {
			rate1.setOnClickListener(this);
			rate2.setOnClickListener(this);
			rate3.setOnClickListener(this);
			rate4.setOnClickListener(this);
			rate5.setOnClickListener(this);
		}
	}

	/**
	 * Returns 1 until a tap or setRate changes it, whatever fill the layout shows at first.
	 */
	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		// The value is stored before the switch, so getRate returns whatever was passed, even
		// outside 1 to 5.
		this.rate = rate;
		switch (rate) {
		case 1:
			rate1.setImageResource(R.drawable.colect_true);
			rate2.setImageResource(R.drawable.colect_not);
			rate3.setImageResource(R.drawable.colect_not);
			rate4.setImageResource(R.drawable.colect_not);
			rate5.setImageResource(R.drawable.colect_not);
			break;
		case 2:
			rate1.setImageResource(R.drawable.colect_true);
			rate2.setImageResource(R.drawable.colect_true);
			rate3.setImageResource(R.drawable.colect_not);
			rate4.setImageResource(R.drawable.colect_not);
			rate5.setImageResource(R.drawable.colect_not);
			break;
		case 3:
			rate1.setImageResource(R.drawable.colect_true);
			rate2.setImageResource(R.drawable.colect_true);
			rate3.setImageResource(R.drawable.colect_true);
			rate4.setImageResource(R.drawable.colect_not);
			rate5.setImageResource(R.drawable.colect_not);
			break;
		case 4:
			rate1.setImageResource(R.drawable.colect_true);
			rate2.setImageResource(R.drawable.colect_true);
			rate3.setImageResource(R.drawable.colect_true);
			rate4.setImageResource(R.drawable.colect_true);
			rate5.setImageResource(R.drawable.colect_not);
			break;
		case 5:
			rate1.setImageResource(R.drawable.colect_true);
			rate2.setImageResource(R.drawable.colect_true);
			rate3.setImageResource(R.drawable.colect_true);
			rate4.setImageResource(R.drawable.colect_true);
			rate5.setImageResource(R.drawable.colect_true);
			break;
		// Values outside 1 to 5 leave every image unchanged.
		default:
			break;
		}
	}
}
