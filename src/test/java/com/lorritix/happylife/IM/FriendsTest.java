/*
 * Exercises the friend features end to end against the test server's store. Tests seed users and
 * rows, drive screens by clicks and typed text, wait for asynchronous results with waitFor or
 * waitToast, and check the store afterwards with has or by reading tables directly. profile opens
 * a user's profile by id and waits until the nickname line shows, which means the profile has
 * loaded. button reads the label of the profile's main action, which changes with the
 * relationship: add friend, send message or remove from blacklist. menu opens the settings popup
 * and returns the latest popup window.
 */
package com.lorritix.happylife.IM;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lorritix.happylife.IM.conversation.ConversationStaticActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.account.bean.User;
import com.lorritix.happylife.net.HappyAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Searching people and groups, a user's profile and its actions, my friends and requests, my blacklist. */
public class FriendsTest extends ImTestBase {

    static String button(UserProfileActivity p) {
        return ((Button) p.findViewById(R.id.send)).getText().toString();
    }

    static UserProfileActivity profile(long uid, String nickname) {
        // The screen reads the id as an int extra, hence the cast from the long uid.
        UserProfileActivity p = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class).putExtra("id", (int) uid)).setup().get();
        // The nickname line is the label, two spaces, then the nickname; once it shows, the
        // profile request has returned.
        waitFor(() -> texts(p).contains("昵称  " + nickname));
        return p;
    }

    static PopupWindow menu(UserProfileActivity p) {
        p.findViewById(R.id.setting).performClick();
        // Robolectric records the popups the application shows; the latest one is the popup just
        // opened by the settings button.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void searchFindsUsersAndGroupsAndOpensTheirProfiles() {
        login("13915000001");
        AddFriends add = open(R.id.im_add_friends);
        add.findViewById(R.id.start_search).performClick();
        // A search with an empty box is refused with a toast at once, so it is read without
        // waiting.
        add.findViewById(R.id.search).performClick();
        assertEquals("请输入关键字", toast());

        ((EditText) add.findViewById(R.id.search_text)).setText(" 邻居 ");
        // The keyword carries surrounding spaces, yet users whose names contain it are found,
        // while a user without it is left out.
        add.findViewById(R.id.search).performClick();
        waitFor(() -> row(add, R.id.list, "邻居小李") != null);
        assertNull(row(add, R.id.list, "幸福商家"));
        // The name view inside the row takes the click that opens the profile, not the row itself.
        row(add, R.id.list, "邻居小王").findViewById(R.id.name).performClick();
        UserProfileActivity p = next(add);
        waitFor(() -> texts(p).contains("昵称  邻居小王"));
        assertTrue(texts(p).containsAll(java.util.Arrays.asList("广东省珠海市香洲区", "你好")));
        // A stranger's profile offers the add-friend action.
        assertEquals("加好友", button(p));

        add.findViewById(R.id.search_group).performClick();
        add.findViewById(R.id.list).requestLayout(); // the user results stay drawn until a group search replaces them
        // Gives a delayed redraw time to happen before the old rows are looked for.
        afterDelay(100);
        assertNotNull(row(add, R.id.list, "邻居小李"));
        ((EditText) add.findViewById(R.id.search_text)).setText("跑步");
        add.findViewById(R.id.search).performClick();
        waitFor(() -> row(add, R.id.list, "珠海跑步群") != null);
        row(add, R.id.list, "珠海跑步群").findViewById(R.id.name).performClick();
        // The group profile shows the creator line, the intro and a member count of 1人.
        GroupProfileActivity g = next(add);
        waitFor(() -> texts(g).contains("创建人：邻居小王"));
        assertTrue(texts(g).containsAll(java.util.Arrays.asList("珠海跑步群", "每周六早上情侣路跑步", "1人")));
    }

    @Test
    public void profileActionsFollowTheFriendship() {
        User me = login("13915000002");
        // A second user is created by phone number and nickname, and its uid is kept for the store
        // checks.
        long b = other("13915000102", "老同学");
        AddFriends add = open(R.id.im_add_friends);
        add.findViewById(R.id.start_search).performClick();
        ((EditText) add.findViewById(R.id.search_text)).setText("13915000102");
        add.findViewById(R.id.search).performClick();
        waitFor(() -> row(add, R.id.list, "老同学") != null);
        row(add, R.id.list, "老同学").findViewById(R.id.name).performClick();
        UserProfileActivity p = next(add);
        waitFor(() -> "加好友".equals(button(p)));
        // Sending a request finishes the profile and stores a request row from me to b.
        p.findViewById(R.id.send).performClick();
        waitToast("好友申请已发送");
        assertTrue(p.isFinishing() && has("im_friend_requests", "uid", me.getUid(), "fid", b));
        // A fresh profile of the same user refuses a second request while the first one is
        // pending.
        UserProfileActivity again = profile(b, "老同学");
        again.findViewById(R.id.send).performClick();
        waitToast("已发送过好友申请，请等待对方确认");

        // a friend: chat, then the menu's remark and delete
        insert("friends", "uid", b, "fid", (long) me.getUid());
        // A single friends row from b to me is enough for the profile to treat b as a friend and
        // offer to send a message.
        UserProfileActivity friend = profile(b, "老同学");
        assertEquals("发消息", button(friend));
        friend.findViewById(R.id.send).performClick();
        // The chat is started with b's uid as a string targetId and the nickname as its title.
        Intent chat = shadowOf(friend).getNextStartedActivity();
        assertEquals(ConversationStaticActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("" + b, chat.getStringExtra("targetId"));
        assertEquals("老同学", chat.getStringExtra("title"));

        menu(friend).getContentView().findViewById(R.id.remarks).performClick();
        SetRemarks remarks = next(friend);
        // An empty remark is refused at once with a toast.
        remarks.findViewById(R.id.submit).performClick();
        assertEquals("至少输入一个字符", toast());
        ((EditText) remarks.findViewById(R.id.text)).setText("  老王 ");
        // The remark is typed with surrounding spaces and stored as 老王, without them.
        remarks.findViewById(R.id.submit).performClick();
        waitToast("备注修改成功");
        assertTrue(remarks.isFinishing() && has("im_remarks", "fid", b, "remark", "老王"));

        menu(friend).getContentView().findViewById(R.id.delete_friends).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("是否删除好友？"));
        // Clicking dialog_bt_cancle carries out the deletion: the toast follows, the profile
        // finishes and the b-to-me friends row is gone.
        dialog.findViewById(R.id.dialog_bt_cancle).performClick();
        waitToast("已删除好友");
        assertTrue(friend.isFinishing());
        assertFalse(has("friends", "uid", b, "fid", me.getUid()));

        // blacklisted: the profile offers to take them off, which reloads it
        insert("friends", "uid", (long) me.getUid(), "fid", b);
        // This time the friendship row runs from me to b.
        UserProfileActivity friend2 = profile(b, "老同学");
        menu(friend2).getContentView().findViewById(R.id.add_blacklist).performClick();
        waitToast("已加入黑名单");
        // Blacklisting stores a blacklist row and leaves the profile open.
        assertTrue(has("im_blacklist", "uid", me.getUid(), "fid", b) && !friend2.isFinishing());
        UserProfileActivity black = profile(b, "老同学");
        assertEquals("移除黑名单", button(black));
        // On a blacklisted user's profile the settings button is hidden, and the main action
        // removes them from the blacklist.
        assertEquals(android.view.View.GONE, black.findViewById(R.id.setting).getVisibility());
        black.findViewById(R.id.send).performClick();
        waitToast("已移出黑名单");
        // Removal starts a new profile screen, which offers the add-friend action once it has
        // loaded.
        UserProfileActivity reloaded = next(black);
        waitFor(() -> "加好友".equals(button(reloaded)));
        assertFalse(has("im_blacklist", "uid", me.getUid(), "fid", b));
    }

    @Test
    public void myFriendsListsFriendsAndAcceptsRequests() {
        User me = login("13915000003");
        long asker = other("13915000103", "球友阿强");
        long withdrawn = other("13915000203", "路人甲");
        long friend = other("13915000303", "楼下小赵");
        // Two pending requests are addressed to me, and one existing friend has a remark.
        insert("im_friend_requests", "uid", asker, "fid", (long) me.getUid());
        insert("im_friend_requests", "uid", withdrawn, "fid", (long) me.getUid());
        insert("friends", "uid", (long) me.getUid(), "fid", friend);
        insert("im_remarks", "uid", (long) me.getUid(), "fid", friend, "remark", "赵哥");

        MyFriends f = open(R.id.im_friends);
        // Requests appear in new_friends_list and friends in list, with the friend shown under the
        // remark rather than the nickname; the asker is not yet in the friends list.
        waitFor(() -> row(f, R.id.new_friends_list, "球友阿强") != null && row(f, R.id.list, "赵哥") != null);
        assertNull(row(f, R.id.list, "球友阿强"));
        // The withdrawn user's request is deleted from the store while its row is still shown, so
        // accepting that row gets a not-found toast.
        server.store.table("im_friend_requests").removeIf(r -> String.valueOf(r.get("uid")).equals("" + withdrawn));
        row(f, R.id.new_friends_list, "路人甲").findViewById(R.id.tongyi).performClick();
        waitToast("没有该好友申请");

        row(f, R.id.new_friends_list, "球友阿强").findViewById(R.id.tongyi).performClick();
        // Accepting moves the asker out of the request list and into the friends list, and the
        // existing friend stays.
        waitFor(() -> row(f, R.id.list, "球友阿强") != null && row(f, R.id.new_friends_list, "球友阿强") == null);
        assertNotNull(row(f, R.id.list, "赵哥"));

        // Tapping a friend opens the chat, titled with the remark and targeted at the friend's
        // uid.
        row(f, R.id.list, "赵哥").performClick();
        ConversationStaticActivity chat = next(f);
        assertEquals("赵哥", text(chat, R.id.top_bar_title));
        assertEquals("" + friend, chat.getIntent().getStringExtra("targetId"));
    }

    @Test
    public void blacklistListsBlockedUsersAndOpensTheirProfile() {
        User me = login("13915000004");
        long blocked = other("13915000104", "推销员");
        insert("im_blacklist", "uid", (long) me.getUid(), "fid", blocked);
        Blacklist list = open(R.id.im_blacklist);
        waitFor(() -> row(list, R.id.list, "推销员") != null);
        // A blacklist row's btn_v button reads 0 for this user.
        assertEquals("0", ((Button) row(list, R.id.list, "推销员").findViewById(R.id.btn_v)).getText().toString());
        // Tapping the row opens the profile, which offers to remove the user from the blacklist.
        row(list, R.id.list, "推销员").performClick();
        UserProfileActivity p = next(list);
        waitFor(() -> "移除黑名单".equals(button(p)));
    }

    @Test
    public void newFriendsKeepsItsRequestsWhenTurnedAndAnAcceptedRowStaysAccepted() {
        User me = login("13915000005");
        long asker = other("13915000105", "新朋友小孙");
        insert("im_friend_requests", "uid", asker, "fid", (long) me.getUid());
        MyFriends friends = Robolectric.buildActivity(MyFriends.class).setup().get();
        List<MyFriends.FriendsModel> got = new ArrayList<>();
        // Fetches the friends model straight from the service with the user token, so NewFriends
        // can be launched with it. A failure is ignored, which would leave got empty.
        HappyAdapter.getService().myFriends(me.getUser_token(), new Callback<MyFriends.FriendsModel>() {
            @Override public void success(MyFriends.FriendsModel model, Response response) { got.add(model); }
            @Override public void failure(RetrofitError error) { }
        });
        waitFor(() -> !got.isEmpty());
        NewFriends.launch(friends, got.get(0));
        // The intent NewFriends.launch started is replayed into a new controller, and recreate
        // rebuilds the activity as a configuration change would, so the requests must survive
        // that.
        NewFriends turned = Robolectric.buildActivity(NewFriends.class, shadowOf(friends).getNextStartedActivity()).setup().recreate().get();
        waitFor(() -> row(turned, R.id.list, "新朋友小孙") != null);
        Button agree = (Button) row(turned, R.id.list, "新朋友小孙").findViewById(R.id.tongyi);
        agree.performClick();
        waitFor(() -> "已同意".equals(agree.getText().toString()));
        ListView rows = (ListView) turned.findViewById(R.id.list);
        // getView with a null convertView builds the first row from scratch, so the accepted label
        // must come from the adapter's data, not only from the button that was clicked.
        assertEquals("已同意", ((Button) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tongyi)).getText().toString());
    }
}
