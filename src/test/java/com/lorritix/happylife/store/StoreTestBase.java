package com.lorritix.happylife.store;

import android.app.Activity;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.ListView;

import com.lorritix.happylife.R;
import com.lorritix.happylife.account.bean.User;
import com.lorritix.happylife.happymall.MallTestBase;
import com.lorritix.happylife.store.ui.StoreCenter;
import com.lorritix.happylife.utils.SharePreferenTools;

import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the store tests: the way into the seller centre, and a merchant of one's own with a shop. */
public abstract class StoreTestBase extends MallTestBase {

    /** The launcher, the personal tab's 我的店铺, then one of the seller centre's entries. */
    protected static <T extends Activity> T openEntry(int entry) {
        StoreCenter center = openPersonal(R.id.shop_manager);
        assertEquals("卖家中心", text(center, R.id.top_bar_title));
        center.findViewById(entry).performClick();
        return next(center);
    }

    protected static ListView list(Activity screen) {
        return (ListView) screen.findViewById(R.id.list);
    }

    /** Taps the list's "查看更多" footer and waits out the screen's delay before it loads the next page. */
    protected static void loadMore(ListView list) {
        Adapter a = list.getAdapter();
        a.getView(a.getCount() - 1, null, list).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    /** Logs in the seeded merchant (uid 1, owner of the seeded shops) as the login screen stores a user. */
    protected static void loginSeededMerchant() {
        Map<String, Object> record = server.store.find("users", "uid", 1);
        server.store.login(record);
        User u = new User();
        u.setUser_token(String.valueOf(record.get("user_token")));
        u.setUid(1);
        u.setUsername(String.valueOf(record.get("username")));
        u.setNickname(String.valueOf(record.get("nickname")));
        u.setAvatar128(String.valueOf(record.get("avatar128")));
        SharePreferenTools.saveUser(RuntimeEnvironment.getApplication(), u);
    }

    /** Logs in a new user who owns a new shop (no city, so it stays out of the city's lists); the shop id. */
    protected long openShop(String phone) {
        User user = loginNewUser(phone, "123456");
        return id(server.store.insert("shops", row("uid", (long) user.getUid(), "name", "小店" + phone, "mobile", phone)));
    }

    protected static Map<String, Object> row(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) m.put((String) pairs[i], pairs[i + 1]);
        return m;
    }

    protected static long id(Map<String, Object> row) {
        return ((Number) row.get("id")).longValue();
    }

    /** A stored goods of the shop (category 990, which no mall list shows). */
    protected static Map<String, Object> goods(long shop, String name, String status, long time) {
        return server.store.insert("goods", row("shop_id", shop, "cate_id", 990L, "name", name, "price", "12.00", "discount_price", "10.00",
                "aliases", "规格" + name, "images", "/uploads/g.jpg", "sales", 5L, "views", 7L, "express", "0.00", "status", status, "create_time", String.valueOf(time)));
    }

    /** A stored service of the shop (category 990, which no service list shows). */
    protected static Map<String, Object> service(long shop, String name, String status, long time) {
        return server.store.insert("services", row("shop_id", shop, "cate_id", 990L, "name", name, "price", "80.00", "images", "/uploads/s.jpg",
                "sales", 3L, "status", status, "create_time", String.valueOf(time)));
    }

    /** A mall order of a new buyer: lines of {goods row, price, num}. */
    protected static Map<String, Object> mallOrder(String num, long pay, long status, long time, String total, Object... lines) {
        List<Map<String, Object>> goods = new ArrayList<>();
        for (int i = 0; i < lines.length; i += 3) {
            Map<String, Object> g = (Map<String, Object>) lines[i];
            goods.add(row("goods_id", g.get("id"), "shop_id", g.get("shop_id"), "price", lines[i + 1], "num", lines[i + 2]));
        }
        Map<String, Object> buyer = server.store.register("1" + num.substring(num.length() - 10), "123456", "买家");
        return server.store.insert("mall_orders", row("order_num", num, "uid", buyer.get("uid"), "name", "订单" + num, "goods_price", total,
                "totalprice", total, "express", "0.00", "pay", pay, "status", status, "goods", goods, "create_time", String.valueOf(time)));
    }

    protected static String time(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
    }
}
