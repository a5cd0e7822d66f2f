/*
 * Robolectric tests of ActivityList and ActivityDetail, reached through openList and fed by
 * activity() from ActivityTestBase. The first test checks the current city's list: its order, the
 * sign-up state of each row, address, distance, and the detail screen with its sign-ups. The
 * second inserts eleven activities for another city and pages through them ten at a time through
 * the footer, then checks the empty-city message.
 */
package com.lorritix.happylife.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The city's activities, paged, and an activity's detail and who signed up. */
public class BrowseTest extends ActivityTestBase {

    @Test
    public void listShowsTheCitysActivitiesAndARowOpensItsDetail() {
        ActivityList list = openList();
        assertEquals("同城活动", text(list.getWindow().getDecorView(), R.id.top_bar_title));
        List<String> titles = titles(list);
        int sports = titles.indexOf("社区亲子运动会"), fair = titles.indexOf("中秋游园会"), books = titles.indexOf("周末读书会");
        // The three titles must appear in this order, and 广州花市 must be missing from this city's
        // list.
        assertTrue(sports >= 0 && sports < fair && fair < books);
        assertFalse(titles.contains("广州花市"));
        View row = row(list, "社区亲子运动会");
        assertEquals("报名进行中", text(row, R.id.state));
        assertEquals("珠海市香洲区情侣路市民广场", text(row, R.id.address));
        // 1 km north of the device's position: lng and lat reached the server under their own names
        assertEquals("1.0km", text(row, R.id.distance));
        // The state label follows the sign-up window: 报名已结束 once it has closed, 报名未开始 before it
        // opens.
        assertEquals("报名已结束", text(row(list, "周末读书会"), R.id.state));
        assertEquals("报名未开始", text(row(list, "中秋游园会"), R.id.state));

        row.performClick();
        final ActivityDetail detail = next(list);
        // the path names item 4 (广州花市); the form field names the row's activity
        waitFor(() -> texts(detail).contains("社区亲子运动会"));
        assertTrue(texts(detail).containsAll(Arrays.asList("活动详情", "报名进行中", "1月10日-1月10日", "性别：不限",
                "发布人：幸福商家", "2", "/50", "广东省珠海市香洲区情侣路市民广场", "亲子接力、拔河和趣味游戏，欢迎全家参加")));
        ListView signs = (ListView) detail.findViewById(R.id.list);
        // The detail lists exactly two sign-ups, in this order.
        assertEquals(2, signs.getAdapter().getCount());
        assertEquals("王小明", text(signs.getAdapter().getView(0, null, signs), R.id.name));
        assertEquals("李小红", text(signs.getAdapter().getView(1, null, signs), R.id.name));
    }

    @Test
    public void listPagesTenAtATimeAndSaysWhenTheCityHasNone() {
        // Inserted as 1 to 11; the list is expected to show the last one inserted first.
        for (int i = 1; i <= 11; i++) activity(1, "440300", "深圳活动" + i);
        AppConfig.cityId = "440300";
        // Built directly rather than through the tab, with cityId set beforehand so its first
        // request asks for that city.
        final ActivityList list = Robolectric.buildActivity(ActivityList.class).setup().get();
        waitFor(() -> titles(list).size() == 10);
        assertEquals("深圳活动11", titles(list).get(0));
        ListView view = list(list);
        // The last adapter position is the load-more footer; clicking it asks for the second page.
        view.getAdapter().getView(view.getAdapter().getCount() - 1, null, view).performClick();
        // Advances the main looper 1000 ms so the delayed load can run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        waitFor(() -> titles(list).size() == 11);
        // The second page adds one row, the first activity inserted, at index 10.
        assertEquals("深圳活动1", titles(list).get(10));

        // For a city with no activities, the tips view shows 暂无活动 and the list is hidden.
        AppConfig.cityId = "440500";
        final ActivityList none = Robolectric.buildActivity(ActivityList.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityList.class)).setup().get();
        waitFor(() -> none.findViewById(R.id.tips).isShown());
        assertEquals("暂无活动", text(none.getWindow().getDecorView(), R.id.tips));
        assertFalse(list(none).isShown());
    }
}
