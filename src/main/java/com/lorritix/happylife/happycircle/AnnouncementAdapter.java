/*
 * Turns a Model's item list into announcement rows, each showing the poster's avatar and name,
 * title, content, up to nine images, the names of likers, the comments and the publish date. Every
 * row gets its own listeners: the action button toggles a tools bar, whose like and comment
 * entries call the service with that row item's id. A reply with code 200 makes the adapter send
 * 111 to the handler it was built with, so the owner can reload. The model is held by reference
 * and read on each getCount and getView call, so changes made through getModel show up after
 * notifyDataSetChanged.
 */
package com.lorritix.happylife.happycircle;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.utils.MyToast;
import com.lorritix.happylife.utils.TimeConvert;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AnnouncementAdapter extends BaseAdapter {

    private Model model;
    /**
     * Nine image slots spread over three rows; slot i shows the item's i-th image, so images past
     * the ninth are not shown in the row, though they still go to the preview.
     */
    private int[] imgIds = {R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.img5, R.id.img6, R.id.img7, R.id.img8, R.id.img9};
    private PopupWindow popupWindow;
    /**
     * Receives 111 after a successful like or comment.
     */
    private Handler handler;
    private Context context;

    public AnnouncementAdapter(Context context, Model model, Handler handler) {
        this.model = model;
        this.handler = handler;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return model.getList() == null ? 0 : model.getList().size();

    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so the rows' data is reached through getModel instead.
        return null;
    }

    @Override
    public long getItemId(int position) {

        // Uses the server id of the item at this position.
        return model.getList().get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates a new row on every call and ignores convertView, so each call builds fresh
        // listeners and a fresh pre-draw hook.
        View view = LayoutInflater.from(context).inflate(R.layout.circle_item_jy, parent, false);
        ImageView profile = (ImageView) view.findViewById(R.id.profile);
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView title = (TextView) view.findViewById(R.id.title);
        final TextView content = (TextView) view.findViewById(R.id.content);
        TextView zan_person = (TextView) view.findViewById(R.id.zan_person);
        TextView comment_content = (TextView) view.findViewById(R.id.comment_content);
        TextView publish_time = (TextView) view.findViewById(R.id.publish_time);
        ImageButton imgButton = (ImageButton) view.findViewById(R.id.imgButton);
        final TextView more = (TextView) view.findViewById(R.id.more);
        final RelativeLayout commentLayout = (RelativeLayout) view.findViewById(R.id.comment_layout);
        final EditText editText = (EditText) view.findViewById(R.id.et_comment);
        final Button btComment = (Button) view.findViewById(R.id.bt_comment);
        // Collected in imgIds order, so index i here matches index i in the item's image list.
        final List<ImageView> imageViews = new ArrayList<ImageView>();
        for (int i : imgIds) {
            ImageView imageView = (ImageView) view.findViewById(i);
            imageViews.add(imageView);
        }

        // Shows "more" once the content wraps to four or more lines and never hides it again. The
        // listener removes itself at the first draw, once the content has its lines; returning
        // true lets the draw go ahead.
        more.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        if (content.getLineCount() >= 4) {
                            more.setVisibility(View.VISIBLE);
                        }
                        more.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                });

        final LinearLayout tools = (LinearLayout) view.findViewById(R.id.tools);
        final ImageView zan = (ImageView) view.findViewById(R.id.zan);
        final TextView comm = (TextView) view.findViewById(R.id.comment);
        // Hides the tools bar and toggles the comment box: only INVISIBLE turns into VISIBLE, with
        // focus on the text field; any other state becomes INVISIBLE.
        comm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tools.setVisibility(View.INVISIBLE);
                if (commentLayout.getVisibility() == View.INVISIBLE) {
                    commentLayout.setVisibility(View.VISIBLE);
                    editText.requestFocus();
                } else {
                    commentLayout.setVisibility(View.INVISIBLE);
                }

            }
        });
        // Toggles the tools bar between VISIBLE and INVISIBLE.
        imgButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (tools.getVisibility() == View.VISIBLE) {
                    tools.setVisibility(View.INVISIBLE);
                } else {
                    tools.setVisibility(View.VISIBLE);
                }
            }
        });

        // Reads the list again directly, so a null list is not checked here.
        final Model.Item item = model.getList().get(position);
        // The avatar path is relative and gets BASE_API put in front of it.
        Picasso.with(context).load(AppConfig.BASE_API + item.getUserInfo().getAvatar128()).into(profile);
        name.setText(item.getUserInfo().getNickname());
        title.setText(item.getTitle());
        content.setText(item.content);
        if (item.getYigezan() != null) {
            // Each liker's nickname is followed by a comma, so two likers give "A,B," with a
            // trailing comma.
            String zan_string = "";
            for (Model.ZanCai zanCai : item.getYigezan()) {
                zan_string += zanCai.getUserInfo().getNickname() + ",";
            }
            zan_person.setText(zan_string);
        } else {
            // With no like list, the whole like row is hidden.
            LinearLayout zan_cai_layout = (LinearLayout) view.findViewById(R.id.zan_cai_layout);
            zan_cai_layout.setVisibility(View.GONE);
        }

        if (item.getComment() != null) {
            String commentString = "";
            // Html.fromHtml renders the font tag as a colored nickname and each br as a line break
            // between comments.
            for (Model.Comment comment : item.getComment()) {
                commentString += "<font color='#7688AF'>" + comment.getUserInfo().getNickname() + "：</font>" + comment.getContent() + "<br>";
            }
            comment_content.setText(Html.fromHtml(commentString));
        }
        publish_time.setText(TimeConvert.timestampToString(item.getCreate_time(), "yyyy-MM-dd"));
        if (item.getImages() != null) {
            // More than three images show the second row and more than six show the third. With
            // five images, line2 is shown, slots 0 to 4 are filled and slots 5 to 8 stay empty.
            if (item.getImages().size() > 3) {
                LinearLayout line2 = (LinearLayout) view.findViewById(R.id.line2);
                line2.setVisibility(View.VISIBLE);
            }
            if (item.getImages().size() > 6) {
                LinearLayout line3 = (LinearLayout) view.findViewById(R.id.line3);
                line3.setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < imgIds.length && item.getImages() != null; i++) {
                final int tmpi = i;
                // Slots past the last image get no picture and no listener.
                if (item.getImages().size() > i) {
                    Picasso.with(context).load(AppConfig.BASE_API + item.getImages().get(i)).into(imageViews.get(tmpi));
                    imageViews.get(tmpi).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The preview gets every image path, not only the nine shown, with
                            // tmpi as the index of the tapped image; the paths are passed without
                            // the BASE_API prefix.
                            String[] st = new String[item.getImages().size()];
                            item.getImages().toArray(st);
                            Intent intent = new Intent(context, PreviewImg.class);
                            intent.putExtra("list", st);
                            intent.putExtra("id", tmpi);
                            context.startActivity(intent);

                        }
                    });

                }
            }

        }
        zan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tools.setVisibility(View.INVISIBLE);
                // Sends "approval" for this item. A 200 reply sends 111 so the activity re-fetches
                // its loaded pages, any other code shows the server's info text, and a network
                // failure only prints the stack trace.
                HappyAdapter.getService().zanOrCaiAnno(AppConfig.user.getUser_token(), item.getId(), "approval", new Callback<BaseModel>() {

                    @Override
                    public void success(BaseModel baseModel, Response response) {
                        if (baseModel.getCode().equals("200")) {
                            handler.sendEmptyMessage(111);
                        } else {
                            MyToast.showToast(context, baseModel.getInfo());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        error.printStackTrace();
                    }
                });
            }
        });
        btComment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends the text field's content as a comment on this item; only a 200 reply
                // triggers the reload, and other codes or failures show nothing to the user.
                HappyAdapter.getService().commentAnno(AppConfig.user.getUser_token(), item.getId(), editText.getText().toString(), new Callback<BaseModel>() {

                    @Override
                    public void success(BaseModel baseModel, Response response) {
                        if (baseModel.getCode().equals("200")) {
                            handler.sendEmptyMessage(111);
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        error.printStackTrace();
                    }
                });

            }
        });

        return view;
    }

    /**
     * Announcement uses this to append load-more items and to replace items by id before calling
     * notifyDataSetChanged.
     */
    public Model getModel() {
        return model;
    }

    public void setModel(Model model) {
        this.model = model;
    }

    /**
     * Sums each item's height measured with an unspecified size and adds a fixed 5 px per gap,
     * counting every item as its own row. For example, three items of 100 px give 310.
     */
    public static void setGridViewHeightBasedOnChildren(GridView gridView) {
        // 获取GridView对应的Adapter
        if (gridView == null)
            return;
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, gridView);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight
                + (5 * (listAdapter.getCount() - 1));
        // params.height最后得到整个GridView完整显示需要的高度
        gridView.setLayoutParams(params);
    }

}
