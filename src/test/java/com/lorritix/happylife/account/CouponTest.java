/*
 * Tests the coupon screen's four tabs over the backend's coupons, split by the user's user_coupons
 * rows and their status. The list pages ten rows at a time through a load-more footer, and a tab
 * with nothing to list hides its list. It also checks that load more after a failed first load
 * still builds a list. Rows are read through the adapter, so they count even when not laid out on
 * screen.
 */
package com.lorritix.happylife.account;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritix.happylife.MainTabActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.account.coupon.MyCouponActivity;
import com.lorritix.happylife.utils.pulltorefresh.widget.XListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** My coupons under the tabs all / not received / not used / used, a page at a time. */
public class CouponTest extends AccountTestBase {

    /**
     * The names the all tab is expected to list, top to bottom, when no test has added coupons;
     * they match only while the coupons table holds just these four.
     */
    static final List<String> SEEDED = Arrays.asList("早餐满20减5元", "商城满100减10元", "家政服务立减20元", "新用户3元券");

    static MyCouponActivity openCoupons() {
        MainTabActivity main = personalTab();
        click(main, R.id.my_discount_paper);
        return next(main);
    }

    static ListView list(MyCouponActivity a) {
        return (ListView) a.findViewById(R.id.coupon_content).findViewById(R.id.list);
    }

    /** The names on the shown list's rows, top to bottom. */
    static List<String> shown(MyCouponActivity a) {
        ListView list = list(a);
        List<String> out = new ArrayList<String>();
        // Starts after the header views and covers rows(list) items, so neither header nor footer
        // is read as a coupon.
        for (int i = list.getHeaderViewsCount(); i < list.getHeaderViewsCount() + rows(list); i++) {
            // A null convertView makes the adapter build a fresh row, so the name is read even for
            // rows off screen.
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText().toString());
        }
        return out;
    }

    static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // -1 when there is no adapter yet, so a wait for 0 rows cannot pass before a list exists;
        // for example, an adapter count of 12 with one header and one footer gives 10.
        return adapter == null ? -1 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static void userCoupon(Object uid, int coupon, long status) {
        server.store.insert("user_coupons", new LinkedHashMap<String, Object>(Map.of("uid", uid, "coupon_id", (long) coupon, "status", status)));
    }

    @Test
    public void tabsListTheirCoupons() {
        loginNewUser("13900005401", "123456");
        Object uid = record("13900005401").get("uid");
        // Coupon 1 with status 0 is expected under not used, and coupon 2 with status 1 under
        // used; the two coupons without a row for this user are expected under not received.
        userCoupon(uid, 1, 0);
        userCoupon(uid, 2, 1);
        MyCouponActivity coupons = openCoupons();
        assertEquals("我的优惠券", text(coupons, R.id.top_bar_title));
        waitFor(() -> shown(coupons).equals(SEEDED));
        click(coupons, R.id.coupon_notreceive);
        waitFor(() -> shown(coupons).equals(Arrays.asList("家政服务立减20元", "新用户3元券")));
        click(coupons, R.id.coupon_notused);
        waitFor(() -> shown(coupons).equals(Arrays.asList("早餐满20减5元")));
        click(coupons, R.id.coupon_used);
        waitFor(() -> shown(coupons).equals(Arrays.asList("商城满100减10元")));
        org.junit.Assert.assertTrue(coupons.findViewById(R.id.coupon_used).isSelected());
    }

    @Test
    public void loadMoreAfterAFailedFirstLoadBuildsTheList() {
        loginNewUser("13900005403", "123456");
        Object uid = record("13900005403").get("uid");
        userCoupon(uid, 1, 0);
        userCoupon(uid, 2, 1);
        // Requests to the coupon path fail from here on, so the first load of every tab fails.
        server.failing.add("/appapi/user_coupon/index.shtml");
        MyCouponActivity coupons = openCoupons();
        for (int tab : new int[]{R.id.coupon_all, R.id.coupon_notreceive, R.id.coupon_notused, R.id.coupon_used}) {
            click(coupons, tab);
            afterDelay(0);
            // Lets the failed request finish before failures are cleared, so it cannot succeed
            // late.
            waitFor(() -> { finishRequests(); return true; });
            server.failing.clear();
            ((XListView.IXListViewListener) coupons.getSupportFragmentManager().findFragmentById(R.id.coupon_content)).onLoadMore();
            afterDelay(1000);
            // Zero rows for this new user, not -1, shows that load more built the adapter the
            // failed load left missing.
            waitFor(() -> rows(list(coupons)) == 0);
            // Failing again so the next tab also starts with a failed load.
            server.failing.add("/appapi/user_coupon/index.shtml");
        }
    }

    @Test
    public void listsPageAndAnEmptyTabHidesItsList() {
        loginNewUser("13900005402", "123456");
        List<Map<String, Object>> added = new ArrayList<Map<String, Object>>();
        // The added coupons are removed in finally, so the other tests see only the four listed in
        // SEEDED even if this one fails.
        try {
            for (int i = 1; i <= 12; i++) {
                added.add(server.store.insert("coupons", new LinkedHashMap<String, Object>(Map.of("name", "测试券" + i, "images", "",
                        "coupon_start_time", "1704067200", "coupon_end_time", "1893456000", "money", 1L))));
            }
            MyCouponActivity coupons = openCoupons();
            ListView list = list(coupons);
            // 12 added plus the 4 existing make 16 coupons; the first page shows 10 of them.
            waitFor(() -> rows(list) == 10);
            ListAdapter adapter = list.getAdapter();
            // The last adapter item is the load-more footer; a click on it fetches the remaining 6
            // to reach 16.
            adapter.getView(adapter.getCount() - 1, null, list).performClick(); // 查看更多
            afterDelay(1000);
            waitFor(() -> rows(list) == 16);

            click(coupons, R.id.coupon_used);
            // This user has no used coupons, so the tab shows another fragment's list and keeps it
            // hidden; the compare with the old list makes sure the switch happened.
            waitFor(() -> list(coupons) != list && list(coupons).getVisibility() == View.GONE);
        } finally {
            server.store.table("coupons").removeAll(added);
        }
    }
}
