/*
 * Drives the mall's cart, order-confirm and pay screens under Robolectric against the fake server
 * store, which each test seeds with a logged-in user and cart rows through userWithCart. The cart
 * opens from the personal tab, and its goods rows are found by the name they show. Tests tap a
 * row's check box, plus, minus and delete buttons, then read the checkout button and total to
 * check counts and prices. The checkout intent starts ConfirmOrder. Submitting there stores a
 * mall_orders row and starts PayMall, which the test builds from that intent.
 */
package com.lorritix.happylife.happymall;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritix.happylife.R;
import com.lorritix.happylife.account.bean.User;
import com.lorritix.happylife.pay.PayMall;
import com.lorritix.happylife.pay.alipay.Pay;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mall's shopping cart, then confirming and paying the order. */
@Config(qualifiers = "w480dp-h1600dp")
public class CartOrderTest extends MallTestBase {

    /**
     * goodsAndNum holds pairs of goods id then quantity; (1, 1, 3, 1, 6, 1) stores three cart
     * rows, goods 1, 3 and 6, each with num 1. An odd count makes goodsAndNum[i + 1] throw.
     */
    private User userWithCart(String phone, long... goodsAndNum) {
        User user = loginNewUser(phone, "123456");
        for (int i = 0; i < goodsAndNum.length; i += 2) {
            server.store.insert("carts", new LinkedHashMap<>(Map.of("uid", (long) user.getUid(), "goods_id", goodsAndNum[i], "num", goodsAndNum[i + 1], "create_time", "1500000000")));
        }
        return user;
    }

    /** The cart's goods row showing the name (inside its shop's row). */
    private static View goods(Activity cart, String name) {
        // Each child of list_view is a shop row with its own inner list of goods rows, and both
        // loops look only at views already laid out.
        ViewGroup shops = (ViewGroup) cart.findViewById(R.id.list_view);
        for (int i = 0; i < shops.getChildCount(); i++) {
            ViewGroup inner = (ViewGroup) shops.getChildAt(i).findViewById(R.id.list);
            for (int j = 0; j < inner.getChildCount(); j++) {
                if (texts(inner.getChildAt(j)).contains(name)) return inner.getChildAt(j);
            }
        }
        throw new AssertionError("no cart row " + name + " in " + texts(cart));
    }

    private static void tap(View row, int id) {
        // For the two check-box ids the click goes to their inner image view; any other id is
        // clicked as found.
        View v = row.findViewById(id);
        (id == R.id.radio_button || id == R.id.checked_store ? v.findViewById(R.id.image) : v).performClick();
    }

    private static String bottom(Activity cart) {
        // Joins the checkout button and the total, e.g. "结算(1) ￥39.9".
        return ((TextView) cart.findViewById(R.id.bt_buy)).getText() + " " + ((TextView) cart.findViewById(R.id.all_cost)).getText();
    }

    private static MyShoppingCart openCart() {
        final MyShoppingCart cart = openPersonal(R.id.my_shop_cart);
        // Waits until the cart has laid out at least one shop row, so no lookup runs on the empty
        // list.
        waitFor(() -> ((ListView) cart.findViewById(R.id.list_view)).getChildCount() > 0);
        return cart;
    }

    @Test
    public void cartChecksCountsAndDeletes() {
        // Three goods in two shops: the header's number matches the two shop rows, not the three
        // goods.
        User user = userWithCart("13900080010", 1, 1, 3, 1, 6, 1);
        MyShoppingCart cart = openCart();
        assertTrue(texts(cart).containsAll(Arrays.asList("购物车(2)", "幸福好菜超市", "幸福百货", "东北大米5kg", "土鸡蛋30枚", "抽纸24包")));
        // checkout with nothing chosen does nothing
        cart.findViewById(R.id.bt_buy).performClick();
        assertNull(shadowOf(cart).getNextStartedActivity());

        View rice = goods(cart, "东北大米5kg");
        tap(rice, R.id.radio_button);
        // Rice is 39.9 each; at quantity 2 this becomes 79.8.
        assertEquals("结算(1) ￥39.9", bottom(cart));
        tap(rice, R.id.add);
        assertEquals("结算(2) ￥79.8", bottom(cart));
        // Two taps from 2 leave 1, so minus stops at one.
        tap(rice, R.id.decrease);
        tap(rice, R.id.decrease);
        assertEquals("1", ((TextView) rice.findViewById(R.id.good_num)).getText().toString());
        assertEquals("结算(1) ￥39.9", bottom(cart));
        // an unchecked row's quantity counts once it is checked
        View eggs = goods(cart, "土鸡蛋30枚");
        tap(eggs, R.id.add);
        // Plus on an unchecked row changes nothing at the bottom.
        assertEquals("结算(1) ￥39.9", bottom(cart));
        tap(eggs, R.id.radio_button);
        // Eggs at quantity 2 cost 25.0 each, so the total is 39.9 + 50.0 = 89.9 for 3 items.
        assertEquals("结算(3) ￥89.9", bottom(cart));
        // a shop's box checks its goods; the select-all bar unchecks everything
        tap(((ViewGroup) cart.findViewById(R.id.list_view)).getChildAt(1), R.id.checked_store);
        assertEquals("结算(4) ￥121.9", bottom(cart));
        cart.findViewById(R.id.select_bar).performClick();
        cart.findViewById(R.id.select_bar).performClick();
        assertEquals("结算(0) ￥0.0", bottom(cart));

        // deleting an entry reloads the cart; the deleted entry is no longer counted
        tap(goods(cart, "抽纸24包"), R.id.radio_button);
        // Deleting the checked tissues, which are the only goods of their shop, must drop both the
        // shop row and their 32.0 from the total.
        tap(goods(cart, "抽纸24包"), R.id.delete);
        confirm();
        waitFor(() -> texts(cart).contains("购物车(1)"));
        assertEquals("删除成功", toast());
        assertEquals("结算(0) ￥0.0", bottom(cart));
        // The store keeps the user's other two cart rows.
        assertEquals(2, server.store.where("carts", "uid", user.getUid()).size());
        cart.findViewById(R.id.bt_buy).performClick();
        assertNull(shadowOf(cart).getNextStartedActivity());
        // once the last entry goes, the empty-cart hint shows and no old row stays
        tap(goods(cart, "东北大米5kg"), R.id.delete);
        confirm();
        // Waits until the rice row is gone, so the next lookup finds the eggs row and no stale
        // row.
        waitFor(() -> !texts(cart).contains("东北大米5kg") && texts(cart).contains("土鸡蛋30枚"));
        tap(goods(cart, "土鸡蛋30枚"), R.id.delete);
        confirm();
        waitFor(() -> cart.findViewById(R.id.tips).isShown());
        assertEquals(0, ((ListView) cart.findViewById(R.id.list_view)).getChildCount());
    }

    @Test
    public void confirmOrderStoresItAndPayingNeedsAnAddressAndTheBillingAnswer() {
        User user = userWithCart("13900080011", 1, 1, 3, 1, 6, 1);
        MyShoppingCart cart = openCart();
        View rice = goods(cart, "东北大米5kg");
        // Rice goes to quantity 2 and is checked along with the tissues, while the eggs stay
        // unchecked.
        tap(rice, R.id.add);
        tap(rice, R.id.radio_button);
        tap(goods(cart, "抽纸24包"), R.id.radio_button);
        cart.findViewById(R.id.bt_buy).performClick();
        Intent toConfirm = shadowOf(cart).getNextStartedActivity();
        ActivityController<ConfirmOrder> controller = Robolectric.buildActivity(ConfirmOrder.class, toConfirm).setup();
        final ConfirmOrder confirm = controller.get();
        ListView list = (ListView) confirm.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // The total is 2 × 39.9 + 32.0 = 111.8.
        assertTrue(texts(confirm).containsAll(Arrays.asList("确认订单", "￥111.8", "X2", "X1")));

        confirm.findViewById(R.id.submit_order).performClick();
        waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        Intent toPay = shadowOf(confirm).getNextStartedActivity();
        List<Map<String, Object>> orders = server.store.where("mall_orders", "uid", user.getUid());
        Map<String, Object> order = orders.get(0);
        // The stored total is a string with two decimals.
        assertEquals("111.80", order.get("totalprice"));
        assertEquals(((Number) order.get("id")).intValue(), toPay.getIntExtra("orderId", -1));
        assertEquals(order.get("order_num"), toPay.getStringExtra("orderNum"));
        // Only the unchecked eggs (goods 3) stay in the cart after the order is stored.
        assertEquals(Arrays.asList(3L), server.store.where("carts", "uid", user.getUid()).stream().map(c -> c.get("goods_id")).collect(java.util.stream.Collectors.toList()));

        // the pay screen covers the confirm screen and goes; the confirm list stays as it was
        controller.pause().stop();
        final PayMall pay = Robolectric.buildActivity(PayMall.class, toPay).setup().get();
        waitFor(() -> texts(pay).contains("￥111.80"));
        assertTrue(texts(pay).containsAll(Arrays.asList("订单号：" + order.get("order_num"), "东北大米5kg", "X2", "抽纸24包")));
        pay.findViewById(R.id.pay_order).performClick();
        // With no stored address, paying is refused with this toast.
        assertEquals("请选择收货地址", toast());
        controller.restart().resume();
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(texts(confirm).contains("抽纸24包"));

        server.store.insert("addresses", new LinkedHashMap<>(Map.of("uid", (long) user.getUid(), "name", "小张", "mobile", "13900080011",
                "province", "广东省", "city", "珠海市", "district", "香洲区", "addr", "幸福花园2栋", "status", 2L)));
        // A new pay screen is built so it loads the address seeded just above.
        final PayMall pay2 = Robolectric.buildActivity(PayMall.class, toPay).setup().get();
        waitFor(() -> texts(pay2).contains("小张") && texts(pay2).contains("￥111.80"));
        pay2.findViewById(R.id.pay_order).performClick();
        // Pay.paid starts false here, so the billing answer is a failure and the order keeps pay
        // 0.
        waitFor(() -> "支付失败".equals(toast()));
        assertEquals(0L, order.get("pay"));
        assertTrue(order.containsKey("addr"));
        try {
            // the billing SDK says paid, but the server has no payment for the order: nothing is shown as paid
            Pay.paid = true;
            pay2.findViewById(R.id.pay_order).performClick();
            waitFor(() -> "订单未支付".equals(toast()));
            assertNull(shadowOf(pay2).getNextStartedActivity());
        } finally {
            Pay.paid = false;
        }
    }

    /** A checked row that the list builds again stays checked; the confirm screen keeps its goods through a rotation. */
    @Test
    public void rebuiltRowKeepsItsCheckAndConfirmSurvivesRotation() {
        userWithCart("13900080012", 1, 1, 3, 1);
        MyShoppingCart cart = openCart();
        tap(goods(cart, "东北大米5kg"), R.id.radio_button);
        ((android.widget.BaseAdapter) ((ListView) cart.findViewById(R.id.list_view)).getAdapter()).notifyDataSetChanged();
        afterDelay(100);
        assertTrue(((com.lorritix.happylife.utils.CheckButton) goods(cart, "东北大米5kg").findViewById(R.id.radio_button)).isChecked());
        assertEquals("结算(1) ￥39.9", bottom(cart));

        cart.findViewById(R.id.bt_buy).performClick();
        ActivityController<ConfirmOrder> controller = Robolectric.buildActivity(ConfirmOrder.class, shadowOf(cart).getNextStartedActivity()).setup();
        // Recreating the activity stands for a rotation; the confirm screen must show the same
        // goods and price afterwards.
        controller.recreate();
        assertTrue(texts(controller.get()).containsAll(Arrays.asList("东北大米5kg", "￥39.9")));
    }
}
