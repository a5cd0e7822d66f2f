/*
 * Drives the 同城帮 board (AppoListActivity) with its HelpItemDetail and HelpActivity screens against
 * the test server, seeding demands through HelpSteps and reading rows built by the list's adapter.
 * openBoard goes through MainTabActivity's tile and waits until the first page has rows. The tests
 * cover paging newest first among equally near demands, visit counting on the detail, applying and
 * withdrawing, a visitor refused by the server, a poster on their own demand, a board opened while
 * no user is loaded, and a failed load-more asked for again.
 */
package com.lorritix.happylife.cityhelper;

import android.view.View;
import android.widget.EditText;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.MainTabActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.account.bean.User;
import com.lorritix.happylife.utils.TimeConvert;
import com.lorritix.happylife.utils.pulltorefresh.widget.XListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The help board (同城帮): open requests, their detail, applying to help and withdrawing. */
public class HelpBoardTest extends HelpSteps {

    /** From the service home's 同城帮 tile to the board, waiting for its first page. */
    private static AppoListActivity openBoard() {
        MainTabActivity main = launch();
        main.findViewById(R.id.rl_health_care).performClick();
        AppoListActivity board = next(main);
        XListView list = board.findViewById(R.id.list);
        // Waits for any row, not a set count, so callers wait again for the number they expect.
        waitFor(() -> rows(list) > 0);
        return board;
    }

    private static XListView list(AppoListActivity board) {
        return board.findViewById(R.id.list);
    }

    @Test
    public void boardListsOpenRequestsNearestFirstPageByPage() {
        Map<String, Object> poster = server.store.register("13911000001", "123456", "张阿姨");
        // Eleven open demands plus one with status 1, all at the reported position, so every row
        // shows 0m.
        for (int i = 1; i <= 11; i++) demand(poster, "附近的需求" + i, LNG, LAT, 0);
        demand(poster, "已完成的需求", LNG, LAT, 1);
        loginNewUser("13911000002", "123456");

        XListView list = list(openBoard());
        // The first page holds 10 rows, newest first: 需求11 at row 0 down to 需求2 at row 9.
        waitFor(() -> rows(list) == 10);
        assertTrue(rowTexts(row(list, 0)).containsAll(Arrays.asList("附近的需求11", "￥ 120", "香洲区测试路8号", "浏览：0", "0m", "抢单")));
        assertTrue(rowTexts(row(list, 9)).contains("附近的需求2"));

        // The footer click plus the one-second delay brings page 2, with 需求1 at row 10.
        loadMore(list);
        waitFor(() -> rows(list) > 10);
        assertTrue(rowTexts(row(list, 10)).contains("附近的需求1"));
        List<String> all = new ArrayList<>();
        // Texts of every loaded row are gathered to show the finished demand appears on none.
        for (int i = 0; i < rows(list); i++) all.addAll(rowTexts(row(list, i)));
        assertFalse(all.contains("已完成的需求"));
    }

    @Test
    public void rowOpensTheRequestDetailAndCountsTheVisit() {
        Map<String, Object> poster = server.store.register("13911000021", "123456", "刘先生");
        Map<String, Object> d = demand(poster, "代收快递", LNG, LAT, 0);
        loginNewUser("13911000022", "123456");

        AppoListActivity board = openBoard();
        rowWith(list(board), "代收快递").performClick();
        HelpItemDetail detail = next(board);
        waitFor(() -> texts(detail).contains("代收快递的说明"));
        // The expected time drops the last three characters of the formatted creation time, the
        // shorter form the detail shows.
        String time = TimeConvert.timestampToString(1767100000);
        assertTrue(texts(detail).containsAll(Arrays.asList("需求详情", "刘先生", "代收快递", "￥120", "香洲区测试路8号",
                "浏览：1", time.substring(0, time.length() - 3))));
        // Opening the detail raised the stored view count from 0 to 1.
        assertEquals(1L, d.get("view"));
    }

    @Test
    public void applyingToHelpIsStoredAndCanBeWithdrawn() {
        Map<String, Object> poster = server.store.register("13911000011", "123456", "陈奶奶");
        Map<String, Object> d = demand(poster, "帮忙遛狗", LNG, LAT, 0);
        loginNewUser("13911000012", "123456");

        AppoListActivity board = openBoard();
        rowWith(list(board), "帮忙遛狗").findViewById(R.id.qiang).performClick();
        HelpActivity help = next(board);
        waitFor(() -> help.findViewById(R.id.not_apply).isShown());
        assertTrue(texts(help).containsAll(Arrays.asList("申请帮助", "陈奶奶", "帮忙遛狗", "￥120")));

        ((EditText) help.findViewById(R.id.phone)).setText("13911000012");
        // With no name entered the form stops at a toast and sends nothing.
        help.findViewById(R.id.help).performClick();
        assertEquals("请输入您的姓名", toast());
        ((EditText) help.findViewById(R.id.name)).setText("小李");
        ((EditText) help.findViewById(R.id.apply_content)).setText("下午有空");
        help.findViewById(R.id.help).performClick();
        // Success closes the help screen, then the stored application holds name, phone and text
        // as entered.
        waitFor(help::isFinishing);
        assertEquals("申请成功", toast());
        List<Map<String, Object>> stored = server.store.where("help_applies", "nid", d.get("id"));
        assertEquals(1, stored.size());
        assertEquals(Arrays.asList("小李", "13911000012", "下午有空"),
                Arrays.asList(stored.get(0).get("name"), stored.get(0).get("mobile"), stored.get(0).get("desc")));

        // the same request again shows my application, which I withdraw
        rowWith(list(board), "帮忙遛狗").findViewById(R.id.qiang).performClick();
        // Opening the same demand again shows the application with 已通过 and hides the form.
        HelpActivity again = next(board);
        waitFor(() -> again.findViewById(R.id.has_apply).isShown());
        assertTrue(texts(again).containsAll(Arrays.asList("小李", "下午有空", "已通过")));
        assertFalse(again.findViewById(R.id.not_apply).isShown());
        again.findViewById(R.id.cancel_help).performClick();
        // Confirming 是 withdraws it; the form shows again and the store has no application left.
        answer("是");
        waitFor(() -> again.findViewById(R.id.not_apply).isShown());
        assertEquals("已取消申请", toast());
        assertFalse(again.findViewById(R.id.has_apply).isShown());
        assertTrue(server.store.where("help_applies", "nid", d.get("id")).isEmpty());
    }

    @Test
    public void visitorSeesTheBoardButTheServerRefusesAnApplication() {
        Map<String, Object> poster = server.store.register("13911000031", "123456", "周大哥");
        Map<String, Object> d = demand(poster, "借个梯子", LNG, LAT, 0);

        AppoListActivity board = openBoard();
        // Without a login the board still loads but shows 请先登录.
        assertEquals("请先登录", toast());
        rowWith(list(board), "借个梯子").findViewById(R.id.qiang).performClick();
        HelpActivity help = next(board);
        waitFor(() -> help.findViewById(R.id.not_apply).isShown());
        ((EditText) help.findViewById(R.id.name)).setText("路人");
        ((EditText) help.findViewById(R.id.phone)).setText("13911000032");
        help.findViewById(R.id.help).performClick();
        waitForToast("请先登录");
        // The server refuses the application, so the screen stays open and nothing is stored.
        assertFalse(help.isFinishing());
        assertTrue(server.store.where("help_applies", "nid", d.get("id")).isEmpty());
    }

    @Test
    public void posterGetsNoApplyFormOnOwnRequestAndAddsNoVisit() {
        loginNewUser("13911000041", "123456");
        Map<String, Object> me = server.store.find("users", "username", "13911000041");
        Map<String, Object> d = demand(me, "自己的需求", LNG, LAT, 0);

        AppoListActivity board = openBoard();
        rowWith(list(board), "自己的需求").findViewById(R.id.qiang).performClick();
        HelpActivity help = next(board);
        waitFor(() -> texts(help).contains("自己的需求"));
        // On their own demand the poster sees neither the form nor an application, and the view
        // count stays 0.
        assertEquals(View.GONE, help.findViewById(R.id.not_apply).getVisibility());
        assertEquals(View.GONE, help.findViewById(R.id.has_apply).getVisibility());
        assertEquals(0L, d.get("view"));
    }

    @Test
    public void boardOpenedBeforeTheStoredUserIsReadAsksForALogin() {
        MainTabActivity main = launch();
        // a board restored as the process starts, before AppApplication has read the stored user
        User user = AppConfig.user;
        // With no user loaded, opening the board shows 请先登录; the user is put back afterwards.
        AppConfig.user = null;
        main.findViewById(R.id.rl_health_care).performClick();
        next(main);
        assertEquals("请先登录", toast());
        AppConfig.user = user;
    }

    @Test
    public void loadMoreAfterAFailedLoadAddsTheNextPageOnce() throws Exception {
        Map<String, Object> poster = server.store.register("13911000051", "123456", "吴阿姨");
        for (int i = 1; i <= 25; i++) demand(poster, "翻页需求" + i, LNG, LAT, 0);
        loginNewUser("13911000052", "123456");
        MainTabActivity main = launch();
        // the board's request path holds the position it sends
        String page = "/appapi/user_rushorders/index/token/" + AppConfig.user.getUser_token() + "/id/28/count/5/lng/"
                + (AppConfig.bdLocation == null ? "113.765964/lat/23.0206" : AppConfig.bdLocation.getLongitude() + "/lat/" + AppConfig.bdLocation.getLatitude()) + "/page/";
        // Page 1 fails, so the board's first load gets an error.
        server.failing.add(page + "1.shtml");
        main.findViewById(R.id.rl_health_care).performClick();
        AppoListActivity board = next(main);
        answered();
        board.onLoadMore();
        afterDelay(1000);
        waitFor(() -> rows(list(board)) == 10);
        // The load-more after that fetches page 2, demands 15 down to 6, with 需求15 at row 0.
        assertTrue(rowTexts(row(list(board), 0)).contains("翻页需求15"));

        // a load-more that failed is asked again, not skipped
        server.failing.add(page + "3.shtml");
        board.onLoadMore();
        afterDelay(1000);
        answered();
        server.failing.clear();
        board.onLoadMore();
        afterDelay(1000);
        waitFor(() -> rows(list(board)) > 10);
        assertTrue(rowTexts(row(list(board), 10)).contains("翻页需求5"));
    }
}
