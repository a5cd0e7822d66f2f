package com.lorritix.happylife;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lorritix.happylife.account.bean.User;
import com.lorritix.happylife.server.HappyServer;
import com.lorritix.happylife.utils.SharePreferenTools;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: one backend stand-in per Robolectric sandbox, started before the app's classes
 * read happylife.api, and helpers to wait for the backend's replies on the paused main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static HappyServer server;

    /**
     * Runs in the sandbox before the application is made, so the app's classes read the server's address.
     * Each test class starts from the seed data.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = HappyServer.start();
            System.setProperty("happylife.api", server.url());
        } else {
            server.store.reset();
        }
    }

    @Before
    public void resetAppState() {
        AppConfig.bdLocation = null;
        AppConfig.cityName = "珠海市";
        AppConfig.cityId = "440400";
        AppConfig.needRefresh = false;
        server.failing.clear();
    }

    /**
     * Lets the app's requests still on their way (Retrofit names its busy threads after the path) answer into
     * this test, where they were sent, rather than into the next test's fresh state.
     */
    @After
    public void finishRequests() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
            quiet = retrofitBusy() ? 0 : quiet + 1;
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static boolean retrofitBusy() {
        return Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getName().startsWith("Retrofit-") && !t.getName().equals("Retrofit-Idle"));
    }

    /** Waits until the requests just sent are answered (a failing one shows it nowhere): a busy Retrofit thread, unless done already, then none. */
    public void answered() throws InterruptedException {
        for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end && !retrofitBusy(); ) {
            Thread.sleep(5);
        }
        finishRequests();
    }

    /** Runs the main looper until the condition holds; fails after about 10 s. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) return;
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        fail("condition not met within 10 s (last toast: " + ShadowToast.getTextOfLatestToast() + ")");
    }

    /** Every text shown under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        if (view instanceof TextView && view.isShown()) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The text of the latest toast (MyToast's own view, else a plain toast's text). */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        TextView text = t == null || t.getView() == null ? null : (TextView) t.getView().findViewById(R.id.tv_my_toast);
        return text == null ? ShadowToast.getTextOfLatestToast() : text.getText().toString();
    }

    public static void waitToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** The visible text view under v (in no hidden parent) whose text is exactly `text`, or null. */
    public static View find(View v, String text) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().toString().equals(text)) return v;
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the view showing the text, or the nearest parent that handles clicks. */
    public static void click(View root, String text) {
        View v = find(root, text);
        if (v == null) fail("no view shows " + text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    public static void click(Activity a, String text) {
        click(a.getWindow().getDecorView(), text);
    }

    /** Taps a list's 地区 header, picks a district in its dialog (0 全部, 1 香洲区, 2 斗门区, 3 金湾区) and confirms it. */
    public static void district(View select, int index) {
        select.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinner_dis)).setSelection(index);
        click(dialog.getWindow().getDecorView(), "确定");
    }

    /** Lets the main looper's delayed tasks of the next ms run (dialogs' timers, lists' delayed refresh). */
    public static void afterDelay(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** Waits until the image view has a picture, letting the clock run: Picasso hands pictures over in timed batches. */
    public static void waitForPicture(Callable<android.widget.ImageView> view) {
        waitFor(() -> {
            afterDelay(100);
            return view.call().getDrawable() != null;
        });
    }

    /** The titles of a list's rows, top to bottom, as its adapter draws them. */
    public static List<String> titles(ListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title);
            if (title != null) out.add(title.getText().toString());
        }
        return out;
    }

    /** Sets the date dialog just shown, then the time dialog that follows it. */
    public static void dateThenTime(int year, int month, int day, int hour, int minute) {
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    public static void handBack(Activity to, Activity from) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the launcher activity as the device would, and waits for the service home to load. */
    public static MainTabActivity launch() {
        final MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        waitFor(() -> texts(main).contains("..."));
        return main;
    }

    /** Starts, as the system would, the activity that `from` asked for last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) fail("no activity was started");
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return (T) Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Registers a user on the backend and stores it in the app as the login screen does. */
    protected User loginNewUser(String phone, String password) {
        Map<String, Object> user = server.store.register(phone, password, "用户" + phone.substring(phone.length() - 4));
        server.store.login(user);
        User u = new User();
        u.setUser_token(String.valueOf(user.get("user_token")));
        u.setUid(((Number) user.get("uid")).intValue());
        u.setUsername(phone);
        u.setNickname(String.valueOf(user.get("nickname")));
        u.setAvatar128(String.valueOf(user.get("avatar128")));
        SharePreferenTools.saveUser(org.robolectric.RuntimeEnvironment.getApplication(), u);
        return AppConfig.user;
    }
}
