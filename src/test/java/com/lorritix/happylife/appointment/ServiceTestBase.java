package com.lorritix.happylife.appointment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.google.gson.Gson;
import com.lorritix.happylife.AppTestBase;
import com.lorritix.happylife.MainTabActivity;
import com.lorritix.happylife.R;

import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Ways into the home-service screens and stored orders, shared by the services tests (a tall screen shows whole lists). */
@Config(qualifiers = "h2000dp")
public abstract class ServiceTestBase extends AppTestBase {

    /** From the launcher, taps a category of the service home's grid (0: 家政保洁 ... 3: 健康护理). */
    protected static AppointmentMain openCategory(int position) {
        MainTabActivity main = launch();
        ((GridView) main.findViewById(R.id.gv_serve)).performItemClick(null, position, 0);
        return next(main);
    }

    /** Lets the lists' delayed refresh / load-more run. */
    protected static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The direct child of the list (a row) that shows the text, or fails. */
    protected static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        fail("no row shows " + text);
        return null;
    }

    /** Starts what `caller` asked for, lets `act` work on it, and hands its result back to the caller. */
    protected static <T extends Activity> T result(Activity caller, java.util.function.Consumer<T> act) {
        Intent started = shadowOf(caller).peekNextStartedActivity();
        T callee = next(caller);
        act.accept(callee);
        shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        return callee;
    }

    /** An order of a service as the backend stores a booking (pay 1 = paid, status -2 = cancelled). */
    protected static Map<String, Object> storeOrder(Object uid, int serviceId, int pay, int status) {
        Map<String, Object> service = server.store.find("services", "id", serviceId);
        Map<String, Object> shop = server.store.find("shops", "id", service.get("shop_id"));
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("uid", uid);
        order.put("service_id", service.get("id"));
        order.put("shop_id", shop.get("id"));
        order.put("shop_name", shop.get("name"));
        order.put("name", service.get("name"));
        order.put("images", service.get("images"));
        order.put("count", 1L);
        order.put("amount", service.get("price"));
        order.put("totalprice", service.get("price"));
        order.put("pay", (long) pay);
        order.put("status", (long) status);
        order.put("create_time", "1700000000");
        server.store.insert("service_orders", order);
        order.put("order_num", "S1700000000" + order.get("id"));
        return order;
    }

    /** The list row the app reads for a stored order. */
    protected static MyAppoItem item(Map<String, Object> order) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(order), MyAppoItem.class);
    }
}
