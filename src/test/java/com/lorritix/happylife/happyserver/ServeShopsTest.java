/*
 * Robolectric tests of paged lists: nearby shops reached from the home grid, convenience places
 * reached through the discover tab, and the location test screen. Each list ends in a footer row
 * that loads the next page. names reads each row by building its view through the adapter wrapped
 * inside the ListView's HeaderViewListAdapter, while loadMore taps the footer through the outer
 * adapter. Some tests insert rows into server.store to make a second page, and one puts a path in
 * server.failing so a request fails.
 */
package com.lorritix.happylife.happyserver;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritix.happylife.MainTabActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.happymall.ShopDetailActivity;
import com.lorritix.happylife.location.TentcentMapManager;
import com.lorritix.happylife.periphery.PeripheryItemActivity;
import com.lorritix.happylife.periphery.PeripheryMain;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class ServeShopsTest extends ServeTestBase {

    @Test
    public void nearbyShopsArePagedAndARowOpensTheShop() {
        MainTabActivity main = launch();
        tapItem((AdapterView<?>) main.findViewById(R.id.gv_serve), "周边商家");
        ShopAround shops = next(main);
        ListView list = (ListView) shops.findViewById(R.id.list);
        // Waits for the first page, which holds six shops for this city.
        waitFor(() -> names(list).size() == 6);
        assertEquals("周边商家", ((TextView) shops.findViewById(R.id.top_bar_title)).getText().toString());
        assertEquals(Arrays.asList("幸福好菜超市", "幸福百货", "洁家保洁", "快修家电", "丽人上门美容", "安康护理"), names(list));

        // the city has one page: the next one adds nothing
        loadMore(list);
        // afterDelay and then a second of wall time give any reply time to arrive; the count
        // staying at 6 shows the next page added nothing.
        afterDelay(1500);
        long answered = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > answered);
        assertEquals(6, names(list).size());

        // Row 2 is the third shop, so clicking it starts ShopDetailActivity with id 3.
        adapter(list).getView(2, null, list).performClick();
        Intent shop = started(shops);
        assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(3, shop.getIntExtra("id", -1));
    }

    @Test
    public void aLoadMoreThatFailedAsksForTheSamePageAgain() throws Exception {
        List<Map<String, Object>> added = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            Map<String, Object> shop = new LinkedHashMap<>();
            for (String field : new String[]{"name", "desc", "addr"}) shop.put(field, "新店" + i);
            shop.put("images", "/uploads/shop_1.jpg");
            shop.put("pos_city", "珠海市");
            // The create_time values differ only in their last digit, one per added shop.
            shop.put("create_time", "190000000" + i);
            added.add(server.store.insert("shops", shop));
        }
        try {
            MainTabActivity main = launch();
            tapItem((AdapterView<?>) main.findViewById(R.id.gv_serve), "周边商家");
            ListView list = (ListView) next(main).findViewById(R.id.list);
            // The six listed earlier plus six added make twelve shops, and the first page shows
            // ten of them.
            waitFor(() -> names(list).size() == 10);
            // While the path is in server.failing, that request fails. The second loadMore must
            // ask for the same page again: if the failed page had been skipped, it would ask for
            // the page after it and the list would never reach 12.
            server.failing.add("/appapi/store/index.shtml");
            loadMore(list);
            afterDelay(1500);
            finishRequests();
            server.failing.remove("/appapi/store/index.shtml");
            loadMore(list);
            afterDelay(1500);
            waitFor(() -> names(list).size() == 12);
            assertEquals("新店5", names(list).get(11));
        } finally {
            // Removes the added shops so later tests see only the ones there before.
            server.store.table("shops").removeAll(added);
        }
    }

    @Test
    public void convenienceServicesListACategorysPlacesNearestFirst() {
        for (int i = 0; i < 10; i++) {
            Map<String, Object> place = new LinkedHashMap<>();
            place.put("cate_id", 1L);
            place.put("city_id", "440400");
            place.put("name", "远处的银行" + i);
            place.put("desc", "");
            place.put("addr", "斗门区" + i + "号");
            place.put("images", "");
            // Each added place lies 0.01 further west: place 0 at 113.30, place 9 at 113.21.
            // Nearest-first order therefore puts 0 first and 9 last among them.
            place.put("lng", 113.30 - i * 0.01);
            place.put("lat", 22.20);
            server.store.insert("serve_periphery", place);
        }
        MainTabActivity main = launch();
        main.findViewById(R.id.tab_discover).performClick();
        ListView rows = (ListView) main.findViewById(R.id.lv_dat);
        waitFor(() -> rows.getChildCount() > 1);
        // Row 1 of the discover list opens PeripheryMain with the place categories.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        PeripheryMain cates = next(main);
        waitFor(() -> texts(cates).containsAll(Arrays.asList("银行网点", "药店", "加油站")));
        tapItem((AdapterView<?>) cates.findViewById(R.id.periphery_grid), "银行网点");
        PeripheryItemActivity places = next(cates);
        assertEquals("银行网点", ((TextView) places.findViewById(R.id.top_bar_title)).getText().toString());
        ListView list = (ListView) places.findViewById(R.id.list);
        waitFor(() -> names(list).size() == 10);
        // The three seeded banks come before the ten added ones, so a first page of ten ends at
        // 远处的银行6. The next page brings the last three, 13 in all.
        assertEquals(Arrays.asList("工商银行吉大支行", "农业银行凤凰路支行", "建设银行拱北支行", "远处的银行0"), names(list).subList(0, 4));
        loadMore(list);
        afterDelay(1000);
        waitFor(() -> names(list).size() == 13);
        assertEquals("远处的银行9", names(list).get(12));
    }

    @Test
    public void whereAmIShowsTheLocatedPlace() {
        MainTabActivity main = launch();
        com.lorritix.happylife.location.Test.launch(main);
        com.lorritix.happylife.location.Test screen = next(main);
        TextView text = (TextView) screen.findViewById(R.id.text);
        click(screen, "开始定位");
        waitFor(() -> text.getText().length() > 0);
        // The whole string is compared, so the labels and the order of the fields matter.
        assertEquals("城市：珠海市街道：香洲区地址：珠海市香洲区速度：0.0", text.getText().toString());
        TentcentMapManager.getLocation(screen);   // asks the Tencent location too; its listener keeps nothing
        afterDelay(10);
    }

    /** Taps the list's footer (查看更多), which loads the next page. */
    private static void loadMore(ListView list) {
        // The footer is the outer adapter's last position, so the wrapped adapter's count could
        // not reach it.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
    }

    private static ListAdapter adapter(ListView list) {
        // Gives null before the list has an adapter; otherwise it treats the adapter as the
        // HeaderViewListAdapter a ListView makes when it has a footer.
        return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The names of a list's rows, as its adapter draws them. */
    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = adapter(list);
        // A null adapter gives an empty list, so size waits can begin before the first page
        // arrives.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each row view is made afresh with no view to reuse, so rows off screen are read too.
            out.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.name)).getText().toString());
        }
        return out;
    }
}
