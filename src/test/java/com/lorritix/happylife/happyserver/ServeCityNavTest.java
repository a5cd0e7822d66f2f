/*
 * Robolectric tests of the service home's city picker and its service chooser, run against the
 * test backend whose data lives in server.store. The city tests start on the home screen, open
 * SelectCity, use its letter bar and search field, and return to a home reloaded for the chosen
 * city. The service tests add and remove entries in MoreServiceSel, then check both the home grid
 * and the serve_navs rows stored for the user. The private helpers find a service's marker by its
 * visible name, and work out where on the side bar a given letter lies.
 */
package com.lorritix.happylife.happyserver;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.MainTabActivity;
import com.lorritix.happylife.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ServeCityNavTest extends ServeTestBase {

    @Test
    public void pickingACityReloadsTheHomeForIt() {
        MainTabActivity main = launch();
        main.findViewById(R.id.ll_city).performClick();
        SelectCity select = next(main);
        waitFor(() -> texts(select).containsAll(Arrays.asList("B", "北京市", "F", "佛山市")));
        // 中山市 is absent here and present after the bar is touched at Z, which shows the jump is
        // what brings that letter's cities into the list.
        assertFalse(texts(select).contains("中山市"));

        // the letter bar jumps to the cities of that letter
        touchLetter((MySideBar) select.findViewById(R.id.myView), "Z");
        assertEquals("Z", ((TextView) select.findViewById(R.id.tvLetter)).getText().toString());
        waitFor(() -> texts(select).containsAll(Arrays.asList("Z", "珠海市", "中山市")));

        ((EditText) select.findViewById(R.id.search_text)).setText("深");
        waitFor(() -> texts(select).contains("深圳市"));
        // cities keeps only names ending in 市, so this exact equality proves the search left one
        // city and no letter headers.
        assertEquals(Arrays.asList("深圳市"), cities(select));
        click(select, "深圳市");
        // Picking a result finishes the picker at once; the home reloads only after handBack
        // returns it.
        assertTrue(select.isFinishing());
        handBack(main, select);
        waitFor(() -> texts(main).contains("深圳市：本周六上午小区广场有免费义诊和家电维修服务"));
        assertEquals("深圳市", ((TextView) main.findViewById(R.id.city_text)).getText().toString());
        // AppConfig.cityId is static state shared across screens, so the chosen city is checked
        // there as well as in the title.
        assertEquals("440300", AppConfig.cityId);
    }

    @Test
    public void citySearchRules() throws Exception {
        SelectCity select = Robolectric.buildActivity(SelectCity.class).setup().get();
        waitFor(() -> texts(select).contains("北京市"));
        EditText search = (EditText) select.findViewById(R.id.search_text);
        search.setText("zh");   // the pinyin of the name
        // Both cities match the same pinyin prefix, and this is the order the list shows them in.
        waitFor(() -> cities(select).equals(Arrays.asList("珠海市", "中山市")));
        search.setText("拉萨");  // no such city: nothing listed
        // An empty result gives no condition to wait for, so the test waits a full second of wall
        // time before checking the list stayed empty.
        long answered = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > answered);
        assertTrue(cities(select).isEmpty());
        select.findViewById(R.id.delete).performClick();  // an empty query brings the groups back
        assertEquals("", search.getText().toString());
        waitFor(() -> texts(select).contains("北京市"));
        // a search answered after the field was cleared is not shown
        synchronized (server.store) {   // the backend answers once the test lets go of its store
            // While the lock is held, the query for the new text is sent but cannot be answered,
            // and the field is cleared before that answer comes. finishRequests then lets the
            // stale reply arrive, and the groups must still be the ones shown.
            search.setText("深");
            select.findViewById(R.id.delete).performClick();
        }
        finishRequests();
        assertTrue(texts(select).contains("北京市"));
    }

    @Test
    public void choosingServicesChangesTheHomeGrid() {
        // The new user's row is looked up so that its uid can later select that user's serve_navs
        // rows.
        Map<String, Object> user = server.store.find("users", "username", loginNewUser("13600000611", "123456").getUsername());
        MainTabActivity main = launch();
        AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.gv_serve);
        tapItem(grid, "...");
        MoreServiceSel more = next(main);
        waitFor(() -> texts(more).contains("同城淘宝"));
        // In the chooser, "+" marks a service that is not on the user's grid and "—" one that is;
        // tapping the marker toggles it.
        assertEquals("+", marker(more, "同城淘宝"));
        assertEquals("—", marker(more, "家电维修"));

        tapMarker(more, "家电维修");
        waitToast("删除成功");
        assertEquals("+", marker(more, "家电维修"));
        addTaobao(more);
        // taken off in the same visit it was added in
        tapMarker(more, "同城淘宝");
        waitToast("删除成功");
        assertEquals("+", marker(more, "同城淘宝"));
        addTaobao(more);

        more.findViewById(R.id.top_bar_back).performClick();
        handBack(main, more);
        waitFor(() -> texts(main).contains("同城淘宝"));
        assertFalse(texts(main).contains("家电维修"));
        List<Object> kept = new ArrayList<>();
        for (Map<String, Object> row : server.store.where("serve_navs", "uid", user.get("uid"))) kept.add(row.get("nav"));
        // After one removal and one net addition the user has seven stored entries; the compared
        // values are the nav ids held in the store.
        assertEquals(7, kept.size());
        assertTrue(kept.contains("18") && !kept.contains("12"));

        // a service the app has no screen for
        tapItem(grid, "同城淘宝");
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("该功能暂未开通，敬请期待"));
    }

    @Test
    public void aGuestSeesTheDefaultServicesButCannotChangeThem() {
        MainTabActivity main = launch();
        tapItem((AdapterView<?>) main.findViewById(R.id.gv_serve), "...");
        MoreServiceSel more = next(main);
        waitFor(() -> texts(more).contains("同城淘宝"));
        assertEquals("—", marker(more, "家政保洁"));
        // A guest's taps are refused with a login prompt and leave the marker as it was, both when
        // adding and when removing.
        tapMarker(more, "同城淘宝");
        waitToast("请先登录");
        assertEquals("+", marker(more, "同城淘宝"));
        // Clears the recorded toasts, so the second waitToast cannot be satisfied by the first
        // prompt.
        ShadowToast.reset();
        tapMarker(more, "家政保洁");
        waitToast("请先登录");
        assertEquals("—", marker(more, "家政保洁"));
    }

    private static void addTaobao(MoreServiceSel more) {
        // Keeps the adapter in use before the tap; the reload installs a new adapter object, so
        // waiting until the reference differs shows the reload is done.
        ListAdapter before = ((AdapterView<ListAdapter>) more.findViewById(R.id.gv_serve)).getAdapter();
        tapMarker(more, "同城淘宝");
        waitToast("添加成功");
        // the list is reloaded, with the new entry's id for a later removal
        waitFor(() -> ((AdapterView<?>) more.findViewById(R.id.gv_serve)).getAdapter() != before);
        assertEquals("—", marker(more, "同城淘宝"));
    }

    /**
     * Scans only the grid's current child views, so a service scrolled out of view is reported
     * missing; a cell's R.id.tv gives the name and R.id.tv_fuhao the marker.
     */
    private static TextView markerView(MoreServiceSel more, String name) {
        AdapterView<?> grid = (AdapterView<?>) more.findViewById(R.id.gv_serve);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (((TextView) cell.findViewById(R.id.tv)).getText().toString().equals(name)) return (TextView) cell.findViewById(R.id.tv_fuhao);
        }
        throw new AssertionError("no service " + name);
    }

    private static String marker(MoreServiceSel more, String name) {
        return markerView(more, name).getText().toString();
    }

    private static void tapMarker(MoreServiceSel more, String name) {
        markerView(more, name).performClick();
    }

    /** The city names the picker's list shows (search results are a flat list). */
    private static List<String> cities(SelectCity select) {
        List<String> out = new ArrayList<>();
        for (String text : texts(select.findViewById(R.id.lvShow))) if (text.endsWith("市")) out.add(text);
        return out;
    }

    private static void touchLetter(MySideBar bar, String letter) {
        // Touches the middle of the letter's band, with the bar's height split evenly among
        // MySideBar.LETTERS. For a height of 260 and 26 letters, the letter at index 2 is touched
        // at 260 × 2.5 / 26 = 25.
        float y = bar.getHeight() * (Arrays.asList(MySideBar.LETTERS).indexOf(letter) + 0.5f) / MySideBar.LETTERS.length;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point make one whole tap, both at the bar's horizontal
        // centre.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
    }
}
