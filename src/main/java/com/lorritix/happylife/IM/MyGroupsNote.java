/*
 * Lists pending requests to join the user's groups and lets the user accept each one. The data is
 * not fetched here: launch stores a MyGroups.MyGroupsModel in a static field and starts the
 * activity, and onCreate builds the list from whatever that field holds. Accepting calls
 * confrimAddGroup with the group id and the applicant's uid. On a "200" reply the item is
 * remembered in the adapter's set and its button switches to an accepted state.
 */
package com.lorritix.happylife.IM;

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
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.oldfiles.stub.CircleImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;

import java.util.HashSet;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyGroupsNote extends BaseActivity {

    @ViewInject(R.id.list)
    private ListView list;

    @ViewInject(R.id.top_bar_back)
	private ImageView back;

	@ViewInject(R.id.top_bar_title)
	private TextView title;
    
    /**
     * Static, so launch and the new activity instance share it; a second launch before the screen
     * finishes replaces the model for every instance.
     */
    private static MyGroups.MyGroupsModel model;

    /**
     * Must be the way this screen is opened, since starting it with a plain Intent leaves model as
     * it last was, possibly null.
     */
    public static void launch(Context context, MyGroups.MyGroupsModel models){
    	model = models;
    	context.startActivity(new Intent(context,MyGroupsNote.class));
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.im_groups_note);

        ViewUtils.inject(this);

        title.setText("群通知");

        // A null model or an empty confirmUser list leaves the list with no adapter, so the screen
        // shows only the title.
        if(model != null){
            if(model.getConfirmUser() != null && model.getConfirmUser().size() > 0){
                list.setAdapter(new MyAdapter(this,model));
            }
        }
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	// Clearing once the screen ends drops the handed-over model. While the screen is only
    	// stopped it stays, so an activity created again (e.g. after a rotation) finds it.
    	if (isFinishing()) model = null;
    }

    @OnClick(R.id.top_bar_back)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
        }
    }

    private class MyAdapter extends BaseAdapter {
        private Context context;
        private MyGroups.MyGroupsModel model;
        /**
         * Items whose accept call returned "200"; the set lives only as long as this adapter,
         * which onCreate creates anew.
         */
        private HashSet<MyGroups.ConfirmUserItem> accepted = new HashSet<>();

        public MyAdapter(Context context, MyGroups.MyGroupsModel model) {
            this.context = context;
            this.model = model;
        }

        @Override
        public int getCount() {
            return model.getConfirmUser() == null ? 0 : model.getConfirmUser().size();
        }

        @Override
        public Object getItem(int position) {
            return model.getConfirmUser().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row, so changes made to an earlier row's button are not
            // carried over by the view itself.
            View view = LayoutInflater.from(context).inflate(R.layout.im_groups_note_item, null, false);
            CircleImageView imageView = (CircleImageView) view.findViewById(R.id.iv_avatar);
            TextView name = (TextView) view.findViewById(R.id.tv_name);
            TextView tips = (TextView) view.findViewById(R.id.tips);
            final Button tongyi = (Button) view.findViewById(R.id.tongyi);

            final MyGroups.ConfirmUserItem item = model.getConfirmUser().get(position);
            Picasso.with(context).load(AppConfig.BASE_API + item.getUserInfo().getAvatar64()).into(imageView);
            // The applicant's remark is the label here, and the tips line adds the group name,
            // e.g. a group named "Hiking" gives "申请加入群：Hiking".
            name.setText(item.getRemark());
            tips.setText("申请加入群：" + item.getName());

            tongyi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the user token, the group id and the applicant's uid; the reply is
                    // read only for its code.
                    HappyAdapter.getService().confrimAddGroup(
                            AppConfig.user.getUser_token(),
                            item.getId(), item.getUid(),
                            new Callback<BaseModel>() {
                                @Override
                                public void success(BaseModel baseModel, Response response) {
                                    if (baseModel.getCode().equals("200")) {
                                        // The item is recorded before the button changes, so a
                                        // later rebuild of this position keeps the accepted state;
                                        // removing the listener stops a second request from this
                                        // row.
                                        accepted.add(item);
                                        tongyi.setBackgroundResource(R.drawable.widget_rect_dark);
                                        tongyi.setText("已同意");
                                        tongyi.setOnClickListener(null);
                                    }
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    // Only printed; the button keeps its listener, so the user can
                                    // try again.
                                    error.printStackTrace();
                                }
                            }
                    );
                }
            });
            // A row rebuilt after its request was accepted shows it as accepted again.
            if (accepted.contains(item)) {
                tongyi.setBackgroundResource(R.drawable.widget_rect_dark);
                tongyi.setText("已同意");
                tongyi.setOnClickListener(null);
            }
            return view;
        }
    }
}
