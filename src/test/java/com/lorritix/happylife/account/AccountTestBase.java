package com.lorritix.happylife.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorritix.happylife.AppTestBase;
import com.lorritix.happylife.MainTabActivity;
import com.lorritix.happylife.R;

import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Ways into the personal centre as a user goes, and reading what its screens show. */
abstract class AccountTestBase extends AppTestBase {

    /** The launcher with its 我的 tab shown. */
    static MainTabActivity personalTab() {
        final MainTabActivity main = launch();
        main.findViewById(R.id.tab_personal).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Asserts the class of the activity `from` started last (and takes it off the list). */
    static void assertStarted(Activity from, Class<?> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) fail("nothing started, expected " + cls.getSimpleName());
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    static void waitStarted(final Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
    }

    static void waitFinished(final Activity a) {
        waitFor(a::isFinishing);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Clicks the view showing the text, or the nearest parent that handles clicks. */
    static void click(View root, String text) {
        View v = find(root, text);
        if (v == null) fail("no view shows " + text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    static void click(Activity a, String text) {
        click(a.getWindow().getDecorView(), text);
    }

    static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of the latest MyToast. */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.tv_my_toast)).getText().toString();
    }

    static void waitToast(final String text) {
        waitFor(() -> text.equals(toast()));
    }

    /** Lets delayed tasks (dialogs' timers, lists' refresh) run. */
    static void afterDelay(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The server's record of the user of a phone number. */
    static java.util.Map<String, Object> record(String phone) {
        return server.store.find("users", "username", phone);
    }
}
