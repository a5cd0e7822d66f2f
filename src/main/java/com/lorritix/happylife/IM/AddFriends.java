/*
 * Lets the user search by keyword for either users or groups and lists the matches, each row
 * opening the matching profile screen. The selected tab sets isSearchUser, and doSearch reads it
 * to choose the server call. The reply is stored in searchUserModel or searchGroupModel, and then
 * a new MyAdapter is built with the same flag. The adapter reads its rows from the stored model
 * for its flag, so a model must be stored before its adapter is attached. Gson fills the nested
 * model classes from the JSON reply.
 */
package com.lorritix.happylife.IM;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseFragmentActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.utils.MyToast;
import com.lorritix.happylife.utils.pulltorefresh.widget.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddFriends extends BaseFragmentActivity{
    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.top_bar_title)
    private TextView title;
    @ViewInject(R.id.hint_layout)
    private LinearLayout hintLayout;
    @ViewInject(R.id.search_layout)
    private RelativeLayout searchLayout;
    @ViewInject(R.id.start_search)
    private TextView startSearch;
    @ViewInject(R.id.list)
    private XListView listView;
    @ViewInject(R.id.search_user)
    private TextView searchUser;
    @ViewInject(R.id.search_group)
    private TextView searchGroup;
    @ViewInject(R.id.search_text)
    private EditText searchText;
    @ViewInject(R.id.search)
    private Button search;
    /**
     * Starts true, so a search run before either tab is tapped looks for users.
     */
    private boolean isSearchUser = true;
    private SearchUserModel searchUserModel;
    private SearchGroupModel searchGroupModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_add_friends);
        // Must follow setContentView: the injection looks up the annotated views in the content
        // just set and binds the onClick method, and the title line below needs the injected
        // field.
        ViewUtils.inject(this);
        title.setText("添加");
        initListView();
    }

    private void initListView() {
        // Both pull gestures are turned off, so the list changes only when a search reply arrives.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
    }

    @OnClick({R.id.top_bar_back, R.id.search_user, R.id.search_group, R.id.start_search, R.id.search})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
            case R.id.search:
                doSearch();
                break;
            // Each tab branch only flips the flag and swaps colours, giving the chosen tab the
            // highlighted background and text; the list keeps the results of the last search until
            // the search button is pressed again.
            case R.id.search_user:
                isSearchUser = true;
                searchUser.setBackgroundResource(R.color.top_bar_weak_more2);
                searchUser.setTextColor(getResources().getColor(R.color.item_checked));
                searchGroup.setTextColor(getResources().getColor(R.color.text_normal));
                searchGroup.setBackgroundResource(R.color.white);
                break;
            case R.id.search_group:
                isSearchUser = false;
                searchGroup.setBackgroundResource(R.color.top_bar_weak_more2);
                searchGroup.setTextColor(getResources().getColor(R.color.item_checked));
                searchUser.setTextColor(getResources().getColor(R.color.text_normal));
                searchUser.setBackgroundResource(R.color.white);
                break;
            // Swaps the hint for the search panel and puts focus in the keyword field.
            case R.id.start_search:
                hintLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
                searchText.requestFocus();
                break;
        }
    }

    private void doSearch() {
        // The keyword is trimmed first, so input made only of spaces, such as "   ", has length 0
        // and gets the toast prompt without any request being sent.
        if (searchText.getText().toString().trim().length() < 1) {
            MyToast.showToast(this, "请输入关键字");
        } else if (isSearchUser) {
            // The trimmed keyword and the stored user token go to the server; Retrofit runs the
            // callback on the Android main thread, so it can touch views directly.
            HappyAdapter.getService().searchUser(AppConfig.user.getUser_token(), searchText.getText().toString().trim(), new retrofit.Callback<SearchUserModel>() {
                @Override
                public void success(SearchUserModel model, Response response) {
                    // Only a code of "200" with a non-null list counts as a hit; any other reply
                    // hides the list rather than leaving older results visible.
                    if (model.getCode().equals("200") && model.getList() != null) {
                        listView.setVisibility(View.VISIBLE);
                        // Stored before setAdapter, because attaching the adapter makes the list
                        // ask getCount, which reads this field.
                        searchUserModel = model;
                        listView.setAdapter(new MyAdapter(true));
                    } else {
                        listView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // A failed request is only logged, and the list keeps whatever it showed
                    // before.
                    error.printStackTrace();
                }
            });
        } else {
            // Same flow as the user branch, but it uses the group search call and the group model.
            HappyAdapter.getService().searchGroup(AppConfig.user.getUser_token(), searchText.getText().toString().trim(), new retrofit.Callback<SearchGroupModel>() {
                @Override
                public void success(SearchGroupModel model, Response response) {
                    if (model.getCode().equals("200") && model.getList() != null) {
                        listView.setVisibility(View.VISIBLE);
                        searchGroupModel = model;
                        listView.setAdapter(new MyAdapter(false));
                    } else {
                        listView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    error.printStackTrace();
                }
            });
        }
    }

    /**
     * Keeps the flag of the search whose reply it shows, so a later tab click does not make it
     * read the other model.
     */
    private class MyAdapter extends BaseAdapter {
        private boolean isSearchUser;

        public MyAdapter(boolean isSearchUser) {
            this.isSearchUser = isSearchUser;
        }

        @Override
        public int getCount() {
            // Counts rows from the model that matches this adapter's flag, giving 0 when that list
            // is null; for example, a reply with three groups gives 3.
            int i = 0;
            if (isSearchUser) {
                if (searchUserModel.getList() != null)
                    i = searchUserModel.getList().size();
            } else {
                if (searchGroupModel.getList() != null)
                    i = searchGroupModel.getList().size();
            }
            return i;
        }

        @Override
        public Object getItem(int position) {
            // No item object is exposed; getView reads the model list directly by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on each call and ignores convertView; both kinds of result share
            // this layout and fill only its name field.
            View view = LayoutInflater.from(AddFriends.this).inflate(R.layout.im_search_user_item, parent, false);
            TextView name = (TextView) view.findViewById(R.id.name);
            if (isSearchUser) {
                // Final so the click listener can capture it; tapping the name opens the user
                // profile with the uid as the id extra.
                final SearchUserItem item = searchUserModel.getList().get(position);
                name.setText(item.getNickname());
                name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AddFriends.this, UserProfileActivity.class);
                        intent.putExtra("id", item.getUid());
                        startActivity(intent);
                    }
                });
            } else {
                // Groups pass their own id under the same id extra key, but open the group profile
                // screen.
                final SearchGroupItem item = searchGroupModel.getList().get(position);
                name.setText(item.getName());
                name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AddFriends.this, GroupProfileActivity.class);
                        intent.putExtra("id", item.getId());
                        startActivity(intent);
                    }
                });
            }
            return view;
        }
    }

    /**
     * JSON reply of the user search: the code comes from BaseModel, count and list map to keys of
     * the same names, and the adapter sizes itself from list.
     */
    public class SearchUserModel extends BaseModel {
        @Expose
        @SerializedName("count")
        private int count;
        @Expose
        @SerializedName("list")
        private List<SearchUserItem> list;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public List<SearchUserItem> getList() {
            return list;
        }

        public void setList(List<SearchUserItem> list) {
            this.list = list;
        }
    }

    /**
     * One user hit: the nickname shown in the row and the uid sent to the profile screen.
     */
    private class SearchUserItem {
        @Expose
        @SerializedName("nickname")
        private String nickname;
        @Expose
        @SerializedName("uid")
        private int uid;

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }
    }

    /**
     * Group search reply, shaped like SearchUserModel but holding group items.
     */
    public class SearchGroupModel extends BaseModel {
        @Expose
        @SerializedName("count")
        private int count;
        @Expose
        @SerializedName("list")
        private List<SearchGroupItem> list;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public List<SearchGroupItem> getList() {
            return list;
        }

        public void setList(List<SearchGroupItem> list) {
            this.list = list;
        }
    }

    /**
     * One group hit: the name shown in the row and the id sent to the group profile screen.
     */
    private class SearchGroupItem {
        @Expose
        @SerializedName("name")
        private String name;
        @Expose
        @SerializedName("id")
        private int id;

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
}
