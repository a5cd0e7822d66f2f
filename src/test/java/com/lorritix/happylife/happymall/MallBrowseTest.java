/*
 * Robolectric tests for browsing the mall: the home's category grid and best-seller list, a
 * category's goods with a district filter and paging, the supermarket's sort headers, and keyword
 * search limited to the current city. Lists are read through count, which unwraps a
 * HeaderViewListAdapter so that headers and footers are not counted, and through the row and
 * column helpers. The paging tests add twelve goods of category 99 to the shared fake store and
 * remove them in finally. They list request paths in server.failing to make single pages fail,
 * then clear it so that retries succeed.
 */
package com.lorritix.happylife.happymall;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.MainTabActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.appointment.GoodsAndServiceDetail;
import com.lorritix.happylife.utils.pulltorefresh.widget.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mall's home, a category's goods (and the local supermarket), and search. */
public class MallBrowseTest extends MallTestBase {

    /**
     * Counts the adapter's data rows. A header wrapper is unwrapped first, and a list with no
     * adapter yet counts 0. The instanceof test comes first because it is false for null, so the
     * null branch is reached only when no wrapper is set.
     */
    private static int count(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a == null ? 0 : a.getCount();
    }

    @Test
    public void mallHomeShowsCategoriesAndBestSellersAndOpensACategory() {
        HappyMall mall = openMall();
        GridView cates = (GridView) mall.findViewById(R.id.cate_grid);
        assertEquals(Arrays.asList("本地超市", "生鲜水果", "日用百货"), column(cates, R.id.name));
        List<String> best = column((ListView) mall.findViewById(R.id.list), R.id.appo_name);
        // Only the first three best sellers are compared, since more may follow them.
        assertEquals(Arrays.asList("土鸡蛋30枚", "抽纸24包", "东北大米5kg"), best.subList(0, 3));
        // The off-sale goods never appear among the best sellers.
        assertFalse(best.contains("旧款台灯"));

        row(cates, "日用百货").performClick();
        final CateListActivity cate = next(mall);
        // The grid passes the category's id (13 here) as the "id" extra.
        assertEquals(13, cate.getIntent().getIntExtra("id", -1));
        ListView list = (ListView) cate.findViewById(R.id.list);
        waitFor(() -> count(list) == 3);
        assertEquals(Arrays.asList("不锈钢保温杯", "洗衣液2kg", "抽纸24包"), column(list, R.id.appo_name));
        assertTrue(texts(cate).containsAll(Arrays.asList("日用百货", "￥59.00", "500ml")));

        // 地区: no shop of 金湾区 sells them
        district(cate.findViewById(R.id.select_sele), 3);
        // The same list view is reused, so the filtered reply must replace the earlier three rows
        // and not add to them.
        waitFor(() -> count(list) == 0);
    }

    @Test
    public void supermarketSortsByEachHeaderBothWaysAndOpensTheGoods() {
        MainTabActivity main = launch();
        GridView grid = (GridView) main.findViewById(R.id.gv_serve);
        waitFor(() -> column(grid, R.id.tv).contains("好菜超市"));
        // The tile is clicked by its position in the grid's label column; a null view is accepted
        // by performItemClick.
        grid.performItemClick(null, column(grid, R.id.tv).indexOf("好菜超市"), 0);
        final HaoCaiChaoShi market = next(main);
        final ListView list = (ListView) market.findViewById(R.id.list);
        // newest first, then each header: high to low, and low to high on a second tap
        expect(list, "土鸡蛋30枚", "花生油1.8L", "东北大米5kg");
        // A first tap on a header sorts high to low, and a second tap on the same header reverses
        // it.
        market.findViewById(R.id.select_xiaoliang).performClick();
        expect(list, "土鸡蛋30枚", "东北大米5kg", "花生油1.8L");
        market.findViewById(R.id.select_xiaoliang).performClick();
        expect(list, "花生油1.8L", "东北大米5kg", "土鸡蛋30枚");
        // After the second tap the sales header label carries the △ mark.
        assertTrue(texts(market).contains("销量△"));
        market.findViewById(R.id.select_comment).performClick();
        expect(list, "土鸡蛋30枚", "东北大米5kg", "花生油1.8L");
        market.findViewById(R.id.select_comment).performClick();
        expect(list, "花生油1.8L", "东北大米5kg", "土鸡蛋30枚");
        // A different header starts again from high to low, whatever the previous header's
        // direction was.
        market.findViewById(R.id.select_renqi).performClick();
        expect(list, "土鸡蛋30枚", "东北大米5kg", "花生油1.8L");
        // Default brings back the newest-first order seen on opening.
        market.findViewById(R.id.select_default).performClick();
        expect(list, "土鸡蛋30枚", "花生油1.8L", "东北大米5kg");

        row(list, "花生油1.8L").performClick();
        Intent detail = shadowOf(market).getNextStartedActivity();
        assertEquals(GoodsAndServiceDetail.class.getName(), detail.getComponent().getClassName());
        // Supermarket goods rows open the shared detail screen with TYPE 1 and the goods id (2 for
        // this row).
        assertEquals(1, detail.getIntExtra("TYPE", -1));
        assertEquals(2, detail.getIntExtra("id", -1));

        // 地区: the supermarket is in 香洲区, not in 斗门区
        district(market.findViewById(R.id.select_sele), 2);
        // This district holds none of the supermarket's goods, so the list empties.
        waitFor(() -> count(list) == 0);
    }

    private static void expect(ListView list, String... names) {
        // The names must equal the given list exactly, which checks both which goods are shown and
        // their order.
        waitFor(() -> column(list, R.id.appo_name).equals(Arrays.asList(names)));
    }

    @Test
    public void categoryListPagesTenAtATime() {
        // The store is a static field reached from static helpers, so the added rows are removed
        // in finally whether or not pages() fails.
        List<Map<String, Object>> added = pagedGoods();
        try {
            pages();
        } finally {
            server.store.table("goods").removeAll(added);
        }
    }

    /** Twelve goods of category 99 in the city. */
    private static List<Map<String, Object>> pagedGoods() {
        List<Map<String, Object>> added = new java.util.ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            Map<String, Object> g = new LinkedHashMap<>();
            // All twelve belong to shop 2 and to category 99, which no seeded goods use.
            g.put("shop_id", 2L);
            g.put("cate_id", 99L);
            g.put("name", "分页商品" + i);
            g.put("discount_price", "1.00");
            g.put("images", "/uploads/goods_x.jpg");
            g.put("status", "up");
            // Each create_time is distinct and rises with i, so every row has its own place in a
            // time sort.
            g.put("create_time", String.valueOf(1500000000L + i));
            // insert returns the stored map, which is what removeAll later matches.
            added.add(server.store.insert("goods", g));
        }
        return added;
    }

    /**
     * A first page that fails leaves load-more to build the list, a failed load-more is asked again rather than
     * skipped, and a sort tapped while a load-more waits shows its first page once.
     */
    @Test
    public void listsRecoverFromFailedPagesAndSortTapsDuringLoadMore() throws Exception {
        List<Map<String, Object>> added = pagedGoods();
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CateListActivity.class).putExtra("id", 99).putExtra("name", "分页");
            // The request path for page n of category 99 in city 440400, sorted newest first; the
            // page number and ".shtml" are appended.
            String pages = "/appapi/mall/category/cityId/440400/id/99/sort/time_desc/page/";
            server.failing.add(pages + "1.shtml");
            final CateListActivity failed = Robolectric.buildActivity(CateListActivity.class, intent).setup().get();
            loadMoreAfterReplies(failed);
            // Page 1 failed and load-more then fetched page 2. With twelve goods and ten per page,
            // page 2 holds 2, so the list is built from those 2 alone.
            waitFor(() -> count((ListView) failed.findViewById(R.id.list)) == 2);

            server.failing.remove(pages + "1.shtml");
            // Now page 1 succeeds (10 rows) and page 2 fails.
            server.failing.add(pages + "2.shtml");
            final CateListActivity cate = Robolectric.buildActivity(CateListActivity.class, intent).setup().get();
            final ListView list = (ListView) cate.findViewById(R.id.list);
            loadMoreAfterReplies(cate);
            server.failing.clear();
            loadMoreAfterReplies(cate);
            // The failed page 2 is asked for again: 10 + 2 = 12. Had it been skipped, the retry
            // would ask for page 3 and the count would stay at 10.
            waitFor(() -> count(list) == 12);

            // Load-more is sent and a sort is tapped before it answers. Once both have replied,
            // the list must hold only the sort's first page of 10, not 10 plus 2 appended or 20.
            cate.onLoadMore();
            cate.findViewById(R.id.select_xiaoliang).performClick();
            afterDelay(1000);
            finishRequests();
            assertEquals(10, count(list));
        } finally {
            server.store.table("goods").removeAll(added);
        }
        // Without an intent the supermarket loads category 11; failing its first page checks that
        // load-more still gives the list an adapter.
        server.failing.add("/appapi/mall/category/cityId/440400/id/11/sort/time_desc/page/1.shtml");
        final HaoCaiChaoShi market = Robolectric.buildActivity(HaoCaiChaoShi.class).setup().get();
        loadMoreAfterReplies(market);
        waitFor(() -> ((ListView) market.findViewById(R.id.list)).getAdapter() != null);
    }

    /** Lets the requests on their way answer, then loads more and lets that answer. */
    private void loadMoreAfterReplies(XListView.IXListViewListener screen) throws InterruptedException {
        // Taking the listener interface lets both CateListActivity and HaoCaiChaoShi be driven.
        // Pending replies are finished first so the load-more is not sent while the first page is
        // still waiting.
        finishRequests();
        screen.onLoadMore();
        afterDelay(1000);
        finishRequests();
    }

    private static void pages() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CateListActivity.class).putExtra("id", 99).putExtra("name", "分页");
        final CateListActivity cate = Robolectric.buildActivity(CateListActivity.class, intent).setup().get();
        final ListView list = (ListView) cate.findViewById(R.id.list);
        // The first page holds ten of the twelve goods.
        waitFor(() -> count(list) == 10);
        cate.onLoadMore();
        // Idling for one second runs the main looper's delayed tasks, which the load-more needs
        // before its rows appear.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> count(list) == 12);
        // in a city where no shop sells them, the category is empty
        AppConfig.cityId = "440100";
        // The screen is built after cityId changes so that its request uses the new city.
        final CateListActivity empty = Robolectric.buildActivity(CateListActivity.class, intent).setup().get();
        waitFor(() -> ((ListView) empty.findViewById(R.id.list)).getAdapter() != null);
        assertEquals(0, count((ListView) empty.findViewById(R.id.list)));
    }

    @Test
    public void searchFindsGoodsByNameOrAliasInTheCityOnly() {
        HappyMall mall = openMall();
        mall.findViewById(R.id.search).performClick();
        // A blank keyword is refused with a toast, and no screen is started.
        assertEquals("请输入关键字", toast());
        assertNull(shadowOf(mall).getNextStartedActivity());

        ((EditText) mall.findViewById(R.id.et_keyword)).setText(" 多汁 ");
        mall.findViewById(R.id.search).performClick();
        final SearchMallActivity search = next(mall);
        // The keyword " 多汁 " arrives trimmed as "多汁".
        assertEquals("多汁", search.getIntent().getStringExtra("keyword"));
        final ListView list = (ListView) search.findViewById(R.id.list);
        // The only match's name does not contain the keyword, so it is found by something other
        // than its name.
        waitFor(() -> column(list, R.id.appo_name).equals(Arrays.asList("红富士苹果2kg")));
        row(list, "红富士苹果2kg").performClick();
        assertEquals(4, shadowOf(search).getNextStartedActivity().getIntExtra("id", -1));

        // goods taken off sale are not found, nor goods of shops in other cities
        assertEquals(0, searchCount("台灯"));
        // Switching cityName to a city without these shops leaves the keyword with no results.
        AppConfig.cityName = "广州市";
        assertEquals(0, searchCount("苹果"));
    }

    /**
     * Returns the adapter's own count once one is set, without the header unwrapping that count()
     * applies.
     */
    private static int searchCount(String keyword) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchMallActivity.class).putExtra("keyword", keyword);
        final SearchMallActivity s = Robolectric.buildActivity(SearchMallActivity.class, intent).setup().get();
        final ListView list = (ListView) s.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        return list.getAdapter().getCount();
    }
}
