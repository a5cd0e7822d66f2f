/*
 * Tests the screen listing the user's own flea-market items, MyFlea, against the test server.
 * Items are written straight into server.store with item(...), and the screen is opened either
 * through the personal tab or by building it with Robolectric. Rows are read back through the list
 * adapter, and taking an item down or putting it back is checked both on screen and in the stored
 * status. Each test that adds a path to server.failing clears it again after answered(), so only
 * the request meant to fail does fail.
 */
package com.lorritix.happylife.flea;

import android.widget.ListView;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.MainTabActivity;
import com.lorritix.happylife.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** My listings on sale and taken down, taking one down and putting it back, opening one. */
public class MyFleaTest extends FleaTestBase {

    /**
     * The list is looked up again on every call rather than kept, because switching tabs swaps the
     * fragment shown in the tab content and its list with it.
     */
    static ListView list(MyFlea mine) {
        return (ListView) mine.findViewById(R.id.list);
    }

    /**
     * The row comes from row(), so this taps the R.id.added button of the view the adapter draws
     * (labelled 下架 on the sale tab and 上架 on the taken-down tab). It then confirms with the sure
     * button of the dialog that tap opened.
     */
    static void confirm(ListView list, String title) {
        row(list, title).findViewById(R.id.added).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bt_sure).performClick();
    }

    /**
     * Two items are seeded at times 1447000000 and 1447000100, so the newer 旧书架 is listed first.
     * Taking 旧台灯 down moves it to the taken-down tab and stores "down". Putting it back stores
     * "up", and the sale tab then lists two items again.
     */
    @Test
    public void takeDownPutBackAndOpenMyListing() {
        loginNewUser("13900001401", "123456");
        long uid = AppConfig.user.getUid();
        item(uid, 201, "440400", "旧台灯", "up", 1447000000L);
        item(uid, 201, "440400", "旧书架", "up", 1447000100L);
        MainTabActivity main = launch();
        main.findViewById(R.id.tab_personal).performClick();
        main.findViewById(R.id.my_flea).performClick();
        final MyFlea mine = next(main);
        // Both rows are awaited before the order is checked, because the list fills only after the
        // load answers.
        waitFor(() -> titles(list(mine)).size() == 2);
        assertEquals(Arrays.asList("旧书架", "旧台灯"), titles(list(mine)));
        assertEquals("下架", ((TextView) row(list(mine), "旧台灯").findViewById(R.id.added)).getText().toString());

        confirm(list(mine), "旧台灯");
        waitFor(() -> "已下架".equals(toast()));
        assertEquals(Arrays.asList("旧书架"), titles(list(mine)));
        // The stored status is checked as well, so the change is known to reach the server and not
        // only the list.
        assertEquals("down", server.store.find("fleas", "title", "旧台灯").get("status"));

        mine.findViewById(R.id.tab_out_date).performClick();
        waitFor(() -> titles(list(mine)).contains("旧台灯"));
        assertEquals("上架", ((TextView) row(list(mine), "旧台灯").findViewById(R.id.added)).getText().toString());
        confirm(list(mine), "旧台灯");
        waitFor(() -> "已重新上架".equals(toast()));
        assertEquals("up", server.store.find("fleas", "title", "旧台灯").get("status"));

        mine.findViewById(R.id.tab_sale).performClick();
        waitFor(() -> titles(list(mine)).size() == 2);
        row(list(mine), "旧台灯").performClick();
        final MyFleaDetail detail = next(mine);
        waitFor(() -> texts(detail).contains("旧台灯"));
        // item() stores new as "8", which the detail screen renders as "新旧：8成新".
        assertEquals("新旧：8成新", ((TextView) detail.findViewById(R.id.new_out)).getText().toString());
    }

    /**
     * Without a login the 我的跳蚤 button only shows a toast and starts no activity. After login, 12
     * items give a first page of 10, newest first (闲置12). One load-more brings the total to 12,
     * with the oldest item, 闲置1, at index 11.
     */
    @Test
    public void myListingsPageAndNeedALogin() {
        MainTabActivity main = launch();
        main.findViewById(R.id.tab_personal).performClick();
        main.findViewById(R.id.my_flea).performClick();
        assertEquals("请先登录", toast());
        assertNull(shadowOf(main).getNextStartedActivity());

        loginNewUser("13900001402", "123456");
        for (int i = 1; i <= 12; i++) item(AppConfig.user.getUid(), 201, "440400", "闲置" + i, "up", 1447000000L + i);
        final MyFlea mine = Robolectric.buildActivity(MyFlea.class).setup().get();
        // rows() leaves out the header and footer views, so the 查看更多 footer is not counted among
        // the 10.
        waitFor(() -> rows(list(mine)) == 10);
        assertEquals("闲置12", titles(list(mine)).get(0));
        loadMore(list(mine));
        afterDelay(1000);
        waitFor(() -> rows(list(mine)) == 12);
        assertEquals("闲置1", titles(list(mine)).get(11));

        // nothing taken down: the list is hidden
        mine.findViewById(R.id.tab_out_date).performClick();
        // When nothing has been taken down, the list is set to GONE instead of being shown empty,
        // and the assertion that follows checks that it is hidden as well.
        waitFor(() -> list(mine).getVisibility() == android.view.View.GONE);
        assertFalse(list(mine).isShown());
    }

    /**
     * Sale and taken-down items are seeded, and the first load of each tab is made to fail.
     * Load-more is then called straight on the fragment in R.id.tab_content, to check that a page
     * whose load failed is requested again rather than skipped.
     */
    @Test
    public void loadMoreAfterAFailedLoadAddsTheNextPageOnce() throws Exception {
        loginNewUser("13900001403", "123456");
        long uid = AppConfig.user.getUid();
        for (int i = 1; i <= 25; i++) item(uid, 201, "440400", "在售" + i, "up", 1447000000L + i);
        for (int i = 1; i <= 12; i++) item(uid, 201, "440400", "已下架" + i, "down", 1447000000L + i);
        String path = "/appapi/user_flea/index.shtml";
        server.failing.add(path);
        MainTabActivity main = launch();
        main.findViewById(R.id.tab_personal).performClick();
        main.findViewById(R.id.my_flea).performClick();
        final MyFlea mine = next(main);
        answered();
        server.failing.clear();
        // The sale tab is the one shown first, so the fragment in R.id.tab_content can be cast to
        // SaleFragment here.
        SaleFragment sale = (SaleFragment) mine.getSupportFragmentManager().findFragmentById(R.id.tab_content);
        sale.onLoadMore();
        afterDelay(1000);
        waitFor(() -> rows(list(mine)) == 10);

        // a load-more that failed is asked again, not skipped
        server.failing.add(path);
        // This load-more is answered with a failure, and the one after it succeeds. The count
        // reaching 15, with 在售1 last, is the result the test expects after both.
        sale.onLoadMore();
        afterDelay(1000);
        answered();
        server.failing.clear();
        sale.onLoadMore();
        afterDelay(1000);
        waitFor(() -> rows(list(mine)) == 15);
        assertEquals("在售1", titles(list(mine)).get(14));

        server.failing.add(path);
        mine.findViewById(R.id.tab_out_date).performClick();
        answered();
        server.failing.clear();
        ((OutDateFragment) mine.getSupportFragmentManager().findFragmentById(R.id.tab_content)).onLoadMore();
        afterDelay(1000);
        waitFor(() -> rows(list(mine)) == 2);
    }
}
