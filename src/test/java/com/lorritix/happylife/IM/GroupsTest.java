/*
 * Covers groups against the test server's store. myGroup seeds a group with the user as manager
 * and optional members, membership finds a user's row in im_group_users, and groupProfile and
 * findGroup open a group's profile either by id or through the search screen. The tests drive join
 * requests and their acceptance, the card name, invitations, member removal and leaving. The QR
 * tests run with native graphics: loaded takes the bitmap the image loader places into a view, and
 * decode reads it back with ZXing, both from the screen and after it is saved to a file.
 */
package com.lorritix.happylife.IM;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.IM.conversation.ConversationGroupStaticActivity;
import com.lorritix.happylife.MainTabActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.account.bean.User;
import com.lorritix.happylife.utils.CheckButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My groups and their join requests, a group's profile (join, card name, invite, members, removal), its QR code. */
public class GroupsTest extends ImTestBase {

    /** A group the user made (its manager), with the given other members; returns its id. */
    static long myGroup(User me, String name, long... members) {
        // insert returns the stored row, and its generated id is read through Number so any
        // numeric type the store holds works.
        long id = ((Number) insert("im_groups", "uid", (long) me.getUid(), "name", name, "intro", "同一栋楼的邻居", "avatar", "/uploads/g.jpg",
                "max_user", 10L, "status", 1L).get("id")).longValue();
        // Status 1 is an accepted member; the tests use status 0 for a pending join request.
        insert("im_group_users", "group_id", id, "uid", (long) me.getUid(), "manager", 1L, "remark", "", "status", 1L);
        // Each extra uid becomes an accepted member with manager 0.
        for (long uid : members) insert("im_group_users", "group_id", id, "uid", uid, "manager", 0L, "remark", "", "status", 1L);
        return id;
    }

    static GroupProfileActivity groupProfile(long id, String name) {
        // The screen reads the id as an int extra, hence the cast.
        GroupProfileActivity g = Robolectric.buildActivity(GroupProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupProfileActivity.class).putExtra("id", (int) id)).setup().get();
        // Once the name shows, the group details have loaded.
        waitFor(() -> texts(g).contains(name));
        return g;
    }

    /** 添加 › 找群: searches groups for `keyword` and opens the profile of the group named `name`. */
    static GroupProfileActivity findGroup(String keyword, String name) {
        AddFriends add = open(R.id.im_add_friends);
        add.findViewById(R.id.start_search).performClick();
        // search_group switches the search to groups before the keyword is typed.
        add.findViewById(R.id.search_group).performClick();
        ((EditText) add.findViewById(R.id.search_text)).setText(keyword);
        add.findViewById(R.id.search).performClick();
        waitFor(() -> row(add, R.id.list, name) != null);
        row(add, R.id.list, name).findViewById(R.id.name).performClick();
        return next(add);
    }

    static Map<String, Object> membership(long group, long uid) {
        // Scans the group's rows and compares uids through String.valueOf, so the match holds
        // whatever numeric type the store keeps; returns null when the user has no row.
        for (Map<String, Object> m : server.store.where("im_group_users", "group_id", group)) {
            if (String.valueOf(m.get("uid")).equals("" + uid)) return m;
        }
        return null;
    }

    @Test
    public void myGroupsListsMyGroupsAndAcceptsJoinRequests() {
        User me = login("13916000001");
        long asker = other("13916000101", "新来的小周");
        long group = myGroup(me, "三楼邻居群");
        // The asker is given a status 0 row: a pending request to join.
        insert("im_group_users", "group_id", group, "uid", asker, "manager", 0L, "remark", "", "status", 0L);

        MyGroups groups = open(R.id.im_groups);
        waitFor(() -> row(groups, R.id.list, "三楼邻居群") != null);
        assertNull(row(groups, R.id.list, "珠海跑步群"));
        // note_num counts the pending requests, here one.
        assertEquals("1", text(groups, R.id.note_num));
        groups.findViewById(R.id.group_note).performClick();
        // The started intent is replayed into a controller that is kept, so the same screen can be
        // recreated further down.
        ActivityController<MyGroupsNote> noteScreen = Robolectric.buildActivity(MyGroupsNote.class, shadowOf(groups).getNextStartedActivity()).setup();
        MyGroupsNote note = noteScreen.get();
        waitFor(() -> row(note, R.id.list, "新来的小周") != null);
        assertTrue(texts(row(note, R.id.list, "新来的小周")).contains("申请加入群：三楼邻居群"));
        Button agree = (Button) row(note, R.id.list, "新来的小周").findViewById(R.id.tongyi);
        agree.performClick();
        waitFor(() -> "已同意".equals(agree.getText().toString()));
        // Accepting changes the asker's status from 0 to 1 in the store.
        assertEquals(1L, membership(group, asker).get("status"));
        ListView rows = (ListView) note.findViewById(R.id.list); // the row scrolled off and back stays accepted
        assertEquals("已同意", ((Button) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tongyi)).getText().toString());
        // After recreation the screen reloads and still lists the asker.
        MyGroupsNote turned = noteScreen.recreate().get();
        waitFor(() -> row(turned, R.id.list, "新来的小周") != null);

        // The groups list is still alive under the note screen, so its row can be clicked.
        row(groups, R.id.list, "三楼邻居群").performClick();
        ConversationGroupStaticActivity chat = next(groups);
        assertEquals("三楼邻居群", text(chat, R.id.top_bar_title));
        assertEquals("" + group, chat.getIntent().getStringExtra("targetId"));
    }

    @Test
    public void aNonMemberAsksToJoinAndHasNoCardName() {
        User me = login("13916000002");
        // A fresh user searches for and opens a seeded group they do not belong to.
        GroupProfileActivity g = findGroup("业主", "幸福花园业主群");
        waitFor(() -> texts(g).contains("创建人：幸福商家"));
        assertEquals("申请加入", ((Button) g.findViewById(R.id.send)).getText().toString());

        // A card name set by a non-member is refused, and the card screen stays open.
        g.findViewById(R.id.my_group_remark).performClick();
        SetGroupRemarks card = next(g);
        ((EditText) card.findViewById(R.id.text)).setText("阿跑");
        card.findViewById(R.id.submit).performClick();
        waitToast("您还不是该群成员");
        assertFalse(card.isFinishing());

        g.findViewById(R.id.send).performClick();
        waitToast("申请成功");
        // Applying adds a status 0 row for me in group 1, and a second application is told to wait
        // for the owner.
        assertEquals(0L, membership(1, me.getUid()).get("status"));
        g.findViewById(R.id.send).performClick();
        waitToast("已申请，请等待群主同意");
    }

    @Test
    public void aManagerSetsCardInvitesFriendsAndRemovesAMember() {
        User me = login("13916000003");
        long member = other("13916000103", "二楼老陈");
        long friend = other("13916000203", "好友阿美");
        insert("friends", "uid", (long) me.getUid(), "fid", friend);
        long group = myGroup(me, "楼长群", member);
        GroupProfileActivity g = groupProfile(group, "楼长群");
        // 2人 counts the manager plus the one member; the manager's button reads as leaving the
        // group.
        assertTrue(texts(g).containsAll(java.util.Arrays.asList("2人", "退出该群")));

        g.findViewById(R.id.my_group_remark).performClick();
        SetGroupRemarks card = next(g);
        card.findViewById(R.id.submit).performClick();
        // An empty card name is refused at once with a toast.
        assertEquals("至少输入一个字符", toast());
        ((EditText) card.findViewById(R.id.text)).setText("楼长老李");
        card.findViewById(R.id.submit).performClick();
        waitToast("群名片修改成功");
        assertEquals("楼长老李", membership(group, me.getUid()).get("remark"));

        g.findViewById(R.id.add_menber).performClick();
        InviteToGroup invite = next(g);
        waitFor(() -> row(invite, R.id.list, "好友阿美") != null);
        // This first submit has nothing checked, and the test asserts nothing on it.
        invite.findViewById(R.id.submit).performClick();
        row(invite, R.id.list, "好友阿美").performClick();
        ListView friends = (ListView) invite.findViewById(R.id.list); // the row scrolled off and back stays checked
        assertTrue(((CheckButton) friends.getAdapter().getView(0, null, friends).findViewById(R.id.checked_button)).isChecked());
        // Invited friends join at once with status 1, not as pending requests.
        invite.findViewById(R.id.submit).performClick();
        waitToast("已邀请1位好友入群");
        assertEquals(1L, membership(group, friend).get("status"));

        g.findViewById(R.id.menber_list).performClick();
        GroupMenberList members = next(g);
        assertTrue(row(members, R.id.list, "用户0003") != null && row(members, R.id.list, "二楼老陈") != null);
        row(members, R.id.list, "二楼老陈").performClick();
        GroupMenberInfo info = next(members);
        waitFor(() -> texts(info).contains("昵称  二楼老陈"));
        info.findViewById(R.id.remove).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("是否将用户：二楼老陈移除本群？"));
        // As on the friend profile, dialog_bt_cancle carries out the removal.
        dialog.findViewById(R.id.dialog_bt_cancle).performClick();
        waitToast("已移出本群");
        assertNull(membership(group, member));
        // The list drops the removed member and keeps one row, the manager, who is also first in
        // GroupMenberList's static model.
        assertEquals(1, ((android.widget.ListView) members.findViewById(R.id.list)).getAdapter().getCount());
        assertEquals(me.getUid(), GroupMenberList.getModel().getUserList().get(0).getUid());

        g.findViewById(R.id.send).performClick(); // the manager cannot leave
        waitToast("该用户不是本群成员");
        assertFalse(g.isFinishing());
    }

    @Test
    public void aMemberLeavesTheGroup() {
        User me = login("13916000004");
        long owner = other("13916000104", "楼长老王");
        long group = ((Number) insert("im_groups", "uid", owner, "name", "五楼邻居群", "intro", "", "avatar", "/uploads/g.jpg",
                "max_user", 10L, "status", 1L).get("id")).longValue();
        insert("im_group_users", "group_id", group, "uid", owner, "manager", 1L, "remark", "", "status", 1L);
        insert("im_group_users", "group_id", group, "uid", (long) me.getUid(), "manager", 0L, "remark", "", "status", 1L);
        insert("im_group_users", "group_id", 1L, "uid", (long) me.getUid(), "manager", 0L, "remark", "", "status", 1L);
        GroupProfileActivity g = findGroup("五楼", "五楼邻居群");
        waitFor(() -> texts(g).contains("退出该群"));
        g.findViewById(R.id.send).performClick();
        waitToast("已退出本群");
        // Leaving finishes the profile and deletes my membership row, rather than changing its
        // status.
        assertTrue(g.isFinishing());
        assertNull(membership(group, me.getUid()));
        MyGroups groups = open(R.id.im_groups);
        waitFor(() -> row(groups, R.id.list, "幸福花园业主群") != null);
        assertNull(row(groups, R.id.list, "五楼邻居群"));
    }

    /** The bitmap Picasso puts into the view (it hands its results over on a delayed message). */
    static Bitmap loaded(ImageView view) {
        waitFor(() -> {
            // Each check moves the main looper's clock 200 ms ahead, so the delayed hand-over
            // becomes due between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return view.getDrawable() instanceof BitmapDrawable;
        });
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** The text of a generated (flawless) QR code; the finder search misses some texts, the pure reading none. */
    static String decode(Bitmap image) throws Exception {
        // getPixels fills one ARGB int per pixel, row by row, with the stride equal to the width,
        // which is the layout RGBLuminanceSource expects.
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        // HybridBinarizer turns the luminance into black and white; PURE_BARCODE tells the reader
        // that the image is the code alone.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels))),
                java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /**
     * Native graphics mode gives bitmaps real pixels, which decoding needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void myQrCodeAndAGroupsAreShownAndTheGroupsIsSaved() throws Exception {
        User me = login("13916000004");
        MainTabActivity main = launch();
        // The personal tab holds the button that shows my own code in a dialog.
        main.findViewById(R.id.tab_personal).performClick();
        main.findViewById(R.id.qrcode).performClick();
        ImageView mine = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.qrcode);
        // My code holds the user-info URL, built from BASE_API and my uid.
        assertEquals(AppConfig.BASE_API + "/appapi/chat/getuserinfo/id/" + me.getUid() + ".shtml", decode(loaded(mine)));

        GroupProfileActivity g = groupProfile(1, "幸福花园业主群");
        g.findViewById(R.id.group_qrcode).performClick();
        QrcodeActivity qr = next(g);
        assertEquals("扫一扫上面的二维码，加入群聊", text(qr, R.id.tips));
        assertEquals("幸福花园的邻居们在这里交流", text(qr, R.id.nick_name));
        // The group's code holds the group-info URL for group 1.
        String group = AppConfig.BASE_API + "/appapi/chat/getgroupinfo/id/1.shtml";
        assertEquals(group, decode(loaded((ImageView) qr.findViewById(R.id.qrcode))));

        // The save folder is created and any earlier file removed, so the later read can only see
        // what this save wrote.
        new File(AppConfig.BASE_PATH).mkdirs();
        File saved = new File(AppConfig.BASE_PATH, "幸福花园业主群.jpg");
        saved.delete();
        qr.findViewById(R.id.setting).performClick();
        // The save item is inside the settings popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.save).performClick();
        waitToast("保存成功 " + AppConfig.BASE_PATH);
        // The saved file is decoded back into a bitmap, which still reads as the same URL.
        assertEquals(group, decode(BitmapFactory.decodeByteArray(java.nio.file.Files.readAllBytes(saved.toPath()), 0, (int) saved.length())));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aUsersQrScreenSavesTheUsersCode() throws Exception {
        User me = login("13916000005");
        // The screen is opened directly as a user-type QR screen; name1 sets the saved file's
        // name, as the file checked below shows.
        QrcodeActivity qr = Robolectric.buildActivity(QrcodeActivity.class, new Intent(RuntimeEnvironment.getApplication(), QrcodeActivity.class)
                .putExtra(QrcodeActivity.TYPE, QrcodeActivity.TYPE_USER).putExtra("id", me.getUid()).putExtra("name1", "用户0005")).setup().get();
        String mine = AppConfig.BASE_API + "/appapi/chat/getuserinfo/id/" + me.getUid() + ".shtml";
        assertEquals(mine, decode(loaded((ImageView) qr.findViewById(R.id.qrcode))));
        new File(AppConfig.BASE_PATH).mkdirs();
        File saved = new File(AppConfig.BASE_PATH, "用户0005.jpg");
        saved.delete();
        qr.findViewById(R.id.setting).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.save).performClick();
        waitToast("保存成功 " + AppConfig.BASE_PATH);
        // The user's saved image decodes to the same URL as the one on screen.
        assertEquals(mine, decode(BitmapFactory.decodeByteArray(java.nio.file.Files.readAllBytes(saved.toPath()), 0, (int) saved.length())));
    }
}
