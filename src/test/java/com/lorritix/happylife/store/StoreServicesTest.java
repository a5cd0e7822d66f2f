/*
 * Drives the seller centre's service manager and service-order screens against the test server,
 * seeding services and orders for a shop opened by openShop. The service list shows ten rows a
 * page. A row's 下架 or 上架 button sends a status change. When it succeeds, the screen toasts and
 * drops the row from the current tab. When the server refuses it, the screen toasts the server's
 * message and the row stays. Service orders fall into the nopay, pay, ok and cancel tabs by their
 * pay and status values.
 */
package com.lorritix.happylife.store;

import android.content.Intent;
import android.view.View;

import com.lorritix.happylife.R;
import com.lorritix.happylife.store.ui.MyService;
import com.lorritix.happylife.store.ui.ServiceOrder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** My services, taken down and put up; my shop's service orders by tab. */
public class StoreServicesTest extends StoreTestBase {

    @Test
    public void myServicesTakenDownAndPutUpAgain() {
        long shop = openShop("13900090021");
        for (int i = 1; i <= 11; i++) service(shop, "服务" + i, "up", 1600000000L + i);
        // This is the store's own row, so the status change the screen sends can be checked on it
        // afterwards.
        Map<String, Object> newest = server.store.find("services", "name", "服务11");

        final MyService screen = openEntry(R.id.service_manager);
        waitFor(() -> rows(list(screen)).size() == 10);
        View first = rows(list(screen)).get(0);
        // 80.00 and 销量：3 are the price and sales that service() seeds, and the time is the
        // formatted create_time 1600000011.
        assertEquals(Arrays.asList(time(1600000011), "服务11", "80.00", "销量：3", "下架", "删除"), allTexts(first));
        loadMore(list(screen));
        waitFor(() -> rows(list(screen)).size() == 11);

        // first is the 服务11 row taken before the load-more, and taking it down leaves 10 of the 11
        // rows.
        first.findViewById(R.id.down).performClick();
        waitFor(() -> "下架成功".equals(toast()));
        assertEquals(10, rows(list(screen)).size());
        assertEquals("down", newest.get("status"));

        // The screen-level R.id.down is taken as the down tab, which then holds only 服务11.
        screen.findViewById(R.id.down).performClick();
        waitFor(() -> column(list(screen), R.id.name).equals(Collections.singletonList("服务11")));
        View down = rows(list(screen)).get(0);
        assertEquals("上架", text(down, R.id.down));
        down.findViewById(R.id.down).performClick();
        waitFor(() -> "上架成功".equals(toast()));
        assertEquals("up", newest.get("status"));
        // Once put back up, the service leaves the down tab, which is then empty.
        assertEquals(0, rows(list(screen)).size());
    }

    /** A change the server refuses (taken down meanwhile elsewhere) is shown, and the row stays. */
    @Test
    public void refusedStatusChangeKeepsTheRow() {
        long shop = openShop("13900090022");
        Map<String, Object> s = service(shop, "上门理发", "up", 1600000000L);
        // Built straight from an Intent, skipping the seller centre.
        final MyService screen = Robolectric.buildActivity(MyService.class, new Intent(RuntimeEnvironment.getApplication(), MyService.class)).setup().get();
        waitFor(() -> rows(list(screen)).size() == 1);
        // The stored row is changed behind the screen, so its take-down request meets a service
        // that is already down.
        s.put("status", "down");
        rows(list(screen)).get(0).findViewById(R.id.down).performClick();
        waitFor(() -> "该服务已下架".equals(toast()));
        assertEquals(Collections.singletonList("上门理发"), column(list(screen), R.id.name));
    }

    @Test
    public void serviceOrdersByTab() {
        long shop = openShop("13900090023");
        Map<String, Object> clean = service(shop, "小店保洁", "up", 1600000000L);
        // S9001 and S9002 have pay 0 and status 0 and make up the nopay tab, newest first. The pay
        // 1/status 0, pay 1/status 1 and status -2 orders go to the pay, ok and cancel tabs.
        order(clean, "S9001", 0, 0, 1600000010L, 2);
        order(clean, "S9002", 0, 0, 1600000020L, 1);
        order(clean, "S9003", 1, 0, 1600000030L, 1);
        order(clean, "S9004", 1, 1, 1600000040L, 1);
        order(clean, "S9005", 0, -2, 1600000050L, 1);

        final ServiceOrder screen = openEntry(R.id.service_order);
        expectOrders(screen, "订单号：S9002", "订单号：S9001");
        View row = rows(list(screen)).get(1);
        assertEquals(Arrays.asList("订单号：S9001", time(1600000010), "小店保洁", "￥160.00", "数量：2"), allTexts(row));
        screen.findViewById(R.id.pay).performClick();
        expectOrders(screen, "订单号：S9003");
        screen.findViewById(R.id.ok).performClick();
        expectOrders(screen, "订单号：S9004");
        screen.findViewById(R.id.cancel).performClick();
        expectOrders(screen, "订单号：S9005");
    }

    private static void order(Map<String, Object> service, String num, long pay, long status, long time, long count) {
        // Totals use service()'s fixed price of 80.00, so count 2 gives "160.00", as the S9001 row
        // expects.
        String total = String.format("%.2f", 80.0 * count);
        // uid 2 is the buyer, while shop_id and name are copied from the service row.
        server.store.insert("service_orders", row("order_num", num, "uid", 2L, "service_id", service.get("id"), "shop_id", service.get("shop_id"),
                "name", service.get("name"), "images", service.get("images"), "count", count, "amount", total, "totalprice", total,
                "pay", pay, "status", status, "create_time", String.valueOf(time)));
    }

    /**
     * Waits for an exact match of the order-number column, order and length included.
     */
    private static void expectOrders(ServiceOrder screen, String... nums) {
        List<String> want = Arrays.asList(nums);
        waitFor(() -> column(list(screen), R.id.order_num).equals(want));
    }
}
