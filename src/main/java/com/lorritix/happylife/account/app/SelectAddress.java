/*
 * Shows the user's saved delivery addresses and returns the chosen one's list index to the caller.
 * onCreate fetches the addresses with the user token and stores them in AppConfig.address. Only
 * then does it create AddressItemAdapter, which reads every row straight from that shared field.
 * Tapping a row records its position, marks it with an icon, sets the result and finishes. The
 * edit icon and the new-address button open CreateAddress for REQUEST, and onActivityResult
 * refetches the list and rebuilds the adapter. The ADDRESS_POSITION extra holds -1 until a row tap
 * or the back button replaces it.
 */
package com.lorritix.happylife.account.app;

import android.content.Context;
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

/**
 *         选择地址界面
 */
public class SelectAddress extends BaseActivity {

    @ViewInject(R.id.top_bar_back)
    private ImageView back;

    @ViewInject(R.id.top_bar_title)
    private TextView title;

    @ViewInject(R.id.address_list)
    private ListView addressList;

    @ViewInject(R.id.new_address)
    private Button newAddress;

    @ViewInject(R.id.bt_sure_address)
    private Button sureAddress;

    /**
     * Extra key under which setActivityResult stores the chosen index; the caller reads it from
     * the result Intent.
     */
    public static final String ADDRESS_POSITION = "ADDRESS_POSITION";
    /**
     * Request code used for every CreateAddress launch, both for a new address and for editing
     * one.
     */
    public static final int REQUEST = 2222;
    /**
     * Index of the last tapped row; -1 means nothing chosen, matching the default result set in
     * onCreate.
     */
    private int selectedPosition = -1;

    /**
     * Row view currently showing the selection icon, kept so the next tap can hide it before
     * showing its own.
     */
    private View selectedView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.select_address);
        ViewUtils.inject(this);

        title.setText("收货地址");

        // The adapter is created inside the callback because getCount and getView read
        // AppConfig.address, which is assigned here; on failure no adapter is set and the list
        // shows nothing.
        HappyAdapter.getService().getMyAddress(AppConfig.user.getUser_token(), new Callback<Address>() {

            @Override
            public void success(Address addressModel, Response response) {

                AppConfig.address = addressModel;

                addressList.setAdapter(new AddressItemAdapter());
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });

        // Sets a RESULT_OK result with position -1 up front, so a caller using
        // startActivityForResult gets -1 if the screen closes before any row is chosen.
        setActivityResult(-1);

    }

    @Override
    protected void onStop() {
        super.onStop();// onStop执行，说明Activity已经不可见
    }

    @OnClick({R.id.top_bar_back, R.id.new_address, R.id.bt_sure_address})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                // Back returns whatever position is stored, which is still -1 unless a row was
                // tapped.
                setActivityResult(selectedPosition);
                finish();
                break;
            case R.id.new_address:
                startActivityForResult(new Intent(this, CreateAddress.class), REQUEST);
                break;
            case R.id.bt_sure_address:
                // Confirm only finishes, so the caller receives the result last set: -1 from
                // onCreate unless a row tap already set another.
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Runs when any activity started here returns, whatever the request or result code, and
     * refetches so new or edited entries appear; unlike onCreate it replaces the list only when
     * the response code is "200".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        HappyAdapter.getService().getMyAddress(AppConfig.user.getUser_token(), new Callback<Address>() {

            @Override
            public void success(Address addressModel, Response response) {
                if (addressModel.getCode().equals("200")) {
                    AppConfig.address = addressModel;
                    addressList.setAdapter(new AddressItemAdapter());
                }

            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * Each call overwrites the previous result, and the last one set before finish is what the
     * caller receives.
     */
    private void setActivityResult(int addressPosition) {
        Intent intent = new Intent();
        intent.putExtra(ADDRESS_POSITION, addressPosition);
        setResult(RESULT_OK, intent);
    }

    @Override
    protected void onStart() {
        super.onStart();// onStart执行，说明Activity已经可见
    }

    /**
     * Opens the screen with startActivity, so no result is delivered back to the context that
     * launched it.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, SelectAddress.class));
    }

    /**
     * Has no list of its own: every call indexes AppConfig.address.getList(), so assigning a new
     * AppConfig.address changes what the rows show.
     */
    public class AddressItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as zero rows, so getView is never asked for a row in that case.
            return (AppConfig.address.getList() == null) ? 0 : AppConfig.address.getList().size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Each call inflates a fresh row and binds it to this position; convertView is not
            // reused.
            View currView = LayoutInflater.from(SelectAddress.this).inflate(R.layout.select_address_item, null, false);

            CircleImageView edit = (CircleImageView) currView.findViewById(R.id.address_edit);

            TextView nameAndPhone = (TextView) currView.findViewById(R.id.address_name_and_phone);
            TextView address = (TextView) currView.findViewById(R.id.address_addr);

            nameAndPhone.setText(AppConfig.address.getList().get(position).getName() + "  " + AppConfig.address.getList().get(position).getMobile());

            AddressItem addressItem = AppConfig.address.getList().get(position);
            // Null province, city or district parts become empty strings and are joined with no
            // separator before the street address; e.g. province "A省", no city, district "B区" and
            // addr "C路1号" show "A省B区C路1号".
            address.setText((addressItem.getProvince() == null ? "" : addressItem.getProvince())
                    + (addressItem.getCity() == null ? "" : addressItem.getCity())
                    + (addressItem.getDistrict() == null ? "" : addressItem.getDistrict())
                    + addressItem.getAddr());

            // The edit icon and the whole row each get their own listener carrying this position
            // and item; MyClickListener tells them apart by view id.
            edit.setOnClickListener(new MyClickListener(position, AppConfig.address.getList().get(position)));
            currView.setOnClickListener(new MyClickListener(position, AppConfig.address.getList().get(position)));

            return currView;
        }

    }

    // 自定义OnClickListener
    public class MyClickListener implements View.OnClickListener {

        /**
         * Row index set as the result when the row itself is tapped.
         */
        private int position = -1;
        private AddressItem item;

        public MyClickListener(int position, AddressItem item) {
            this.position = position;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.address_edit:
                    // Hands the item to CreateAddress through its static field before starting it,
                    // with the same REQUEST code as a new address; onActivityResult then reloads
                    // the list.
                    CreateAddress.addressItem = item;
                    startActivityForResult(new Intent(SelectAddress.this, CreateAddress.class), REQUEST);
                    break;
                default:
                    // Any view other than the edit icon is the row itself; the previous row's icon
                    // is hidden before this row's is shown.
                    selectedPosition = position;
                    if (selectedView != null) {
                        ((ImageView) selectedView.findViewById(R.id.select_address_icon)).setVisibility(View.INVISIBLE);
                    }

                    // The icon is looked up on the tapped row, which is then remembered as
                    // selectedView for the next tap.
                    ImageView selectIcon = (ImageView) v.findViewById(R.id.select_address_icon);
                    selectedView = v;
                    selectIcon.setVisibility(View.VISIBLE);

                    // The result is set before finish so the caller receives this index.
                    setActivityResult(position);
                    finish();
                    break;
            }
        }
    }

}
