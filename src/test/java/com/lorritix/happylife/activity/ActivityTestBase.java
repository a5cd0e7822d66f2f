package com.lorritix.happylife.activity;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritix.happylife.AppTestBase;
import com.lorritix.happylife.MainTabActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.flea.SelectAddress;


import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Ways into the activity screens as a user goes, and reading what they show. */
abstract class ActivityTestBase extends AppTestBase {

    /** The 发现 tab's first row (the code opens the activity list at position 0), then the first page. */
    static ActivityList openList() {
        MainTabActivity main = launch();
        main.findViewById(R.id.tab_discover).performClick();
        final ListView rows = (ListView) main.findViewById(R.id.lv_dat);
        waitFor(() -> rows.getChildCount() == 3);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        final ActivityList list = next(main);
        waitFor(() -> !titles(list).isEmpty());
        return list;
    }

    /** The 我的 tab's 我的活动 row (logged in), then the 全部 tab's first page. */
    static MyActivity openMine() {
        MainTabActivity main = launch();
        main.findViewById(R.id.tab_personal).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.my_activity).performClick();
        return next(main);
    }

    static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.list);
    }

    /** The titles of a screen's list rows, top to bottom, as its adapter draws them. */
    static List<String> titles(Activity a) {
        return titles(list(a));
    }

    /** The row of the screen's list whose title is the text, as its adapter draws it. */
    static View row(Activity a, String title) {
        ListView list = list(a);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView t = (TextView) row.findViewById(R.id.title);
            if (t != null && t.getText().toString().equals(title)) return row;
        }
        throw new AssertionError("no row " + title);
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Taps a time field and picks the date, then the time, in the two dialogs that follow. */
    static void pickTime(Activity a, int field, int year, int month, int day, int hour, int minute) {
        a.findViewById(field).performClick();
        dateThenTime(year, month, day, hour, minute);
    }

    /** Picks a region through SelectAddress, three taps, and hands it back to the form. */
    static void pickRegion(Activity form, String... names) {
        form.findViewById(R.id.select_address).performClick();
        final SelectAddress pick = next(form);
        for (final String name : names) {
            waitFor(() -> find(pick.getWindow().getDecorView(), name) != null);
            View v = find(pick.getWindow().getDecorView(), name);
            while (!v.hasOnClickListeners()) v = (View) v.getParent();
            v.performClick();
        }
        shadowOf(form).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
    }

    /** Stores an activity on the backend as addActivity does (sign-up open, in Zhuhai unless city says else). */
    static Map<String, Object> activity(long uid, String city, String title) {
        Map<String, Object> a = new LinkedHashMap<String, Object>();
        a.put("uid", uid);
        a.put("title", title);
        a.put("images", "");
        a.put("sign_start_time", "1577808000");
        a.put("sign_end_time", "2082729600");
        a.put("activity_start_time", "2083334400");
        a.put("activity_end_time", "2083363200");
        a.put("sex", 0L);
        a.put("num_people", "2");
        a.put("lng", "");
        a.put("lat", "");
        a.put("province", "440000");
        a.put("city", city);
        a.put("district", "");
        a.put("addr", "市民广场");
        a.put("content", title);
        a.put("create_time", String.valueOf(System.currentTimeMillis() / 1000));
        return server.store.insert("activities", a);
    }
}
