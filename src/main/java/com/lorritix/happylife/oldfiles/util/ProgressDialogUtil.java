package com.lorritix.happylife.oldfiles.util;

import android.content.Context;

import com.lorritix.happylife.oldfiles.stub.LoadingDialog;
import com.lorritix.happylife.utils.MyLog;

/**
 * Shares one LoadingDialog across nested callers. Each extra showDialog raises the counter, and
 * each dismiss lowers it until the last one closes the dialog.
 */
public class ProgressDialogUtil {
	private static LoadingDialog m_dialog = null;
	public static int cnt_m_dialog=0;

	public static void showDialog(Context context)
	{
		MyLog.i("MyDBTask", "show:cnt_m_dialog:"+ cnt_m_dialog);
		
		// If a dialog is still shown, it is reused even when a different context is passed. One that
		// a touch closed (LoadingDialog.onTouchEvent) is replaced.
		if (m_dialog == null || !m_dialog.isShowing()) { 
			m_dialog = new LoadingDialog(context);
			m_dialog.show();
		}else {
			cnt_m_dialog++;
		}
	}

	public static void dismiss()
	{
		MyLog.i("MyDBTask", "dismiss:cnt_m_dialog:"+ cnt_m_dialog); 
		if (m_dialog != null) {
			if(cnt_m_dialog==0){
				m_dialog.dismiss();
				m_dialog = null;
			}
			else cnt_m_dialog--;
		}
		 
	}
	
	public static void dismiss(boolean fgAll)
	{
		MyLog.i("MyDBTask", "dismiss:cnt_m_dialog:"+ cnt_m_dialog); 
		if (m_dialog != null) {
			// fgAll skips the counting and closes the dialog immediately.
			if(fgAll) cnt_m_dialog=0;
			if(cnt_m_dialog==0){
				m_dialog.dismiss();
				m_dialog = null;
			}
			else cnt_m_dialog--;
		}
	}
}
