/*
 * Lists the signed-in user's shipping addresses and opens CreateAddress to add or edit one. The
 * list is fetched with the token from AppConfig.user, stored in the static AppConfig.address, and
 * rendered by AddressItemAdapter, which reads that static field on every call. Whenever a child
 * activity returns, the list is fetched again and the adapter is replaced.
 */
package com.lorritix.happylife.account.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.net.model.Address;
import com.lorritix.happylife.net.model.AddressItem;
import com.lorritix.happylife.oldfiles.stub.CircleImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyAddress extends BaseActivity{

	private View selectedView;
	@ViewInject(R.id.top_bar_back)
	private ImageView back;
	@ViewInject(R.id.top_bar_title)
	private TextView title ;
	@ViewInject(R.id.address_list)
	private ListView addressList ;
	@ViewInject(R.id.bt_new_address)
	private Button newAddress;
	/**
	 * REQUEST_CODE_CREAT is the request code for adding an address. RESULT_CODE serves both as the
	 * request code for editing and as the result code in setActivityResult.
	 */
	public static final int REQUEST_CODE_CREAT = 3232;
	public static final String ADDRESS_POSITION = "ADDRESS_POSITION";
	public static final int RESULT_CODE = 0x8AE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_address);
		ViewUtils.inject(this);
		title.setText("收货地址");

		// AppConfig.address must be assigned before the adapter is set because the adapter reads
		// it instead of holding its own copy. This first load does not check the reply code, and
		// failures are ignored.
		HappyAdapter.getService().getMyAddress(AppConfig.user.getUser_token(), new Callback<Address>() {

			@Override
			public void failure(RetrofitError retrofitError) {

			}

			@Override
			public void success(Address address,Response response) {
				AppConfig.address = address;
				addressList.setAdapter(new AddressItemAdapter());
			}
		});
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@OnClick({R.id.top_bar_back,R.id.bt_new_address})
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.top_bar_back:
			finish();
			break;
		case R.id.bt_new_address:
			startActivityForResult(new Intent(this,CreateAddress.class),REQUEST_CODE_CREAT);
			break;
			default:
				break;
		}
	}

	/**
	 * The list is fetched again whatever the request or result code. The stored list is replaced
	 * only when the reply code is "200", so a failed refresh keeps the old rows.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		HappyAdapter.getService().getMyAddress(AppConfig.user.getUser_token(), new Callback<Address>() {

			@Override
			public void failure(RetrofitError retrofitError) {
				retrofitError.printStackTrace();
			}

			@Override
			public void success(Address address,Response response) {
				if(address.getCode().equals("200")){
					AppConfig.address = address;
					addressList.setAdapter(new AddressItemAdapter());
				}
			}
		});

	}

	/**
	 * Packs the row position under ADDRESS_POSITION and sets RESULT_CODE as this activity's
	 * result.
	 */
	private void setActivityResult(int position) {
		Intent intent = new Intent();
		intent.putExtra(ADDRESS_POSITION,position);
		setResult(RESULT_CODE,intent);
	}

	public class AddressItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list yields zero rows rather than an exception.
			return AppConfig.address.getList() == null ? 0 : AppConfig.address.getList().size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View view = LayoutInflater.from(MyAddress.this).inflate(R.layout.select_address_item,null,false);
			CircleImageView editView = (CircleImageView) view.findViewById(R.id.address_edit);

			TextView addressNameAndPhone = (TextView) view.findViewById(R.id.address_name_and_phone);
			TextView address = (TextView) view.findViewById(R.id.address_addr);
			// The name and mobile number are joined with two spaces.
			addressNameAndPhone.setText(AppConfig.address.getList().get(position).getName()+"  "+AppConfig.address.getList().get(position).getMobile());
			AddressItem addressItem = AppConfig.address.getList().get(position);
			// A null province, city or district becomes an empty string. The parts are joined with
			// no separators, and addr is appended last.
			address.setText((addressItem.getProvince() == null ? "" : addressItem.getProvince())+(addressItem.getCity() == null ? "" : addressItem.getCity())+
					(addressItem.getDistrict() == null ? "" : addressItem.getDistrict()) + addressItem.getAddr());
			// Each listener captures its row's item, so the edit button opens the address that was
			// shown in that row.
			editView.setOnClickListener(new MyClickListener(position,AppConfig.address.getList().get(position)));
			return view;
		}



	}

	public class MyClickListener implements View.OnClickListener {

		private int position = -1;
		private AddressItem item;
		public MyClickListener(int position,AddressItem item) {
			this.position = position;
			this.item = item;
		}
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.address_edit:
				// The item is handed over through the static CreateAddress.addressItem field
				// before launching. On return, onActivityResult refreshes the list like it does
				// for a new address.
				CreateAddress.addressItem = item;
				startActivityForResult(new Intent(MyAddress.this, CreateAddress.class),RESULT_CODE);
				break;
			default:
				break;
			}
		}
	}


}
