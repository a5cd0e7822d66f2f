/*
 * Robolectric tests of SettingActivity, opened from the 我的 tab: 关于我们, cache clearing, the version
 * check with its download and completion receiver, password change, and logout. Logout must clear
 * the user's token both in memory and in preferences and disconnect the RongIM client.
 * openSettings returns the opened screen. dialogTexts joins the latest dialog's texts with "|" so
 * a single contains check can search them, and receivers counts the registered CompleteReceiver
 * instances.
 */
package com.lorritix.happylife.account;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.MainTabActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.account.app.ChangePassword;
import com.lorritix.happylife.account.app.SettingActivity;
import com.lorritix.happylife.account.view.app.About;
import com.lorritix.happylife.account.view.app.LoginActivity;
import com.lorritix.happylife.utils.SharePreferenTools;
import com.lorritix.happylife.version.CompleteReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: about, clear cache, check for a new version, change password, log out. */
public class SettingsTest extends AccountTestBase {

    /**
     * Clicks the settings row and returns the screen it started, built through next.
     */
    static SettingActivity openSettings(MainTabActivity main) {
        click(main, R.id.my_setting);
        return next(main);
    }

    static String dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        return String.join("|", texts(d.getWindow().getDecorView()));
    }

    /**
     * Counts only the CompleteReceiver instances among the app's registered receivers, so the test
     * can see the download receiver registered and then removed.
     */
    static long receivers() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver instanceof CompleteReceiver).count();
    }

    @Test
    public void aboutClearCacheAndCheckVersion() throws Exception {
        SettingActivity settings = openSettings(personalTab());
        click(settings, "关于我们");
        About about = next(settings);
        assertEquals("关于我们", text(about, R.id.top_bar_title));

        File cached = new File(AppConfig.BASE_PATH, "cache/old.jpg");
        cached.getParentFile().mkdirs();
        // Creates an empty file inside the cache folder so there is something to clear.
        new FileOutputStream(cached).close();
        click(settings, "清理缓存");
        assertTrue(dialogTexts().contains("正在清理缓存"));
        // Files are deleted as soon as the row is tapped, while the folder itself is kept.
        assertFalse(cached.exists());
        assertTrue(cached.getParentFile().exists());
        // The 清理完成 toast and the dialog's dismissal come only after a 3000 ms delay.
        afterDelay(3000);
        assertEquals("清理完成", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // the server has version 2, newer than the installed one: 确定 downloads it
        click(settings, "检查更新");
        // The version check answers after a delay, so the looper is advanced 2000 ms before
        // waiting for the dialog.
        afterDelay(2000);
        // The dialog shows the new version's name and notes, then asks whether to update.
        waitFor(() -> dialogTexts().contains("1.1：修复了一些问题\n是否更新？"));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        DownloadManager downloads = (DownloadManager) settings.getSystemService(Context.DOWNLOAD_SERVICE);
        // 确定 must queue exactly one DownloadManager request.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // the receiver waits for the download's end, then stops listening
        assertEquals(1, receivers());
        // A completion broadcast for download id 1 lets the receiver act, and afterDelay(0) runs
        // the main looper so the receiver can unregister.
        settings.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
        afterDelay(0);
        assertEquals(0, receivers());

        // the same version as installed (1): nothing to update
        Map<String, Object> version = server.store.find("app_versions", "type", "android");
        Object newest = version.get("version_code");
        version.put("version_code", 1L);
        try {
            click(settings, "检查更新");
            afterDelay(2000);
            waitFor(() -> dialogTexts().contains("当前为最新版本，无需更新"));
        } finally {
            version.put("version_code", newest);
        }
    }

    @Test
    public void changePasswordChecksThenStoresIt() {
        loginNewUser("13900005501", "123456");
        SettingActivity settings = openSettings(personalTab());
        click(settings, "修改密码");
        ChangePassword change = next(settings);
        // An empty old password is checked before anything else.
        type(change, R.id.et_user_account, "");
        click(change, R.id.bt_user_login);
        assertEquals("请输入旧密码", toast());
        type(change, R.id.et_user_account, "123456");
        type(change, R.id.et_user_password, "654321");
        type(change, R.id.et_user_password_confirm, "654320");
        click(change, R.id.bt_user_login);
        // A mismatched confirmation is refused on the device, before any request is made.
        assertEquals("两次输入新密码不一致", toast());
        type(change, R.id.et_user_account, "000000");
        type(change, R.id.et_user_password_confirm, "654321");
        click(change, R.id.bt_user_login);
        // A wrong old password is refused by the server, so its toast comes asynchronously and is
        // awaited.
        waitToast("旧密码错误");
        type(change, R.id.et_user_account, "123456");
        click(change, R.id.bt_user_login);
        waitFinished(change);
        assertEquals("密码修改成功", toast());
        // The server record holds the new password after success.
        assertEquals("654321", record("13900005501").get("password"));
    }

    @Test
    public void logOutClearsTheUserAndDisconnectsIm() {
        loginNewUser("13900005502", "123456");
        // Connects the IM client first so the logout can be seen disconnecting it.
        RongIMClient.connect(record("13900005502").get("uid") + ":im", null);
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity main = controller.get();
        waitFor(() -> texts(main).contains("..."));
        click(main, R.id.tab_personal);
        // afterDelay(0) runs the work queued by the tab switch before the logged-in view is
        // checked.
        afterDelay(0);
        assertTrue(main.findViewById(R.id.view).isShown());
        assertTrue(RongIM.getInstance().getRongIMClient().getCurrentUserId() != null);

        SettingActivity settings = openSettings(main);
        click(settings, "退出登录");
        assertStarted(settings, LoginActivity.class);
        // The token is emptied both in AppConfig.user and in the saved preferences.
        assertEquals("", AppConfig.user.getUser_token());
        assertEquals("", SharePreferenTools.getUser(RuntimeEnvironment.getApplication()).getUser_token());
        assertNull(RongIM.getInstance().getRongIMClient().getCurrentUserId());
        // After logout, gated settings rows refuse with 请先登录.
        click(settings, "修改密码");
        assertEquals("请先登录", toast());

        // Resuming the main screen must redraw the 我的 tab in its logged-out state.
        controller.pause().stop().restart().start().resume();
        assertTrue(main.findViewById(R.id.btn_longin_register).isShown());
        assertFalse(main.findViewById(R.id.view).isShown());
    }
}
