/*
 * Tests the Announcement screen, which shows the notices of the user's community on one tab and of
 * the user's city on tab2. Tests log in, set the user's community through CircleTest.setXiaoqu,
 * and read rows with CircleTest's static row and text helpers. The checks are that each tab holds
 * only its own notices, and that a like or comment updates the row without moving the list back to
 * the community tab. Likes and comments are also checked in server.store.
 */
package com.lorritix.happylife.happycircle;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritix.happylife.AppTestBase;
import com.lorritix.happylife.MainTabActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.account.bean.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

import static com.lorritix.happylife.happycircle.CircleTest.row;
import static com.lorritix.happylife.happycircle.CircleTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The announcements of the user's community and city, with likes and comments. */
public class AnnouncementTest extends AppTestBase {

    @Test
    public void communityAndCityAnnouncementsKeepTheirTabAfterALikeOrComment() {
        User me = loginNewUser("13913000006", "123456");
        CircleTest.setXiaoqu(me, "1");
        MainTabActivity main = launch();
        main.findViewById(R.id.ll_community_announcement).performClick();
        Announcement notes = next(main);
        assertEquals("家园公告", text(notes.getWindow().getDecorView(), R.id.top_bar_title));
        // Both community notices are awaited together, since the list fills only after loading.
        waitFor(() -> row(notes, R.id.title, "停水通知") != null && row(notes, R.id.title, "电梯年检") != null);
        View water = row(notes, R.id.title, "停水通知");
        assertEquals("本周三上午9点至12点小区停水检修，请提前储水。", text(water, R.id.content));
        assertEquals("幸福家园物业", text(water, R.id.name));
        // Notices of another community, and of the city, must not appear on the community tab.
        assertNull(row(notes, R.id.title, "篮球赛报名")); // another community's
        assertNull(row(notes, R.id.title, "垃圾分类新规")); // the city's

        notes.findViewById(R.id.tab2).performClick();
        afterDelay(1000);
        // After the switch to tab2, the city notice must appear and the community one must be
        // gone, so the list has really been replaced.
        waitFor(() -> row(notes, R.id.title, "垃圾分类新规") != null && row(notes, R.id.title, "停水通知") == null);
        assertNull(row(notes, R.id.title, "地铁新线开通")); // another city's

        View city = row(notes, R.id.title, "垃圾分类新规");
        city.findViewById(R.id.imgButton).performClick();
        city.findViewById(R.id.zan).performClick();
        // The row is looked up again on each check, because the list redraws after the like. The
        // likers' text is the nickname followed by a comma.
        waitFor(() -> row(notes, R.id.title, "垃圾分类新规") != null
                && text(row(notes, R.id.title, "垃圾分类新规"), R.id.zan_person).equals(me.getNickname() + ","));
        // The community notice still being absent shows the redraw kept the city tab.
        assertNull(row(notes, R.id.title, "停水通知"));

        View again = row(notes, R.id.title, "垃圾分类新规");
        again.findViewById(R.id.comment).performClick();
        ((EditText) again.findViewById(R.id.et_comment)).setText("收到，支持");
        again.findViewById(R.id.bt_comment).performClick();
        waitFor(() -> row(notes, R.id.title, "垃圾分类新规") != null
                && text(row(notes, R.id.title, "垃圾分类新规"), R.id.comment_content).contains(me.getNickname() + "：收到，支持"));
        assertNull(row(notes, R.id.title, "停水通知"));

        // The stored announcement with id 4 must hold the user's uid among its zans and exactly
        // one comment, the one added above.
        Map<String, Object> stored = server.store.find("circle_announcements", "id", 4);
        assertTrue(((List<?>) stored.get("zans")).contains((long) me.getUid()));
        assertEquals(1, ((List<?>) stored.get("comments")).size());
    }

    @Test
    public void aReturnToTheCityTabKeepsItChosen() {
        loginNewUser("13913000009", "123456");
        ActivityController<Announcement> screen = Robolectric.buildActivity(Announcement.class).setup();
        Announcement notes = screen.get();
        waitFor(() -> ((ListView) notes.findViewById(R.id.list)).getAdapter() != null);
        notes.findViewById(R.id.tab2).performClick();
        afterDelay(1000);
        waitFor(() -> row(notes, R.id.title, "垃圾分类新规") != null);

        // This lifecycle sequence is what returning from another screen runs. Afterwards tab2 must
        // still have the checked colour and tab1 must not.
        screen.pause().stop().restart().start().resume(); // back from another screen
        waitFor(() -> row(notes, R.id.title, "垃圾分类新规") != null);
        int checked = notes.getResources().getColor(R.color.item_checked);
        assertEquals(checked, ((TextView) notes.findViewById(R.id.tab2)).getCurrentTextColor());
        assertTrue(checked != ((TextView) notes.findViewById(R.id.tab1)).getCurrentTextColor());
    }

    @Test
    public void announcementsThroughFailuresALikeAndAReturn() throws Exception {
        User me = loginNewUser("13913000011", "123456");
        CircleTest.setXiaoqu(me, "9");
        // Twelve notices are seeded for community 9 in city 440400, all with one create_time.
        for (int i = 1; i <= 12; i++) {
            Map<String, Object> note = new java.util.LinkedHashMap<>();
            note.put("city_id", "440400");
            note.put("xiaoqu_id", "9");
            note.put("userInfo", Map.of("nickname", "物业", "avatar128", "/uploads/avatar_property.jpg"));
            note.put("title", "第" + i + "条");
            note.put("content", "第" + i + "条");
            note.put("create_time", "1717200000");
            server.store.insert("circle_announcements", note);
        }
        ActivityController<Announcement> notes = Robolectric.buildActivity(Announcement.class);
        // The path is a format string whose %d takes a page number. 第12条 is the title passed as
        // the one expected, and notes::setup and notes::get let the shared CircleTest routine
        // start the screen and then reach it.
        CircleTest.feedThroughFailuresALikeAndAReturn(notes, notes::setup, "/appapi/Announcement/index/page/%d/token/"
                + me.getUser_token() + "/cityId/440400/tab/community.shtml", "第12条", notes::get);
    }
}
