/*
 * Shows the discovery menu as a list whose rows pair the icons in imgDatPersonal with the texts in
 * txtDatPersonal by index, rendered by LoginActivity.AdapterPersonal. A row tap is dispatched by
 * position: the first row opens the activity list, the second opens PeripheryMain, and any other
 * row shows a "not yet available" dialog. Each lifecycle callback logs its name under the "flowe"
 * tag, and the view and data references are cleared in onDestroyView and onDetach.
 */
package com.lorritix.happylife.discovery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorritix.happylife.R;
import com.lorritix.happylife.account.view.app.LoginActivity;
import com.lorritix.happylife.activity.ActivityList;
import com.lorritix.happylife.oldfiles.BaseFragment;
import com.lorritix.happylife.periphery.PeripheryMain;
import com.lorritix.happylife.utils.MyDialog;
import com.lorritix.happylife.utils.MyLog;

/**
 * 首页发现功能列表
 *
 */
public class DiscoverFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener {

	private ListView lv_dat;
	private final String TAG = DiscoverFragment.class.getSimpleName();
	private LoginActivity.AdapterPersonal adapterPersonal ;
	/**
	 * Must stay the same length and order as txtDatPersonal, because the adapter pairs them by row
	 * index.
	 */
	int[] imgDatPersonal = new int[] {R.drawable.help_same_city, R.drawable.discover_activity,R.drawable.discover_convenient_query};
	private FragmentManager fragmentManager;
	int[] txtDatPersonal = new int[] {R.string.help_same_city,R.string.discover_convenient_query,R.string.discover_bmfu};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyLog.i("flowe",TAG+":"+"onCreate");
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MyLog.i("flowe",TAG+":"+"onCreateView");
		// Inflated with a null parent, so the layout's root layout parameters are not applied
		// against the container.
		final View v = inflater.inflate(R.layout.main_discover, null);
		adapterPersonal = new LoginActivity.AdapterPersonal(getActivity(), imgDatPersonal, txtDatPersonal);
		lv_dat = (ListView) v.findViewById(R.id.lv_dat);
		lv_dat.setAdapter(adapterPersonal);
		lv_dat.setOnItemClickListener(this);
		return v;
	}

	@Override
	public void onPause() {
		MyLog.i("flowe",TAG+":"+"onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		MyLog.i("flowe",TAG+":"+"onResume");
		super.onResume();
	}

	@Override
	public void onDestroy() {
		MyLog.i("flowe",TAG+":"+"onDestroy");
		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		MyLog.i("flowe",TAG+":"+"onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onDestroyView() {
		MyLog.i("flowe",TAG+":"+"onDestroyView");
		super.onDestroyView();
		// Releases the adapter and the list once the view is gone; the data arrays stay for the
		// next onCreateView and go when the fragment is detached.
		adapterPersonal = null;
		lv_dat = null;
	}

	@Override
	public void onDetach() {
		MyLog.i("flowe",TAG+":"+"onDetach");
		super.onDetach();
		// Clears both arrays once the fragment leaves its activity; onCreateView reads them to
		// build the adapter.
		imgDatPersonal = null;
		txtDatPersonal = null;
	}

	@Override
	public void onStop() {
		MyLog.i("flowe",TAG+":"+"onStop");
		super.onStop();
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions follow the row order of the arrays, so inserting or reordering entries shifts
		// which screen each row opens.
		switch (position) {
			case 0:
				ActivityList.launch(getActivity());
				break;
			case 1:
				android.content.Intent intent = new Intent (getActivity(), PeripheryMain.class);
				startActivity(intent);
				break;
			default:
				// Empty title, "not yet available" message and null button listeners, so either
				// button only closes the dialog.
				MyDialog dialog = new MyDialog(getActivity(), "", "该功能暂未开通，敬请期待","确定","取消", null, null);
				dialog.show();
				break;
		}
	}
}
