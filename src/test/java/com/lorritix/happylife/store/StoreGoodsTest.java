package com.lorritix.happylife.store;

import android.view.View;
import android.widget.ListView;

import com.lorritix.happylife.R;
import com.lorritix.happylife.store.ui.GoodsOrder;
import com.lorritix.happylife.store.ui.MyGoods;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** Job 2: my goods on sale and off sale; job 4: the orders my shop received, by tab. */
public class StoreGoodsTest extends StoreTestBase {

    @Test
    public void myGoodsOnSaleAndOffSalePageByTen() {
        long shop = openShop("13900090011");
        for (int i = 1; i <= 12; i++) goods(shop, "在售" + i, "up", 1600000000L + i);
        goods(shop, "已下架的货", "down", 1600000100L);

        final MyGoods screen = openEntry(R.id.goods_manager);
        waitFor(() -> rows(list(screen)).size() == 10);
        assertEquals("在售12", column(list(screen), R.id.name).get(0));
        View first = rows(list(screen)).get(0);
        assertEquals(time(1600000012), text(first, R.id.time));
        assertEquals("销量：5\t\t查看：7", text(first, R.id.sales));
        assertEquals("下架", text(first, R.id.down));

        loadMore(list(screen));
        waitFor(() -> rows(list(screen)).size() == 12);
        assertEquals(Arrays.asList("在售2", "在售1"), column(list(screen), R.id.name).subList(10, 12));

        screen.findViewById(R.id.down).performClick();
        waitFor(() -> column(list(screen), R.id.name).equals(Collections.singletonList("已下架的货")));
        assertEquals("上架", text(rows(list(screen)).get(0), R.id.down));
    }

    @Test
    public void ordersReceivedByTabShowOnlyMyGoods() {
        long shop = openShop("13900090012");
        Map<String, Object> rice = goods(shop, "小店米", "up", 1600000000L);
        Map<String, Object> oil = goods(shop, "小店油", "up", 1600000001L);
        Map<String, Object> otherShops = server.store.find("goods", "id", 1);
        for (int i = 1; i <= 11; i++) mallOrder("G90010000" + (10 + i), 0, 0, 1600000000L + i, "20.00", rice, "10.00", 2L);
        mallOrder("G9002000001", 1, 0, 1600000100L, "49.90", rice, "10.00", 1L, otherShops, "39.90", 1L);
        mallOrder("G9003000001", 1, 1, 1600000200L, "30.00", oil, "10.00", 3L);
        mallOrder("G9004000001", 0, -2, 1600000300L, "10.00", oil, "10.00", 1L);

        final GoodsOrder screen = openEntry(R.id.goods_order);
        waitFor(() -> rows(list(screen)).size() == 10);
        View first = rows(list(screen)).get(0);
        assertEquals("订单号：G9001000021", text(first, R.id.order_num));
        assertEquals("共1件商品，合计：￥20.00", text(first, R.id.tips));
        View line = rows((ListView) first.findViewById(R.id.list)).get(0);
        assertEquals(Arrays.asList("小店米", "规格小店米", "￥10.00", "数量：2"), allTexts(line));
        loadMore(list(screen));
        waitFor(() -> rows(list(screen)).size() == 11);

        screen.findViewById(R.id.pay).performClick();
        expectOrders(screen, "订单号：G9002000001");
        View mixed = rows(list(screen)).get(0);
        assertEquals("共1件商品，合计：￥10.00", text(mixed, R.id.tips));
        assertEquals(Collections.singletonList("小店米"), column((ListView) mixed.findViewById(R.id.list), R.id.name));
        screen.findViewById(R.id.ok).performClick();
        expectOrders(screen, "订单号：G9003000001");
        screen.findViewById(R.id.cancel).performClick();
        expectOrders(screen, "订单号：G9004000001");
    }

    private static void expectOrders(GoodsOrder screen, String... nums) {
        List<String> want = Arrays.asList(nums);
        waitFor(() -> column(list(screen), R.id.order_num).equals(want));
    }
}
