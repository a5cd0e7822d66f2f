/*
 * Robolectric tests of the 我的 and 发现 tabs of MainTabActivity, driven through helpers from the base
 * class (personalTab, click, toast, assertStarted, loginNewUser, record, waitFor). When logged
 * out, every gated row must toast 请先登录 and start nothing, while 设置 and the login button still open
 * their screens. When logged in, the header text, the QR-code card dialog and each gated row are
 * checked, with LOGIN_ROWS and SCREENS paired by index. The 发现 test checks each list row's label
 * and icon and what a tap on each row opens.
 */
package com.lorritix.happylife.account;

import android.app.Dialog;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorritix.happylife.MainTabActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.account.app.MyAddress;
import com.lorritix.happylife.account.app.SettingActivity;
import com.lorritix.happylife.account.coupon.MyCouponActivity;
import com.lorritix.happylife.account.view.app.AccountActivity;
import com.lorritix.happylife.account.view.app.LoginActivity;
import com.lorritix.happylife.activity.ActivityList;
import com.lorritix.happylife.activity.MyActivity;
import com.lorritix.happylife.cityhelper.MyXuqiuList;
import com.lorritix.happylife.favorite.MyFavoriteActivity;
import com.lorritix.happylife.flea.MyFlea;
import com.lorritix.happylife.happycircle.MyArticel;
import com.lorritix.happylife.happymall.MyShoppingCart;
import com.lorritix.happylife.periphery.PeripheryMain;
import com.lorritix.happylife.store.ui.StoreCenter;

import com.lorritix.happylife.account.bean.User;
import com.lorritix.happylife.utils.SharePreferenTools;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 我的 tab logged out and in, its QR-code card and menu rows; the 发现 tab. */
public class PersonalCentreTest extends AccountTestBase {

    /**
     * LOGIN_ROWS and SCREENS are parallel arrays: the row at index i must open the screen at index
     * i, so a new row needs its screen at the same position in both (e.g. index 3,
     * R.id.my_discount_paper, opens MyCouponActivity).
     */
    static final int[] LOGIN_ROWS = {R.id.my_address, R.id.my_album, R.id.my_favorite, R.id.my_discount_paper,
            R.id.my_shop_cart, R.id.my_xuqiu, R.id.my_flea, R.id.my_activity, R.id.shop_manager};
    static final Class<?>[] SCREENS = {MyAddress.class, MyArticel.class, MyFavoriteActivity.class, MyCouponActivity.class,
            MyShoppingCart.class, MyXuqiuList.class, MyFlea.class, MyActivity.class, StoreCenter.class};

    @Test
    public void loggedOutShowsLoginButtonAndAsksToLogIn() {
        MainTabActivity main = personalTab();
        assertTrue(main.findViewById(R.id.btn_longin_register).isShown());
        assertFalse(main.findViewById(R.id.view).isShown());
        for (int row : LOGIN_ROWS) {
            // Resetting before each click makes toast() read this row's toast; without it, a row
            // that shows nothing would still pass on the previous row's text.
            ShadowToast.reset();
            click(main, row);
            assertEquals("请先登录", toast());
            // getNextStartedActivity takes the next queued start, so null proves the gated row
            // started no screen.
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        // 设置 is not gated: it must open even when logged out.
        click(main, R.id.my_setting);
        assertStarted(main, SettingActivity.class);
        click(main, R.id.btn_longin_register);
        assertStarted(main, LoginActivity.class);
    }

    @Test
    public void loggedInShowsHeaderQrCardAndOpensEveryRow() {
        loginNewUser("13900005101", "123456");
        Map<String, Object> user = record("13900005101");
        // Score and position are set on the user's server record; province and city are what the
        // QR card later shows.
        user.put("score", "120");
        user.put("pos_province", "广东省");
        user.put("pos_city", "珠海市");
        // The score is also saved in the locally stored User before the tab is built, so both
        // places carry 120 when the header is checked.
        User coins = new User();
        coins.setScore("120");
        SharePreferenTools.saveUser(RuntimeEnvironment.getApplication(), coins);
        MainTabActivity main = personalTab();
        assertFalse(main.findViewById(R.id.btn_longin_register).isShown());
        // The expected default nickname is 用户 followed by the phone's last four digits:
        // 13900005101 gives 用户5101.
        assertTrue(texts(main).containsAll(Arrays.asList("用户5101", "幸福币：120")));

        click(main, R.id.qrcode);
        Dialog card = ShadowDialog.getLatestDialog();
        // The card fills in after opening, so the check polls; the region is province and city
        // joined with no separator, as in 广东省 + 珠海市 = 广东省珠海市.
        waitFor(() -> texts(card.getWindow().getDecorView()).containsAll(Arrays.asList("用户5101", "广东省珠海市")));
        card.dismiss();

        // With a logged-in user, the same rows that were refused above now each start their paired
        // screen.
        for (int i = 0; i < LOGIN_ROWS.length; i++) {
            click(main, LOGIN_ROWS[i]);
            assertStarted(main, SCREENS[i]);
        }
        click(main, R.id.img_avatar);
        assertStarted(main, AccountActivity.class);
    }

    @Test
    public void discoverRowsShowAndOpenTheirScreens() {
        MainTabActivity main = launch();
        click(main, R.id.tab_discover);
        ListView list = (ListView) main.findViewById(R.id.lv_dat);
        // Rows exist only after the list adapter has filled and laid out, so the test waits for
        // exactly three children.
        waitFor(() -> list.getChildCount() == 3);
        int[] icons = {R.drawable.help_same_city, R.drawable.discover_activity, R.drawable.discover_convenient_query};
        String[] labels = {"同城帮忙", "便民查询", "便民服务"};
        for (int i = 0; i < 3; i++) {
            assertEquals(labels[i], ((android.widget.TextView) list.getChildAt(i).findViewById(R.id.tv)).getText().toString());
            // getCreatedFromResId gives the resource id the drawable was loaded from, so each
            // row's icon is compared by resource.
            assertEquals(icons[i], shadowOf(((ImageView) list.getChildAt(i).findViewById(R.id.iv)).getDrawable()).getCreatedFromResId());
        }
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertStarted(main, ActivityList.class);
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertStarted(main, PeripheryMain.class);
        // The third row starts no screen; it shows a dialog saying the feature is not open yet.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("该功能暂未开通，敬请期待"));
    }
}
