package com.lorritix.happylife.flea;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorritix.happylife.AppTestBase;
import com.lorritix.happylife.MainTabActivity;
import com.lorritix.happylife.R;


import java.util.LinkedHashMap;
import java.util.Map;


/** Ways into the flea market as a user goes, and reading what its screens show. */
abstract class FleaTestBase extends AppTestBase {

    /** The service home's grid cell 跳蚤市场, then the category lists of FleaMain. */
    static FleaMain openFleaMain() {
        MainTabActivity main = launch();
        AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.gv_serve);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (texts(grid.getChildAt(i)).contains("跳蚤市场")) {
                grid.performItemClick(grid.getChildAt(i), i, i);
                final FleaMain flea = next(main);
                waitFor(() -> texts(flea).contains("手机"));
                return flea;
            }
        }
        throw new AssertionError("no 跳蚤市场 cell");
    }

    /** The row of the list whose title is the text, as its adapter draws it. */
    static View row(ListView list, String title) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (find(row, title) != null) return row;
        }
        throw new AssertionError("no row " + title);
    }

    /** Taps the list's footer (查看更多), which loads the next page. */
    static void loadMore(ListView list) {
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
    }

    /** The rows of a list's adapter, without its header and footer. */
    static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Stores an item on the backend as addFlea does. */
    static Map<String, Object> item(long uid, int cid, String city, String title, String status, long time) {
        Map<String, Object> f = new LinkedHashMap<String, Object>();
        f.put("uid", uid);
        f.put("cid", (long) cid);
        f.put("title", title);
        f.put("content", title);
        f.put("ads", "");
        f.put("price", "10");
        f.put("new", "8");
        f.put("buy_time", "1420113600");
        f.put("images", "");
        f.put("city", city);
        f.put("district", "0");
        f.put("mobile", "13900000000");
        f.put("fullname", "卖家");
        f.put("view", 0L);
        f.put("comments", 0L);
        f.put("sales", 0L);
        f.put("status", status);
        f.put("create_time", String.valueOf(time));
        return server.store.insert("fleas", f);
    }
}
