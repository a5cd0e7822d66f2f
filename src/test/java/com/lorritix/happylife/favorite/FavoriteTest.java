/*
 * Checks the favourites screen, whose tabs list the user's followed goods, shops, services and
 * flea items. follow writes attention rows straight into the test store; list reaches the ListView
 * inside the fragment now in R.id.content, and expect waits until that fragment has a view and its
 * name column equals the given names in order. open taps a row and checks which screen it started.
 * Failures are injected with server.failing and recovered by a later onLoadMore.
 */
package com.lorritix.happylife.favorite;

import android.content.Intent;
import android.widget.ListView;

import com.lorritix.happylife.R;
import com.lorritix.happylife.account.bean.User;
import com.lorritix.happylife.appointment.GoodsAndServiceDetail;
import com.lorritix.happylife.flea.FleaDetail;
import com.lorritix.happylife.happymall.MallTestBase;
import com.lorritix.happylife.happymall.ShopDetailActivity;
import com.lorritix.happylife.utils.pulltorefresh.widget.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My favourites by kind, opening one, removing one. */
public class FavoriteTest extends MallTestBase {

    private static void follow(User user, String type, long object, long time) {
        // Writes one attention row for the user; create_time is the given seconds as a string and
        // sets the list order.
        server.store.insert("attentions", new LinkedHashMap<>(Map.of("uid", (long) user.getUid(), "object", object, "type", type, "create_time", String.valueOf(time))));
    }

    private static ListView list(MyFavoriteActivity screen) {
        return (ListView) screen.getSupportFragmentManager().findFragmentById(R.id.content).getView().findViewById(R.id.list);
    }

    private static void expect(MyFavoriteActivity screen, String... names) {
        // The view check comes first because list needs the fragment's view.
        waitFor(() -> screen.getSupportFragmentManager().findFragmentById(R.id.content).getView() != null
                && column(list(screen), R.id.name).equals(Arrays.asList(names)));
    }

    /** Taps the row showing the name and returns what it started. */
    private static Intent open(MyFavoriteActivity screen, String name, Class<?> expected) {
        row(list(screen), name).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void favouritesListByKindOpenTheirDetailAndRemove() {
        User user = loginNewUser("13900080030", "123456");
        follow(user, "goods", 1, 1500000000);
        follow(user, "goods", 3, 1500000100);
        follow(user, "shop", 1, 1500000200);
        follow(user, "service", 2, 1500000300);
        follow(user, "flea", 1, 1500000400);
        final MyFavoriteActivity screen = openPersonal(R.id.my_favorite);
        // Goods show newest first: object 3 followed at 1500000100 comes before object 1 at
        // 1500000000.
        expect(screen, "土鸡蛋30枚", "东北大米5kg");
        assertTrue(allTexts(row(list(screen), "东北大米5kg")).get(1).startsWith("收藏时间："));
        Intent goods = open(screen, "土鸡蛋30枚", GoodsAndServiceDetail.class);
        // TYPE 1 opens goods in GoodsAndServiceDetail, and TYPE 2 services.
        assertEquals(1, goods.getIntExtra("TYPE", -1));
        assertEquals(3, goods.getIntExtra("id", -1));

        screen.findViewById(R.id.tab_shop).performClick();
        expect(screen, "幸福好菜超市");
        assertEquals(1, open(screen, "幸福好菜超市", ShopDetailActivity.class).getIntExtra("id", -1));
        screen.findViewById(R.id.tab_service).performClick();
        expect(screen, "深度保洁4小时");
        Intent service = open(screen, "深度保洁4小时", GoodsAndServiceDetail.class);
        assertEquals(2, service.getIntExtra("TYPE", -1));
        assertEquals(2, service.getIntExtra("id", -1));
        screen.findViewById(R.id.tab_flea).performClick();
        expect(screen, "九成新手机 64G");
        assertEquals(1, open(screen, "九成新手机 64G", FleaDetail.class).getIntExtra("id", -1));

        screen.findViewById(R.id.tab_goods).performClick();
        expect(screen, "土鸡蛋30枚", "东北大米5kg");
        rows(list(screen)).get(0).findViewById(R.id.delete).performClick();
        // The delete is confirmed in a dialog before it is sent.
        confirm();
        waitFor(() -> "删除成功".equals(toast()));
        expect(screen, "东北大米5kg");
        // Five follows less the deleted one leave 4 rows for the user.
        assertEquals(4, server.store.where("attentions", "uid", user.getUid()).size());
    }

    @Test
    public void loadMoreAfterAFailedFirstLoadBuildsTheList() {
        User user = loginNewUser("13900080033", "123456");
        final MyFavoriteActivity screen = Robolectric.buildActivity(MyFavoriteActivity.class).setup().get();
        String[] tabs = {"goods", "shop", "service", "flea"};
        int[] ids = {R.id.tab_goods, R.id.tab_shop, R.id.tab_service, R.id.tab_flea};
        for (int i = 0; i < 4; i++) {
            follow(user, tabs[i], 1, 1500000000);
            // The first-page request for this tab, built from the user's token and tab name,
            // fails.
            server.failing.add("/appapi/user_attention/index/token/" + user.getUser_token() + "/tab/" + tabs[i] + "/page/1.shtml");
            screen.findViewById(ids[i]).performClick();
            afterDelay(0);
            // The lambda returns true at once, so finishRequests runs one time.
            waitFor(() -> { finishRequests(); return true; });
            ((XListView.IXListViewListener) screen.getSupportFragmentManager().findFragmentById(R.id.content)).onLoadMore();
            // Gives the delayed load-more time to run; the list must then have an adapter, built
            // despite the failed first load.
            afterDelay(1000);
            waitFor(() -> list(screen).getAdapter() != null);
        }
    }

    @Test
    public void twoDeletesInFlightRemoveTheirOwnRows() {
        User user = loginNewUser("13900080034", "123456");
        for (int i = 1; i <= 3; i++) follow(user, "goods", i, 1500000000 + i);
        final MyFavoriteActivity screen = Robolectric.buildActivity(MyFavoriteActivity.class).setup().get();
        // Three goods followed at rising times, shown newest first.
        expect(screen, "土鸡蛋30枚", "花生油1.8L", "东北大米5kg");
        java.util.List<android.view.View> shown = rows(list(screen));
        for (int i = 0; i < 2; i++) {
            // Both deletes are confirmed before either answer arrives, and each must remove its
            // own row, leaving only the third.
            shown.get(i).findViewById(R.id.delete).performClick();
            confirm();
        }
        expect(screen, "东北大米5kg");
    }

    @Test
    public void favouritesPageTenAtATimeAndShowOnlyTheUsersOwn() {
        User other = loginNewUser("13900080031", "123456");
        follow(other, "goods", 2, 1500000000);
        User user = loginNewUser("13900080032", "123456");
        // Eleven follows over goods 1 to 8 (1 + i % 8 gives 1..8, then 1, 2, 3) at rising times;
        // the other user's follow must not show.
        for (int i = 0; i < 11; i++) follow(user, "goods", 1 + i % 8, 1500000000 + i);
        final MyFavoriteActivity screen = Robolectric.buildActivity(MyFavoriteActivity.class).setup().get();
        waitFor(() -> screen.getSupportFragmentManager().findFragmentById(R.id.content).getView() != null
                && column(list(screen), R.id.name).size() == 10);
        ((GoodsFragment) screen.getSupportFragmentManager().findFragmentById(R.id.content)).onLoadMore();
        // Advances the main looper one second so the delayed load-more runs.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> column(list(screen), R.id.name).size() == 11);
        // Row 10 is the oldest follow, i = 0 on goods 1, shown as 东北大米5kg.
        assertEquals("东北大米5kg", column(list(screen), R.id.name).get(10));
    }
}
