/*
 * Robolectric tests of the seller centre for a logged-in merchant. Each entry in ENTRIES must open
 * the screen at the same index in SCREENS, show the title at that index in TITLES, and list stored
 * rows. Coupon counts and validity are checked on a shop opened for the test, with rows added to
 * coupons, store_coupons and user_coupons. Each list screen is also opened by a user with no shop.
 */
package com.lorritix.happylife.store;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lorritix.happylife.R;
import com.lorritix.happylife.store.ui.GoodsOrder;
import com.lorritix.happylife.store.ui.MyGoods;
import com.lorritix.happylife.store.ui.MyService;
import com.lorritix.happylife.store.ui.ServiceOrder;
import com.lorritix.happylife.store.ui.StoreCoupon;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The seller centre and its entries (on the seeded merchant's data); store coupons; no shop. */
public class SellerCentreTest extends StoreTestBase {

    /**
     * The three lists are parallel: index i pairs an entry's view id with its screen class and its
     * title.
     */
    private static final int[] ENTRIES = {R.id.service_manager, R.id.service_order, R.id.goods_manager, R.id.goods_order, R.id.coupon_manager};
    private static final List<Class<?>> SCREENS = Arrays.asList(MyService.class, ServiceOrder.class, MyGoods.class, GoodsOrder.class, StoreCoupon.class);
    private static final List<String> TITLES = Arrays.asList("我的服务", "服务订单", "我的商品", "商品订单", "优惠劵管理");

    @Test
    public void seededMerchantOpensEveryEntryWithItsStoredRows() {
        loginSeededMerchant();
        Activity screen = null;
        for (int i = 0; i < ENTRIES.length; i++) {
            // shown is a final copy for the waitFor lambda, because screen is reassigned on each
            // pass and kept for the check after the loop.
            final Activity shown = screen = openEntry(ENTRIES[i]);
            assertEquals(SCREENS.get(i), screen.getClass());
            assertEquals(TITLES.get(i), ((TextView) screen.findViewById(R.id.top_bar_title)).getText().toString());
            waitFor(() -> !rows(list(shown)).isEmpty());
        }
        // the last one open is the coupon screen: the seeded shops' coupons
        assertTrue(column(list(screen), R.id.name).containsAll(Arrays.asList("商城满100减10元", "家政服务立减20元")));
    }

    @Test
    public void storeCouponsShowCountHandedOutAndValidity() {
        long shop = openShop("13900090001");
        long coupon = id(server.store.insert("coupons", row("name", "小店满50减5", "images", "/uploads/c.jpg",
                "coupon_start_time", "1704067200", "coupon_end_time", "1893456000", "money", 5L)));
        server.store.insert("store_coupons", row("shop_id", shop, "coupon_id", coupon, "num", 30L));
        // Two user_coupons rows for the coupon make the handed-out count 2, shown beside the 30
        // set in store_coupons.
        for (long uid : new long[]{2, 3}) server.store.insert("user_coupons", row("uid", uid, "coupon_id", coupon, "status", 0L));

        final StoreCoupon screen = openEntry(R.id.coupon_manager);
        waitFor(() -> rows(list(screen)).size() == 1);
        View row = rows(list(screen)).get(0);
        assertEquals("小店满50减5", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("数量：30\t\t已发放：2", ((TextView) row.findViewById(R.id.tips)).getText().toString());
        // The validity is the two times formatted by time and joined with "--".
        assertEquals(time(1704067200) + "--" + time(1893456000), ((TextView) row.findViewById(R.id.time)).getText().toString());
    }

    /** A user without a shop: every list shows the server's answer and hides the list. */
    @Test
    public void userWithoutShopIsToldOnEveryList() {
        loginNewUser("13900090002", "123456");
        for (Class<?> cls : SCREENS) {
            // Each screen is built directly rather than through the seller centre, so each one's
            // own shop check is what is tested.
            final Activity screen = Robolectric.buildActivity((Class<? extends Activity>) cls).setup().get();
            final TextView tips = (TextView) screen.findViewById(R.id.tips);
            waitFor(() -> tips.getText().toString().equals("您还没有开通店铺"));
            // The list is hidden while the tips view shows the server's reply.
            assertFalse(list(screen).isShown());
            assertTrue(rows(list(screen)).isEmpty());
        }
    }
}
