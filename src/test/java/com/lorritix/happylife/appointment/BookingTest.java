/*
 * Robolectric tests for booking home services. The tests open a category list, book an item, and
 * confirm it on the pay screen (PayService) by choosing an address, a time, a coupon, coins and a
 * pay type. They then check the service_orders row the server stored. Payment answers are
 * controlled through static fields on the pay classes, which are restored after each test. The
 * helpers address and userCoupon insert the rows the pay screen needs to read.
 */
package com.lorritix.happylife.appointment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorritix.happylife.R;
import com.lorritix.happylife.pay.OrderCommit;
import com.lorritix.happylife.pay.PayService;
import com.lorritix.happylife.pay.alipay.Pay;
import com.lorritix.happylife.utils.TimeConvert;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Book a service item from its category, see its detail, then confirm and pay it (PayService). */
public class BookingTest extends ServiceTestBase {

    /**
     * Pay.paid and payErrCode are static, so changes made in one test would carry into later ones;
     * they are restored after every test.
     */
    @After
    public void unpaid() {
        Pay.paid = false;
        com.tencent.mm.sdk.openapi.WXAPIFactory.payErrCode = -2;
    }

    @Test
    public void bookAnItemThenConfirmAndPay() {
        // The login helper returns the user, and its uid is used to seed rows and to query the
        // store.
        Object uid = loginNewUser("13910000001", "123456").getUid();
        Map<String, Object> address = address(uid, "测试路1号");
        final AppointmentMain main = openCategory(0);
        // Advances time by 1600 ms so that delayed work on the category screen runs before the
        // list is checked.
        later(1600);
        waitFor(() -> texts(main).contains("日常保洁2小时"));
        View item = row((ViewGroup) main.findViewById(R.id.server_list), "日常保洁2小时");

        // the row opens the service's detail, and that its information page
        item.performClick();
        final GoodsAndServiceDetail detail = next(main);
        waitFor(() -> texts(detail).contains("￥80.00"));
        assertTrue(texts(detail).contains("评价(4)"));
        detail.findViewById(R.id.info).performClick();
        assertTrue(texts(next(detail)).contains("服务信息"));

        // 预约 books it and opens the newest unpaid order for payment
        item.findViewById(R.id.appo_appo).performClick();
        // Booking goes through the server first, so the test waits until the pay screen has
        // actually been started.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        final PayService pay = next(main);
        List<Map<String, Object>> orders = server.store.where("service_orders", "uid", uid);
        // The newest order is the last row stored for this user.
        final Map<String, Object> order = orders.get(orders.size() - 1);
        assertEquals("日常保洁2小时", order.get("name"));
        waitFor(() -> texts(pay).contains("广东省珠海市香洲区测试路1号") && texts(pay).contains("￥80.00"));
        assertTrue(texts(pay).contains(order.get("order_num")));

        // the first day offered, 00:00
        pay.findViewById(R.id.service_time_layout).performClick();
        // Confirming the time dialog without changing it accepts its first day at 00:00.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        String time = ((TextView) pay.findViewById(R.id.service_time)).getText().toString();
        assertTrue(time.endsWith("00:00"));

        // the Alipay stand-in answers not paid
        pay.findViewById(R.id.pay_order).performClick();
        waitToast("支付失败");
        assertEquals(address.get("id"), order.get("addr"));
        // The shown time is stored as seconds, converted from the same yyyy-MM-dd HH:mm text.
        assertEquals(TimeConvert.timeStringToTime10(time, "yyyy-MM-dd HH:mm"), order.get("service_time"));
        // bank is "1" for the default pay type; choosing the other type below stores "4".
        assertEquals("1", order.get("bank"));
        assertEquals("80.00", order.get("totalprice"));

        // Alipay answering paid is checked with the server, which has not been told of the payment
        Pay.paid = true;
        pay.findViewById(R.id.pay_order).performClick();
        waitToast("订单未支付");
    }

    @Test
    public void confirmNeedsAnAddressAndATimeTheServerOffers() {
        Object uid = loginNewUser("13910000002", "123456").getUid();
        // serverOrderItem is set before the screen is built, and the screen shows that order's
        // price.
        PayService.serverOrderItem = item(storeOrder(uid, 5, 0, 0));
        PayService pay = Robolectric.buildActivity(PayService.class).setup().get();
        waitFor(() -> texts(pay).contains("￥50.00"));
        pay.findViewById(R.id.pay_order).performClick();
        // Without a stored address, confirming stops with a toast, and no coupon is offered.
        assertEquals("请选择收货地址", toast());
        pay.findViewById(R.id.use_coupon).performClick();
        assertEquals("没有可用的优惠券", toast());

        address(uid, "测试路2号");
        // A new screen is built so that it loads the address inserted just before.
        final PayService again = Robolectric.buildActivity(PayService.class).setup().get();
        waitFor(() -> texts(again).contains("广东省珠海市香洲区测试路2号"));
        again.findViewById(R.id.pay_order).performClick();
        assertEquals("请选择服务时间", toast());

        // a time outside the days offered is refused by the server
        ((TextView) again.findViewById(R.id.service_time)).setText("2020-01-01 10:00");
        again.findViewById(R.id.pay_order).performClick();
        waitToast("该时间不可预约，请重新选择服务时间");
    }

    @Test
    public void couponAndHappyCoinsLowerThePriceAndWeChatPays() {
        Object uid = loginNewUser("13910000003", "123456").getUid();
        // score is the user's coin balance, kept as a string.
        server.store.find("users", "uid", uid).put("score", "500");
        address(uid, "测试路3号");
        Map<String, Object> coupon = userCoupon(uid, 3, 0);   // 家政服务立减20元
        userCoupon(uid, 4, 1);                                 // used already: not offered
        Map<String, Object> order = storeOrder(uid, 1, 0, 0);
        PayService.serverOrderItem = item(order);
        final PayService pay = Robolectric.buildActivity(PayService.class).setup().get();
        // The balance line separates total and usable with a tab character.
        waitFor(() -> texts(pay).contains("总共：500\t可用：500") && texts(pay).contains("广东省珠海市香洲区测试路3号"));

        pay.findViewById(R.id.use_coupon).performClick();
        result(pay, coupons -> {
            ListView list = (ListView) coupons.findViewById(R.id.list);
            // Only the unused coupon is listed, since the one with status 1 is left out.
            assertEquals(1, list.getAdapter().getCount());
            list.performItemClick(null, 0, 0);
        });
        assertTrue(texts(pay).contains("家政服务立减20元"));

        // the switch spends the usable coins: 500 = ￥5
        pay.findViewById(R.id.toggle).performClick();
        // 80 minus the 20 coupon minus 5 for 500 coins gives 75.0.
        assertTrue(texts(pay).contains("￥75.0"));

        pay.findViewById(R.id.pay_type_layout).performClick();
        result(pay, types -> types.findViewById(R.id.pay_wehcat).performClick());
        assertTrue(texts(pay).contains("微信"));

        pay.findViewById(R.id.service_time_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        pay.findViewById(R.id.pay_order).performClick();
        waitFor(() -> com.lorritix.happylife.pay.wxpay.Pay.info != null
                && order.get("order_num").equals(com.lorritix.happylife.pay.wxpay.Pay.info.getOrderNum()));
        assertEquals("55.00", order.get("totalprice"));   // 80 - 20 - 5
        assertEquals(500L, order.get("score5"));
        assertEquals(coupon.get("id"), order.get("use_coupon_id"));
        // bank "4" records the second pay type that was chosen.
        assertEquals("4", order.get("bank"));
    }

    @Test
    public void aCouponPickedOnTheOrderScreenIsUsedAtPayment() {
        Object uid = loginNewUser("13910000004", "123456").getUid();
        address(uid, "测试路4号");
        Map<String, Object> coupon = userCoupon(uid, 3, 0);   // 家政服务立减20元
        // orderList is static and read by OrderCommit. It holds one item, id 1, priced 80.00.
        OrderCommit.orderList = Arrays.asList(new Gson().fromJson("{id: 1, num: 1, price: '80.00', image: ''}", SubmitOrderModel.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderCommit.class).putExtra(OrderCommit.ORDER_TYPE, OrderCommit.TYPE_SERVER);
        OrderCommit commit = Robolectric.buildActivity(OrderCommit.class, intent).setup().get();
        commit.findViewById(R.id.use_coupon).performClick();
        // The coupon screen's answer is given by hand: the coupon's name and its id as an int.
        shadowOf(commit).receiveResult(shadowOf(commit).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("name", "家政服务立减20元").putExtra("id", ((Number) coupon.get("id")).intValue()));
        commit.findViewById(R.id.submit_order).performClick();
        waitFor(() -> shadowOf(commit).peekNextStartedActivity() != null);
        // Submitting opens OrderPay, which in turn opens PayService, so next is called twice.
        final PayService pay = next(next(commit)); // through OrderPay
        assertTrue(texts(pay).contains("家政服务立减20元"));
        // This user has no coins, so the coin line shows 0 for both total and usable.
        waitFor(() -> texts(pay).contains("广东省珠海市香洲区测试路4号") && texts(pay).contains("总共：0\t可用：0"));
        pay.findViewById(R.id.service_time_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
        pay.findViewById(R.id.pay_order).performClick();
        waitToast("支付失败");
        Map<String, Object> order = server.store.where("service_orders", "uid", uid).get(0);
        assertEquals(coupon.get("id"), order.get("use_coupon_id"));
        // 80 minus the 20 coupon gives 60, with no coins used.
        assertEquals("60.00", order.get("totalprice"));
    }

    @Test
    public void bookingNeedsALogin() {
        final AppointmentMain main = openCategory(0);
        assertEquals("请先登录", toast());
        ShadowToast.reset();
        later(1600);
        waitFor(() -> texts(main).contains("油烟机清洗"));
        // The order count is taken before the click, to show that the refused booking stored
        // nothing.
        int orders = server.store.table("service_orders").size();
        row((ViewGroup) main.findViewById(R.id.server_list), "油烟机清洗").findViewById(R.id.appo_appo).performClick();
        assertEquals("请先登录", toast());
        assertEquals(orders, server.store.table("service_orders").size());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    /**
     * Inserts an address for the user. The pay screen shows it as 广东省珠海市香洲区 followed by addr.
     */
    private static Map<String, Object> address(Object uid, String addr) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("uid", uid);
        a.put("name", "张三");
        a.put("mobile", "13910000000");
        a.put("province", "广东省");
        a.put("city", "珠海市");
        a.put("district", "香洲区");
        a.put("addr", addr);
        a.put("status", 2L);
        return server.store.insert("addresses", a);
    }

    /**
     * Inserts a coupon owned by the user. A status of 0 means it can still be offered, and 1 means
     * it has been used.
     */
    private static Map<String, Object> userCoupon(Object uid, int couponId, int status) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("uid", uid);
        c.put("coupon_id", (long) couponId);
        c.put("status", (long) status);
        return server.store.insert("user_coupons", c);
    }
}
