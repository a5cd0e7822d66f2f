/*
 * Robolectric tests for the "my activities" screen (MyActivity). Each test writes activities and
 * sign-up rows straight into the fake server's store, opens the screen, and waits until the list
 * titles match what is expected. The tests switch between the all and sign tabs, delete rows
 * through the confirm dialog, and page with load-more and refresh. Afterwards they check both the
 * visible rows and the store's tables, so what the screen shows and what the server kept are
 * tested together.
 */
package com.lorritix.happylife.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.R;
import com.lorritix.happylife.utils.pulltorefresh.widget.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My activities (published / signed up), deleting one, and the ways out to the detail and the edit. */
public class MyActivityTest extends ActivityTestBase {

    /**
     * Puts a sign-up row directly into activity_signs, so the sign tab has something to list
     * without going through the sign-up form. aid is an Object so callers can pass a literal 1L or
     * the id read back from an inserted activity map.
     */
    static void signUp(long uid, Object aid) {
        Map<String, Object> sign = new LinkedHashMap<String, Object>();
        sign.put("aid", aid);
        sign.put("uid", uid);
        sign.put("name", "我");
        sign.put("mobile", "13900000000");
        sign.put("email", "");
        sign.put("company", "");
        sign.put("create_time", "1700000000");
        server.store.insert("activity_signs", sign);
    }

    /** Taps a row's 删除 and answers 是 in the dialog. */
    static void delete(MyActivity mine, String title) {
        // The delete button lives inside the row found by its title, so only that row's activity
        // is asked to be deleted.
        row(mine, title).findViewById(R.id.delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Checking the prompt before confirming proves the click opened the delete confirmation
        // and not some other dialog.
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("是否删除这个活动？"));
        dialog.findViewById(R.id.dialog_bt_sure).performClick();
    }

    @Test
    public void listsMineAndSignedUpAndDeletesOne() {
        loginNewUser("13900014201", "123456");
        long uid = AppConfig.user.getUid();
        // The returned map keeps the new row's id, which is used at the end to check that exactly
        // this activity left the store.
        final Map<String, Object> first = activity(uid, "440400", "我的活动甲");
        activity(uid, "440400", "我的活动乙");
        // Activity 1 is the one the sign tab is later expected to show as 社区亲子运动会.
        signUp(uid, 1L);
        final MyActivity mine = openMine();
        assertEquals("我的活动", text(mine.getWindow().getDecorView(), R.id.top_bar_title));
        // Newest first: 乙 was inserted after 甲, so it is listed above it.
        waitFor(() -> titles(mine).equals(Arrays.asList("我的活动乙", "我的活动甲")));
        // Formatting the expected values in the JVM's default zone keeps the assertion in step
        // with the minute-precision text the row shows after its 开始:/结束: prefix.
        java.text.SimpleDateFormat minutes = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
        assertEquals("开始:" + minutes.format(new java.util.Date(2083334400000L)), text(row(mine, "我的活动甲"), R.id.start_time));
        assertEquals("结束:" + minutes.format(new java.util.Date(2083363200000L)), text(row(mine, "我的活动甲"), R.id.end_time));

        // The sign tab lists only activities the user signed up for, so the two published ones
        // drop out.
        mine.findViewById(R.id.tab_sign).performClick();
        waitFor(() -> titles(mine).equals(Arrays.asList("社区亲子运动会")));
        mine.findViewById(R.id.tab_all).performClick();
        waitFor(() -> titles(mine).size() == 2);

        delete(mine, "我的活动甲");
        waitFor(() -> "删除成功".equals(toast()));
        assertEquals(Arrays.asList("我的活动乙"), titles(mine));
        assertEquals(1, server.store.where("activities", "uid", uid).size());
        assertTrue(server.store.find("activities", "id", first.get("id")) == null);
    }

    @Test
    public void notMineCannotBeDeletedPagesLoadAndRowsOpenDetailAndEdit() {
        loginNewUser("13900014202", "123456");
        long uid = AppConfig.user.getUid();
        signUp(uid, 1L);
        // Eleven activities on a 10-row page force a second page.
        for (int i = 1; i <= 11; i++) activity(uid, "440400", "第" + i + "个");
        final MyActivity mine = Robolectric.buildActivity(MyActivity.class).setup().get();
        waitFor(() -> titles(mine).size() == 10);
        ListView list = list(mine);
        // The view at the adapter's last position is clicked, and the test then expects the next
        // page to be asked for.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        // Advances the main looper by one second so that any delayed load posted by the list runs.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        waitFor(() -> titles(mine).size() == 11);
        // The oldest activity comes last, at index 10, because it arrived with page two.
        assertEquals("第1个", titles(mine).get(10));

        row(mine, "第3个").performClick();
        Intent detail = shadowOf(mine).getNextStartedActivity();
        assertEquals(ActivityDetail.class.getName(), detail.getComponent().getClassName());
        // The id travels as an int extra, so it is widened to long to compare with the store's
        // Long id.
        assertEquals(server.store.find("activities", "title", "第3个").get("id"), (long) detail.getIntExtra("id", -1));
        row(mine, "第3个").findViewById(R.id.edit).performClick();
        SendActivity edit = next(mine);
        assertEquals("活动编辑", text(edit.getWindow().getDecorView(), R.id.top_bar_title));

        // someone else's activity I signed up for: the server refuses, the row stays
        mine.findViewById(R.id.tab_sign).performClick();
        waitFor(() -> titles(mine).equals(Arrays.asList("社区亲子运动会")));
        delete(mine, "社区亲子运动会");
        waitFor(() -> "活动不存在".equals(toast()));
        assertEquals(Arrays.asList("社区亲子运动会"), titles(mine));
        // Activity 1 is still stored, so the refusal left server data untouched.
        assertNotNull(server.store.find("activities", "id", 1));
    }

    /** The tab's list fragment, as the tab shows it. */
    static XListView.IXListViewListener shown(MyActivity mine) {
        // The cast holds because the fragment in tab_content implements the list listener. Calling
        // onLoadMore or onRefresh on it drives paging with no pull gesture.
        return (XListView.IXListViewListener) mine.getSupportFragmentManager().findFragmentById(R.id.tab_content);
    }

    @Test
    public void failedLoadsAreShownAndPagingGoesOnInBothTabs() {
        loginNewUser("13900014203", "123456");
        long uid = AppConfig.user.getUid();
        // Every published activity also gets a sign-up, so both tabs hold the same 11 rows.
        for (int i = 1; i <= 11; i++) signUp(uid, activity(uid, "440400", "活动" + i).get("id"));
        String all = "/appapi/user_activity/index/token/" + AppConfig.user.getUser_token() + "/tab/all/page/";
        // The first page of the all tab is made to fail before the screen opens, so its very first
        // load fails.
        server.failing.add(all + "1.shtml");
        final MyActivity mine = openMine();
        for (String tab : new String[]{"all", "sign"}) {
            // The same path with the tab segment swapped: for example, /tab/all/page/ becomes
            // /tab/sign/page/.
            String path = all.replace("/all/", "/" + tab + "/");
            if (tab.equals("sign")) {
                // Marked failing before the tab click, so that the sign tab's own first load fails
                // as well.
                server.failing.add(path + "1.shtml");
                mine.findViewById(R.id.tab_sign).performClick();
            }
            // the first page fails: the user is told, and a load-more then builds the list
            waitToast("网络异常");
            // Clearing failures and toasts first means the later waits see only toasts from the
            // retries.
            server.failing.clear();
            ShadowToast.reset();
            shown(mine).onLoadMore();
            afterDelay(1000);
            // With 11 rows newest first and 10 per page, the second page holds only 活动1, and that
            // is what this load-more shows.
            waitFor(() -> titles(mine).equals(Arrays.asList("活动1")));
            // A refresh reloads page one and replaces the list with its 10 rows.
            shown(mine).onRefresh();
            afterDelay(1000);
            waitFor(() -> titles(mine).size() == 10);
            // a failed load-more is asked for again, not skipped
            server.failing.add(path + "2.shtml");
            shown(mine).onLoadMore();
            afterDelay(1000);
            waitToast("网络异常");
            server.failing.clear();
            shown(mine).onLoadMore();
            afterDelay(1000);
            waitFor(() -> titles(mine).size() == 11);
            // Resetting here stops the all tab's last toast from satisfying the sign tab's first
            // waitToast.
            ShadowToast.reset();
        }
    }
}
