/*
 * Robolectric tests for the sign-up form (SignActivity), which is opened from an activity's detail
 * screen (ActivityDetail). Each test opens a detail by id and waits for its title. It then presses
 * join, fills in name, phone and mail, and sends. Results are checked through the toast shown,
 * whether the form finished, and the rows in activity_signs. The tests depend on seeded activities
 * 1 to 3, whose titles and sign-up states are asserted along the way.
 */
package com.lorritix.happylife.activity;

import android.content.Intent;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing up for an activity from its detail, and the checks on the way. */
public class SignUpTest extends ActivityTestBase {

    /**
     * Builds the detail screen with the activity id as an int extra. The method returns only after
     * the given title appears, because the detail loads asynchronously.
     */
    static ActivityDetail detail(int id, final String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDetail.class).putExtra("id", id);
        final ActivityDetail detail = Robolectric.buildActivity(ActivityDetail.class, intent).setup().get();
        waitFor(() -> texts(detail).contains(title));
        return detail;
    }

    static SignActivity join(ActivityDetail detail) {
        detail.findViewById(R.id.join).performClick();
        // next returns the SignActivity that the join click started.
        return next(detail);
    }

    static void fill(SignActivity sign, String name, String phone) {
        type(sign, R.id.name, name);
        type(sign, R.id.phone, phone);
        // The mail field is cleared each time, so no value carries over between refill rounds.
        type(sign, R.id.mail, "");
    }

    @Test
    public void signUpFromTheDetailIsStored() {
        loginNewUser("13900014001", "123456");
        ActivityList list = openList();
        row(list, "社区亲子运动会").performClick();
        final ActivityDetail detail = next(list);
        waitFor(() -> texts(detail).contains("社区亲子运动会"));
        SignActivity sign = join(detail);
        // The form repeats the activity's summary: title, sign-up state, dates, sex rule,
        // publisher and full address.
        assertTrue(texts(sign).containsAll(Arrays.asList("活动报名", "社区亲子运动会", "报名进行中", "1月10日-1月10日",
                "性别：不限", "发布人：幸福商家", "广东省珠海市香洲区情侣路市民广场")));
        // Blanks around the name are trimmed, so 张三 is what gets stored.
        type(sign, R.id.name, " 张三 ");
        type(sign, R.id.phone, "13900014001");
        type(sign, R.id.mail, "zs@example.com");
        sign.findViewById(R.id.sign).performClick();
        waitFor(() -> "报名成功".equals(toast()));
        assertTrue(sign.isFinishing());
        List<Map<String, Object>> mine = server.store.where("activity_signs", "uid", AppConfig.user.getUid());
        assertEquals(1, mine.size());
        assertEquals(1L, mine.get(0).get("aid"));
        assertEquals("张三", mine.get(0).get("name"));
        assertEquals("13900014001", mine.get(0).get("mobile"));
        assertEquals("zs@example.com", mine.get(0).get("email"));
    }

    @Test
    public void nameAndAnElevenDigitPhoneAreNeeded() {
        loginNewUser("13900014002", "123456");
        SignActivity sign = join(detail(1, "社区亲子运动会"));
        // Four refusals: empty name, blank name, a 10-digit phone and a 12-digit phone. Each must
        // show the same toast and leave the form open.
        String[][] wrong = {{"", "13900014002"}, {"   ", "13900014002"}, {"张三", "1390001400"}, {"张三", "139000140021"}};
        for (String[] input : wrong) {
            ShadowToast.reset();
            fill(sign, input[0], input[1]);
            sign.findViewById(R.id.sign).performClick();
            assertEquals("请正确输入姓名和手机号", toast());
            assertFalse(sign.isFinishing());
        }
        // surrounding blanks do not count towards the 11 digits
        fill(sign, "张三", " 13900014002 ");
        sign.findViewById(R.id.sign).performClick();
        waitFor(() -> "报名成功".equals(toast()));
        assertEquals(1, server.store.where("activity_signs", "uid", AppConfig.user.getUid()).size());
    }

    @Test
    public void signUpOnlyWhileItIsOpen() {
        loginNewUser("13900014003", "123456");
        // Activity 2's sign-up has ended and activity 3's has not begun. The detail shows the
        // state, and join refuses with a toast and starts nothing.
        String[][] closed = {{"2", "周末读书会", "报名已结束"}, {"3", "中秋游园会", "报名未开始"}};
        for (String[] c : closed) {
            ActivityDetail detail = detail(Integer.parseInt(c[0]), c[1]);
            assertTrue(texts(detail).contains(c[2]));
            ShadowToast.reset();
            detail.findViewById(R.id.join).performClick();
            assertEquals("报名未开始或已结束", toast());
            assertNull(shadowOf(detail).getNextStartedActivity());
        }
    }

    @Test
    public void serverRefusalsAreShownAndTheFormStaysOpen() {
        // logged out
        SignActivity sign = join(detail(1, "社区亲子运动会"));
        fill(sign, "游客", "13900014004");
        sign.findViewById(R.id.sign).performClick();
        waitFor(() -> "请先登录".equals(toast()));
        assertFalse(sign.isFinishing());

        // a second sign-up of the same user
        loginNewUser("13900014004", "123456");
        // The same form is sent again after login, with the fields still filled in from the
        // refused attempt.
        sign.findViewById(R.id.sign).performClick();
        waitFor(() -> "报名成功".equals(toast()));
        sign = join(detail(1, "社区亲子运动会"));
        fill(sign, "游客", "13900014004");
        sign.findViewById(R.id.sign).performClick();
        // A second sign-up by the same user for the same activity is refused, and only one row
        // stays stored.
        waitFor(() -> "您已报名过该活动".equals(toast()));
        assertFalse(sign.isFinishing());
        assertEquals(1, server.store.where("activity_signs", "uid", AppConfig.user.getUid()).size());
    }

    @Test
    public void aFormRecreatedInANewProcessClosesOntoTheDetail() throws Exception {
        loginNewUser("13900014005", "123456");
        SignActivity sign = join(detail(1, "社区亲子运动会"));
        // the system restarts the process (statics start unset) and recreates the form from its intent
        java.lang.reflect.Field model = SignActivity.class.getDeclaredField("model");
        model.setAccessible(true);
        model.set(null, null);
        // A form rebuilt from the same intent but without that static finishes at once.
        assertTrue(Robolectric.buildActivity(SignActivity.class, sign.getIntent()).setup().get().isFinishing());
    }
}
