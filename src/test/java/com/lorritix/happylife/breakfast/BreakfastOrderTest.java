/*
 * Exercises ordering on the breakfast screen: picking a weekday, adding set meals and single
 * items, the totals shown, and the order the backend then stores, including its delivery day.
 * Other tests page across a month end and check the guards for a guest, a weekend day and an empty
 * basket. The last one checks that counts stay with their rows when list rows are reused, and that
 * totals keep a decimal point under a German default locale.
 */
package com.lorritix.happylife.breakfast;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.lorritix.happylife.MainTabActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.pay.PayBreakfast;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BreakfastOrderTest extends BreakfastTestBase {

    @Test
    public void orderBreakfastFromTheServiceHome() {
        Map<String, Object> user = boundUser("13970000001");
        BreakfastActivity breakfast = openBreakfast();
        // boundUser ties the user to district 1, whose name the screen shows in the tips line.
        assertEquals("华发新城", text(breakfast, R.id.tips));
        Calendar day = nextWeekday();
        pickDate(breakfast, day);
        // Calendar months count from 0, hence the +1 in the expected month of the header.
        assertTrue(text(breakfast, R.id.week).startsWith(String.format("%02d月%02d日 星期", day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH))));

        plus(breakfast, R.id.list_group, 0); // 豆浆油条套餐 6.5
        plus(breakfast, R.id.list_group, 0);
        plus(breakfast, R.id.list_singe, 1); // 茶叶蛋 1.5
        // Two set meals and one egg give 3 items and 2 × 6.5 + 1.5 = 14.50.
        assertEquals("3", text(breakfast, R.id.sel_item_sum));
        assertEquals("14.50", text(breakfast, R.id.price_sum));
        breakfast.findViewById(R.id.bt_pay).performClick();
        // Paying stores the order and then starts PayBreakfast, so the stored order is read only
        // once that start is seen.
        waitFor(() -> shadowOf(breakfast).peekNextStartedActivity() != null);
        PayBreakfast pay = next(breakfast);

        Map<String, Object> order = server.store.where("breakfast_orders", "uid", user.get("uid")).get(0);
        assertEquals("15.50", order.get("totalprice")); // with the district's delivery fee 1.00
        // The stored items sit under detail[0].list: index 0 is the set meal with count 2, index 1
        // the egg.
        List<Map<String, Object>> items = (List<Map<String, Object>>) ((List<Map<String, Object>>) order.get("detail")).get(0).get("list");
        assertEquals("豆浆油条套餐", items.get(0).get("name"));
        assertEquals(2L, items.get(0).get("num"));
        assertEquals("茶叶蛋", items.get(1).get("name"));
        Calendar delivered = Calendar.getInstance();
        // delivery_time is in seconds, so it is multiplied by 1000 before setting the calendar,
        // and only the yyyyMMdd day is compared.
        delivered.setTimeInMillis(Long.parseLong((String) items.get(0).get("delivery_time")) * 1000);
        assertEquals(day(day), day(delivered));

        waitFor(() -> text(pay, R.id.order_num).equals(order.get("order_num")));
        assertEquals("￥15.50", text(pay, R.id.pay_price));
        assertTrue(texts(pay).contains("豆浆油条套餐"));
    }

    @Test
    public void pagingAcrossAMonthEndKeepsRealDates() {
        Map<String, Object> user = boundUser("13970000002");
        BreakfastActivity breakfast = openBreakfast();
        Calendar friday = Calendar.getInstance();
        do {
            friday.add(Calendar.DATE, 1);
        } while (friday.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY || friday.get(Calendar.DAY_OF_MONTH) + 3 <= friday.getActualMaximum(Calendar.DAY_OF_MONTH));
        Calendar monday = (Calendar) friday.clone();
        monday.add(Calendar.DATE, 3);
        pickDate(breakfast, friday);
        ViewPager pager = (ViewPager) breakfast.findViewById(R.id.viewPager);
        // Page 1 of the pager is the next working day after the picked Friday, skipping the
        // weekend, so its header must read Monday with the next month's date.
        pager.setCurrentItem(1);
        settle();
        assertEquals(String.format("%02d月%02d日 星期一", monday.get(Calendar.MONTH) + 1, monday.get(Calendar.DAY_OF_MONTH)), text(breakfast, R.id.week));

        plus(breakfast, R.id.list_singe, 0); // 鲜肉包
        breakfast.findViewById(R.id.bt_pay).performClick();
        waitFor(() -> shadowOf(breakfast).peekNextStartedActivity() != null);
        Map<String, Object> order = server.store.where("breakfast_orders", "uid", user.get("uid")).get(0);
        Map<String, Object> item = ((List<Map<String, Object>>) ((List<Map<String, Object>>) order.get("detail")).get(0).get("list")).get(0);
        Calendar delivered = Calendar.getInstance();
        delivered.setTimeInMillis(Long.parseLong((String) item.get("delivery_time")) * 1000);
        // The order placed from the Monday page is delivered on that Monday of the next month.
        assertEquals(day(monday), day(delivered));

        // Paging back must restore the Friday header.
        pager.setCurrentItem(0);
        settle();
        assertEquals(String.format("%02d月%02d日 星期五", friday.get(Calendar.MONTH) + 1, friday.get(Calendar.DAY_OF_MONTH)), text(breakfast, R.id.week));
    }

    @Test
    public void orderingNeedsALoginAWeekdayAndACount() {
        MainTabActivity main = launch();
        main.findViewById(R.id.rl_breakfast).performClick();
        BreakfastActivity guest = next(main);
        // A guest gets a login toast on opening the screen; after the reset, tapping the tips line
        // gives the same toast and starts no activity.
        waitToast("请先登录");
        ShadowToast.reset();
        guest.findViewById(R.id.tips).performClick();
        assertEquals("请先登录", toast());
        assertNull(shadowOf(guest).getNextStartedActivity());

        Map<String, Object> user = boundUser("13970000003");
        BreakfastActivity breakfast = openBreakfast();
        String shown = text(breakfast, R.id.week);
        Calendar saturday = nextWeekday();
        while (saturday.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) saturday.add(Calendar.DATE, 1);
        pickDate(breakfast, saturday);
        assertEquals("只有工作日可供选择", toast());
        assertEquals(shown, text(breakfast, R.id.week));

        breakfast.findViewById(R.id.bt_pay).performClick();
        // Paying with nothing chosen is refused, and so is paying after adding one set meal and
        // removing it twice, which leaves the count at 0 rather than below.
        assertEquals("请确定早餐数量", toast());
        plus(breakfast, R.id.list_group, 1);
        row(breakfast, R.id.list_group, 1).findViewById(R.id.group_item_subs).performClick();
        row(breakfast, R.id.list_group, 1).findViewById(R.id.group_item_subs).performClick();
        assertEquals("0", text(breakfast, R.id.sel_item_sum));
        ShadowToast.reset();
        breakfast.findViewById(R.id.bt_pay).performClick();
        assertEquals("请确定早餐数量", toast());
        // settle lets any request that might have been sent run, so the empty order table shows
        // that none was placed.
        settle();
        assertTrue(server.store.where("breakfast_orders", "uid", user.get("uid")).isEmpty());
    }

    @Test
    public void countsStayWithTheirRowsOnLongMenusAndTotalsKeepTheirPointInAnyLocale() {
        Map<String, Object> user = boundUser("13970000004");
        // Adds eight group and eight single items at 1.0 to district 1, making each list ten rows
        // long.
        for (int i = 1; i <= 8; i++) {
            for (String type : new String[]{"group", "single"}) {
                Map<String, Object> menu = new LinkedHashMap<>();
                menu.put("office_id", 1L);
                menu.put("type", type);
                menu.put("name", type + i);
                menu.put("price", 1.0);
                server.store.insert("breakfast_menus", menu);
            }
        }
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // a comma before the cents
        try {
            BreakfastActivity breakfast = openBreakfast();
            pickDate(breakfast, nextWeekday());
            for (int id : new int[]{R.id.list_group, R.id.list_singe}) {
                // Each list is reached through its first row's parent, since row() only looks in
                // the pager's first page.
                ListView list = (ListView) row(breakfast, id, 0).getParent();
                plus(breakfast, id, 0);
                list.setSelection(9); // the last row, on a row built for another
                settle();
                View last = list.getChildAt(list.getChildCount() - 1);
                // The last row must show its own count of 0 even though its view was reused, and
                // its plus must raise only its own count.
                assertEquals("0", text(last, R.id.group_item_num));
                last.findViewById(R.id.group_item_plus).performClick();
                assertEquals("1", text(last, R.id.group_item_num));
                list.setSelection(0);
                settle();
                // Back at the top, the first row keeps the 1 added before scrolling and the second
                // row stays at 0.
                assertEquals("1", text(list.getChildAt(0), R.id.group_item_num));
                assertEquals("0", text(list.getChildAt(1), R.id.group_item_num));
            }
            assertEquals("4", text(breakfast, R.id.sel_item_sum));
            assertEquals("10.50", text(breakfast, R.id.price_sum)); // 6.5 + 1 + 2 + 1
            breakfast.findViewById(R.id.bt_pay).performClick();
            waitFor(() -> shadowOf(breakfast).peekNextStartedActivity() != null);
        } finally {
            // The default locale is restored even if an assertion fails, so later tests format
            // numbers as before.
            Locale.setDefault(locale);
        }
        Map<String, Object> order = server.store.where("breakfast_orders", "uid", user.get("uid")).get(0);
        String items = String.valueOf(order.get("detail"));
        // The detail is checked through its string form, where each item's name appears as
        // name=value followed by a comma. The four ordered items must appear there, and an
        // unordered item of each list must not.
        for (String name : new String[]{"豆浆油条套餐", "group8", "鲜肉包", "single8"}) assertTrue(items.contains("name=" + name + ","));
        assertFalse(items.contains("group7") || items.contains("牛奶面包套餐"));
    }
}
