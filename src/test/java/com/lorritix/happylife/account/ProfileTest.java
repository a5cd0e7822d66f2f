/*
 * Robolectric tests of the profile screen AccountActivity, opened from the 我的 tab's avatar, where
 * each field row opens an editing screen whose change reaches the test server and must show when
 * the profile comes back. openProfile logs a new user in and waits until the phone number is
 * shown. change() runs one field screen through a Consumer, waits for it to finish, then cycles
 * the profile's lifecycle so it reloads. The remaining tests cover input checks, region and
 * community picking with a paged list, rows that stay inert while the profile fails to load, and
 * the camera, gallery, crop and upload path for the avatar.
 */
package com.lorritix.happylife.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ListView;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.MainTabActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.account.app.ChangeCommunity;
import com.lorritix.happylife.account.app.SelectCommunity;
import com.lorritix.happylife.account.bean.User;
import com.lorritix.happylife.account.view.app.AccountActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My profile and each of its fields, changed on the server and shown on return. */
public class ProfileTest extends AccountTestBase {

    /** Logs a new user in and opens 个人信息 from the 我的 tab's avatar. */
    ActivityController<AccountActivity> openProfile(String phone) {
        // Each test passes its own phone number, so it works on a newly created account record.
        loginNewUser(phone, "123456");
        MainTabActivity main = personalTab();
        click(main, R.id.img_avatar);
        // Robolectric records started activities but does not launch them, so the recorded intent
        // is checked and then used to build a real controller.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<AccountActivity> profile = Robolectric.buildActivity(AccountActivity.class, open).setup();
        // The account field is filled from the profile request, so waiting for it means later
        // reads see loaded data.
        waitFor(() -> text(profile.get(), R.id.account).equals(phone));
        return profile;
    }

    /** Opens a field's screen from its row, lets `change` act on it, waits for it to close and returns to the profile. */
    static void change(ActivityController<AccountActivity> profile, String row, java.util.function.Consumer<Activity> change) {
        // The row is found by its visible label, e.g. 昵称.
        click(profile.get(), row);
        Activity screen = next(profile.get());
        change.accept(screen);
        // Waits until the field screen calls finish, which it does once the change has been
        // accepted.
        waitFinished(screen);
        // Pause, stop, restart, start and resume stand in for returning to the profile; without
        // this cycle, the later waits would see the old values.
        profile.pause().stop().restart().start().resume();
    }

    @Test
    public void viewProfileAndChangeNicknameSexSignatureJob() {
        ActivityController<AccountActivity> profile = openProfile("13900005201");
        AccountActivity a = profile.get();
        assertEquals("用户5201", text(a, R.id.nick_name));
        assertEquals("保密", text(a, R.id.sex));
        assertEquals("", text(a, R.id.job));
        assertEquals("--", text(a, R.id.district)); // no region yet
        waitForPicture(() -> a.findViewById(R.id.profile)); // the new account's avatar

        change(profile, "昵称", s -> {
            assertEquals("用户5201", text(s, R.id.et_user_account));
            // The spaces are typed on purpose: the checks below expect the trimmed 快乐的人, both on
            // screen and in AppConfig.user.
            type(s, R.id.et_user_account, " 快乐的人 ");
            click(s, R.id.submit);
        });
        waitFor(() -> text(a, R.id.nick_name).equals("快乐的人"));
        assertEquals("快乐的人", AppConfig.user.getNickname());

        change(profile, "性别", s -> {
            assertTrue(s.findViewById(R.id.sex_secret).isShown());
            // The sex screen saves on a tap of an option; it has no submit step.
            click(s, "女");
        });
        waitFor(() -> text(a, R.id.sex).equals("女"));

        change(profile, "签名", s -> {
            type(s, R.id.et_user_account, "邻里互助");
            click(s, R.id.submit);
        });
        waitFor(() -> text(a, R.id.signature).equals("邻里互助"));

        change(profile, "职业", s -> {
            type(s, R.id.et_user_account, "工程师");
            click(s, R.id.submit);
        });
        waitFor(() -> text(a, R.id.job).equals("工程师"));
        // The server keeps sex as a number: choosing 女 leaves 2L in the record.
        assertEquals(2L, record("13900005201").get("sex"));
    }

    @Test
    public void fieldScreensCheckTheirInput() {
        ActivityController<AccountActivity> profile = openProfile("13900005202");
        click(profile.get(), "昵称");
        Activity nick = next(profile.get());
        // Input of only spaces counts as empty; the next value, "王 ", trims to one character and
        // fails the two-character minimum.
        type(nick, R.id.et_user_account, "  ");
        click(nick, R.id.submit);
        assertEquals("请输入昵称内容", toast());
        type(nick, R.id.et_user_account, "王 ");
        click(nick, R.id.submit);
        assertEquals("昵称至少需要两个字符", toast());
        click(profile.get(), "职业");
        Activity job = next(profile.get());
        type(job, R.id.et_user_account, "a");
        click(job, R.id.submit);
        // The job screen has the same two-character minimum, with its own message.
        assertEquals("至少需要两个字符", toast());
        // After a pause, the nickname on the server is still the default, so neither rejected
        // input sent a request.
        afterDelay(500);
        assertEquals("用户5202", record("13900005202").get("nickname"));
    }

    @Test
    public void changeRegionAndCommunity() {
        ActivityController<AccountActivity> profile = openProfile("13900005203");
        change(profile, "地区", s -> {
            waitFor(() -> texts(s).contains("广东省"));
            // the cities fail to load: the provinces stay, and a tap on one is again a province
            server.failing.add("/appapi/city/getdistrict/id/440000.shtml");
            click(s, "广东省");
            // finishRequests inside waitFor completes the pending city request, so its failure is
            // handled before the failing path is removed.
            waitFor(() -> { finishRequests(); return true; });
            server.failing.clear();
            // With the failure cleared, the same tap loads the cities this time.
            click(s, "广东省");
            waitFor(() -> texts(s).contains("珠海市"));
            click(s, "珠海市");
            waitFor(() -> texts(s).contains("香洲区"));
            click(s, "香洲区");
        });
        // The district row joins province, city and district with hyphens.
        waitFor(() -> text(profile.get(), R.id.district).equals("广东省-珠海市-香洲区"));

        // a nearby community tapped in the list is bound at once
        change(profile, "小区", s -> {
            waitFor(() -> texts(s).contains("阳光小区"));
            click(s, "阳光小区");
        });
        waitFor(() -> text(profile.get(), R.id.xiaoqu).equals("2"));

        // 搜索 opens SelectCommunity; the community picked there is bound
        click(profile.get(), "小区");
        ChangeCommunity change = next(profile.get());
        waitFor(() -> texts(change).contains("海滨新村"));
        // submit on ChangeCommunity is the 搜索 button that opens SelectCommunity.
        click(change, R.id.submit);
        java.util.List<Map<String, Object>> added = new java.util.ArrayList<>();
        // Six more communities are inserted before SelectCommunity makes its first request, so its
        // list runs past one page; they are kept in added so they can be removed again.
        for (int i = 1; i <= 6; i++) added.add(server.store.insert("xiaoqu", new java.util.HashMap<>(Map.of("xiaoqu_title", "新小区" + i, "xiaoqu_lng", "120", "xiaoqu_lat", "30"))));
        SelectCommunity select = next(change);
        assertEquals("选择社区", text(select, R.id.toptitle));
        waitFor(() -> texts(select).contains("越秀名苑"));
        // the footer loads the next page
        ListView list = (ListView) select.findViewById(R.id.list);
        // The adapter's last position is the load-more footer; getView builds it, and clicking it
        // asks for the next page.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        afterDelay(1000);
        // The list is expected to hold 13 entries once the second page is appended.
        waitFor(() -> list.getAdapter().getCount() == 13);
        // Removing the inserted rows leaves the shared store as it was for later tests.
        server.store.table("xiaoqu").removeAll(added);
        click(select, "海滨新村");
        assertTrue(select.isFinishing());
        // Robolectric does not deliver results between activities, so SelectCommunity's result is
        // handed to ChangeCommunity by hand, which binds the choice and finishes.
        shadowOf(change).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        waitFinished(change);
        // The record's xiaoqu_id is expected to become "3" for 海滨新村.
        assertEquals("3", record("13900005203").get("xiaoqu_id"));
    }

    @Test
    public void rowsThatShowTheProfileWaitForIt() throws Exception {
        User user = loginNewUser("13900005205", "123456");
        // The profile request for this user's token fails, so the profile never loads its data.
        server.failing.add("/appapi/user_config/index/token/" + user.getUser_token() + ".shtml");
        MainTabActivity main = personalTab();
        click(main, R.id.img_avatar);
        AccountActivity a = next(main);
        // Completes the failing request before the taps, so the rows are tried in the failed
        // state.
        finishRequests();
        for (String row : new String[]{"昵称", "性别", "我的二维码"}) click(a, row);
        // None of the three rows, 我的二维码 included, may start a screen without profile data.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void avatarFromGalleryIsCroppedUploadedAndServedBack() throws Exception {
        ActivityController<AccountActivity> profile = openProfile("13900005204");
        AccountActivity a = profile.get();
        // the camera's shot goes to the same crop step, into a folder that is there; a cancelled shot is not cropped
        click(a, "头像");
        ShadowDialog.getLatestDialog().findViewById(R.id.capture).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri out = shot.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // The photo's output path must be in a folder that already exists when the camera is
        // started.
        assertTrue(new java.io.File(out.getPath()).getParentFile().isDirectory());
        shadowOf(a).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
        // A cancelled shot must not start a crop; either nothing is queued or the queued intent is
        // not a crop.
        ShadowActivity.IntentForResult none = shadowOf(a).peekNextStartedActivityForResult();
        assertTrue(none == null || !"com.android.camera.action.CROP".equals(none.intent.getAction()));
        // A successful shot with no result data still goes to cropping, and the crop input is the
        // same URI given to the camera as EXTRA_OUTPUT.
        shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertEquals(shot.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT),
                shadowOf(a).getNextStartedActivityForResult().intent.getData());

        click(a, "头像");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.pick).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The gallery answers with a content URI, which is passed on to the crop step.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop is asked for a 150-pixel-wide output.
        assertEquals(150, crop.intent.getIntExtra("outputX", 0));
        Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        // The crop's result is returned as a Bitmap in the "data" extra, and that bitmap is what
        // gets uploaded.
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        waitToast("头像上传成功");
        String path = String.valueOf(record("13900005204").get("avatar128"));
        // The record must now hold a path to an uploaded file under /uploads/, not one containing
        // avatar_.
        assertTrue(path.startsWith("/uploads/") && !path.contains("avatar_"));
        waitFor(() -> AppConfig.user.getAvatar().equals(AppConfig.BASE_API + path));
        // Fetching the file over HTTP from BASE_API proves the server serves the uploaded image
        // with content.
        HttpURLConnection served = (HttpURLConnection) new URL(AppConfig.BASE_API + path).openConnection();
        assertEquals(200, served.getResponseCode());
        try (InputStream in = served.getInputStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }
}
