/*
 * A loading dialog that uses progress_layout under the my_dialog style. Guarded show and dismiss
 * make repeated calls harmless. Each real dismissal resets the shared
 * ProgressDialogUtil.cnt_m_dialog count to 0.
 */
package com.lorritix.happylife.oldfiles.stub;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;

import com.lorritix.happylife.R;
import com.lorritix.happylife.oldfiles.util.ProgressDialogUtil;

public class LoadingDialog extends Dialog {
	private Activity mParentActivity = null;

	public LoadingDialog(Context context) {
		super(context, R.style.my_dialog);
		// The context must be an Activity, or this cast throws ClassCastException.
		mParentActivity = (Activity) context;
		init();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that the dialog's views don't consume closes it, even though outside touches
		// are set not to cancel.
		dismiss();
		return super.onTouchEvent(event);
	}

	private void init() {
		setContentView(R.layout.progress_layout);// progress_layout.xml
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void show() {
		if (isShowing() != true) {
			super.show();
		}
	}

	@Override
	public void dismiss() {
		if (isShowing() == true) {
			// The window is left open if the activity is finishing, but the count is still reset.
			if (mParentActivity!=null&&mParentActivity.isFinishing() != true) {
				super.dismiss();
			}
			ProgressDialogUtil.cnt_m_dialog =0;
		}
	}
}
