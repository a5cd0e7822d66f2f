package com.lorritix.happylife.cityhelper;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritix.happylife.AppTestBase;
import com.lorritix.happylife.R;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.fail;

/** Steps the city help tests share: list rows, MyDialog buttons, MyToast texts, demands stored for a poster. */
abstract class HelpSteps extends AppTestBase {
    /** The position the location stand-in reports (the list screen sends it). */
    static final String LNG = "113.5767", LAT = "22.2710";

    static ListAdapter rowsOf(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    static int rows(ListView list) {
        return rowsOf(list) == null ? -1 : rowsOf(list).getCount();
    }

    /** Row i as the list would build it (with its listeners). */
    static View row(ListView list, int i) {
        return rowsOf(list).getView(i, null, list);
    }

    /** The visible texts of a row built outside the window (texts() wants views on screen). */
    static List<String> rowTexts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(rowTexts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    static boolean hasRow(ListView list, String text) {
        for (int i = 0; i < rows(list); i++) {
            if (rowTexts(row(list, i)).contains(text)) return true;
        }
        return false;
    }

    static View rowWith(ListView list, String text) {
        for (int i = 0; i < rows(list); i++) {
            View v = row(list, i);
            if (rowTexts(v).contains(text)) return v;
        }
        fail("no row shows " + text);
        return null;
    }

    /** Pulls up: the list's "查看更多" footer, then the screen's 1 s delay. */
    static void loadMore(ListView list) {
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        afterDelay(1000);
    }

    /** Taps the button of the latest MyDialog that reads text. */
    static void answer(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        for (int id : new int[]{R.id.dialog_bt_cancle, R.id.dialog_bt_sure}) {
            TextView b = d.findViewById(id);
            if (b.getText().toString().equals(text)) {
                b.performClick();
                return;
            }
        }
        fail("no dialog button " + text);
    }

    static void waitForToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    /** A demand as the publish call stores it, for the given poster. */
    static Map<String, Object> demand(Map<String, Object> poster, String title, String lng, String lat, long status) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("uid", poster.get("uid"));
        d.put("title", title);
        d.put("price", "120");
        d.put("need_start_time", "1767232800");
        d.put("need_end_time", "1767240000");
        d.put("addr", "香洲区测试路8号");
        d.put("lng", lng);
        d.put("lat", lat);
        d.put("content", title + "的说明");
        d.put("create_time", "1767100000");
        d.put("view", 0L);
        d.put("status", status);
        return server.store.insert("help_demands", d);
    }

    /** An application to help with a demand, as the apply call stores it. */
    static Map<String, Object> application(Map<String, Object> demand, Map<String, Object> helper, String name) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("nid", demand.get("id"));
        a.put("uid", helper.get("uid"));
        a.put("name", name);
        a.put("mobile", helper.get("mobile"));
        a.put("desc", name + "有空");
        a.put("create_time", "1767110000");
        a.put("check_status", 0L);
        return server.store.insert("help_applies", a);
    }
}
