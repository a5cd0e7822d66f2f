package com.lorritix.happylife.breakfast;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorritix.happylife.AppTestBase;
import com.lorritix.happylife.MainTabActivity;
import com.lorritix.happylife.R;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the breakfast tests: a logged-in user of a district, the breakfast screen, its pages and rows. */
@Config(qualifiers = "w360dp-h740dp")
public abstract class BreakfastTestBase extends AppTestBase {

    /** A new logged-in user bound to district 1 (华发新城) with one default address; its server record. */
    protected Map<String, Object> boundUser(String phone) {
        loginNewUser(phone, "123456");
        Map<String, Object> user = server.store.find("users", "username", phone);
        user.put("breakfast_office_id", 1L);
        Map<String, Object> address = new LinkedHashMap<>();
        address.put("uid", user.get("uid"));
        address.put("name", "张三");
        address.put("mobile", phone);
        address.put("province", "广东省");
        address.put("city", "珠海市");
        address.put("district", "香洲区");
        address.put("addr", "华发新城3栋502");
        address.put("status", 2L);
        server.store.insert("addresses", address);
        return user;
    }

    /** From the launcher: the service home's breakfast tile, then the menu pages loaded. */
    protected BreakfastActivity openBreakfast() {
        MainTabActivity main = launch();
        main.findViewById(R.id.rl_breakfast).performClick();
        BreakfastActivity breakfast = next(main);
        waitFor(() -> breakfast.findViewById(R.id.loading_rel_tip).getVisibility() == View.GONE);
        settle();
        return breakfast;
    }

    /** Runs the looper a little further in time, so that views get laid out. */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The first weekday after today. */
    protected static Calendar nextWeekday() {
        Calendar c = Calendar.getInstance();
        do {
            c.add(Calendar.DATE, 1);
        } while (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
        return c;
    }

    protected static String day(Calendar c) {
        return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
    }

    /** Chooses the day in the screen's date picker (R.id.week). */
    protected static void pickDate(BreakfastActivity breakfast, Calendar c) {
        breakfast.findViewById(R.id.week).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Row `pos` of the group (R.id.list_group) or single (R.id.list_singe) list of the pager's first page shown. */
    protected static View row(BreakfastActivity breakfast, int list, int pos) {
        ViewPager pager = (ViewPager) breakfast.findViewById(R.id.viewPager);
        ListView listView = (ListView) ((ViewGroup) pager.getChildAt(0)).findViewById(list);
        return listView.getChildAt(pos);
    }

    protected static void plus(BreakfastActivity breakfast, int list, int pos) {
        row(breakfast, list, pos).findViewById(R.id.group_item_plus).performClick();
    }

    /** Posts a breakfast order to the backend as the breakfast screen does: day yyyyMMdd, item ids and counts. */
    protected static Map<String, Object> placeOrder(String token, String day, long... idAndNum) throws Exception {
        StringBuilder body = new StringBuilder("token=" + token);
        for (int i = 0; i < idAndNum.length; i += 2) {
            String key = URLEncoder.encode("week[" + day + "][" + idAndNum[i] + "]", "UTF-8");
            body.append('&').append(key).append(URLEncoder.encode("[num]", "UTF-8")).append('=').append(idAndNum[i + 1]);
            body.append('&').append(key).append(URLEncoder.encode("[id]", "UTF-8")).append('=').append(idAndNum[i]);
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/appapi/breakfast/index").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        String reply = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        String id = reply.replaceAll(".*\"orderId\":\"(\\d+)\".*", "$1");
        return server.store.find("breakfast_orders", "id", id);
    }

    /** Hands the result of `callee` (started by `caller` with `started`) back to the caller. */
    protected static void returnResult(Activity caller, Intent started, Activity callee) {
        shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    protected static String get(String url) throws Exception {
        return new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
    }
}
