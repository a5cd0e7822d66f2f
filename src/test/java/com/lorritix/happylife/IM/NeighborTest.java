/*
 * Checks the neighbour screen against the test backend. A logged-in user whose server record has a
 * community id gets rows ordered by distance from the located position, with distances shown in m
 * or km, and the located longitude is saved to the user's record. Each of the three community rows
 * starts a conversation screen carrying its own target id and title. A user with no community is
 * refused with a toast and, when not located, sees an empty distance.
 */
package com.lorritix.happylife.IM;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.MainTabActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.account.bean.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** My neighbours, nearest first from the located position, and the three chats of my community. */
public class NeighborTest extends ImTestBase {

    /**
     * Clicks a community row and reduces the intent it started to "SimpleClassName targetId
     * title", so one string comparison checks all three; the regex drops everything up to the last
     * dot of the short class name.
     */
    static String chat(MyNeighbor n, int row) {
        n.findViewById(row).performClick();
        Intent intent = shadowOf(n).getNextStartedActivity();
        return intent.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + intent.getStringExtra("targetId") + " " + intent.getStringExtra("title");
    }

    @Test
    public void neighboursAreListedNearestFirstAndTheCommunityRowsOpenTheirChats() {
        User me = login("13917000001");
        // Set on the server record before the main screen starts, so the neighbour screen opened
        // afterwards sees community 1; the second test skips this and gets the refusal.
        server.store.find("users", "uid", me.getUid()).put("xiaoqu_id", "1");
        MainTabActivity main = launch();
        // Distances and the saved longitude depend on a location fix, so the screen is opened only
        // after one exists; unlocated rows show an empty distance instead.
        waitFor(() -> AppConfig.bdLocation != null);
        main.findViewById(R.id.im_neighbor).performClick();
        MyNeighbor n = next(main);
        waitFor(() -> row(n, R.id.list, "邻居小王") != null);
        ViewGroup list = (ViewGroup) n.findViewById(R.id.list);
        // The row at 38m comes before the 29.6km row further down, which is the nearest-first
        // order under test.
        assertEquals(Arrays.asList("幸福商家", "用心服务每一位邻居", "38m"), texts(list.getChildAt(0)));
        assertEquals(Arrays.asList("邻居小王", "你好", "38m"), texts(list.getChildAt(1)));
        View far = row(n, R.id.list, "邻居小李");
        assertEquals("29.6km", texts(far).get(2));
        // The longitude concatenated with "" must equal the stored value, so the screen sends the
        // located longitude to the server as a string.
        assertEquals(AppConfig.bdLocation.getLongitude() + "", server.store.find("users", "uid", me.getUid()).get("app_lng"));

        assertEquals("ConversationGroupStaticActivity 1 社区群聊", chat(n, R.id.chat_group));
        assertEquals("ConversationStaticActivity 1 业务服务", chat(n, R.id.chat_server));
        assertEquals("ConversationStaticActivity 2 业主委员会", chat(n, R.id.chat_weiyuan));
        // A user row opens that user's profile, which then shows the nickname loaded for it.
        list.getChildAt(1).performClick();
        UserProfileActivity profile = next(n);
        waitFor(() -> texts(profile).contains("昵称  邻居小王"));
    }

    @Test
    public void withoutACommunityTheChatsAreRefusedAndNoDistanceIsShownUnlocated() {
        login("13917000002");
        MyNeighbor n = Robolectric.buildActivity(MyNeighbor.class).setup().get();
        waitFor(() -> row(n, R.id.list, "邻居小王") != null);
        assertEquals(Arrays.asList("邻居小王", "你好", ""), texts(row(n, R.id.list, "邻居小王")));
        n.findViewById(R.id.chat_weiyuan).performClick();
        assertEquals("您未绑定社区", toast());
        assertNull(shadowOf(n).getNextStartedActivity());
    }
}
