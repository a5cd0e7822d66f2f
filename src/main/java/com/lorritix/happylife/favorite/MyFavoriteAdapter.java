/*
 * Turns a MYFavoriteModel's favorites into list rows showing image, name and save time, each row
 * with a delete button. Tapping a row opens the detail screen picked by the FavoriteType the
 * hosting fragment passed in. Delete asks for confirmation and calls deleteFavorite for that item.
 * On a "200" code it sends the item to the fragment's handler, which removes it from the model and
 * redraws. The model is held by reference, so the fragments append pages into getModel()'s list
 * and the row count follows.
 */
package com.lorritix.happylife.favorite;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.R;
import com.lorritix.happylife.appointment.GoodsAndServiceDetail;
import com.lorritix.happylife.favorite.MyFavoriteActivity.MYFavoriteItem;
import com.lorritix.happylife.favorite.MyFavoriteActivity.MYFavoriteModel;
import com.lorritix.happylife.flea.FleaDetail;
import com.lorritix.happylife.happymall.ShopDetailActivity;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.utils.MyDialog;
import com.lorritix.happylife.utils.MyLog;
import com.lorritix.happylife.utils.MyToast;
import com.lorritix.happylife.utils.TimeConvert;
import com.squareup.picasso.Picasso;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyFavoriteAdapter extends BaseAdapter {

    private MYFavoriteModel model;
    private Context context;
    private Handler handler;
    private FavoriteType type;

    public MyFavoriteAdapter(Context context, FavoriteType type, MYFavoriteModel model, Handler handler) {

        this.model = model;
        this.context = context;
        this.handler = handler;
        this.type = type;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is never asked for a row then.
        return model.getList() == null ? 0 : model.getList().size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they shift when a row above is deleted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Each call inflates its own row, so every row's listeners capture only that row's item.
        View view = LayoutInflater.from(context).inflate(R.layout.my_favorite_item, null, false);

        ImageView icon = ((ImageView) view.findViewById(R.id.icon));
        TextView name = ((TextView) view.findViewById(R.id.name));
        TextView time = ((TextView) view.findViewById(R.id.time));
        TextView delete = ((TextView) view.findViewById(R.id.delete));

        // The item itself is captured for deletion, so it is found wherever it is when the delete answers.
        final MYFavoriteItem item = model.getList().get(position);

        MyClickListener listener = new MyClickListener(item, position);
        delete.setOnClickListener(listener);
        view.setOnClickListener(listener);

        name.setText(item.getName());
        // create_time must be a decimal integer string, because Integer.valueOf throws
        // NumberFormatException otherwise. The number is then turned into text by TimeConvert.
        time.setText("收藏时间：" + TimeConvert.timestampToString(Integer.valueOf(item.getCreate_time())));

        // getImages is appended to BASE_API, so it is a path relative to that base.
        Picasso.with(context).load(AppConfig.BASE_API + item.getImages()).into(icon);

        //item点击跳转到对应的详情页
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every case passes getObject as "id", which is the favorited object. getId, the
                // favorite record itself, is what the delete request sends.
                switch (type) {
                    case TYPE_GOODS:
                        Intent intent = new Intent(context, GoodsAndServiceDetail.class);
                        // Goods and service share GoodsAndServiceDetail. The TYPE extra is what
                        // tells them apart.
                        intent.putExtra("TYPE", GoodsAndServiceDetail.TYPE_GOODS);
                        intent.putExtra("id", item.getObject());
                        context.startActivity(intent);
                        break;
                    case TYPE_SHOP:
                        Intent intent1 = new Intent(context, ShopDetailActivity.class);
                        intent1.putExtra("id", item.getObject());
                        context.startActivity(intent1);
                        break;
                    case TYPE_SERVICE:
                        Intent intent2 = new Intent(context, GoodsAndServiceDetail.class);
                        intent2.putExtra("TYPE", GoodsAndServiceDetail.TYPE_SERVICE);
                        intent2.putExtra("id", item.getObject());
                        context.startActivity(intent2);
                        break;
                    case TYPE_FLEA:
                        Intent intent3 = new Intent(context, FleaDetail.class);
                        intent3.putExtra("id", item.getObject());
                        context.startActivity(intent3);
                        break;
                }
            }
        });

        return view;
    }

    /**
     * The hosting fragment picks the constant. Here it only decides which detail screen a row tap
     * opens.
     */
    public enum FavoriteType {
        TYPE_GOODS(1), TYPE_SHOP(2), TYPE_SERVICE(3), TYPE_FLEA(4);

        private int value;

        private FavoriteType(int value) {
            this.value = value;
        }
    }

    /**
     * The fragments use this to append pages and to remove deleted items. Their changes show after
     * notifyDataSetChanged.
     */
    public MYFavoriteModel getModel() {
        return model;
    }

    /**
     * 删除item
     */
    public class MyClickListener implements View.OnClickListener {
        private MYFavoriteItem item;

        private int position;

        public MyClickListener(MYFavoriteItem item, int position) {
            this.item = item;
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.delete:

                    // Nothing is deleted until the listener passed here runs, since the request is
                    // made only inside it.
                    MyDialog dialog = new MyDialog(context, "", "删除收藏的项目，删除后将不可恢复，是否删除？", "否", "是", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Deletes by the favorite record's id, using the user's token.
                            HappyAdapter.getService().deleteFavorite(AppConfig.user.getUser_token(), item.getId(), new Callback<BaseModel>() {
                                @Override
                                public void success(BaseModel baseModel, Response response) {
                                    // The server's info text is shown whatever the code.
                                    MyToast.showToast(context, baseModel.getInfo());

                                    // Only a "200" code removes the row. Any other code leaves the
                                    // list as it is.
                                    if (baseModel.getCode().equals("200")) {
                                        Message message = new Message();
                                        // The receiving handler does not read what. It uses only
                                        // obj, the deleted item.
                                        message.what = 1112;
                                        message.obj = item;
                                        // The message is delivered on the handler's thread, where
                                        // the fragment removes the item and redraws.
                                        handler.sendMessage(message);
                                    }
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    // On failure the error is only printed, and the row stays.
                                    error.printStackTrace();
                                }
                            });
                        }
                    }, null);

                    dialog.show();
                    break;
                default:
                    MyLog.d("MyFavoriteAdapter", "点击我的收藏item = " + item.getId());
                    break;
            }
        }
    }
}
