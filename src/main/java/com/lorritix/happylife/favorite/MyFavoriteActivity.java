/*
 * Shows the user's favourites under four tabs (goods, shops, services and second-hand), each
 * backed by its own fragment placed in R.id.content. onCreate marks the goods tab current and
 * shows a GoodsFragment. Each tab click calls select to move the highlight and then show to swap
 * in a new fragment, with nowTab as the state these steps share. The nested MYFavoriteModel and
 * MYFavoriteItem hold one page of the favourites response.
 */
package com.lorritix.happylife.favorite;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritix.happylife.BaseFragmentActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.net.BaseModel;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

/**
 * 我的收藏: 商品 / 店铺 / 服务 / 闲置 四个选项卡, 各显示对应的收藏列表 Fragment
 */
public class MyFavoriteActivity extends BaseFragmentActivity {

    @ViewInject(R.id.top_bar_back)
    private ImageView back;
    @ViewInject(R.id.top_bar_title)
    private TextView title;
    @ViewInject(R.id.tab_goods)
    private TextView tabGoods;
    @ViewInject(R.id.tab_shop)
    private TextView tabShop;
    @ViewInject(R.id.tab_service)
    private TextView tabService;
    @ViewInject(R.id.tab_flea)
    private TextView tabFlea;

    /**
     * The highlighted tab; select restyles it before replacing it, so it must be set before the
     * first select call.
     */
    private TextView nowTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_favorite);
        ViewUtils.inject(this);
        title.setText("我的收藏");
        // Only records the goods tab; select is not called here, so the goods tab keeps the
        // colours the inflated layout gives it.
        nowTab = tabGoods;
        show(new GoodsFragment());
    }

    @OnClick({R.id.top_bar_back, R.id.tab_goods, R.id.tab_shop, R.id.tab_service, R.id.tab_flea})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
            // There is no check against nowTab, so tapping the active tab still builds and shows a
            // new fragment.
            case R.id.tab_goods:
                select(tabGoods);
                show(new GoodsFragment());
                break;
            case R.id.tab_shop:
                select(tabShop);
                show(new ShopFragment());
                break;
            case R.id.tab_service:
                select(tabService);
                show(new ServiceFragment());
                break;
            case R.id.tab_flea:
                select(tabFlea);
                show(new FleaFragment());
                break;
        }
    }

    /**
     * Resets the old tab to normal text on white, then checks the new one; if both are the same
     * view, the later calls win and the tab stays highlighted.
     */
    private void select(TextView tab) {
        nowTab.setTextColor(getResources().getColor(R.color.text_normal));
        nowTab.setBackgroundResource(R.color.white);
        tab.setTextColor(getResources().getColor(R.color.item_checked));
        tab.setBackgroundResource(R.color.top_bar_weak_more);
        nowTab = tab;
    }

    private void show(Fragment fragment) {
        // replace removes whatever fragment the container held, so only one tab's fragment exists
        // at a time.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }

    /**
     * 我的收藏 (getMyFavorite) 的返回: 一页收藏
     */
    public static class MYFavoriteModel extends BaseModel {
        private List<MYFavoriteItem> list;

        public List<MYFavoriteItem> getList() {
            return list;
        }

        public void setList(List<MYFavoriteItem> list) {
            this.list = list;
        }
    }

    /**
     * 一条收藏: id 用于删除, object 为收藏对象(商品/店铺/服务/闲置)的 id
     */
    public static class MYFavoriteItem {
        private int id;
        private int object;
        private String name;
        private String images;
        private String create_time;

        public int getId() {
            return id;
        }

        public int getObject() {
            return object;
        }

        public String getName() {
            return name;
        }

        public String getImages() {
            return images;
        }

        public String getCreate_time() {
            return create_time;
        }
    }
}
