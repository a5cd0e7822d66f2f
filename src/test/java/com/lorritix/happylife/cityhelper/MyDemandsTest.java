/*
 * Drives the demand screens end to end through Robolectric against the test server from HelpSteps,
 * whose store is read back to check what each screen sent. Tests log a user in with me, seed
 * demands or applications in the store, then reach MyXuqiuList from the personal tab or
 * SendActivity from the board and act on its views. Results handed between activities are passed
 * back by hand with receiveResult. Failures are injected by adding a request path to
 * server.failing and clearing it after answered(). The small helpers find the list, fill a field
 * and drive the date-then-time pickers in the order those screens open them.
 */
package com.lorritix.happylife.cityhelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.MainTabActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.flea.SelectAddress;
import com.lorritix.happylife.utils.TimeConvert;
import com.lorritix.happylife.utils.datetimepicker.wheelview.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing a demand, and my demands: open / done tabs, complete, delete, edit, picking a helper. */
public class MyDemandsTest extends HelpSteps {

    /** Logs a new user in and returns the backend's record of it. */
    private Map<String, Object> me(String phone) {
        // Logs in before the store lookup, so the returned record is the one that login made for
        // this phone number.
        loginNewUser(phone, "123456");
        return server.store.find("users", "username", phone);
    }

    /** From the personal centre's 我的需求 row to the list of my open demands. */
    private static MyXuqiuList openMyDemands() {
        MainTabActivity main = launch();
        main.findViewById(R.id.tab_personal).performClick();
        main.findViewById(R.id.my_xuqiu).performClick();
        MyXuqiuList mine = next(main);
        // Waits only until the list reports a row count, without asking for a number; callers then
        // wait for the count they expect.
        waitFor(() -> rows(list(mine)) >= 0);
        return mine;
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.list);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** SendActivity's pickers: focus the field, then set the date dialog and the time dialog that follows it. */
    private static void pick(Activity a, int field, int year, int month, int day, int hour, int minute) {
        // Moving focus to the title first makes the field gain focus afresh even when it already
        // held it, which is what opens the date dialog; dateThenTime then sets that dialog and the
        // time dialog after it.
        a.findViewById(R.id.title).requestFocus();
        a.findViewById(field).requestFocus();
        dateThenTime(year, month, day, hour, minute);
    }

    private static long seconds(int year, int month, int day, int hour, int minute) {
        // GregorianCalendar months start at zero, so month 5 is June: seconds(2030, 5, 1, 9, 30)
        // is the local moment shown as 2030-06-01 09:30, cut from milliseconds to whole seconds.
        return new GregorianCalendar(year, month, day, hour, minute).getTimeInMillis() / 1000;
    }

    @Test
    public void publishFromTheBoardWithTypeRegionAndTimes() {
        Map<String, Object> me = me("13922000001");
        MainTabActivity main = launch();
        main.findViewById(R.id.rl_health_care).performClick();
        AppoListActivity board = next(main);
        board.findViewById(R.id.send_appo).performClick();
        SendActivity send = next(board);
        assertTrue(texts(send).contains("发布需求"));

        send.findViewById(R.id.send).performClick();
        // An empty form is refused with this toast as soon as send is tapped.
        assertEquals("请输入需求信息", toast());

        // the service types come from the server
        waitFor(() -> {
            send.findViewById(R.id.serv_text).performClick();
            AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
            // Retries the tap until the dialog lists four types, dismissing each shorter one so
            // only the full dialog is left as the latest.
            if (types.getListView().getCount() == 4) return true;
            types.dismiss();
            return false;
        });
        // Position 1 is the second type; the stored demand later expects its id "6" in the cid
        // column.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        assertEquals("家电维修", text(send, R.id.serv_text));

        // the region, picked level by level
        send.findViewById(R.id.select_diqu).performClick();
        SelectAddress region = next(send);
        for (String name : new String[]{"广东省", "珠海市", "香洲区"}) {
            waitFor(() -> hasRow(list(region), name));
            rowWith(list(region), name).performClick();
        }
        assertTrue(region.isFinishing());
        // Robolectric does not deliver a finished activity's result to its caller, so the region
        // screen's result intent is handed to send by hand.
        shadowOf(send).receiveResult(new Intent(send, SelectAddress.class), Activity.RESULT_OK, shadowOf(region).getResultIntent());
        assertEquals("广东省 珠海市 香洲区", text(send, R.id.select_diqu));

        type(send, R.id.title, "周六上午修洗衣机");
        type(send, R.id.address, "香洲区紫荆路3号");
        type(send, R.id.price, "60");
        type(send, R.id.mobilenum, "13922000001");
        type(send, R.id.content, "滚筒不转");
        pick(send, R.id.start_time, 2030, 5, 1, 9, 30);
        assertEquals("2030-06-01 09:30", text(send, R.id.start_time));
        // an end before the start: the server refuses it and the form stays
        pick(send, R.id.end_time, 2030, 5, 1, 8, 0);
        send.findViewById(R.id.send).performClick();
        waitForToast("结束时间不能早于开始时间");
        // No demand with this title is in the store, so the refused send wrote nothing.
        assertTrue(server.store.where("help_demands", "title", "周六上午修洗衣机").isEmpty());

        pick(send, R.id.end_time, 2030, 5, 1, 11, 0);
        send.findViewById(R.id.send).performClick();
        waitFor(send::isFinishing);
        assertEquals("发布成功", toast());
        Map<String, Object> d = server.store.find("help_demands", "title", "周六上午修洗衣机");
        assertEquals(me.get("uid"), d.get("uid"));
        assertEquals(Arrays.asList("6", "广东省", "珠海市", "香洲区", "60", "香洲区紫荆路3号", "13922000001", "滚筒不转"),
                Arrays.asList(d.get("cid"), d.get("province"), d.get("city"), d.get("district"), d.get("price"),
                        d.get("addr"), d.get("mobile"), d.get("content")));
        // the seconds of the moment picked (the picker keeps the current second)
        assertEquals(seconds(2030, 5, 1, 9, 30) / 60, Long.parseLong((String) d.get("need_start_time")) / 60);
        // Comparing whole minutes: 11:00 gives the same seconds / 60 however many seconds the
        // picker kept.
        assertEquals(seconds(2030, 5, 1, 11, 0) / 60, Long.parseLong((String) d.get("need_end_time")) / 60);
    }

    @Test
    public void myOpenAndDoneDemandsPageCompleteAndDelete() {
        Map<String, Object> me = me("13922000011");
        // Eleven open demands (status 0) are one more than the first page of ten, so load more has
        // exactly one row to add.
        for (int i = 1; i <= 11; i++) demand(me, "我的需求" + i, "", "", 0);
        MyXuqiuList mine = openMyDemands();
        waitFor(() -> rows(list(mine)) == 10);
        assertTrue(texts(mine).containsAll(Arrays.asList("我的需求", "未完成", "已完成")));
        List<String> first = rowTexts(row(list(mine), 0));
        // The day text is the first ten characters of what TimeConvert makes of 1767100000,
        // matching the row's 时间 label.
        String day = TimeConvert.timestampToString(1767100000).substring(0, 10);
        assertTrue(first.containsAll(Arrays.asList("我的需求11", "120", "时间：" + day, "浏览：0", "编辑", "完成需求")));
        loadMore(list(mine));
        waitFor(() -> rows(list(mine)) == 11);

        // Completing 我的需求11 takes it off the open tab: 11 rows drop to 10.
        rowWith(list(mine), "我的需求11").findViewById(R.id.complete).performClick();
        answer("是");
        waitFor(() -> rows(list(mine)) == 10);
        assertEquals("需求已完成", toast());
        Map<String, Object> done = server.store.find("help_demands", "title", "我的需求11");
        // status 1 is the done state that the done tab lists.
        assertEquals(1L, done.get("status"));

        mine.findViewById(R.id.tab_pay).performClick();
        waitFor(() -> rows(list(mine)) == 1);
        View row = rowWith(list(mine), "我的需求11");
        // Done rows hide the complete button and leave the edit slot blank but still laid out, so
        // only delete is offered.
        assertEquals(View.GONE, row.findViewById(R.id.complete).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.edit).getVisibility());
        row.findViewById(R.id.delete).performClick();
        answer("是");
        waitFor(() -> rows(list(mine)) == 0);
        assertEquals("删除成功", toast());
        // The delete removes the record from the store, not only from the list.
        assertNull(server.store.find("help_demands", "id", done.get("id")));
    }

    @Test
    public void aPullOnAShortListRefreshesItsRows() {
        Map<String, Object> me = me("13922000012");
        demand(me, "我的需求1", "", "", 0);
        MyXuqiuList mine = openMyDemands();
        waitFor(() -> rows(list(mine)) == 1);
        demand(me, "我的需求2", "", "", 0);
        // a pull on a list that fits: it ends at rest on the last row, which would also load more
        long now = android.os.SystemClock.uptimeMillis();
        float x = list(mine).getWidth() / 2f;
        for (int i = 0; i <= 6; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list(mine).dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, action, x, 10 + i * 50, 0));
        }
        // Lets the delayed refresh run before checking that the demand added after opening now
        // shows.
        afterDelay(1000);
        waitFor(() -> rows(list(mine)) == 2);
    }

    @Test
    public void editingADemandSendsThePickedTimes() {
        Map<String, Object> me = me("13922000021");
        Map<String, Object> d = demand(me, "旧的需求", "", "", 0);
        MyXuqiuList mine = openMyDemands();
        waitFor(() -> rows(list(mine)) == 1);
        rowWith(list(mine), "旧的需求").findViewById(R.id.edit).performClick();
        EditXuqiuItem edit = next(mine);
        assertEquals("编辑需求", text(edit, R.id.top_bar_title));
        assertEquals("旧的需求", text(edit, R.id.title));
        assertEquals("120", text(edit, R.id.price));

        type(edit, R.id.title, "新的需求");
        edit.findViewById(R.id.start_time).requestFocus();
        // Accepts the start dialog as it opened, keeping its preset moment.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        edit.findViewById(R.id.end_time).requestFocus();
        Dialog end = ShadowDialog.getLatestDialog();
        WheelView year = end.findViewById(R.id.wheel_year);
        // Moves the end year one past its preset, so the end falls after the start.
        year.setCurrentItem(year.getCurrentItem() + 1);
        end.findViewById(R.id.bt_sure).performClick();
        type(edit, R.id.address, "斗门区新地址");
        type(edit, R.id.phone, "13922000021");
        edit.findViewById(R.id.send).performClick();
        // Only the name is still empty here, and the save is refused with this toast.
        assertEquals("请输入您的姓名", toast());

        type(edit, R.id.name, "王女士");
        edit.findViewById(R.id.send).performClick();
        waitFor(edit::isFinishing);
        assertEquals("修改成功", toast());
        // The sent times are compared as TimeConvert makes them from the shown text in yyyy-MM-dd
        // HH:mm, read from d after the save.
        assertEquals(Arrays.asList("新的需求", "斗门区新地址",
                        TimeConvert.timeStringToTime10(text(edit, R.id.start_time), "yyyy-MM-dd HH:mm"),
                        TimeConvert.timeStringToTime10(text(edit, R.id.end_time), "yyyy-MM-dd HH:mm")),
                Arrays.asList(d.get("title"), d.get("addr"), d.get("need_start_time"), d.get("need_end_time")));
    }

    @Test
    public void posterSeesWhoAppliedAndPicksAHelper() {
        Map<String, Object> me = me("13922000031");
        Map<String, Object> d = demand(me, "找人帮忙装灯", "", "", 0);
        // Two other users apply to the demand; the returned application maps are the ones whose
        // check_status is asserted at the end.
        Map<String, Object> li = application(d, server.store.register("13922000032", "123456", "李"), "李师傅");
        Map<String, Object> wang = application(d, server.store.register("13922000033", "123456", "王"), "王师傅");
        MyXuqiuList mine = openMyDemands();
        waitFor(() -> rows(list(mine)) == 1);
        rowWith(list(mine), "找人帮忙装灯").performClick();
        MyHelpItemDetail detail = next(mine);
        waitFor(() -> rows(list(detail)) == 2);
        assertTrue(texts(detail).containsAll(Arrays.asList("需求详情", "找人帮忙装灯", "￥120", "找人帮忙装灯的说明", "浏览：0")));
        assertTrue(rowTexts(rowWith(list(detail), "王师傅")).contains("王师傅有空"));

        rowWith(list(detail), "王师傅").performClick();
        answer("是");
        // Picking 王师傅 rejects the other applicant; the wait ends when 李师傅's row shows 未通过.
        waitFor(() -> rowTexts(rowWith(list(detail), "李师傅")).contains("未通过"));
        assertEquals("已选定帮助人", toast());
        assertTrue(rowTexts(rowWith(list(detail), "王师傅")).contains("已通过"));
        // check_status 1 marks the chosen helper and -1 the rejected one.
        assertEquals(Arrays.asList(1L, -1L), Arrays.asList(wang.get("check_status"), li.get("check_status")));
    }

    @Test
    public void myDemandsAskForALogin() {
        MainTabActivity main = launch();
        main.findViewById(R.id.tab_personal).performClick();
        main.findViewById(R.id.my_xuqiu).performClick();
        assertEquals("请先登录", toast());
        // Without a login only the toast appears and no screen is started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void loadMoreAfterAFailedLoadAddsTheNextPageOnce() throws Exception {
        Map<String, Object> me = me("13922000041");
        // 25 open and 12 done demands, so both tabs have more than one page.
        for (int i = 1; i <= 25; i++) demand(me, "未完成" + i, "", "", 0);
        for (int i = 1; i <= 12; i++) demand(me, "已完成" + i, "", "", 1);
        String path = "/appapi/user_demand/index.shtml";
        // The first load of the list fails; answered() handles that failure, then the path works
        // again.
        server.failing.add(path);
        MainTabActivity main = launch();
        main.findViewById(R.id.tab_personal).performClick();
        main.findViewById(R.id.my_xuqiu).performClick();
        MyXuqiuList mine = next(main);
        answered();
        server.failing.clear();
        NoPayFragment open = (NoPayFragment) mine.getSupportFragmentManager().findFragmentById(R.id.container);
        // A load-more after the failed first load fills the first page of ten.
        open.onLoadMore();
        afterDelay(1000);
        waitFor(() -> rows(list(mine)) == 10);

        // a load-more that failed is asked again, not skipped
        server.failing.add(path);
        // This load-more fails, so the next one has to ask for the same page again.
        open.onLoadMore();
        afterDelay(1000);
        answered();
        server.failing.clear();
        open.onLoadMore();
        afterDelay(1000);
        // After the retry the list holds 15 rows ending with 未完成1, so the failed page was fetched
        // once, neither skipped nor doubled.
        waitFor(() -> rows(list(mine)) == 15);
        assertTrue(rowTexts(row(list(mine), 14)).contains("未完成1"));

        server.failing.add(path);
        // The done tab's first load also fails before its load-more brings in rows.
        mine.findViewById(R.id.tab_pay).performClick();
        answered();
        server.failing.clear();
        ((PayFragment) mine.getSupportFragmentManager().findFragmentById(R.id.container)).onLoadMore();
        afterDelay(1000);
        waitFor(() -> rows(list(mine)) == 2);
    }

    @Test
    public void publishingAfterTheServiceTypesFailedToLoad() throws Exception {
        me("13922000051");
        // The request on this path, which carries the user's token, fails while the form opens.
        server.failing.add("/appapi/user_demand/add/token/" + AppConfig.user.getUser_token() + ".shtml");
        MainTabActivity main = launch();
        main.findViewById(R.id.rl_health_care).performClick();
        AppoListActivity board = next(main);
        board.findViewById(R.id.send_appo).performClick();
        SendActivity send = next(board);
        answered();
        server.failing.clear();
        type(send, R.id.title, "帮忙搬家");
        type(send, R.id.address, "香洲区凤凰路1号");
        pick(send, R.id.start_time, 2030, 5, 2, 9, 0);
        pick(send, R.id.end_time, 2030, 5, 2, 12, 0);
        send.findViewById(R.id.send).performClick();
        waitFor(send::isFinishing);
        assertEquals("发布成功", toast());
        // No type was picked, so the demand is stored with an empty cid.
        assertEquals("", server.store.find("help_demands", "title", "帮忙搬家").get("cid"));
    }

    @Test
    public void editScreenRestoredInANewProcessCloses() throws Exception {
        // the process was killed: the demand that launch() handed over in a static field is gone
        java.lang.reflect.Field item = EditXuqiuItem.class.getDeclaredField("item");
        item.setAccessible(true);
        item.set(null, null);
        assertTrue(Robolectric.buildActivity(EditXuqiuItem.class).setup().get().isFinishing());
    }
}
