/*
 * Drives the PayBreakfast checkout against the test server and checks the price shown, the order
 * stored after paying, and which result screen or toast follows. checkout starts the screen the
 * way the order list's pay button does, with orderId and orderNum extras, and waits for it to
 * load. choose clicks a control, takes the screen it started, runs a step on that screen and hands
 * the screen's result back to the checkout; payType uses choose to pick a payment method. Pay.paid
 * and WXAPIFactory.payErrCode are static switches the tests set and put back in finally blocks, so
 * later tests see the defaults.
 */
package com.lorritix.happylife.breakfast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.R;
import com.lorritix.happylife.pay.PayBreakfast;
import com.lorritix.happylife.pay.PaySuccess;
import com.lorritix.happylife.pay.alipay.Constant;
import com.lorritix.happylife.pay.alipay.Pay;
import com.lorritix.happylife.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayBreakfastTest extends BreakfastTestBase {

    /** The checkout of an order, as the order list's pay button opens it, once loaded. */
    private PayBreakfast checkout(Map<String, Object> order) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayBreakfast.class);
        // The id is passed as a string, as the order list sends it.
        intent.putExtra("orderId", String.valueOf(order.get("id")));
        intent.putExtra("orderNum", (String) order.get("order_num"));
        PayBreakfast pay = Robolectric.buildActivity(PayBreakfast.class, intent).setup().get();
        // The checkout counts as loaded once it shows the order's number; until then, clicks could
        // act on an empty order.
        waitFor(() -> text(pay, R.id.order_num).equals(order.get("order_num")));
        finishRequests(); // the order's address reply lands before the test picks another
        return pay;
    }

    /** Clicks `id` on the checkout, lets the screen it opens run `step`, and hands its result back. */
    private static void choose(PayBreakfast pay, int id, java.util.function.Consumer<Activity> step) {
        pay.findViewById(id).performClick();
        // The started intent is taken before the new screen is built, so returnResult can answer
        // exactly that request.
        Intent started = shadowOf(pay).peekNextStartedActivity();
        Activity screen = next(pay);
        step.accept(screen);
        // The screen's result goes back to the checkout as the reply to the intent it started, as
        // if the chosen screen had finished.
        returnResult(pay, started, screen);
    }

    private static void payType(PayBreakfast pay, int button) {
        choose(pay, R.id.pay_type_layout, screen -> screen.findViewById(button).performClick());
    }

    @Test
    public void checkOutWithAddressCouponCoinsAndAlipayAnswersUnpaid() throws InterruptedException {
        Map<String, Object> user = boundUser("13970000030");
        // 300 coins to spend; the cloned address gets a new row with status 1 and a new addr, and
        // coupon 1 is unused (status 0).
        user.put("score", "300");
        Map<String, Object> office = new LinkedHashMap<>(server.store.where("addresses", "uid", user.get("uid")).get(0));
        office.remove("id");
        office.put("addr", "海滨花园8栋1201");
        office.put("status", 1L);
        Map<String, Object> second = server.store.insert("addresses", office);
        Map<String, Object> coupon = new LinkedHashMap<>();
        coupon.put("uid", user.get("uid"));
        coupon.put("coupon_id", 1L); // 早餐满20减5元
        coupon.put("status", 0L);
        server.store.insert("user_coupons", coupon);

        BreakfastActivity breakfast = openBreakfast();
        pickDate(breakfast, nextWeekday());
        // Three of the 8-yuan set make 24, shown as ￥25.00 once delivery is added.
        for (int i = 0; i < 3; i++) plus(breakfast, R.id.list_group, 1); // 牛奶面包套餐 8
        breakfast.findViewById(R.id.bt_pay).performClick();
        waitFor(() -> shadowOf(breakfast).peekNextStartedActivity() != null);
        PayBreakfast pay = next(breakfast);
        // The coin line shows the user's 300 coins once the checkout has read the user.
        waitFor(() -> text(pay, R.id.my_happy_coin_num).equals("总共：300\t可用：300"));
        finishRequests(); // both address replies (the default's, then the order's) have landed, in either order
        assertTrue(text(pay, R.id.default_address).endsWith("华发新城3栋502")); // the order's address, the default
        assertEquals("￥25.00", text(pay, R.id.pay_price));

        choose(pay, R.id.select_address, screen -> {
            ListView list = (ListView) screen.findViewById(R.id.address_list);
            waitFor(() -> {
                settle();
                return list.getChildCount() == 2;
            });
            // The second row is the cloned address, shown afterwards with its province, city and
            // district prefix.
            list.getChildAt(1).performClick();
        });
        assertEquals("广东省珠海市香洲区海滨花园8栋1201", text(pay, R.id.default_address));
        choose(pay, R.id.use_coupon, screen -> ((ListView) screen.findViewById(R.id.list)).performItemClick(null, 0, 0));
        assertEquals("早餐满20减5元", text(pay, R.id.coupon));
        // Turning coins on spends all 300 and takes 3 off the shown price, 25 to 22, so 100 coins
        // count as one yuan.
        pay.findViewById(R.id.toggle).performClick();
        assertEquals("300", text(pay, R.id.ed_happy_coin));
        assertEquals("￥22.0", text(pay, R.id.pay_price));
        pay.findViewById(R.id.ed_happy_coin).performClick();
        Dialog coins = ShadowDialog.getLatestDialog();
        ((EditText) coins.findViewById(R.id.happy_coin)).setText("200");
        coins.findViewById(R.id.dialog_bt_cancle).performClick(); // 确定
        // With 200 coins the shown price is 25 minus 2.
        assertEquals("￥23.0", text(pay, R.id.pay_price));
        payType(pay, R.id.pay_zhifubao);
        assertEquals("支付宝", text(pay, R.id.pay_type));

        pay.findViewById(R.id.pay_order).performClick();
        // With Pay.paid left false, Alipay reports failure, yet the order has already been stored
        // with its totals.
        waitToast("支付失败");
        Map<String, Object> order = server.store.where("breakfast_orders", "uid", user.get("uid")).get(0);
        assertEquals("18.00", order.get("totalprice")); // 24 + 1 delivery - 2 (200 coins) - 5 (coupon)
        assertEquals(second.get("id"), order.get("addr_id"));
        // Paying spent the coins (300 minus 200 leaves 100) and marked the coupon used, on the
        // same maps the store holds.
        assertEquals("100", user.get("score"));
        assertEquals(1L, coupon.get("status"));
        assertEquals("18.00", Constant.getOrderModel().getPrice());
        // The order price handed to Alipay equals the stored total, while the order itself stays
        // unpaid.
        assertEquals(0, ((Number) order.get("pay")).intValue());
    }

    @Test
    public void weChatAnswersUnpaidUnlessATestPays() throws Exception {
        boundUser("13970000031");
        // Two tea eggs at 1.5 make 3, and with delivery 4.00.
        Map<String, Object> order = placeOrder(AppConfig.user.getUser_token(), day(nextWeekday()), 4, 2); // 茶叶蛋 1.5 x 2
        PayBreakfast pay = checkout(order);
        payType(pay, R.id.pay_wehcat);
        assertEquals("微信", text(pay, R.id.pay_type));
        pay.findViewById(R.id.pay_order).performClick();
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        WXPayEntryActivity result = next(pay);
        // With the payErrCode value the finally block puts back, the result screen reads 取消支付.
        assertEquals("取消支付", text(result, R.id.top_bar_title));
        assertEquals("取消支付", text(result, R.id.pay_tips));
        assertEquals("订单号：" + order.get("order_num"), text(result, R.id.order_num));
        assertEquals("￥4.00", text(result, R.id.order_cost));
        try {
            // Error code 0 makes the next WeChat payment end on the success screen.
            WXAPIFactory.payErrCode = 0;
            pay.findViewById(R.id.pay_order).performClick();
            waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
            assertEquals("支付成功", text(next(pay), R.id.top_bar_title));
        } finally {
            WXAPIFactory.payErrCode = -2;
        }
    }

    @Test
    public void alipayShowsPaySuccessOnlyOnceTheServerHasThePayment() throws Exception {
        boundUser("13970000032");
        Map<String, Object> order = placeOrder(AppConfig.user.getUser_token(), day(nextWeekday()), 3, 1); // 鲜肉包 2
        PayBreakfast pay = checkout(order);
        try {
            // The Alipay step reports success, yet the checkout still shows 订单未支付 while the
            // server's order stays unpaid.
            Pay.paid = true;
            pay.findViewById(R.id.pay_order).performClick();
            waitToast("订单未支付");
            order.put("pay", 1L); // the payment's notice reached the backend
            pay.findViewById(R.id.pay_order).performClick();
            waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
            PaySuccess success = next(pay);
            assertEquals("订单名称：早餐猫-华发新城", text(success, R.id.order_name));
            assertEquals("订单号：" + order.get("order_num"), text(success, R.id.order_num));
            // One 2-yuan bun plus delivery gives ￥3.00.
            assertEquals("￥3.00", text(success, R.id.order_cost));
        } finally {
            Pay.paid = false;
        }
    }

    @Test
    public void cancelRemovesTheOrderAndClosesTheCheckout() {
        Map<String, Object> user = boundUser("13970000034");
        BreakfastActivity breakfast = openBreakfast();
        pickDate(breakfast, nextWeekday());
        plus(breakfast, R.id.list_group, 1);
        breakfast.findViewById(R.id.bt_pay).performClick();
        waitFor(() -> shadowOf(breakfast).peekNextStartedActivity() != null);
        PayBreakfast pay = next(breakfast);
        // Pressing bt_pay has already stored the order, which cancelling must remove.
        Map<String, Object> order = server.store.where("breakfast_orders", "uid", user.get("uid")).get(0);
        pay.findViewById(R.id.cancle_order).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bt_sure).performClick(); // 是
        waitToast("删除成功");
        assertTrue(pay.isFinishing());
        // The store no longer holds the order map, and the checkout closes.
        assertFalse(server.store.table("breakfast_orders").contains(order));
    }

    @Test
    public void checkoutChecksAndServerRefusals() throws Exception {
        // This user gets a district set straight in the store, 50 coins, no coupon and no address.
        loginNewUser("13970000033", "123456");
        Map<String, Object> user = server.store.find("users", "username", "13970000033");
        user.put("breakfast_office_id", 1L);
        user.put("score", "50");
        Map<String, Object> order = placeOrder(AppConfig.user.getUser_token(), day(nextWeekday()), 1, 1);
        PayBreakfast pay = checkout(order);
        pay.findViewById(R.id.use_coupon).performClick();
        // With no coupon, the coupon control only shows a toast.
        assertEquals("没有可用的优惠券", toast());
        pay.findViewById(R.id.pay_order).performClick();
        // Paying with no address chosen is stopped before any request.
        assertEquals("请选择收货地址", toast());

        pay.findViewById(R.id.toggle).performClick();
        pay.findViewById(R.id.ed_happy_coin).performClick();
        Dialog coins = ShadowDialog.getLatestDialog();
        ((EditText) coins.findViewById(R.id.happy_coin)).setText("999");
        // The dialog caps the amount at the 50 coins owned and shows their value, ￥0.5, at 100
        // coins to the yuan.
        assertEquals("50", ((EditText) coins.findViewById(R.id.happy_coin)).getText().toString());
        assertEquals("￥0.5", ((TextView) coins.findViewById(R.id.happy_coin_di)).getText().toString());

        Map<String, Object> address = new LinkedHashMap<>();
        address.put("uid", user.get("uid"));
        address.put("name", "王五");
        address.put("addr", "华发新城9栋");
        address.put("status", 2L);
        server.store.insert("addresses", address);
        choose(pay, R.id.select_address, screen -> {
            ListView list = (ListView) screen.findViewById(R.id.address_list);
            waitFor(() -> {
                settle();
                return list.getChildCount() == 1;
            });
            list.getChildAt(0).performClick();
        });
        // Removing the order from the store makes the server answer 订单不存在 when paying.
        server.store.table("breakfast_orders").remove(order); // deleted meanwhile
        pay.findViewById(R.id.pay_order).performClick();
        waitToast("订单不存在");
    }
}
