/*
 * Browses the flea market against the test store, from the category screen FleaMain to a
 * category's list in FleaCateActivity and an item's FleaDetail. openPhones opens the 手机 category
 * and waits for its three items, the start of most tests. Items seeded with item or put straight
 * in the store check ordering, paging and the city and district filters. Failures are injected by
 * path in server.failing and cleared after answered(), with a later onLoadMore expected to
 * recover. Detail buttons are checked by the intent or screen they start.
 */
package com.lorritix.happylife.flea;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.IM.conversation.ConversationStaticActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.location.MapViewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The categories, a category's items, an item's detail and its buttons. */
public class FleaBrowseTest extends FleaTestBase {

    static FleaCateActivity openPhones() {
        FleaMain flea = openFleaMain();
        click(flea, "手机");
        final FleaCateActivity cate = next(flea);
        final ListView list = (ListView) cate.findViewById(R.id.server_list);
        // The phone category holds three items in the seeded store.
        waitFor(() -> titles(list).size() == 3);
        return cate;
    }

    @Test
    public void categoriesShowWithTheirSubCategories() {
        FleaMain flea = openFleaMain();
        assertEquals("跳蚤市场", ((android.widget.TextView) flea.findViewById(R.id.top_bar_title)).getText());
        assertTrue(texts(flea).containsAll(Arrays.asList("数码产品", "手机", "电脑", "相机", "家居家电", "家具", "家电", "母婴用品", "童车玩具")));
        click(flea, "电脑");
        Intent open = shadowOf(flea).getNextStartedActivity();
        assertEquals(FleaCateActivity.class.getName(), open.getComponent().getClassName());
        // The intent carries the sub-category id, its parent id and its name for the list screen.
        assertEquals(102, open.getIntExtra("cateId", -1));
        assertEquals(1, open.getIntExtra("parentId", -1));
        assertEquals("电脑", open.getStringExtra("cateName"));
    }

    @Test
    public void categoryListsSortsAndOpensAnItem() {
        FleaCateActivity cate = openPhones();
        ListView list = (ListView) cate.findViewById(R.id.server_list);
        // Opening the category without a login shows this toast, and the list still loads.
        assertEquals("请先登录", toast());
        assertTrue(texts(cate).contains("手机"));
        // newest first
        assertEquals(Arrays.asList("全新手机 未拆封", "老款手机 备用机", "九成新手机 64G"), titles(list));

        cate.findViewById(R.id.select_comment).performClick();
        // The first tap on the comment sort reorders the list and marks the label 评论▽; a second
        // tap reverses the order and shows 评论△.
        waitFor(() -> titles(list).get(0).equals("老款手机 备用机"));
        assertEquals(Arrays.asList("老款手机 备用机", "九成新手机 64G", "全新手机 未拆封"), titles(list));
        assertTrue(texts(cate).contains("评论▽"));
        cate.findViewById(R.id.select_comment).performClick();
        waitFor(() -> titles(list).get(0).equals("全新手机 未拆封"));
        assertEquals(Arrays.asList("全新手机 未拆封", "九成新手机 64G", "老款手机 备用机"), titles(list));
        assertTrue(texts(cate).contains("评论△"));

        row((ListView) cate.findViewById(R.id.server_list), "九成新手机 64G").performClick();
        FleaDetail detail = next(cate);
        assertEquals(1, detail.getIntent().getIntExtra("id", -1));
        waitFor(() -> texts(detail).contains("九成新手机 64G"));
    }

    @Test
    public void itemDetailFollowsMapsCallsAndChats() {
        loginNewUser("13900001201", "123456");
        FleaCateActivity cate = openPhones();
        row((ListView) cate.findViewById(R.id.server_list), "九成新手机 64G").performClick();
        FleaDetail detail = next(cate);
        waitFor(() -> texts(detail).contains("九成新手机 64G"));
        Map<String, Object> stored = server.store.find("fleas", "id", 1);
        List<String> shown = texts(detail);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("新旧：9成新", "幸福商家", "13800000001", "￥800",
                "购买时间：2015-01-01", "用了一年，无划痕，配件齐全")));
        // The view count is compared with the stored row's view value rather than a fixed number.
        assertTrue(shown.toString(), shown.toString().contains("\t\t浏览：" + stored.get("view")));

        detail.findViewById(R.id.bt_attention).performClick();
        waitFor(() -> "关注成功".equals(toast()));
        boolean followed = false;
        for (Map<String, Object> a : server.store.where("attentions", "uid", AppConfig.user.getUid())) {
            // Any attention row of type flea on object 1 counts as the follow.
            followed |= "flea".equals(a.get("type")) && "1".equals(String.valueOf(a.get("object")));
        }
        assertTrue(followed);

        detail.findViewById(R.id.bt_address).performClick();
        MapViewActivity map = next(detail);
        // The map screen shows the item's latitude and longitude.
        assertTrue(texts(map).contains("纬度：22.270715\t\t经度：113.576726"));

        detail.findViewById(R.id.bt_comment).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The call button opens the dialer with the seller's number rather than calling it.
        assertEquals(Uri.parse("tel:13800000001"), dial.getData());

        detail.findViewById(R.id.bt_buy).performClick();
        ConversationStaticActivity chat = next(detail);
        // The buy button opens a chat whose targetId is "1".
        assertEquals("1", chat.getIntent().getStringExtra("targetId"));
        assertTrue(texts(chat).contains("幸福商家"));
    }

    @Test
    public void listPagesShowsOnlyItemsOnSaleInTheCityAndTipsWhenNone() {
        // Twelve items on sale in city 440400 and category 202 at rising times; the off-sale one
        // and the one in 440100 must not appear.
        for (int i = 1; i <= 12; i++) item(1, 202, "440400", "电器" + i, "up", 1447000000L + i);
        item(1, 202, "440400", "已下架电器", "down", 1448000000L);
        item(1, 202, "440100", "广州电器", "up", 1448000000L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FleaCateActivity.class)
                .putExtra("cateId", 202).putExtra("parentId", 2).putExtra("cateName", "家电");
        FleaCateActivity cate = org.robolectric.Robolectric.buildActivity(FleaCateActivity.class, intent).setup().get();
        ListView list = (ListView) cate.findViewById(R.id.server_list);
        waitFor(() -> rows(list) == 10);
        // Newest first, so 电器12 heads the first page of ten.
        assertEquals("电器12", titles(list).get(0));

        loadMore(list);
        afterDelay(1500);
        waitFor(() -> rows(list) == 12);
        // After load more, getItem(12) is the twelfth item 电器1, so the adapter's positions run one
        // ahead of the items.
        assertEquals("电器1", ((FleaCateModel.CateItem) list.getAdapter().getItem(12)).getTitle());

        // 广州 has no phones on sale
        AppConfig.cityId = "440100";
        intent.putExtra("cateId", 101).putExtra("cateName", "手机");
        FleaCateActivity none = org.robolectric.Robolectric.buildActivity(FleaCateActivity.class, intent).setup().get();
        // An empty result shows the tips view and hides the list.
        waitFor(() -> none.findViewById(R.id.tips).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.server_list).getVisibility());
        assertTrue(texts(none).contains("暂无相关物品"));
    }

    @Test
    public void aCategoryWithoutSubCategoriesShows() {
        Map<String, Object> other = new LinkedHashMap<String, Object>();
        other.put("pid", 0L);
        other.put("name", "其他闲置");
        other.put("icon", "/uploads/flea_cate_1.jpg");
        server.store.insert("flea_cates", other);
        // The inserted top category has no sub-categories and must still be listed.
        try {
            FleaMain flea = openFleaMain();
            assertTrue(titles((ListView) flea.findViewById(R.id.list)).contains("其他闲置"));
        } finally {
            // Removes the row in finally so the category table is as before even when the check
            // fails.
            server.store.table("flea_cates").remove(other);
        }
    }

    @Test
    public void detailButtonsDoNothingWhenTheItemFailedToLoad() throws Exception {
        // The item request fails, so the detail has no item behind its buttons.
        server.failing.add("/appapi/flea/item.shtml");
        FleaCateActivity cate = openPhones();
        row((ListView) cate.findViewById(R.id.server_list), "九成新手机 64G").performClick();
        FleaDetail detail = next(cate);
        answered();
        for (int id : new int[]{R.id.bt_attention, R.id.bt_address, R.id.bt_comment, R.id.bt_buy}) detail.findViewById(id).performClick();
        // With no item, none of the four buttons starts a screen.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void listRecoversFromFailedLoadsAndSortsAndFiltersFromTheFirstPage() throws Exception {
        // Twelve computers in district 440403 join the category's own seeded items.
        for (int i = 1; i <= 12; i++) item(1, 102, "440400", "斗门电脑" + i, "up", 1447000000L + i).put("district", "440403");
        server.failing.add("/appapi/flea/category.shtml");
        FleaMain flea = openFleaMain();
        click(flea, "电脑");
        FleaCateActivity cate = next(flea);
        ListView list = (ListView) cate.findViewById(R.id.server_list);
        answered();
        server.failing.clear();
        // After the failed first load, load more must bring in the first page.
        cate.onLoadMore();
        afterDelay(1500);
        waitFor(() -> rows(list) == 10);
        assertEquals("斗门电脑12", titles(list).get(0));

        // a load-more that failed is asked again, not skipped
        server.failing.add("/appapi/flea/category.shtml");
        cate.onLoadMore();
        afterDelay(1500);
        answered();
        server.failing.clear();
        cate.onLoadMore();
        afterDelay(1500);
        // 13 rows are the 12 new computers plus 笔记本电脑 14寸, each fetched once although one load
        // failed.
        waitFor(() -> rows(list) == 13);

        // a new sort starts again from its first page
        cate.findViewById(R.id.select_default).performClick();
        // A new sort asks for page one again, so the list drops back to ten rows.
        waitFor(() -> titles(list).get(0).equals("笔记本电脑 14寸"));
        assertEquals(10, rows(list));

        // 金湾区 has nothing; then 香洲区 shows the list again with its one item
        district(cate.findViewById(R.id.select_sele), 3);
        waitFor(() -> cate.findViewById(R.id.tips).getVisibility() == View.VISIBLE);
        district(cate.findViewById(R.id.select_sele), 1);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("笔记本电脑 14寸"), titles(list));
    }
}
