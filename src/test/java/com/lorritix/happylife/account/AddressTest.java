/*
 * Drives the delivery address screens against the backend's "addresses" table. The tests add an
 * address through the region picker and default toggle, edit it in place, and delete it after a
 * confirm dialog. They also pick an address for an order, which returns a position result, keep
 * the edit form working across a stop and restart, and check the form's fields. Each test logs in
 * its own phone number, so that user's rows are found by uid alone. A child screen's result
 * reaches its parent only when the test passes it on with handBack after the child finishes.
 */
package com.lorritix.happylife.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorritix.happylife.MainTabActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.account.app.CreateAddress;
import com.lorritix.happylife.account.app.EditAddress;
import com.lorritix.happylife.account.app.MyAddress;
import com.lorritix.happylife.account.app.SelectAddress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My delivery addresses: list, add (with the region picker and default toggle), edit, delete, pick. */
public class AddressTest extends AccountTestBase {

    /**
     * All address rows whose uid is this user's; the size and emptiness checks rely on it counting
     * only this user's addresses.
     */
    static List<Map<String, Object>> stored(Map<String, Object> user) {
        return server.store.where("addresses", "uid", user.get("uid"));
    }

    @Test
    public void addEditAndDeleteAnAddress() {
        loginNewUser("13900005301", "123456");
        Map<String, Object> user = record("13900005301");
        MainTabActivity main = personalTab();
        click(main, R.id.my_address);
        MyAddress list = next(main);
        ListView rows = (ListView) list.findViewById(R.id.address_list);
        waitFor(() -> rows.getAdapter() != null);
        // An empty list to start with is what lets the later count of 1 prove that editing did not
        // add a copy.
        assertEquals(0, rows.getAdapter().getCount());

        // add: region from the picker, set as default
        click(list, R.id.bt_new_address);
        CreateAddress create = next(list);
        assertEquals("新建收货地址", text(create, R.id.top_bar_title));
        type(create, R.id.create_address_name, "小李");
        type(create, R.id.create_address_phone, "13900005301");
        type(create, R.id.create_address_addr, "幸福路1号");
        click(create, R.id.select_diqu);
        // The region picker is the flea package's SelectAddress, not the account screen imported
        // above, so its full name is needed.
        com.lorritix.happylife.flea.SelectAddress region = next(create);
        // Each level's list loads only after the previous level is clicked, so the test waits for
        // each name before clicking it.
        for (String name : Arrays.asList("广东省", "珠海市", "香洲区")) {
            waitFor(() -> texts(region).contains(name));
            click(region, name);
        }
        // The picker finishes by itself after the third level; no confirm step follows.
        assertTrue(region.isFinishing());
        handBack(create, region);
        // The form joins the levels with spaces, while the list shows them run together with the
        // street.
        assertEquals("广东省 珠海市 香洲区", text(create, R.id.tv_address));
        click(create, R.id.toggle);
        click(create, R.id.create_address_save);
        waitFinished(create);
        assertEquals("地址已添加", toast());
        handBack(list, create);
        waitFor(() -> texts(list).contains("小李  13900005301"));
        assertTrue(texts(list).contains("广东省珠海市香洲区幸福路1号"));
        // After the toggle is clicked the stored status is 2; an address stored with status 2
        // later shows the "on" icon on the edit screen.
        assertEquals(2L, stored(user).get(0).get("status"));

        // edit: the same address changes, no copy is added
        rows.getChildAt(0).findViewById(R.id.address_edit).performClick();
        CreateAddress edit = next(list);
        assertEquals("编辑地址", text(edit, R.id.top_bar_title));
        assertEquals("幸福路1号", text(edit, R.id.create_address_addr));
        type(edit, R.id.create_address_addr, "幸福路2号");
        click(edit, R.id.create_address_save);
        waitFinished(edit);
        handBack(list, edit);
        waitFor(() -> texts(list).contains("广东省珠海市香洲区幸福路2号"));
        // Still one row: the save updated the existing address instead of inserting another.
        assertEquals(1, stored(user).size());

        // delete after confirming
        rows.getChildAt(0).findViewById(R.id.address_edit).performClick();
        CreateAddress delete = next(list);
        click(delete, R.id.create_address_delete);
        // The confirm dialog must ask before anything is deleted; only clicking "是" goes on to
        // delete.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("是否删除该地址？"));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是");
        waitFinished(delete);
        assertEquals("地址已删除", toast());
        handBack(list, delete);
        waitFor(() -> rows.getAdapter().getCount() == 0);
        assertTrue(stored(user).isEmpty());
    }

    @Test
    public void pickAnAddressForAnOrder() {
        loginNewUser("13900005302", "123456");
        Map<String, Object> user = record("13900005302");
        for (String addr : Arrays.asList("一号楼", "二号楼")) {
            // A mutable HashMap copy is passed because Map.of returns an immutable map.
            server.store.insert("addresses", new java.util.HashMap<String, Object>(Map.of("uid", user.get("uid"), "name", "收货人",
                    "mobile", "13900005302", "province", "广东省", "city", "珠海市", "district", "斗门区", "addr", addr, "status", 1L)));
        }
        // as the pay screens start it, for a result
        SelectAddress select = Robolectric.buildActivity(SelectAddress.class, new Intent()).setup().get();
        // Even before any pick, the result intent already carries -1 (the default of 0 would fail
        // the check), so a caller that gets back without a pick sees -1.
        assertEquals(-1, shadowOf(select).getResultIntent().getIntExtra(SelectAddress.ADDRESS_POSITION, 0));
        waitFor(() -> texts(select).contains("广东省珠海市斗门区二号楼"));
        // an address made from here is listed on return
        click(select, R.id.new_address);
        // If the form were started without a request code, its save would not bring a result back
        // to this screen.
        assertTrue(shadowOf(select).peekNextStartedActivityForResult().requestCode >= 0); // else no result comes back
        CreateAddress create = next(select);
        type(create, R.id.create_address_name, "收货人");
        type(create, R.id.create_address_phone, "13900005302");
        type(create, R.id.create_address_addr, "三号楼");
        click(create, R.id.create_address_save);
        waitFinished(create);
        handBack(select, create);
        waitFor(() -> texts(select).contains("三号楼"));
        // Picking 二号楼 returns position 1, its index after 一号楼, so the newly added 三号楼 did not come
        // before it.
        click(select, "广东省珠海市斗门区二号楼");
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals(1, shadowOf(select).getResultIntent().getIntExtra(SelectAddress.ADDRESS_POSITION, -1));
    }

    static Map<String, Object> address(Map<String, Object> user, long status) {
        return server.store.insert("addresses", new java.util.HashMap<String, Object>(Map.of("uid", user.get("uid"), "name", "小王",
                "mobile", "13900005304", "province", "广东省", "city", "珠海市", "district", "斗门区", "addr", "一号楼", "status", status)));
    }

    /** The edit form of the list's first address, started as the list asks. */
    static ActivityController<CreateAddress> editFirst(MyAddress list) {
        ((ListView) list.findViewById(R.id.address_list)).getChildAt(0).findViewById(R.id.address_edit).performClick();
        // Built from the intent the list started, so the test holds the controller and can drive
        // the form's lifecycle itself.
        return Robolectric.buildActivity(CreateAddress.class, shadowOf(list).getNextStartedActivity()).setup();
    }

    @Test
    public void editFormKeepsItsAddressWhileLeftAndTakesANewRegion() {
        loginNewUser("13900005304", "123456");
        Map<String, Object> user = record("13900005304");
        address(user, 1L);
        MainTabActivity main = personalTab();
        click(main, R.id.my_address);
        MyAddress list = next(main);
        waitFor(() -> texts(list).contains("广东省珠海市斗门区一号楼"));
        // the region picker covers the form; the region picked there is saved with the same address
        ActivityController<CreateAddress> edit = editFirst(list);
        click(edit.get(), R.id.select_diqu);
        com.lorritix.happylife.flea.SelectAddress region = next(edit.get());
        // The form is paused and stopped while the picker covers it, as on a device, and must
        // still know which address it edits after the restart.
        edit.pause().stop();
        for (String name : Arrays.asList("广东省", "珠海市", "香洲区")) {
            waitFor(() -> texts(region).contains(name));
            click(region, name);
        }
        edit.restart().start().resume();
        handBack(edit.get(), region);
        click(edit.get(), R.id.create_address_save);
        waitFinished(edit.get());
        edit.pause().stop();
        handBack(list, edit.get());
        waitFor(() -> texts(list).contains("广东省珠海市香洲区一号楼"));
        // One row after saving shows that the new region went to the same address.
        assertEquals(1, stored(user).size());

        // left for another app and come back to, the form still deletes its address
        ActivityController<CreateAddress> delete = editFirst(list);
        // A full stop and restart before deleting; the delete must still reach the stored address.
        delete.pause().stop().restart().start().resume();
        click(delete.get(), R.id.create_address_delete);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是");
        waitFinished(delete.get());
        delete.pause().stop();
        assertTrue(stored(user).isEmpty());
    }

    @Test
    public void editAddressScreenShowsTheDefaultFlagItSendsAndGoesBack() {
        loginNewUser("13900005305", "123456");
        // Status 2 is what makes the edit screen show icon_button_on.
        address(record("13900005305"), 2L);
        SelectAddress select = Robolectric.buildActivity(SelectAddress.class, new Intent()).setup().get();
        waitFor(() -> texts(select).contains("广东省珠海市斗门区一号楼"));
        // Built only after SelectAddress has listed the address, and given position 0, the index
        // of that single address.
        EditAddress edit = Robolectric.buildActivity(EditAddress.class, new Intent().putExtra("position", 0)).setup().get();
        ImageView hint = (ImageView) edit.findViewById(R.id.set_address_hint);
        assertEquals(R.drawable.icon_button_on, shadowOf(hint.getDrawable()).getCreatedFromResId());
        click(edit, R.id.set_address_hint);
        assertEquals(R.drawable.icon_button_off, shadowOf(hint.getDrawable()).getCreatedFromResId());
        click(edit, R.id.top_bar_back);
        assertTrue(edit.isFinishing());
    }

    @Test
    public void addressFormChecksItsFields() {
        loginNewUser("13900005303", "123456");
        CreateAddress create = Robolectric.buildActivity(CreateAddress.class, new Intent()).setup().get();
        // A form started with an empty intent is a new address, so it has no delete button.
        assertEquals(View.GONE, create.findViewById(R.id.create_address_delete).getVisibility());
        type(create, R.id.create_address_name, "小李");
        click(create, R.id.create_address_save);
        // With the phone and street empty, the save is refused on the phone with this toast.
        assertEquals("请输入正确格式", toast());
        // the phone is checked by the server, whose message is shown
        type(create, R.id.create_address_phone, "12345");
        type(create, R.id.create_address_addr, "幸福路1号");
        click(create, R.id.create_address_save);
        // The phone 12345 is refused by the server; the form stays open and no row with that
        // mobile exists.
        waitToast("请输入正确的手机号");
        assertTrue(!create.isFinishing());
        assertNull(server.store.find("addresses", "mobile", "12345"));
    }
}
