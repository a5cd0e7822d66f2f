/*
 * Creates a delivery address, or edits and deletes one when a caller has set the static
 * addressItem before starting it. onCreate picks the mode from that slot and prefills the name,
 * phone and address fields. The region picker fills province, city and district through
 * onActivityResult. Save then sends either an edit under the item's id or a new address. Every
 * server call carries the user's token, and the screen closes only when the answer's code is
 * "200".
 */
package com.lorritix.happylife.account.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import anson.togglebutton.ToggleButton;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.flea.SelectAddress;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.net.model.AddressItem;
import com.lorritix.happylife.utils.MyDialog;
import com.lorritix.happylife.utils.MyLog;
import com.lorritix.happylife.utils.MyToast;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateAddress extends BaseActivity {

    @ViewInject(R.id.toggle)
    private ToggleButton toggle;
    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.top_bar_title)
    private TextView title;
    @ViewInject(R.id.create_address_name)
    private EditText etName;
    @ViewInject(R.id.create_address_phone)
    private EditText etPhone;
    @ViewInject(R.id.create_address_delete)
    private Button btDelete;
    @ViewInject(R.id.create_address_save)
    private Button btSave;
    @ViewInject(R.id.tv_address)
    private TextView tvAddress;
    private RelativeLayout selectDistrict;
    @ViewInject(R.id.create_address_addr)
    private EditText etAddress;

    /**
     * Region parts from the picker. They stay null until a pick returns, and save sends them as
     * they are.
     */
    private String province;
    private String city;
    private String district;
    /**
     * Follows the default-address toggle; save sends it as "default".
     */
    private boolean addressHint = false;
    /**
     * Request code for the region picker started from the select_diqu click.
     */
    private final int REQUEST_DISTRICT = 1221;

    /**
     * Static handoff slot. Callers set it before starting this activity, and onStop clears it once
     * the screen is finishing. Delete reads its id, so it must be non-null whenever delete is visible.
     */
    public static AddressItem addressItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_address);
        ViewUtils.inject(this);
        // Create-mode title; it is replaced below when an item is being edited.
        title.setText("新建收货地址");
        // addressHint changes only in this listener. Until the user toggles, it stays false, in
        // edit mode as well.
        toggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                addressHint = on;
            }
        });
        // Edit mode: the delete button appears and the text fields take the item's values. Region
        // parts are not prefilled, so they stay null unless picked again.
        if (addressItem != null) {
            btDelete.setVisibility(View.VISIBLE);
            etName.setText(addressItem.getName());
            etPhone.setText(addressItem.getMobile());
            etAddress.setText(addressItem.getAddr());
            title.setText("编辑地址");
            // The caller gets RESULT_OK whenever this edit screen finishes, whether by save,
            // delete or back, since nothing here sets another result.
            setResult(RESULT_OK);
        }
        HappyAdapter.getService().getAddressDate("", new Callback<AddressDateModel>() {
            @Override
            public void success(AddressDateModel addressDateModel, Response response) {
                if (addressDateModel.getCode().equals("200")) {
                    List<String> items = new ArrayList<String>();
                    for (int i = 0; i < addressDateModel.getList().size(); i++) {
                        items.add(addressDateModel.getList().get(i).getName().trim());
                        if (addressItem != null && addressItem.getProvince() != null) {
                            if (addressItem.getProvince().equals(addressDateModel.getList().get(i).getName())) {

                            }
                        }
                    }

                    ArrayAdapter adapter = new ArrayAdapter(CreateAddress.this, android.R.layout.simple_spinner_item, items);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing here means a later launch without setting addressItem opens in create mode
        // instead of showing a stale entry. A screen only covered (region picker, another app)
        // keeps it for its save and delete.
        if (isFinishing()) {
            addressItem = null;
        }
    }

    @OnClick({R.id.top_bar_back, R.id.create_address_delete, R.id.create_address_save, R.id.select_diqu})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
            case R.id.create_address_delete:
                // The listener given to the dialog sends the delete by addressItem's id and closes
                // the screen on code "200". After that, onStop clears the slot.
                new MyDialog(this, "", "是否删除该地址？", "否", "是", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HappyAdapter.getService().deleteMyAddress(AppConfig.user.getUser_token(), addressItem.getId(), new Callback<BaseModel>() {
                            @Override
                            public void success(BaseModel baseModel, Response response) {
                                // On a "200" answer the screen closes. Any other code leaves it
                                // open, with the server's info as the only feedback.
                                MyToast.showToast(CreateAddress.this, baseModel.getInfo());
                                if (baseModel.getCode().equals("200")) {
                                    finish();
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // A failure is only printed; the screen stays open and no message
                                // is shown.
                                error.printStackTrace();
                            }
                        });
                    }


                }, null).show();
                break;
            case R.id.create_address_save:
                // Name, phone and address must each be non-empty after trimming, and any blank one
                // stops the save with a format message. The phone's content is not checked
                // further.
                if (etName.getText().toString().trim().equals("") || etPhone.getText().toString().trim().equals("")
                        || etAddress.getText().toString().trim().equals("")) {
                    MyToast.showToast(this, "请输入正确格式");
                } else if (addressItem != null) {
                    // 编辑地址: saved under the edited address's id, so the address changes instead of
                    // a copy being added. A region left unpicked stays null and is not sent.
                    HappyAdapter.getService().editMyAddress(AppConfig.user.getUser_token(), addressItem.getId(),
                            etName.getText().toString().trim(), etPhone.getText().toString().trim(),
                            etAddress.getText().toString().trim(), addressHint, province, city, district, new Callback<BaseModel>() {
                                @Override
                                public void success(BaseModel baseModel, Response response) {
                                    MyToast.showToast(CreateAddress.this, baseModel.getInfo());
                                    if (baseModel.getCode().equals("200")) {
                                        finish();
                                    }
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    error.printStackTrace();
                                }
                            });
                } else {
                    // Create mode: a new address is added with the trimmed fields and the default
                    // flag. Province, city and district are whatever the picker last returned, or
                    // all null if it never returned a pick.
                    HappyAdapter.getService().addMyAddress(AppConfig.user.getUser_token(), AppConfig.user.getUser_token(),
                            etName.getText().toString().trim(), etPhone.getText().toString().trim(),
                            etAddress.getText().toString().trim(), addressHint, province, city, district,
                            new Callback<BaseModel>() {
                                @Override
                                public void success(BaseModel baseModel, Response response) {
                                    MyToast.showToast(CreateAddress.this, baseModel.getInfo());
                                    // Besides the toast, the server's info is also logged under
                                    // the CreatAddress tag.
                                    MyLog.d("CreatAddress", baseModel.getInfo());
                                    if (baseModel.getCode().equals("200")) {
                                        finish();
                                    }
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    error.printStackTrace();
                                }
                            }
                    );
                }
                break;
            case R.id.select_diqu:
                // Opens the region picker; its answer comes back through onActivityResult.
                Intent intent = new Intent(this, SelectAddress.class);
                startActivityForResult(intent, REQUEST_DISTRICT);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with data counts as a pick; the request code is not compared. A
        // cancelled pick keeps the earlier region and label, so backing out of the picker does not
        // clear a region already chosen.
        if (resultCode == RESULT_OK && data != null) {
            // The label shows the picker's "name" extra, while the three parts are stored
            // separately for save. If an extra is missing, the matching value becomes null.
            tvAddress.setText(data.getStringExtra("name"));
            province = data.getStringExtra("province");
            city = data.getStringExtra("city");
            district = data.getStringExtra("district");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


}
