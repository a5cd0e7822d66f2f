/*
 * Collects an application to join as a mall or service provider and submits it to the server
 * through sendSettled. Picking a type sets stypesel and fetches that type's categories into paired
 * name and id collections, which the category dialog then offers, storing the chosen id in
 * selCategory. Picking a region opens SelectAddress for a result, and onActivityResult keeps the
 * returned province, city and district. Pressing send checks login, name and address before
 * posting, and the screen closes only when the server answers with code "200".
 */
package com.lorritix.happylife.happyserver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.flea.SelectAddress;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.utils.MyToast;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ShenQingRuZhu extends BaseActivity {
    @ViewInject(R.id.mobilenum)
    private EditText mobilenum;
    @ViewInject(R.id.address)
    private EditText address;
    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.top_bar_title)
    private TextView tobar;
    @ViewInject(R.id.mingchen)
    private TextView mingchen;
    @ViewInject(R.id.send)
    private Button send;
    @ViewInject(R.id.select_type)
    private TextView select_type;
    @ViewInject(R.id.select_cagegory)
    private TextView select_cagegory;
    @ViewInject(R.id.list)
    private ListView listView;
    @ViewInject(R.id.select_diqu)
    private TextView selectDiqu;

    /**
     * Request code passed to startActivityForResult when opening SelectAddress to choose a region.
     */
    private final int REQUEST_DISTRICT = 1221;
    /**
     * Labels shown in the type dialog; the item at index 1 maps to the code "service" and any
     * other index to "mall".
     */
    private String[] servicetypes = new String[]{"生活商城", "服务"};
    /**
     * Type code sent with the application and used to fetch categories; it stays "mall" until the
     * user picks a type.
     */
    private String stypesel = "mall";
    /**
     * Id of the chosen category; it is emptied whenever the type changes and is sent as it is, so
     * an application can go out with an empty category.
     */
    private String selCategory = "";

    /**
     * Array copies of the name and id lists, rebuilt after each category fetch so that index i
     * holds the name and id of the same entry for the dialog.
     */
    private String[] categorysString = new String[0];
    private String[] categoryStringids = new String[0];

    /**
     * Names and ids collected from the category response, cleared each time a type is chosen; the
     * category dialog opens only while the names list is not empty.
     */
    private List<String> categorytypesString = new ArrayList<String>();
    private List<String> categoryids = new ArrayList<String>();

    /**
     * Filled from the SelectAddress result and passed to sendSettled unchecked, so they are null
     * if no region was picked.
     */
    private String province;
    private String city;
    private String district;
    private String provinceId;
    private String cityId;
    private String districtId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shen_qing_ru_zhu);
        ViewUtils.inject(this);
        tobar.setText("申请入驻");
    }

    /**
     * Validates in order login, name and address, showing a toast and returning without a request
     * at the first check that fails; phone, type, category and region are not checked here.
     */
    private void sendAppo() {

        // An empty token counts as logged out; the null test comes first so getUser_token is never
        // called on a missing user.
        if(AppConfig.user==null ||AppConfig.user.getUser_token().equals("")){
            MyToast.showToast(this, "请先登录");
            return;
        }
        if(mingchen.getText().toString().trim().equals("")){
            MyToast.showToast(this, "请输入名称信息");
            return;
        }
        if(address.getText().toString().trim().equals("")){
            MyToast.showToast(this, "请输入地址");
            return;
        }


        // The trimmed text is used only for the emptiness checks; the name and address are sent
        // untrimmed.
        HappyAdapter.getService().sendSettled(mingchen.getText().toString(), stypesel,
                selCategory, mobilenum.getText().toString(), province, city, district,
                address.getText().toString(), new Callback<BaseModel>() {
                    @Override
                    public void success(BaseModel baseModel, Response response) {
                        MyToast.showToast(ShenQingRuZhu.this, baseModel.getInfo());
                        // Any other code shows the server's message and keeps the form open so the
                        // user can edit and send again.
                        if(baseModel.getCode().equals("200")){
                            finish();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        error.printStackTrace();
                    }
                });
    }


    @OnClick({R.id.send, R.id.top_bar_back, R.id.select_diqu, R.id.select_type, R.id.select_cagegory, 2131231598})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send:
                sendAppo();

                break;
            case R.id.top_bar_back:
                finish();
                break;
            case R.id.select_diqu:
                startActivityForResult(new Intent(this, SelectAddress.class), REQUEST_DISTRICT);

                break;
            case R.id.select_type:
                // Shows the two type labels; choosing one sets the type code, resets the category
                // and reloads the categories for that type.
                new MaterialDialog.Builder(ShenQingRuZhu.this)
                        .items(servicetypes)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                LogUtils.d("选择" + which + " = " + servicetypes[which]);
                                // For example, tapping the second label gives which = 1 and sets
                                // the code to "service".
                                if (which == 1) {
                                    stypesel = "service";
                                } else {
                                    stypesel = "mall";
                                }
                                select_type.setText(servicetypes[which]);
                                // The old categories and selection are cleared before the request,
                                // so the category dialog stays closed until the new list arrives.
                                categorytypesString.clear();
                                categoryids.clear();
                                selCategory = "";
                                select_cagegory.setText("");
                                HappyAdapter.getService().getcategory(stypesel, new Callback<RuZhuCategoryModel>() {
                                    @Override
                                    public void success(RuZhuCategoryModel mainModel, Response response) {
                                        // Appends each entry's name and id at matching positions,
                                        // then copies both lists into arrays of the same size.
                                        for (int i = 0; i < mainModel.list.size(); i++) {
                                            categorytypesString.add(mainModel.list.get(i).name);
                                            categoryids.add(mainModel.list.get(i).id);
                                        }
                                        categorysString = new String[categorytypesString.size()];
                                        categoryStringids = new String[categoryids.size()];
                                        categorytypesString.toArray(categorysString);
                                        categoryids.toArray(categoryStringids);
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        // A failed fetch only prints the error, leaving the lists
                                        // empty so no category can be chosen.
                                        error.printStackTrace();
                                    }
                                });


                            }
                        })
                        .build()
                        .show();

                break;
            case R.id.select_cagegory:
                // With no categories loaded, tapping the category field does nothing.
                if (categorytypesString.size() != 0)
                    new MaterialDialog.Builder(ShenQingRuZhu.this)
                            .items(categorysString)
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {

                                    // The tapped index picks both the id to send and the label to
                                    // show, which relies on the two arrays being aligned.
                                    selCategory = categoryStringids[which];
                                    select_cagegory.setText(categorysString[which]);
                                }
                            })
                            .build()
                            .show();
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or missing data leaves the earlier region unchanged; the result is read
        // under the keys "name", "province", "city" and "district".
        if (resultCode == RESULT_OK && data != null) {
            selectDiqu.setText(data.getStringExtra("name"));
            province = data.getStringExtra("province");
            city = data.getStringExtra("city");
            district = data.getStringExtra("district");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Gson model for the category response, whose list entries carry the id and name read by the
     * type dialog's callback.
     */
    public class RuZhuCategoryModel extends BaseModel {

        @Expose
        @SerializedName("list")
        public List<ListItem> list;

        public class ListItem {
            @Expose
            @SerializedName("id")
            public String id;
            @Expose
            @SerializedName("name")
            public String name;
        }
    }


}
