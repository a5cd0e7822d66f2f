/*
 * Robolectric tests of the orders screen and its three tabs (all, unpaid, paid), each showing a
 * fragment whose list is read through list(). They cover paying an unpaid order, cancelling
 * through a confirm dialog, loading a second page, and recovering from failed order requests.
 * Orders are written straight into the fake mall_orders table by order(), each with one goods
 * line, so each test decides which rows exist. Tests let pending requests finish or idle the main
 * looper before load-more and checks, because the screen fills its list from asynchronous replies.
 */
package com.lorritix.happylife.happymall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.ConfirmGoodsList;
import com.lorritix.happylife.R;
import com.lorritix.happylife.account.bean.User;
import com.lorritix.happylife.pay.PayMall;
import com.lorritix.happylife.utils.pulltorefresh.widget.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My mall orders in three tabs, paying an unpaid one and cancelling. */
public class MyOrdersTest extends MallTestBase {

    /**
     * Stores one order for the user with a single goods line. pay 0 means unpaid and 1 means paid.
     * goods_price and totalprice are both set to the line price whatever n is. The stored map is
     * returned so that a test can read the "id" the store gave it.
     */
    private static Map<String, Object> order(User user, String num, long pay, long goodsId, String price, long n) {
        Map<String, Object> line = new LinkedHashMap<>(Map.of("goods_id", goodsId, "shop_id", 1L, "price", price, "num", n));
        Map<String, Object> o = new LinkedHashMap<>(Map.of("order_num", num, "uid", (long) user.getUid(), "name", "订单" + num,
                "goods_price", price, "totalprice", price, "express", "0.00", "pay", pay, "create_time", "1500000000"));
        o.put("goods", new java.util.ArrayList<>(List.of(line)));
        return server.store.insert("mall_orders", o);
    }

    /**
     * The list lives in the fragment held in R.id.content, not in the activity's own views. Tabs
     * swap that fragment, so this is looked up afresh on every call.
     */
    private static ListView list(MyOrderActivity screen) {
        return (ListView) screen.getSupportFragmentManager().findFragmentById(R.id.content).getView().findViewById(R.id.list);
    }

    /**
     * Compares the order-number column exactly, in order.
     */
    private static void expect(MyOrderActivity screen, String... nums) {
        waitFor(() -> column(list(screen), R.id.order_num).equals(Arrays.asList(nums)));
    }

    @Test
    public void myOrdersListByTabPayAndCancel() {
        HappyMall mall = openMall();
        AppConfig.user = new User();
        mall.findViewById(R.id.my_order).performClick();
        // With a blank user the orders entry only toasts, and nothing is started.
        assertEquals("请先登录", toast());
        assertNull(shadowOf(mall).getNextStartedActivity());

        User user = loginNewUser("13900080020", "123456");
        Map<String, Object> unpaid = order(user, "M1001", 0, 1, "39.90", 1);
        order(user, "M1002", 1, 6, "64.00", 2);
        mall.findViewById(R.id.my_order).performClick();
        final MyOrderActivity screen = next(mall);
        // Both orders share one create_time; the one inserted later is listed first.
        expect(screen, "订单号:M1002", "订单号:M1001");
        List<View> rows = rows(list(screen));
        // Each order row holds its own nested ListView of goods lines. Goods 6 shows as "抽纸24包"
        // with the line price and quantity 2.
        ListView goods = (ListView) rows.get(0).findViewById(R.id.list);
        assertEquals(Arrays.asList("抽纸24包", "￥64.00", "数量：2"), Arrays.asList(column(goods, R.id.name).get(0), column(goods, R.id.price).get(0), column(goods, R.id.num).get(0)));
        // The pay button is hidden on the paid order M1002.
        assertEquals(View.INVISIBLE, rows.get(0).findViewById(R.id.pay).getVisibility());

        screen.findViewById(R.id.tab_pay).performClick();
        // The paid tab shows only pay = 1 orders, and the unpaid tab only pay = 0.
        expect(screen, "订单号:M1002");
        screen.findViewById(R.id.tab_nopay).performClick();
        expect(screen, "订单号:M1001");
        View row = rows(list(screen)).get(0);
        row.findViewById(R.id.pay).performClick();
        Intent pay = shadowOf(screen).getNextStartedActivity();
        assertEquals(PayMall.class.getName(), pay.getComponent().getClassName());
        // orderId is the store's id of the unpaid order, passed as an int.
        assertEquals(((Number) unpaid.get("id")).intValue(), pay.getIntExtra("orderId", -1));
        assertEquals("M1001", pay.getStringExtra("orderNum"));

        row.findViewById(R.id.delete).performClick();
        confirm();
        waitFor(() -> "订单已取消".equals(toast()));
        // The data rows are counted by subtracting header and footer views from the adapter count;
        // cancelling left none.
        assertEquals(0, list(screen).getAdapter().getCount() - list(screen).getHeaderViewsCount() - list(screen).getFooterViewsCount());
        // Only the paid order M1002 remains, so cancelling removed the M1001 row from the store.
        assertEquals(1, server.store.where("mall_orders", "uid", user.getUid()).size());
    }

    @Test
    public void paidOrderCannotBeCancelledAndListPages() {
        User user = loginNewUser("13900080021", "123456");
        // Eleven paid orders, P101 to P111, are one more than a first page holds.
        for (int i = 1; i <= 11; i++) order(user, "P" + (100 + i), 1, 2, "29.80", 1);
        final MyOrderActivity screen = org.robolectric.Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        waitFor(() -> column(list(screen), R.id.order_num).size() == 10);
        rows(list(screen)).get(0).findViewById(R.id.delete).performClick();
        confirm();
        waitFor(() -> "已付款的订单不能取消".equals(toast()));
        // The refused cancel leaves all eleven orders stored.
        assertEquals(11, server.store.where("mall_orders", "uid", user.getUid()).size());

        AllFragment all = (AllFragment) screen.getSupportFragmentManager().findFragmentById(R.id.content);
        all.onLoadMore();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> column(list(screen), R.id.order_num).size() == 11);
        // P101 was inserted first and is listed last, as the eleventh row.
        assertEquals("订单号:P101", column(list(screen), R.id.order_num).get(10));
    }

    /** Two orders cancelled before the first reply both go; an order's goods list outlives a rotation. */
    @Test
    public void quickCancelsRemoveTheirOwnRowsAndGoodsListSurvivesRotation() throws Exception {
        User user = loginNewUser("13900080022", "123456");
        order(user, "C1", 0, 1, "39.90", 1);
        order(user, "C2", 0, 6, "32.00", 1);
        final MyOrderActivity screen = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        expect(screen, "订单号:C2", "订单号:C1");
        // The adapter is reached by unwrapping the header wrapper. Its first order is C2, whose
        // goods 6 is the "抽纸24包" checked below.
        MyOrderListAdapter adapter = (MyOrderListAdapter) ((android.widget.HeaderViewListAdapter) list(screen).getAdapter()).getWrappedAdapter();
        ConfirmGoodsList.launch(screen, adapter.getModel().getList().get(0));
        // launch() starts the goods screen through an intent, which is taken here and built by
        // hand.
        ActivityController<ConfirmGoodsList> goods = Robolectric.buildActivity(ConfirmGoodsList.class, shadowOf(screen).getNextStartedActivity()).setup();
        goods.recreate();
        assertTrue(texts(goods.get()).contains("抽纸24包"));
        // in a new process the order launch() left is gone: the saved one is shown
        Bundle saved = new Bundle();
        goods.saveInstanceState(saved).get().finish();
        goods.pause().stop().destroy();
        // The new instance gets the old intent plus the saved bundle.
        assertTrue(texts(Robolectric.buildActivity(ConfirmGoodsList.class, goods.getIntent()).setup(saved).get()).contains("抽纸24包"));

        // The row views are captured once, so both deletes act on the rows as first shown.
        List<View> rows = rows(list(screen));
        rows.get(0).findViewById(R.id.delete).performClick();
        confirm();
        // The second cancel is tapped 500 ms after the first so that it can go out before the
        // first reply lands.
        Thread.sleep(500);
        rows.get(1).findViewById(R.id.delete).performClick();
        confirm();
        waitFor(() -> rows(list(screen)).isEmpty());
        // Finishing remaining requests after the list empties makes sure no late reply puts a row
        // back.
        finishRequests();
        assertTrue(rows(list(screen)).isEmpty());
        assertTrue(server.store.where("mall_orders", "uid", user.getUid()).isEmpty());
    }

    /** Each tab: a failed first page leaves load-more to build the list; a failed load-more is asked again. */
    @Test
    public void orderTabsRecoverFromFailedPages() throws Exception {
        User user = loginNewUser("13900080023", "123456");
        // Eleven unpaid orders, so the all and unpaid tabs have 11 each while the paid tab has
        // none.
        for (int i = 1; i <= 11; i++) order(user, "F" + (100 + i), 0, 2, "29.80", 1);
        final MyOrderActivity screen = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        for (int tab : new int[]{R.id.tab_all, R.id.tab_nopay, R.id.tab_pay}) {
            // Every tab requests the same path, so this one entry fails the first page of
            // whichever tab is tapped.
            server.failing.add("/appapi/user_order/index");
            screen.findViewById(tab).performClick();
            finishRequests();
            server.failing.clear();
            loadMore(screen);
            // After its failed first page, each tab must still get an adapter from the load-more
            // that follows.
            waitFor(() -> list(screen).getAdapter() != null);
        }
        screen.findViewById(R.id.tab_all).performClick();
        waitFor(() -> column(list(screen), R.id.order_num).size() == 10);
        server.failing.add("/appapi/user_order/index");
        // A load-more that fails must be asked again: the retry brings the list from 10 to 11.
        loadMore(screen);
        finishRequests();
        server.failing.clear();
        loadMore(screen);
        waitFor(() -> column(list(screen), R.id.order_num).size() == 11);
    }

    private static void loadMore(MyOrderActivity screen) {
        ((XListView.IXListViewListener) screen.getSupportFragmentManager().findFragmentById(R.id.content)).onLoadMore();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
