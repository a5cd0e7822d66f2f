/*
 * Lets the user pick a city from a grouped list fetched once by getCityLists. Each row of the list
 * is one group with its own nested ListView of cities. Typing a query swaps in a flat adapter
 * built from searchCity results, and clearing the query swaps the grouped adapter back. The side
 * letter bar scrolls to a group and briefly shows the letter in an overlay, which the handler
 * hides one second later through overlayThread. Tapping a city writes its id and name to AppConfig
 * and finishes with RESULT_OK.
 */
package com.lorritix.happylife.happyserver;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.utils.MyLog;
import com.lorritix.happylife.utils.PinyinTool;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 选择城市界面
 */
public class SelectCity extends BaseActivity implements MySideBar.OnTouchingLetterChangedListener, AdapterView.OnItemClickListener, TextWatcher {
    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.top_bar_title)
    private TextView title;
    @ViewInject(R.id.search_text)
    private EditText et_search;
    @ViewInject(R.id.delete)
    private ImageView delete;
    @ViewInject(R.id.myView)
    private MySideBar myView;
    @ViewInject(R.id.tvLetter)
    private TextView overlay;
    @ViewInject(R.id.lvShow)
    private ListView lvShow;

    private List<String> autoCompleteResults = new ArrayList<>();
    /**
     * Rebuilt for each accepted search reply and shown in place of the grouped adapter.
     */
    private MyAdapter2 searchAdapter;
    private List<CityItem> cityItemList = new ArrayList<>();
    /**
     * This stays null until the first "200" reply, so a blank query before then sets a null
     * adapter.
     */
    private MyCityAdapter adapter;
    /**
     * This stays null until the city list arrives. Until then, touching a letter only shows the
     * overlay.
     */
    private CityListModel cityListModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_city);
        ViewUtils.inject(this);
        title.setText("选择城市");
        // Enables the ListView's built-in text filter. Searching here goes through searchCity
        // instead.
        lvShow.setTextFilterEnabled(true);
        // The letter overlay is hidden until a letter on the side bar is touched.
        overlay.setVisibility(View.INVISIBLE);
        myView.setOnTouchingLetterChangedListener(SelectCity.this);
        et_search.addTextChangedListener(this);

        HappyAdapter.getService().getCityLists(new retrofit.Callback<CityListModel>() {
            @Override
            public void success(CityListModel model, Response response) {
                // Any code other than "200" is ignored, and the list stays empty.
                if (model.getCode().equals("200")) {
                    cityListModel = model;
                    adapter = new MyCityAdapter(SelectCity.this, model);
                    lvShow.setAdapter(adapter);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed load is only printed. The list stays empty and letter jumps do nothing.
                error.printStackTrace();
            }
        });

    }

    @OnClick({R.id.top_bar_back, R.id.delete})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
            case R.id.delete:
                // Clearing the text fires afterTextChanged. That puts the grouped adapter back.
                et_search.setText("");
                break;

        }
    }

    /**
     * This handler only schedules and cancels overlayThread. It runs on the looper of the thread
     * that creates the activity.
     */
    private Handler handler = new Handler() {

    };

    /**
     * No row click is handled here. City taps go through MyClickListener on each city's text view.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * beforeTextChanged and onTextChanged are empty but required by TextWatcher. Only
     * afterTextChanged acts.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // A blank query, after trimming, goes back to the grouped adapter. Any other text clears
        // the list and sends one search per edit. A "200" reply for the current text replaces the
        // adapter.
        if (et_search.getText().toString().trim().length() < 1) {
            lvShow.setAdapter(adapter);
        } else {
            // The old list is removed right away, so it does not show while the search is pending.
            lvShow.setAdapter(null);
            final String keyword = et_search.getText().toString().trim();
            HappyAdapter.getService().searchCity(keyword, new retrofit.Callback<SearchModel>() {
                @Override
                public void success(SearchModel searchModel, Response response) {
                    // A reply for text that has since changed is dropped.
                    if (searchModel.getCode().equals("200") && keyword.equals(et_search.getText().toString().trim())) {
                        // The flat search list is wrapped in a CityGroup with no group name, so
                        // MyAdapter2 can show it the same way as one group.
                        CityGroup group = new CityGroup();
                        group.setCitylists(searchModel.getList());
                        searchAdapter = new MyAdapter2(SelectCity.this, group);
                        lvShow.setAdapter(searchAdapter);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    error.printStackTrace();
                }
            });
        }
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        Log.i("SelectCity", "点击字母:" + s);
        overlay.setText(s);
        overlay.setVisibility(View.VISIBLE);
        // Cancelling the pending hide before posting a new one keeps the overlay up until one
        // second after the last letter touched.
        handler.removeCallbacks(overlayThread);
        handler.postDelayed(overlayThread, 1000);

        if (cityListModel != null) {
            // Each grouped-list row is one group, so a group's index is also its row position.
            // There is no break, so the last group whose first spell equals s wins. With no match
            // the list jumps to row 0. For groups "A", "B", "C" and s = "B", the position is 1.
            int position = 0;
            for (int i = 0; i < cityListModel.getList().size(); i++) {
                if (PinyinTool.cn2FirstSpell(cityListModel.getList().get(i).getGroup()).equals(s)) {
                    position = i;
                }
            }
            lvShow.setSelection(position);
        }

    }

    /**
     * One row per CityGroup, showing the group label above a nested list of its cities.
     */
    private class MyCityAdapter extends BaseAdapter {

        private Context context;
        private CityListModel model;

        public MyCityAdapter(Context context, CityListModel model) {
            this.context = context;
            this.model = model;
        }

        @Override
        public int getCount() {
            return model.getList() == null ? 0 : model.getList().size();
        }

        @Override
        public Object getItem(int position) {
            return model.getList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so each bind
            // rebuilds the nested list and its adapter.
            View view = LayoutInflater.from(context).inflate(R.layout.city_item, null, false);
            TextView firstLetter = (TextView) view.findViewById(R.id.first_letter);
            ListView listView = (ListView) view.findViewById(R.id.list);
            CityGroup group = model.getList().get(position);
            firstLetter.setText(group.getGroup());
            listView.setAdapter(new MyAdapter2(context, group));
            return view;
        }
    }

    /**
     * Lists the cities of one group. It serves both the nested lists in the grouped rows and the
     * flat search results.
     */
    private class MyAdapter2 extends BaseAdapter {

        private CityGroup group;
        private Context context;

        public MyAdapter2(Context context, CityGroup group) {
            this.group = group;
            this.context = context;
        }

        @Override
        public int getCount() {
            return group.getCitylists() == null ? 0 : group.getCitylists().size();
        }

        @Override
        public Object getItem(int position) {
            // This returns null, so callers cannot use getItem. getView reads the group's list
            // directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.city_item_text, null, false);
            TextView text = (TextView) view.findViewById(R.id.text);
            text.setText(group.getCitylists().get(position).getName());
            // The click is bound to the text view. The listener holds the CityItem itself, not the
            // position.
            text.setOnClickListener(new MyClickListener(group.getCitylists().get(position)));
            return view;
        }
    }

    /**
     * Records the tapped city as the app-wide choice and closes the picker.
     */
    private class MyClickListener implements View.OnClickListener {

        private CityItem item;

        public MyClickListener(CityItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            MyLog.d("SelectCity", "onClick " + item.getName());
            // The numeric id is stored as its decimal string. For example, id 12 becomes "12".
            AppConfig.cityId = String.valueOf(item.getId());
            AppConfig.cityName = item.getName();
            // No Intent is attached. Callers must read AppConfig.cityId and AppConfig.cityName.
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Reply of getCityLists, holding "hotlist" and the grouped "list". A null list shows as zero
     * rows.
     */
    public class CityListModel extends BaseModel {
        @Expose
        @SerializedName("hotlist")
        private List<CityItem> hotlist;
        @Expose
        @SerializedName("list")
        private List<CityGroup> list;

        public List<CityItem> getHotlist() {
            return hotlist;
        }

        public void setHotlist(List<CityItem> hotlist) {
            this.hotlist = hotlist;
        }

        public List<CityGroup> getList() {
            return list;
        }

        public void setList(List<CityGroup> list) {
            this.list = list;
        }
    }

    /**
     * Reply of searchCity, a flat city list with no groups.
     */
    public class SearchModel extends BaseModel {
        @Expose
        @SerializedName("list")
        private List<CityItem> list;

        public List<CityItem> getList() {
            return list;
        }

        public void setList(List<CityItem> list) {
            this.list = list;
        }
    }

    /**
     * A group label and its cities. The label is also what onTouchingLetterChanged converts with
     * PinyinTool to match a side-bar letter.
     */
    private class CityGroup {
        @Expose
        @SerializedName("group")
        private String group;
        @Expose
        @SerializedName("citylists")
        private List<CityItem> citylists;

        public String getGroup() {
            return group;
        }

        public void setGroup(String group) {
            this.group = group;
        }

        public List<CityItem> getCitylists() {
            return citylists;
        }

        public void setCitylists(List<CityItem> citylists) {
            this.citylists = citylists;
        }
    }

    /**
     * One city as the server sends it. Only name and id are used in this file.
     */
    public class CityItem {
        @Expose
        @SerializedName("site_group")
        private String site_group;
        @Expose
        @SerializedName("name")
        private String name;
        @Expose
        @SerializedName("domain")
        private String domain;
        @Expose
        @SerializedName("id")
        private int id;

        public String getSite_group() {
            return site_group;
        }

        public void setSite_group(String site_group) {
            this.site_group = site_group;
        }

        public String getDomain() {
            return domain;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }

    /**
     * One shared instance, so removeCallbacks can cancel exactly the hide that was posted earlier.
     */
    private OverlayThread overlayThread = new OverlayThread();

    private class OverlayThread implements Runnable {
        @Override
        public void run() {
            // Hides the overlay and frees its layout space.
            overlay.setVisibility(View.GONE);
        }
    }

}
