/*
 * Drives SelectDistrict: binding a breakfast district when the menu asks for one, opening the
 * sign-up page of a district that is not open yet, and switching district so the old menu and cart
 * are dropped. district waits until the given list lays out the expected number of children,
 * settling the main looper on each poll, then returns child pos; that index matches a row only
 * while the row is on screen. After a choice, tests resume BreakfastActivity by hand so it reloads
 * for the new district.
 */
package com.lorritix.happylife.breakfast;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.lorritix.happylife.MainTabActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import androidx.test.platform.app.InstrumentationRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SelectDistrictTest extends BreakfastTestBase {

    /** Row `pos` of a district list, once laid out with `count` rows. */
    private static View district(SelectDistrict select, int list, int count, int pos) {
        ListView listView = (ListView) select.findViewById(list);
        waitFor(() -> {
            settle();
            return listView.getChildCount() == count;
        });
        return listView.getChildAt(pos);
    }

    @Test
    public void bindADistrictWhenTheMenuAsksForOne() {
        // A logged-in user with no breakfast_office_id, so opening breakfast brings up the prompt.
        loginNewUser("13970000010", "123456");
        Map<String, Object> user = server.store.find("users", "username", "13970000010");
        MainTabActivity main = launch();
        main.findViewById(R.id.rl_breakfast).performClick();
        BreakfastActivity breakfast = next(main);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("您还没有设定早餐小区，现在设定吗？"));
        // The button with id dialog_bt_cancle is the one labelled 现在设定 here.
        dialog.findViewById(R.id.dialog_bt_cancle).performClick(); // 现在设定
        SelectDistrict select = next(breakfast);

        // The first list has two rows; row 1 is 海滨花园, which stores office id 2 for the user and
        // closes the screen.
        View haibin = district(select, R.id.list1, 2, 1);
        assertEquals("未绑定", text(select, R.id.district));
        assertTrue(texts(select).containsAll(Arrays.asList("华发新城", "海滨花园", "金湾花园", "已开通", "未开通", "报名人数：12")));
        haibin.performClick();
        waitFor(select::isFinishing);
        assertEquals(2L, user.get("breakfast_office_id"));

        // Resuming the breakfast screen by hand stands for coming back to it; it reloads and shows
        // the new district's name and menu.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(breakfast);
        waitFor(() -> breakfast.findViewById(R.id.loading_rel_tip).getVisibility() == View.GONE);
        settle();
        assertEquals("海滨花园", text(breakfast, R.id.tips));
        assertTrue(texts(breakfast).contains("皮蛋瘦肉粥套餐"));
    }

    @Test
    public void aDistrictNotOpenYetOpensItsSignUpPage() throws Exception {
        boundUser("13970000011");
        BreakfastActivity breakfast = openBreakfast();
        breakfast.findViewById(R.id.tips).performClick();
        SelectDistrict select = next(breakfast);
        View jinwan = district(select, R.id.list2, 3, 2); // nearest first without a position: seed order
        assertEquals("华发新城", text(select, R.id.district));
        // Clicking an open district in the second list starts no activity.
        district(select, R.id.list2, 3, 0).performClick(); // an open one: nothing to sign up for
        assertNull(shadowOf(select).peekNextStartedActivity());

        jinwan.performClick();
        WebView web = next(select);
        assertEquals("早餐猫报名", text(web, R.id.top_bar_title));
        String url = shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        // The sign-up URL is built from the server address and the district's id, 3 for 金湾花园.
        assertEquals(server.url() + "/appapi/breakfast/apply/xid/3.shtml", url);
        // The page is fetched directly to check the server renders the district and its count.
        String page = get(url);
        assertTrue(page.contains("金湾花园") && page.contains("已报名：12户"));
    }

    @Test
    public void aNewDistrictBringsItsMenuAndDropsTheOldChoice() {
        Map<String, Object> user = boundUser("13970000012");
        BreakfastActivity breakfast = openBreakfast();
        pickDate(breakfast, nextWeekday());
        // Picks a set that only the first district's menu has.
        plus(breakfast, R.id.list_group, 0); // 豆浆油条套餐, of 华发新城
        breakfast.findViewById(R.id.tips).performClick();
        SelectDistrict select = next(breakfast);
        district(select, R.id.list1, 2, 1).performClick(); // 海滨花园
        waitFor(select::isFinishing);

        InstrumentationRegistry.getInstrumentation().callActivityOnResume(breakfast);
        waitFor(() -> text(breakfast, R.id.tips).equals("海滨花园"));
        settle();
        assertTrue(texts(breakfast).contains("皮蛋瘦肉粥套餐"));
        assertFalse(texts(breakfast).contains("豆浆油条套餐"));
        // The cart is reset: zero items and zero price after the switch.
        assertEquals("0", text(breakfast, R.id.sel_item_sum));
        assertEquals("0.00", text(breakfast, R.id.price_sum));
        plus(breakfast, R.id.list_singe, 0); // 豆浆 2
        breakfast.findViewById(R.id.bt_pay).performClick();
        waitFor(() -> shadowOf(breakfast).peekNextStartedActivity() != null);
        Map<String, Object> order = server.store.where("breakfast_orders", "uid", user.get("uid")).get(0);
        // The stored order has only the new pick, so nothing from the old district was carried
        // over.
        List<Map<String, Object>> items = (List<Map<String, Object>>) ((List<Map<String, Object>>) order.get("detail")).get(0).get("list");
        assertEquals(1, items.size());
        assertEquals("豆浆", items.get(0).get("name"));
    }
}
