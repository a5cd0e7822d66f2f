/*
 * Edits or deletes one of the user's saved addresses, picked by its index in the shared
 * AppConfig.address list. onCreate reads the index from the "position" extra and fills the form
 * and the default-address icon from that entry. The icon click flips addressHint and the icon
 * together. Save and delete look the entry up again by the same index and send its id with the
 * user's token. Either call closes the screen only when the server's code is "200".
 */
package com.lorritix.happylife.account.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.net.model.AddressItem;
import com.lorritix.happylife.utils.MyToast;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EditAddress extends BaseActivity {

    @ViewInject(R.id.top_bar_title)
    private TextView title;
    @ViewInject(R.id.delete_address)
    private Button btDelete;
    @ViewInject(R.id.create_address_name)
    private EditText etName;
    @ViewInject(R.id.create_address_phone)
    private EditText etPhone;
    @ViewInject(R.id.create_address_addr)
    private EditText etAddress;
    @ViewInject(R.id.set_address_hint)
    private ImageView setAddressHint;
    @ViewInject(R.id.create_address_save)
    private Button btSave;

    /**
     * Default-address flag that save sends. onCreate sets it from the item's status, and the icon
     * click flips it.
     */
    private boolean addressHint = false;

    /**
     * Index into AppConfig.address's list, or -1 when the extra is missing. Save and delete read
     * the entry at this index again, so the list must still hold it there when they run.
     */
    private int position;

    /**
     * Entry read once in onCreate to fill the form; the server calls use the list lookup, not this
     * field.
     */
    private AddressItem addressItem;
    @ViewInject(R.id.select_diqu)
    private RelativeLayout selectDiqu;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_address);
        ViewUtils.inject(this);
        title.setText("编辑地址");

        position = getIntent().getIntExtra("position", -1);
        // With no position, the form stays empty and the title still reads as editing.
        if (position != -1) {
            addressItem = AppConfig.address.getList().get(position);
            etName.setText(addressItem.getName());
            etPhone.setText(addressItem.getMobile());
            etAddress.setText(addressItem.getAddr());
            // Status 1 shows the off icon and any other status the on icon. addressHint follows
            // the same status, so save sends what the icon shows.
            addressHint = addressItem.getStatus() != 1;
            setAddressHint.setImageResource(addressItem.getStatus() == 1 ? R.drawable.icon_button_off : R.drawable.icon_button_on);
        }


    }

    @OnClick({R.id.create_address_save, R.id.set_address_hint, R.id.top_bar_back, R.id.delete_address})
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.create_address_save:
                // Name, phone and address must each be non-empty after trimming, or the save stops
                // with a format message.
                if (etName.getText().toString().trim().equals("") || etPhone.getText().toString().trim().equals("")
                        || etAddress.getText().toString().trim().equals("")) {
                    MyToast.showToast(this, "请输入正确格式");
                } else {
                    // The region arguments are null, as with an unpicked region in CreateAddress,
                    // so this screen sends no province, city or district.
                    HappyAdapter.getService().editMyAddress(AppConfig.user.getUser_token(),
                            AppConfig.address.getList().get(position).getId(),
                            etName.getText().toString().trim(), etPhone.getText().toString().trim(),
                            etAddress.getText().toString().trim(), addressHint, null, null, null,
                            new Callback<BaseModel>() {
                                @Override
                                public void success(BaseModel baseModel, Response response) {
                                    MyToast.showToast(EditAddress.this, baseModel.getInfo());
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
            case R.id.top_bar_back:
                finish();
                break;
            case R.id.set_address_hint:
                // Flips the icon and the flag in one step so they stay in step. For example,
                // status 1 opens as off with false, and one tap makes it on with true.
                if (addressHint) {
                    setAddressHint.setImageResource(R.drawable.icon_button_off);
                    addressHint = false;
                } else {
                    setAddressHint.setImageResource(R.drawable.icon_button_on);
                    addressHint = true;
                }
                break;
            case R.id.delete_address:
                // The negative button only dismisses; the positive one sends the delete for the
                // entry at position.
                new AlertDialog.Builder(this).setTitle("删除地址").setMessage("删除我的这个地址，删除后将不能再次找回该地址，可以创建其他地址")
                        .setNegativeButton("取消", null).setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HappyAdapter.getService().deleteMyAddress(AppConfig.user.getUser_token(), AppConfig.address.getList().get(position).getId(), new Callback<BaseModel>() {
                            @Override
                            public void success(BaseModel baseModel, Response response) {
                                MyToast.showToast(EditAddress.this, baseModel.getInfo());
                                // On "200" the screen closes. Other codes leave it open with the
                                // server's info shown, and network failures are only printed.
                                if (baseModel.getCode().equals("200")) {
                                    finish();
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                error.printStackTrace();
                            }
                        });

                    }
                }).show();
                break;
        }
    }

}
