/*
 * Robolectric tests that drive the mall's goods detail screen and a shop's detail screen by
 * clicks, checking both the texts shown and the rows left in the fake server's store. Each test
 * either reaches its screen as a user would (mall home, favourites list) or builds it straight
 * from an intent through open. The goods detail test runs info, comments, cart, buy and follow in
 * that order, because the quantity checked after buy builds on the earlier add. Login state is
 * switched mid-test through AppConfig.user and loginNewUser, so later taps see a different user
 * than earlier ones.
 */
package com.lorritix.happylife.happymall;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.R;
import com.lorritix.happylife.account.bean.User;
import com.lorritix.happylife.appointment.GoodsAndServiceDetail;
import com.lorritix.happylife.appointment.GoodsAndServiceOther;
import com.lorritix.happylife.comment.CommentListActivity;
import com.lorritix.happylife.favorite.MyFavoriteActivity;
import com.lorritix.happylife.IM.conversation.ConversationStaticActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mall's goods detail, and a shop's detail. */
public class GoodsAndShopTest extends MallTestBase {

    /**
     * Builds a screen with an "id" extra and runs setup() so it is created, started and resumed
     * before it is returned. "TYPE" is added only for a positive type, so 0 leaves the extra
     * absent and the screen reads its own default for it.
     */
    private static <T extends android.app.Activity> T open(Class<T> screen, int id, int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("id", id);
        // Every caller in this file passes 0, so TYPE is never set here.
        if (type > 0) intent.putExtra("TYPE", type);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void goodsDetailShowsInfoAndCommentsAndAddsToCartBuysAndFollows() {
        HappyMall mall = openMall();
        row((ListView) mall.findViewById(R.id.list), "东北大米5kg").performClick();
        final GoodsAndServiceDetail detail = next(mall);
        // The price is waited for first so that the containsAll below runs against the loaded
        // detail rather than a half-filled layout.
        waitFor(() -> texts(detail).contains("￥39.90"));
        assertTrue(texts(detail).containsAll(Arrays.asList("商品详情", "东北大米5kg", "销量：120", "运费：0.00", "评价(2)", "商品信息")));

        detail.findViewById(R.id.info).performClick();
        GoodsAndServiceOther other = next(detail);
        other.findViewById(R.id.bar_2).performClick();
        // The detail shows the price as "￥39.90", while this info text uses the bare "39.90". The
        // whole newline-joined string must match exactly.
        assertTrue(texts(other).contains("名称：东北大米5kg\n价格：39.90\n销量：120\n运费：0.00\n提示：下单后两小时内送达"));
        detail.findViewById(R.id.comment).performClick();
        // getNextStartedActivity consumes the intent. The id 1 checked below is the same goods
        // that the second test opens directly.
        Intent comments = shadowOf(detail).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(1, comments.getIntExtra("id", -1));

        // A blank User makes the screen treat the visitor as logged out. The toast is read at once
        // with no waiting, so this refusal comes before any server call.
        AppConfig.user = new User();
        detail.findViewById(R.id.add_cart).performClick();
        assertEquals("请先登录", toast());

        User user = loginNewUser("13900080001", "123456");
        detail.findViewById(R.id.add_cart).performClick();
        waitFor(() -> "已加入购物车".equals(toast()));
        List<Map<String, Object>> cart = server.store.where("carts", "uid", user.getUid());
        // The row list fetched here is read again after buy. The check there expects 2, so buy
        // adds one more to this same stored map (1 + 1) rather than leaving the earlier count.
        assertEquals(1L, cart.get(0).get("num"));
        detail.findViewById(R.id.buy).performClick();
        // peek leaves the intent in place so that the next line can still take it. Buy opens the
        // cart only once its request has answered, hence the wait.
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(MyShoppingCart.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2L, cart.get(0).get("num"));

        detail.findViewById(R.id.collect).performClick();
        waitFor(() -> "关注成功".equals(toast()));
        // The collect icon is checked by the resource it was created from, proving it was switched
        // to the followed drawable.
        assertEquals(R.drawable.icon_collect_true, shadowOf(((android.widget.ImageView) detail.findViewById(R.id.collect)).getDrawable()).getCreatedFromResId());
        assertEquals("goods", server.store.where("attentions", "uid", user.getUid()).get(0).get("type"));
        detail.findViewById(R.id.collect).performClick();
        // A second tap gets the already-followed toast; the test does not check whether a second
        // attention row was added.
        waitFor(() -> "您已经关注过了".equals(toast()));
    }

    @Test
    public void goodsInfoIsStillShownAfterTheScreenIsRecreated() {
        final GoodsAndServiceDetail detail = open(GoodsAndServiceDetail.class, 1, 0);
        waitFor(() -> texts(detail).contains("￥39.90"));
        detail.findViewById(R.id.info).performClick();
        // Robolectric does not start activities by itself, so the intent the detail issued is used
        // to build the info screen by hand.
        ActivityController<GoodsAndServiceOther> other = Robolectric.buildActivity(GoodsAndServiceOther.class, shadowOf(detail).getNextStartedActivity()).setup();
        other.recreate(); // e.g. the device turned
        // After recreate the info tab must still show the full text, so it cannot depend on
        // anything the first instance held only in memory.
        other.get().findViewById(R.id.bar_2).performClick();
        assertTrue(texts(other.get()).contains("名称：东北大米5kg\n价格：39.90\n销量：120\n运费：0.00\n提示：下单后两小时内送达"));
    }

    @Test
    public void goodsOffSaleIsNotShownNorAdded() {
        // Goods 9 is off sale; the mall browse tests also keep its name out of every list.
        final GoodsAndServiceDetail detail = open(GoodsAndServiceDetail.class, 9, 0);
        waitFor(() -> "商品不存在或已下架".equals(toast()));
        assertTrue(!texts(detail).contains("旧款台灯"));
        // the info page opens only once the detail has loaded
        detail.findViewById(R.id.info).performClick();
        // A null intent proves the info tap started nothing while the detail was not loaded.
        assertNull(shadowOf(detail).getNextStartedActivity());
        loginNewUser("13900080002", "123456");
        // The same "not found" toast was already shown on load, so the count is taken first and
        // the wait below looks for a newer toast rather than passing on the old one.
        int shown = ShadowToast.shownToastCount();
        detail.findViewById(R.id.buy).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        assertEquals("商品不存在或已下架", toast());
        // No cart row exists for goods 9, so buy did not add it.
        assertTrue(server.store.where("carts", "goods_id", 9).isEmpty());
    }

    @Test
    public void shopDetailListsItsServicesOrGoodsAndLetsUserCallChatAndFollow() {
        User user = loginNewUser("13900080003", "123456");
        // Map.of builds an unmodifiable map, so the row is copied into a LinkedHashMap. uid is
        // cast to long to match the other stored values. The row makes shop 3 appear in the
        // favourites list.
        server.store.insert("attentions", new java.util.LinkedHashMap<>(Map.of("uid", (long) user.getUid(), "object", 3L, "type", "shop", "create_time", "1500000000")));
        MyFavoriteActivity favorites = openPersonal(R.id.my_favorite);
        favorites.findViewById(R.id.tab_shop).performClick();
        // The list view and its adapter are both checked, since the shop tab's list may not exist
        // or be filled right after the tap.
        waitFor(() -> favorites.findViewById(R.id.list) != null && ((ListView) favorites.findViewById(R.id.list)).getAdapter() != null);
        row((ListView) favorites.findViewById(R.id.list), "洁家保洁").performClick();
        final ShopDetailActivity shop = next(favorites);
        final ListView list = (ListView) shop.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        assertTrue(list.getLayoutParams().height > 0); // sized to all its rows inside the scroll view
        assertTrue(texts(shop).containsAll(Arrays.asList("洁家保洁", "广东省-珠海市-香洲区", "日常保洁、深度清洁、开荒保洁")));
        // The service names are checked in order, so both content and ordering count.
        assertEquals(Arrays.asList("日常保洁2小时", "深度保洁4小时", "空调清洗"), column(list, R.id.name));
        row(list, "空调清洗").performClick();
        Intent service = shadowOf(shop).getNextStartedActivity();
        // A service row opens its detail with TYPE 2, whereas supermarket goods rows use TYPE 1.
        assertEquals(2, service.getIntExtra("TYPE", -1));
        assertEquals(6, service.getIntExtra("id", -1));

        shop.findViewById(R.id.call).performClick();
        Intent chat = shadowOf(shop).getNextStartedActivity();
        assertEquals(ConversationStaticActivity.class.getName(), chat.getComponent().getClassName());
        // targetId is compared as a String, so the screen must pass it with putExtra of a String
        // and not an int.
        assertEquals("1", chat.getStringExtra("targetId"));
        assertEquals("幸福商家", chat.getStringExtra("title"));

        // a shop with goods lists its goods on sale; following it is stored
        final ShopDetailActivity market = open(ShopDetailActivity.class, 2, 0);
        // Shop 2 sells goods rather than services, so its list is filled with goods on sale.
        final ListView goods = (ListView) market.findViewById(R.id.list);
        waitFor(() -> goods.getAdapter() != null);
        assertEquals(Arrays.asList("抽纸24包", "洗衣液2kg", "不锈钢保温杯"), column(goods, R.id.name));
        market.findViewById(R.id.collect).performClick();
        waitFor(() -> "关注成功".equals(toast()));
        // Two attentions now exist for this user: the one inserted above for shop 3 and the new
        // one for shop 2.
        assertEquals(2, server.store.where("attentions", "uid", user.getUid()).size());
    }

    @Test
    public void missingShopSaysSoAndCloses() {
        // No shop has id 99, so the screen answers with a dialog rather than a list.
        ShopDetailActivity shop = open(ShopDetailActivity.class, 99, 0);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("商家不存在", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs whatever the button click posted before isFinishing is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shop.isFinishing());
    }
}
