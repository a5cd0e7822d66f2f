/*
 * Robolectric tests of two application forms opened from the main screen's menu: one to open a
 * service or mall shop (ShenQingRuZhu), and one for a partnership (JiaMengHeZou). Each test fills
 * name, mobile and address with fill, picks type, category or region where needed, sends, then
 * checks the toast, whether the form finished, and the last row of the matching store table.
 * Login, blank-name and blank-address refusals are asserted at once, while server checks and
 * success arrive later and are awaited with waitToast.
 */
package com.lorritix.happylife.happyserver;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lorritix.happylife.MainTabActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.flea.SelectAddress;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ServeApplyTest extends ServeTestBase {

    @Test
    public void applyingToOpenAServiceStoresTheApplication() {
        // Logging in first lets the send be accepted.
        loginNewUser("13600000621", "123456");
        MainTabActivity main = launch();
        menu(main, R.id.shenqingruzhu);
        ShenQingRuZhu form = next(main);
        fill(form, "小李家电清洗", "13600000621", "吉大路8号");
        form.findViewById(R.id.select_type).performClick();
        pick("服务");
        pickCategory(form, "家电维修");
        form.findViewById(R.id.select_diqu).performClick();
        SelectAddress region = next(form);
        // Each region level is waited for in turn, because its names appear only after the level
        // above has been clicked.
        for (String place : new String[]{"广东省", "珠海市", "香洲区"}) {
            waitFor(() -> texts(region).contains(place));
            click(region, place);
        }
        handBack(form, region);
        // The form shows the region joined with spaces, while the store keeps province, city and
        // district in separate fields.
        assertEquals("广东省 珠海市 香洲区", text(form, R.id.select_diqu));

        form.findViewById(R.id.send).performClick();
        waitToast("申请已提交，我们会尽快与您联系");
        assertTrue(form.isFinishing());
        Map<String, Object> stored = last("serve_settled");
        assertEquals("小李家电清洗", stored.get("name"));
        assertEquals("service", stored.get("type"));
        // The stored category is "6", not the label that was picked, and type is "service" for
        // "服务".
        assertEquals("6", stored.get("category"));
        assertEquals("13600000621", stored.get("mobile"));
        assertEquals("广东省/珠海市/香洲区/吉大路8号", stored.get("province") + "/" + stored.get("city") + "/" + stored.get("district") + "/" + stored.get("addr"));
    }

    @Test
    public void applicationChecks() {
        MainTabActivity main = launch();
        menu(main, R.id.shenqingruzhu);
        ShenQingRuZhu form = next(main);
        // The row count is taken first so that the failed sends below can be shown to write
        // nothing.
        int before = server.store.table("serve_settled").size();
        fill(form, "阿芳美甲", "13600000622", "情侣中路1号");
        form.findViewById(R.id.send).performClick();
        assertEquals("请先登录", toast());

        loginNewUser("13600000622", "123456");
        // A name of only spaces is refused like an empty one, as is an address of a single space.
        fill(form, "  ", "13600000622", "情侣中路1号");
        form.findViewById(R.id.send).performClick();
        assertEquals("请输入名称信息", toast());
        fill(form, "阿芳美甲", "13600000622", " ");
        form.findViewById(R.id.send).performClick();
        assertEquals("请输入地址", toast());
        // the server's own check is shown and the form stays
        fill(form, "阿芳美甲", "12345", "情侣中路1号");
        // "12345" passes the form's own checks and reaches the server. The server's refusal is
        // shown while the form stays open and no row is stored.
        form.findViewById(R.id.send).performClick();
        waitToast("请输入正确的手机号码");
        assertFalse(form.isFinishing());
        assertEquals(before, server.store.table("serve_settled").size());

        // a category picked for the other type is dropped with it
        form.findViewById(R.id.select_type).performClick();
        // Picking a category for "服务" and then switching to "生活商城" clears the category text, so
        // the mall application is stored with an empty category.
        pick("服务");
        pickCategory(form, "上门美容");
        form.findViewById(R.id.select_type).performClick();
        pick("生活商城");
        assertEquals("", text(form, R.id.select_cagegory));
        fill(form, "阿芳美甲", "13600000622", "情侣中路1号");
        form.findViewById(R.id.send).performClick();
        waitToast("申请已提交，我们会尽快与您联系");
        assertEquals("mall", last("serve_settled").get("type"));
        assertEquals("", last("serve_settled").get("category"));
    }

    @Test
    public void applyingForAPartnershipStoresTheApplication() {
        loginNewUser("13600000623", "123456");
        MainTabActivity main = launch();
        menu(main, R.id.jiamenhezuo);
        JiaMengHeZou form = next(main);
        fill(form, "王先生", "13600000623", "金湾区三灶镇1号");
        form.findViewById(R.id.send).performClick();
        waitToast("请选择加盟类型");   // no type picked yet
        assertFalse(form.isFinishing());

        form.findViewById(R.id.select_type).performClick();
        // "服务合伙人" is stored as type "2".
        pick("服务合伙人");
        form.findViewById(R.id.send).performClick();
        waitToast("申请已提交，我们会尽快与您联系");
        assertTrue(form.isFinishing());
        Map<String, Object> stored = last("serve_affiliates");
        assertEquals("王先生", stored.get("name"));
        assertEquals("2", stored.get("type"));
        assertEquals("金湾区三灶镇1号", stored.get("addr"));
    }

    /**
     * Sets all three fields on every call, so each call fully replaces the previous values.
     */
    private static void fill(Activity form, String name, String mobile, String address) {
        ((TextView) form.findViewById(R.id.mingchen)).setText(name);
        ((TextView) form.findViewById(R.id.mobilenum)).setText(mobile);
        ((TextView) form.findViewById(R.id.address)).setText(address);
    }

    /** Opens the category list once the server has sent the type's categories, and picks one. */
    private static void pickCategory(Activity form, String category) {
        // Each check taps the category field again until the newest dialog shows a non-empty list
        // whose first item is "家政保洁". That means the categories for the chosen type have arrived
        // and the dialog reflects them before pick runs.
        waitFor(() -> {
            form.findViewById(R.id.select_cagegory).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ListAdapter items = dialog.getListView().getAdapter();
            return dialog.isShowing() && items.getCount() > 0 && items.getItem(0).toString().equals("家政保洁");
        });
        pick(category);
        assertEquals(category, text(form, R.id.select_cagegory));
    }

    /**
     * The most recently inserted row. An empty table would make get(-1) throw.
     */
    private static Map<String, Object> last(String table) {
        List<Map<String, Object>> rows = server.store.table(table);
        return rows.get(rows.size() - 1);
    }
}
