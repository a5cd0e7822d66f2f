package com.lorritix.happylife.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.lorritix.happylife.AppTestBase;
import com.lorritix.happylife.MainTabActivity;
import com.lorritix.happylife.R;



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

    /** The server's record of the user of a phone number. */
    static java.util.Map<String, Object> record(String phone) {
        return server.store.find("users", "username", phone);
    }
}
