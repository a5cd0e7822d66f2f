/*
 * Drives the breakfast order list screen against the test server's store: each test binds a user,
 * seeds orders with placeOrder (token, day, item, quantity), opens MyBreakfastOrderActivity and
 * reads the current tab's XListView. The helper list polls through waitFor, settling the main
 * looper on each try, until the wrapped adapter holds the wanted count; row turns an order index
 * into an on-screen child; and tab clicks the tab-bar text that matches. The tests cover paging by
 * ten, tab filtering, paying from a row, deleting unpaid against paid orders, two cancels in a
 * row, and a load-more retried after a failed request.
 */
package com.lorritix.happylife.breakfast;

import android.app.Dialog;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.R;
import com.lorritix.happylife.pay.PayBreakfast;
import com.lorritix.happylife.utils.pulltorefresh.widget.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import android.os.Looper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyBreakfastOrdersTest extends BreakfastTestBase {

    /**
     * Counts orders only: with no adapter yet it answers 0, otherwise it unwraps the
     * HeaderViewListAdapter so the XListView's header and footer views are not counted.
     */
    private static int rows(XListView list) {
        return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** The shown list of the current tab, once it holds `count` orders. */
    private static XListView list(MyBreakfastOrderActivity orders, int count) {
        // The list is looked up again on every poll and on return, so after a tab switch the list
        // read is the one shown now, not one kept from before.
        waitFor(() -> {
            settle();
            return rows((XListView) orders.findViewById(R.id.list)) == count;
        });
        return (XListView) orders.findViewById(R.id.list);
    }

    private static View row(XListView list, int pos) {
        // Child index is headers plus order index minus the first visible position; with one
        // header and nothing scrolled, order 0 is child 1. Rows scrolled off screen give no child.
        return list.getChildAt(list.getHeaderViewsCount() + pos - list.getFirstVisiblePosition());
    }

    private static void tab(MyBreakfastOrderActivity orders, String name) {
        // Every touchable TextView whose text equals the name is clicked; the loop does not stop
        // at the first match.
        for (View v : orders.findViewById(R.id.tab_bar).getTouchables()) {
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(name)) v.performClick();
        }
    }

    @Test
    public void myOrdersByTabWithPagingAndPayingOne() throws Exception {
        // Eleven unpaid orders of item 1 with quantities 1 to 11, then one order of item 3 placed
        // last and marked paid.
        boundUser("13970000020");
        String token = AppConfig.user.getUser_token();
        String day = day(nextWeekday());
        for (int i = 1; i <= 11; i++) placeOrder(token, day, 1, i);
        Map<String, Object> paid = placeOrder(token, day, 3, 1);
        // The paid flag is set on the stored order map itself, so the server reports it as paid
        // without any payment flow.
        paid.put("pay", 1L);

        BreakfastActivity breakfast = openBreakfast();
        breakfast.findViewById(R.id.my_breakfast_orders).performClick();
        MyBreakfastOrderActivity orders = next(breakfast);
        assertTrue(texts(orders).containsAll(Arrays.asList("我的早餐订单", "全部", "未付款", "已付款")));
        // The first page holds 10 of the 12 orders, newest first, so the paid order placed last is
        // row 0 and shows no pay button.
        XListView all = list(orders, 10);
        assertTrue(texts(row(all, 0)).contains("订 单 号：" + paid.get("order_num")));
        assertEquals(View.INVISIBLE, row(all, 0).findViewById(R.id.button_pay).getVisibility());
        ((AllFragment) orders.getSupportFragmentManager().findFragmentById(R.id.container)).onLoadMore();
        // The load-more is called straight on the fragment; advancing the main looper one second
        // lets a load posted with a delay run, after which all 12 rows show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list(orders, 12);

        tab(orders, "已付款");
        // The paid tab lists only the item-3 order.
        assertTrue(texts(row(list(orders, 1), 0)).contains("鲜肉包"));
        tab(orders, "未付款");
        // The unpaid tab's first page is 10 of its 11 orders.
        XListView noPay = list(orders, 10);
        Map<String, Object> newest = server.store.find("breakfast_orders", "order_num",
                ((TextView) row(noPay, 0).findViewById(R.id.order_num)).getText().toString().substring(6));
        // The order number text drops its six-character prefix "订 单 号：" before the store lookup;
        // the newest unpaid order must be the eleventh placed, with quantity 11.
        assertEquals(11L, ((Map<String, Object>) ((java.util.List<?>) ((Map<String, Object>) ((java.util.List<?>) newest.get("detail")).get(0)).get("list")).get(0)).get("num"));
        row(noPay, 0).findViewById(R.id.button_pay).performClick();
        PayBreakfast pay = next(orders);
        // The pay button hands the order's store id to PayBreakfast as the orderId extra, and the
        // checkout then loads that order's number.
        assertEquals(String.valueOf(newest.get("id")), pay.getIntent().getStringExtra("orderId"));
        waitFor(() -> text(pay, R.id.order_num).equals(newest.get("order_num")));
    }

    @Test
    public void deleteAnUnpaidOrderButNotAPaidOne() throws Exception {
        boundUser("13970000021");
        String token = AppConfig.user.getUser_token();
        Map<String, Object> unpaid = placeOrder(token, day(nextWeekday()), 2, 1);
        Map<String, Object> paid = placeOrder(token, day(nextWeekday()), 4, 2);
        paid.put("pay", 1L);
        MyBreakfastOrderActivity orders = Robolectric.buildActivity(MyBreakfastOrderActivity.class).setup().get();
        XListView all = list(orders, 2);

        // Orders show newest first, so row 1 is the older, unpaid order.
        row(all, 1).findViewById(R.id.button_cancel).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("确认删除订单？"));
        dialog.findViewById(R.id.dialog_bt_sure).performClick(); // 是
        waitToast("删除成功");
        assertNull(server.store.find("breakfast_orders", "id", unpaid.get("id")));
        list(orders, 1);

        // The paid order, now the only row, is refused by the server: a toast shows, the order
        // stays in the store, and the row count stays 1.
        row(all, 0).findViewById(R.id.button_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bt_sure).performClick();
        waitToast("已付款的订单不能删除");
        assertNotNull(server.store.find("breakfast_orders", "id", paid.get("id")));
        assertEquals(1, rows(all));
    }

    @Test
    public void cancellingTwoOrdersInARowRemovesThoseTwo() throws Exception {
        boundUser("13970000022");
        String token = AppConfig.user.getUser_token();
        Map<String, Object> kept = placeOrder(token, day(nextWeekday()), 1, 1);
        Map<String, Object> second = placeOrder(token, day(nextWeekday()), 2, 1);
        Map<String, Object> first = placeOrder(token, day(nextWeekday()), 3, 1);
        MyBreakfastOrderActivity orders = Robolectric.buildActivity(MyBreakfastOrderActivity.class).setup().get();
        XListView all = list(orders, 3);

        // Orders were placed kept, second, first, so row 0 is first and, while its deletion reply
        // has not landed, row 1 is still second; the test polls the store until first is gone
        // before the second cancel.
        row(all, 0).findViewById(R.id.button_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bt_sure).performClick();
        while (server.store.find("breakfast_orders", "id", first.get("id")) != null) Thread.sleep(10);
        Thread.sleep(300); // its reply waits on the main looper, the second cancel is sent before it lands
        row(all, 1).findViewById(R.id.button_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bt_sure).performClick();
        // Only kept is left, so the two overlapping replies removed exactly the two cancelled
        // orders.
        list(orders, 1);
        assertNull(server.store.find("breakfast_orders", "id", second.get("id")));
        assertEquals("订 单 号：" + kept.get("order_num"), text(row(all, 0), R.id.order_num));
    }

    @Test
    public void aFailedLoadMoreIsAskedForAgain() throws Exception {
        boundUser("13970000023");
        // Eleven orders give a full first page of 10 and one order on page 2, in both the All and
        // the Unpaid tab.
        for (int i = 1; i <= 11; i++) placeOrder(AppConfig.user.getUser_token(), day(nextWeekday()), 1, i);
        MyBreakfastOrderActivity orders = Robolectric.buildActivity(MyBreakfastOrderActivity.class).setup().get();
        for (String tab : new String[]{"全部", "未付款"}) {
            tab(orders, tab);
            list(orders, 10);
            XListView.IXListViewListener shown = (XListView.IXListViewListener) orders.getSupportFragmentManager().findFragmentById(R.id.container);
            // While the list path is in failing, the load-more gets an error; finishRequests lets
            // that failed request finish before the path works again.
            server.failing.add("/appapi/user_breakfast/index.shtml");
            shown.onLoadMore();
            afterDelay(1000);
            finishRequests();
            server.failing.remove("/appapi/user_breakfast/index.shtml");
            // The retry must still fetch page 2, bringing the list to 11, which shows a failed
            // page is asked for again and not skipped.
            shown.onLoadMore();
            afterDelay(1000);
            list(orders, 11);
        }
    }
}
