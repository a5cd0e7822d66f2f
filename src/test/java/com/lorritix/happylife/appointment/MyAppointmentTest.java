/*
 * Drives the my-appointments screen against orders seeded with storeOrder. It checks what each tab
 * lists, the cancel and delete dialogs and what they do to the stored orders, ten-row paging with
 * its 查看更多 footer, and recovery after failed list requests. It also follows an order to its
 * detail, chat, dial and pay screens. Most steps click and then poll with waitFor, since the list
 * loads asynchronously. The helpers at the end reach the list view, count its rows without header
 * and footer, and trigger load-more either through the footer or directly on the fragment.
 */
package com.lorritix.happylife.appointment;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.lorritix.happylife.IM.conversation.ConversationStaticActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.pay.PayService;
import com.lorritix.happylife.utils.pulltorefresh.widget.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My appointments (all / unpaid / paid), cancelling and deleting, and an order's detail. */
public class MyAppointmentTest extends ServiceTestBase {

    @Test
    public void tabsCancelAnUnpaidOneAndDeleteAPaidOne() {
        Object uid = loginNewUser("13920000001", "123456").getUid();
        // Three orders for one user: service 1 unpaid, service 10 paid, and service 7 cancelled
        // (status -2), which still shows under 全部 as 已取消.
        Map<String, Object> unpaid = storeOrder(uid, 1, 0, 0);
        Map<String, Object> paid = storeOrder(uid, 10, 1, 0);
        storeOrder(uid, 7, 0, -2);
        final AppointmentMain main = openCategory(0);
        main.findViewById(R.id.my_appo).performClick();
        final MyAppointment mine = next(main);
        // Waiting on one title first makes sure the list has loaded before the whole set of texts
        // is checked.
        waitFor(() -> texts(mine).contains("上门美甲"));
        assertTrue(texts(mine).containsAll(java.util.Arrays.asList("日常保洁2小时", "上门推拿", "已取消", "￥130.00")));

        mine.findViewById(R.id.tab_nopay).performClick();
        // Both conditions are polled together because the rows of the previous tab can remain
        // until the reload arrives.
        waitFor(() -> texts(mine).contains("日常保洁2小时") && !texts(mine).contains("上门推拿"));
        assertFalse(texts(mine).contains("上门美甲"));
        // On an unpaid order appo_delete cancels: the dialog asks 是否取消订单？ and, once confirmed, the
        // order's status becomes -2 and its row leaves the tab.
        row(list(mine), "日常保洁2小时").findViewById(R.id.appo_delete).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("是否取消订单？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bt_sure).performClick();
        waitToast("订单已取消");
        waitFor(() -> !texts(mine).contains("日常保洁2小时"));
        assertEquals(-2L, unpaid.get("status"));

        mine.findViewById(R.id.tab_pay).performClick();
        waitFor(() -> texts(mine).contains("上门推拿"));
        // A paid order offers no payment: its pay button is laid out but invisible, and
        // appo_delete there deletes the record instead of cancelling it.
        Button pay = (Button) row(list(mine), "上门推拿").findViewById(R.id.button_pay);
        assertEquals(View.INVISIBLE, pay.getVisibility());
        row(list(mine), "上门推拿").findViewById(R.id.appo_delete).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("删除订单记录后将不能恢复，是否继续？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bt_sure).performClick();
        waitFor(() -> !texts(mine).contains("上门推拿"));
        // Deleting removes the row from service_orders outright, so the lookup by id finds
        // nothing.
        assertNull(server.store.find("service_orders", "id", paid.get("id")));
    }

    @Test
    public void pagesOfTenAndAPaidOrderCannotBeCancelled() {
        Object uid = loginNewUser("13920000002", "123456").getUid();
        // Twelve orders with a page size of ten: after the footer click the count must go from 10
        // to 12.
        Map<String, Object> paid = storeOrder(uid, 10, 1, 0);
        for (int i = 0; i < 11; i++) storeOrder(uid, 5, 0, 0);
        final MyAppointment mine = Robolectric.buildActivity(MyAppointment.class).setup().get();
        // Rows can only be counted once the adapter is set; rows() would throw on a null adapter.
        waitFor(() -> list(mine).getAdapter() != null);
        assertEquals(10, rows(mine));
        assertFalse(texts(mine).contains("上门推拿"));   // the oldest, on page 2
        // clickFooter returns false if the footer is not among the laid-out children, so the test
        // fails here rather than timing out later.
        assertTrue(clickFooter(mine));
        // The load-more runs after a delay on the main looper, so the clock is advanced before
        // polling.
        later(1000);
        waitFor(() -> rows(mine) == 12);

        // cancelling from 全部 is refused for the paid order, which stays
        waitFor(() -> texts(mine).contains("上门推拿"));
        row(list(mine), "上门推拿").findViewById(R.id.appo_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bt_sure).performClick();
        waitToast("订单已付款，不能取消");
        // The refusal leaves the paid order untouched: its status stays 0 and all 12 rows remain.
        assertEquals(0L, paid.get("status"));
        assertEquals(12, rows(mine));
    }

    @Test
    public void detailChatAndCallTheShopAndPayFromTheList() {
        Object uid = loginNewUser("13920000003", "123456").getUid();
        // One unpaid order of service 2; its detail is reached by tapping the row itself, not a
        // button.
        Map<String, Object> order = storeOrder(uid, 2, 0, 0);
        final MyAppointment mine = Robolectric.buildActivity(MyAppointment.class).setup().get();
        waitFor(() -> texts(mine).contains("深度保洁4小时"));

        row(list(mine), "深度保洁4小时").performClick();
        final MyAppoDetail detail = next(mine);
        waitFor(() -> texts(detail).contains(order.get("order_num")));
        assertTrue(texts(detail).containsAll(java.util.Arrays.asList("深度保洁4小时", "厨卫重点深度清洁", "￥160.00")));
        detail.findViewById(R.id.connect).performClick();
        // getNextStartedActivity takes the intent off the queue, so the next call sees only the
        // intent started by the call button.
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(ConversationStaticActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1", chat.getStringExtra("targetId"));
        assertEquals("洁家保洁", chat.getStringExtra("title"));
        detail.findViewById(R.id.call).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000001", dial.getDataString());

        // The list activity is still alive under the detail, so its row's pay button opens
        // PayService for the same order.
        row(list(mine), "深度保洁4小时").findViewById(R.id.button_pay).performClick();
        final PayService pay = next(mine);
        waitFor(() -> texts(pay).contains("￥160.00"));
        assertTrue(texts(pay).contains(order.get("order_num")));
    }

    @Test
    public void aFailedPageIsMadeUpByTheNextLoadMoreOnEachTab() throws InterruptedException {
        Object uid = loginNewUser("13920000004", "123456").getUid();
        // 11 unpaid (service 5) and 11 paid (service 10) orders: 22 under 全部, 11 on each of the
        // other tabs.
        for (int i = 0; i < 11; i++) {
            storeOrder(uid, 5, 0, 0);
            storeOrder(uid, 10, 1, 0);
        }
        String path = "/appapi/user_reservation/index.shtml";
        // While the list path is in server.failing the first page request fails; finishRequests
        // lets it complete before the path is allowed again.
        server.failing.add(path);
        final MyAppointment mine = Robolectric.buildActivity(MyAppointment.class).setup().get();
        finishRequests();
        server.failing.remove(path);
        // The failed first page is not fetched again: the next load-more asks for page 2, giving
        // 10 rows of the 22.
        loadMore(mine); // page 2 of 全部, the first shown
        waitFor(() -> list(mine).getAdapter() != null && rows(mine) == 10);
        server.failing.add(path);
        // A load-more that fails must not move the page on: the one after it fetches page 3, whose
        // 2 orders bring the count to 12.
        loadMore(mine);
        finishRequests();
        server.failing.remove(path);
        loadMore(mine); // page 3 again
        waitFor(() -> rows(mine) == 12);

        // On each other tab the first page fails on switching; one load-more then shows page 2
        // alone, which of 11 orders holds 1 row.
        for (int tab : new int[]{R.id.tab_nopay, R.id.tab_pay}) {
            server.failing.add(path);
            mine.findViewById(tab).performClick();
            finishRequests();
            server.failing.remove(path);
            loadMore(mine);
            waitFor(() -> list(mine).getAdapter() != null && rows(mine) == 1);
        }
    }

    @Test
    public void cancellingTwoInARowRemovesThoseTwo() throws InterruptedException {
        Object uid = loginNewUser("13920000005", "123456").getUid();
        // Four orders; 全部 shows the paid 上门推拿, so waiting on it proves the first load has landed
        // before the tab is switched.
        storeOrder(uid, 1, 0, 0);
        Map<String, Object> second = storeOrder(uid, 2, 0, 0);
        Map<String, Object> first = storeOrder(uid, 5, 0, 0);   // newest, the top row
        storeOrder(uid, 10, 1, 0);   // paid: 全部 shows it, 未付款 not
        final MyAppointment mine = Robolectric.buildActivity(MyAppointment.class).setup().get();
        waitFor(() -> texts(mine).contains("上门推拿"));
        mine.findViewById(R.id.tab_nopay).performClick();
        waitFor(() -> !texts(mine).contains("上门推拿") && texts(mine).containsAll(java.util.Arrays.asList("洗衣机维修", "深度保洁4小时", "日常保洁2小时")));
        row(list(mine), "洗衣机维修").findViewById(R.id.appo_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bt_sure).performClick();
        while (!Long.valueOf(-2).equals(first.get("status"))) Thread.sleep(10);
        Thread.sleep(300); // its reply waits on the main looper; the second cancel goes out before it lands
        row(list(mine), "深度保洁4小时").findViewById(R.id.appo_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bt_sure).performClick();
        // Both cancels must take effect: one row is left, the oldest order, at adapter position 1
        // just after the header.
        waitFor(() -> rows(mine) == 1);
        assertEquals(-2L, second.get("status"));
        assertEquals("日常保洁2小时", text(list(mine).getAdapter().getView(1, null, list(mine)), R.id.appo_name));
    }

    /**
     * Calls onLoadMore on the fragment in R.id.container directly, then advances the clock for the
     * delayed request.
     */
    private static void loadMore(MyAppointment mine) {
        ((XListView.IXListViewListener) mine.getSupportFragmentManager().findFragmentById(R.id.container)).onLoadMore();
        later(1000);
    }

    private static ListView list(MyAppointment mine) {
        return (ListView) mine.findViewById(R.id.list);
    }

    private static int rows(MyAppointment mine) {
        return list(mine).getAdapter().getCount() - 2;   // header and footer
    }

    /**
     * Only the children currently laid out are searched, so the footer must be on screen; the tall
     * screen set in ServiceTestBase keeps it there.
     */
    private static boolean clickFooter(MyAppointment mine) {
        for (int i = 0; i < list(mine).getChildCount(); i++) {
            if (texts(list(mine).getChildAt(i)).contains("查看更多")) return list(mine).getChildAt(i).performClick();
        }
        return false;
    }
}
