/*
 * Shows one goods or service detail page, chosen by the "TYPE" and "id" extras. onCreate adapts
 * the labels to the type and requests the detail; the success callback fills the views and keeps
 * the response in model, which the info page needs. onClick routes each button, and the cart, buy
 * and collect actions check login first. Buying goods adds one unit to the cart and then opens the
 * cart. Booking a service places an order, then fetches page 1 of unpaid bookings and hands its
 * first item to PayService through a static field.
 */
package com.lorritix.happylife.appointment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.BaseActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.comment.CommentListActivity;
import com.lorritix.happylife.happymall.MyShoppingCart;
import com.lorritix.happylife.net.BaseModel;
import com.lorritix.happylife.net.HappyAdapter;
import com.lorritix.happylife.pay.PayService;
import com.lorritix.happylife.utils.MyToast;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 商品/服务详情. 意图参数 "TYPE" (1 商品, 2 服务; 不带时为商品) 和 "id".
 * 商品可加入购物车, 或立即购买 (加入购物车后打开购物车); 服务可立即预约 (下单后打开服务付款页).
 * 右上角关注; "商品信息"/"服务信息" 进入 GoodsAndServiceOther, "评价" 进入评价列表.
 */
public class GoodsAndServiceDetail extends BaseActivity {

    /**
     * Values of the "TYPE" extra; any value other than TYPE_SERVICE is treated as goods throughout
     * this class.
     */
    public static final int TYPE_GOODS = 1;
    public static final int TYPE_SERVICE = 2;

    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.top_bar_title)
    private TextView title;
    @ViewInject(R.id.image)
    private ImageView image;
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.price)
    private TextView price;
    @ViewInject(R.id.sales)
    private TextView sales;
    @ViewInject(R.id.express)
    private TextView express;
    @ViewInject(R.id.info)
    private TextView info;
    @ViewInject(R.id.comment)
    private TextView comment;
    @ViewInject(R.id.add_cart)
    private Button addCart;
    @ViewInject(R.id.buy)
    private Button buy;
    @ViewInject(R.id.collect)
    private ImageView collect;

    /**
     * Both are read once in onCreate and used by every request and launch on this screen.
     */
    private int type;
    private int id;
    /**
     * 详情返回 "200" 之前为 null, 此时信息页不打开
     */
    private SomeModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_service_detail);
        ViewUtils.inject(this);
        // A missing type falls back to goods, and a missing id falls back to -1, which is still
        // sent to the server.
        type = getIntent().getIntExtra("TYPE", TYPE_GOODS);
        id = getIntent().getIntExtra("id", -1);
        if (type == TYPE_SERVICE) {
            title.setText("服务详情");
            info.setText("服务信息");
            // Services have no cart, so only the buy button stays, relabelled for booking.
            addCart.setVisibility(View.GONE);
            buy.setText("立即预约");
        } else {
            title.setText("商品详情");
            info.setText("商品信息");
        }

        // The detail endpoint takes "service" or "mall" as its category, while the attention call
        // below takes "service" or "goods"; coordinates go as empty strings when no location is
        // known.
        HappyAdapter.getService().getSomeDetail(type == TYPE_SERVICE ? "service" : "mall", AppConfig.cityId, id,
                AppConfig.bdLocation == null ? "" : AppConfig.bdLocation.getLongitude() + "",
                AppConfig.bdLocation == null ? "" : AppConfig.bdLocation.getLatitude() + "",
                new Callback<SomeModel>() {
                    @Override
                    public void success(SomeModel someModel, Response response) {
                        // The response is kept only when it succeeds with a non-null item;
                        // otherwise the server's info text is shown and model stays null.
                        if (someModel.getCode().equals("200") && someModel.getItem() != null) {
                            model = someModel;
                            Item item = someModel.getItem();
                            // The image URL is the API base joined with the item's relative images
                            // path.
                            Picasso.with(GoodsAndServiceDetail.this).load(AppConfig.BASE_API + item.getImages()).into(image);
                            name.setText(item.getName());
                            price.setText("￥" + item.getPrice());
                            sales.setText("销量：" + item.getSales());
                            express.setText("运费：" + item.getExpress());
                            // The count is the size of the comment list returned with the detail,
                            // or 0 when that list is null; for example, three comments give
                            // "评价(3)".
                            comment.setText("评价(" + (someModel.getComment() == null ? 0 : someModel.getComment().size()) + ")");
                        } else {
                            MyToast.showToast(GoodsAndServiceDetail.this, someModel.getInfo());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        error.printStackTrace();
                    }
                });
    }

    @OnClick({R.id.top_bar_back, R.id.info, R.id.comment, R.id.add_cart, R.id.buy, R.id.collect})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
            case R.id.info:
                // A tap before the detail has loaded does nothing.
                if (model != null) {
                    GoodsAndServiceOther.launch(this, type, model);
                }
                break;
            case R.id.comment:
                // Opens the comment list with this page's type code under CommentListActivity.TYPE
                // and the same id under "id".
                Intent intent = new Intent(this, CommentListActivity.class);
                intent.putExtra(CommentListActivity.TYPE, type);
                intent.putExtra("id", id);
                startActivity(intent);
                break;
            case R.id.add_cart:
                if (notLogin()) {
                    // Returning here has the same effect as break, since nothing follows the
                    // switch.
                    return;
                }
                addToCart(false);
                break;
            case R.id.buy:
                if (notLogin()) {
                    return;
                }
                // Buying a service books it directly, while buying goods goes through the cart.
                if (type == TYPE_SERVICE) {
                    orderService();
                } else {
                    addToCart(true);
                }
                break;
            case R.id.collect:
                if (notLogin()) {
                    return;
                }
                // Every response shows the server's info text, but the filled icon is set only on
                // code "200"; nothing on this screen sets it back.
                HappyAdapter.getService().addAttention(AppConfig.user.getUser_token(), id, type == TYPE_SERVICE ? "service" : "goods", new Callback<BaseModel>() {
                    @Override
                    public void success(BaseModel baseModel, Response response) {
                        MyToast.showToast(GoodsAndServiceDetail.this, baseModel.getInfo());
                        if (baseModel.getCode().equals("200")) {
                            collect.setImageResource(R.drawable.icon_collect_true);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        error.printStackTrace();
                    }
                });
                break;
        }
    }

    /**
     * Returns true and shows a login prompt when there is no user, or the token is null or empty;
     * callers stop at once, so the calls after them can rely on AppConfig.user being set.
     */
    private boolean notLogin() {
        if (AppConfig.user == null || AppConfig.user.getUser_token() == null || AppConfig.user.getUser_token().equals("")) {
            MyToast.showToast(this, "请先登录");
            return true;
        }
        return false;
    }

    /**
     * 加入一件到购物车; 立即购买时成功后打开购物车去结算
     */
    private void addToCart(final boolean thenBuy) {
        // Always adds a quantity of 1; the toast shows on every response, and the cart opens only
        // when thenBuy is set and the code is "200".
        HappyAdapter.getService().addShopCart(AppConfig.user.getUser_token(), "1", id, 1, new Callback<BaseModel>() {
            @Override
            public void success(BaseModel baseModel, Response response) {
                MyToast.showToast(GoodsAndServiceDetail.this, baseModel.getInfo());
                if (thenBuy && baseModel.getCode().equals("200")) {
                    startActivity(new Intent(GoodsAndServiceDetail.this, MyShoppingCart.class));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * 预约一份服务, 成功后取最新的未付款预约交给服务付款页 (同服务项目列表的预约按钮)
     */
    private void orderService() {
        // Books a quantity of 1 of this service.
        HappyAdapter.getService().orderService(AppConfig.user.getUser_token(), id, 1, new Callback<BaseModel>() {
            @Override
            public void success(BaseModel baseModel, Response response) {
                if (!baseModel.getCode().equals("200")) {
                    MyToast.showToast(GoodsAndServiceDetail.this, baseModel.getInfo());
                    return;
                }
                // After a successful booking, this asks for page 1 of the "nopay" list and takes
                // its first entry as the order to pay, so it depends on how the server orders that
                // list.
                HappyAdapter.getService().getMyAppointment(AppConfig.user.getUser_token(), "nopay", 1, new Callback<MyAppoModel>() {
                    @Override
                    public void success(MyAppoModel model, Response response) {
                        if (model.getCode().equals("200") && model.getList() != null && !model.getList().isEmpty()) {
                            // The order travels in this static field, which is set before
                            // PayService starts; the intent carries nothing.
                            PayService.serverOrderItem = model.getList().get(0);
                            startActivity(new Intent(GoodsAndServiceDetail.this, PayService.class));
                        } else {
                            // A failed or empty list shows the server's info text instead of
                            // opening payment.
                            MyToast.showToast(GoodsAndServiceDetail.this, model.getInfo());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        error.printStackTrace();
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * 详情 (getSomeDetail) 的返回: 商品/服务本身和它的评价
     */
    public static class SomeModel extends BaseModel {
        /**
         * The comments arrive in the same response as the item, so the comment count on the page
         * needs no extra request.
         */
        private Item item;
        private List<Comment> comment;

        public Item getItem() {
            return item;
        }

        public List<Comment> getComment() {
            return comment;
        }
    }

    /**
     * 商品/服务; content 为图文介绍 (HTML), prompt 为提示
     */
    public static class Item {
        private String name;
        private String images;
        private String price;
        private String sales;
        private String express;
        private String prompt;
        private String content;

        public String getName() {
            return name;
        }

        public String getImages() {
            return images;
        }

        public String getPrice() {
            return price;
        }

        public String getSales() {
            return sales;
        }

        public String getExpress() {
            return express;
        }

        public String getPrompt() {
            return prompt;
        }

        public String getContent() {
            return content;
        }
    }

    /**
     * 一条评价: fraction 为 1-5 分, create_time 为秒数
     */
    public static class Comment {
        private int fraction;
        private List<String> images;
        private UserInfo userInfo;
        private String create_time;
        private String content;

        public int getFraction() {
            return fraction;
        }

        public List<String> getImages() {
            return images;
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getContent() {
            return content;
        }
    }

    public static class UserInfo {
        private String username;
        private String avatar64;

        public String getUsername() {
            return username;
        }

        public String getAvatar64() {
            return avatar64;
        }
    }
}
