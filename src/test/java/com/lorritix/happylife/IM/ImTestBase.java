package com.lorritix.happylife.IM;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.AppTestBase;
import com.lorritix.happylife.MainTabActivity;
import com.lorritix.happylife.account.bean.User;
import com.lorritix.happylife.utils.SharePreferenTools;

import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

/** Helpers of the chat tests: users and their relations on the backend, the main screen's entries, rows. */
public abstract class ImTestBase extends AppTestBase {

    /** A user logged in as the login screen leaves it: stored with its IM token, and the IM set up and connected. */
    protected User login(String phone) {
        User user = loginNewUser(phone, "123456");
        user.setRong_tokrn(String.valueOf(server.store.find("users", "uid", user.getUid()).get("rong_tokrn")));
        SharePreferenTools.saveUser(RuntimeEnvironment.getApplication(), user);
        new IMSetting().init(RuntimeEnvironment.getApplication());
        waitFor(() -> String.valueOf(user.getUid()).equals(io.rong.imlib.RongIMClient.getInstance().getCurrentUserId()));
        return AppConfig.user;
    }

    /** Another user of the backend; returns its uid. */
    protected static long other(String phone, String nickname) {
        return ((Number) server.store.register(phone, "123456", nickname).get("uid")).longValue();
    }

    /** Adds a row of the backend's table, e.g. ("friends", "uid", 5, "fid", 2). */
    protected static Map<String, Object> insert(String table, Object... fields) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < fields.length; i += 2) row.put((String) fields[i], fields[i + 1]);
        return server.store.insert(table, row);
    }

    protected static boolean has(String table, String field, Object value, String field2, Object value2) {
        for (Map<String, Object> r : server.store.where(table, field, value)) {
            if (String.valueOf(r.get(field2)).equals(String.valueOf(value2))) return true;
        }
        return false;
    }

    /** Starts the app and follows one of the main screen's entries. */
    protected static <T extends Activity> T open(int entry) {
        MainTabActivity main = launch();
        main.findViewById(entry).performClick();
        return next(main);
    }

    /** The row of the list `listId` that shows the text, or null. */
    protected static View row(Activity a, int listId, String text) {
        ViewGroup list = (ViewGroup) a.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

}
