/*
 * Drives the seller centre's goods manager and goods-order screens against the test server. Each
 * test logs in a new shop owner with openShop, seeds rows into server.store, then opens the screen
 * with openEntry and waits on its list. The lists show ten rows a page, newest create_time first,
 * and loadMore taps the footer and idles past the screen's 1.5 s delay. Tabs are looked up on the
 * screen, and tapping one reloads the list. Paths added to server.failing make those page requests
 * fail until cleared, which the last test uses to check recovery.
 */
package com.lorritix.happylife.store;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.R;
import com.lorritix.happylife.store.ui.GoodsOrder;
import com.lorritix.happylife.store.ui.MyGoods;
import com.lorritix.happylife.utils.pulltorefresh.widget.XListView;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.IntFunction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My goods on sale and off sale; the orders my shop received, by tab. */
public class StoreGoodsTest extends StoreTestBase {

    @Test
    public void myGoodsOnSaleAndOffSalePageByTen() {
        long shop = openShop("13900090011");
        // Twelve up goods with create_time 1600000001 to 1600000012, so page one runs from 在售12
        // down to 在售3 and page two holds 在售2 and 在售1.
        for (int i = 1; i <= 12; i++) goods(shop, "在售" + i, "up", 1600000000L + i);
        // The one down goods is expected alone under the down tab at the end.
        goods(shop, "已下架的货", "down", 1600000100L);

        final MyGoods screen = openEntry(R.id.goods_manager);
        waitFor(() -> rows(list(screen)).size() == 10);
        assertEquals("在售12", column(list(screen), R.id.name).get(0));
        View first = rows(list(screen)).get(0);
        assertEquals(time(1600000012), text(first, R.id.time));
        // 5 and 7 are the sales and views that goods() seeds for every goods, joined by two tabs.
        assertEquals("销量：5\t\t查看：7", text(first, R.id.sales));
        assertEquals("下架", text(first, R.id.down));

        loadMore(list(screen));
        waitFor(() -> rows(list(screen)).size() == 12);
        assertEquals(Arrays.asList("在售2", "在售1"), column(list(screen), R.id.name).subList(10, 12));

        // Looked up on the whole screen, R.id.down is taken here as the down tab, since the wait
        // below needs the list to switch to the down goods.
        screen.findViewById(R.id.down).performClick();
        waitFor(() -> column(list(screen), R.id.name).equals(Collections.singletonList("已下架的货")));
        assertEquals("上架", text(rows(list(screen)).get(0), R.id.down));
    }

    @Test
    public void ordersReceivedByTabShowOnlyMyGoods() {
        long shop = openShop("13900090012");
        Map<String, Object> rice = goods(shop, "小店米", "up", 1600000000L);
        Map<String, Object> oil = goods(shop, "小店油", "up", 1600000001L);
        // Goods id 1 is a seeded row of another shop, used as the foreign line of the mixed order.
        Map<String, Object> otherShops = server.store.find("goods", "id", 1);
        // Eleven orders with pay 0 and status 0, numbered G9001000011 to G9001000021, so
        // G9001000021 heads the nopay tab and the eleventh needs a load-more. mallOrder registers
        // a buyer per order from its last ten characters, for example 19001000021.
        for (int i = 1; i <= 11; i++) mallOrder("G90010000" + (10 + i), 0, 0, 1600000000L + i, "20.00", rice, "10.00", 2L);
        // pay 1 with status 0 belongs to the pay tab, and its total of 49.90 covers both shops'
        // lines.
        mallOrder("G9002000001", 1, 0, 1600000100L, "49.90", rice, "10.00", 1L, otherShops, "39.90", 1L);
        mallOrder("G9003000001", 1, 1, 1600000200L, "30.00", oil, "10.00", 3L);
        mallOrder("G9004000001", 0, -2, 1600000300L, "10.00", oil, "10.00", 1L);

        final GoodsOrder screen = openEntry(R.id.goods_order);
        waitFor(() -> rows(list(screen)).size() == 10);
        View first = rows(list(screen)).get(0);
        assertEquals("订单号：G9001000021", text(first, R.id.order_num));
        // The count is of goods lines, not units: one line of num 2 reads 共1件, next to the order's
        // 20.00.
        assertEquals("共1件商品，合计：￥20.00", text(first, R.id.tips));
        View line = rows((ListView) first.findViewById(R.id.list)).get(0);
        assertEquals(Arrays.asList("小店米", "规格小店米", "￥10.00", "数量：2"), allTexts(line));
        loadMore(list(screen));
        waitFor(() -> rows(list(screen)).size() == 11);

        screen.findViewById(R.id.pay).performClick();
        expectOrders(screen, "订单号：G9002000001");
        View mixed = rows(list(screen)).get(0);
        // Only this shop's line is shown and summed: 10.00 × 1 gives ￥10.00, not the order's
        // 49.90.
        assertEquals("共1件商品，合计：￥10.00", text(mixed, R.id.tips));
        assertEquals(Collections.singletonList("小店米"), column((ListView) mixed.findViewById(R.id.list), R.id.name));
        screen.findViewById(R.id.ok).performClick();
        expectOrders(screen, "订单号：G9003000001");
        screen.findViewById(R.id.cancel).performClick();
        expectOrders(screen, "订单号：G9004000001");
    }

    /**
     * Waits until the order-number column equals nums exactly, in order and length, so a leftover
     * row keeps it waiting.
     */
    private static void expectOrders(GoodsOrder screen, String... nums) {
        List<String> want = Arrays.asList(nums);
        waitFor(() -> column(list(screen), R.id.order_num).equals(want));
    }

    /** My goods and my shop's orders: failed pages, and a tab tapped while a load-more waits. */
    @Test
    public void listsRecoverFromFailedPagesAndTabTapsDuringLoadMore() throws Exception {
        long shop = openShop("13900090013");
        // Eleven up goods leave exactly one row on page two, which the one-row waits in
        // survivesFailures rely on.
        for (int i = 1; i <= 11; i++) goods(shop, "货" + i, "up", 1600000000L + i);
        Map<String, Object> off = goods(shop, "下架货", "down", 1600000100L);
        String token = AppConfig.user.getUser_token();
        IntFunction<String> goodsPage = p -> "/appapi/shop_goods/index/token/" + token + "/tab/up/page/" + p + ".shtml";
        // The up tab's first page fails while the screen opens.
        server.failing.add(goodsPage.apply(1));
        survivesFailures(openEntry(R.id.goods_manager), goodsPage, R.id.up, R.id.down, "下架货");

        for (int i = 1; i <= 11; i++) mallOrder("G95000000" + (10 + i), 0, 0, 1600000000L + i, "10.00", off, "10.00", 1L);
        mallOrder("G9600000001", 1, 0, 1600000100L, "10.00", off, "10.00", 1L);
        // Here the page number comes before the tab in the path.
        IntFunction<String> orderPage = p -> "/appapi/shop_order/index/token/" + token + "/page/" + p + "/tab/nopay.shtml";
        server.failing.add(orderPage.apply(1));
        survivesFailures(openEntry(R.id.goods_order), orderPage, R.id.nopay, R.id.pay, "订单号：G9600000001");
    }

    /** The screen was opened with `page` 1 of `tab` failing; `other` is a tab showing the one row `otherRow`. */
    private void survivesFailures(Activity screen, IntFunction<String> page, int tab, int other, String otherRow) throws Exception {
        // The screen must implement the XListView listener, so onLoadMore can be called without
        // the footer tap.
        XListView.IXListViewListener lists = (XListView.IXListViewListener) screen;
        finishRequests();
        server.failing.clear();
        // With eleven rows seeded, a single row is page two's, so the load-more after the failed
        // first page must ask for page two.
        lists.onLoadMore();
        afterDelay(1500);
        waitFor(() -> rows(list(screen)).size() == 1);

        screen.findViewById(tab).performClick();
        waitFor(() -> rows(list(screen)).size() == 10);
        // Page two fails once, and the retry after clearing must still reach eleven rows, so a
        // failed load-more does not skip that page.
        server.failing.add(page.apply(2));
        loadMore(list(screen));
        finishRequests();
        server.failing.clear();
        loadMore(list(screen));
        waitFor(() -> rows(list(screen)).size() == 11);

        // A load-more is started and the other tab tapped within the 1.5 s delay. The other tab
        // must then hold only its own row, so the late page is not added to it.
        lists.onLoadMore();
        screen.findViewById(other).performClick();
        afterDelay(1500);
        finishRequests();
        assertEquals(1, rows(list(screen)).size());
        assertTrue(allTexts(rows(list(screen)).get(0)).contains(otherRow));
        // the tab tapped back, whose page fails, shows none of the other tab's rows
        server.failing.add(page.apply(1));
        screen.findViewById(tab).performClick();
        finishRequests();
        assertTrue(rows(list(screen)).isEmpty());
    }
}
