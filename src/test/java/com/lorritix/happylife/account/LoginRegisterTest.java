/*
 * Tests account entry against the test backend. Registering uses the SMS code the server records,
 * and logging in stores the user, builds the avatar URL from BASE_API, connects IM and shows the
 * personal tab logged in. Server messages are shown for a wrong password, wrong code or taken
 * number, and local checks refuse a short phone or an empty account. Resetting a forgotten
 * password makes only the new one work.
 */
package com.lorritix.happylife.account;

import android.widget.Button;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.MainTabActivity;
import com.lorritix.happylife.R;
import com.lorritix.happylife.account.app.ForgetPassword;
import com.lorritix.happylife.account.app.RegisterActivity;
import com.lorritix.happylife.account.view.app.LoginActivity;
import com.lorritix.happylife.utils.SharePreferenTools;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import io.rong.imkit.RongIM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register with an SMS code, log in, reset a forgotten password. */
public class LoginRegisterTest extends AccountTestBase {

    /**
     * Reaches the login screen as a user would, from the personal tab's login/register button.
     */
    static LoginActivity loginScreen() {
        MainTabActivity main = personalTab();
        click(main, R.id.btn_longin_register);
        return next(main);
    }

    /** Types the account and password and logs in; returns the screen. */
    static LoginActivity logIn(LoginActivity login, String phone, String password) {
        type(login, R.id.et_user_account, phone);
        type(login, R.id.et_user_password, password);
        click(login, R.id.bt_user_login);
        return login;
    }

    @Test
    public void registerWithSmsCodeThenLogIn() {
        LoginActivity login = loginScreen();
        click(login, R.id.tv_user_register);
        RegisterActivity reg = next(login);
        type(reg, R.id.et_user_account, "13900005001");
        click(reg, R.id.btn_user_get_verifycod);
        // The server records each code it sends under the phone number; the wait covers the
        // asynchronous request.
        waitFor(() -> server.store.smsCodes.containsKey("13900005001"));
        type(reg, R.id.et_user_verifycode, server.store.smsCodes.get("13900005001"));
        type(reg, R.id.et_user_password, "secret1");
        type(reg, R.id.et_user_second_name, "新邻居");
        click(reg, R.id.btn_user_register);
        waitStarted(reg);
        // A successful registration both starts the next screen and finishes the form.
        assertTrue(reg.isFinishing());
        Map<String, Object> user = record("13900005001");
        assertEquals("新邻居", user.get("nickname"));
        // The server gives the avatar as an /uploads/ path, and the app prefixes it with BASE_API
        // as checked below.
        assertTrue(String.valueOf(user.get("avatar128")).startsWith("/uploads/"));

        // the login screen comes back filled in; logging in stores the user, connects IM and shows 我的 logged in
        LoginActivity again = next(reg);
        assertEquals("13900005001", text(again, R.id.et_user_account));
        assertEquals("secret1", text(again, R.id.et_user_password));
        click(again, R.id.bt_user_login);
        waitStarted(again);
        // The token saved in shared preferences must be the server's token for this user.
        assertEquals(user.get("user_token"), SharePreferenTools.getUser(RuntimeEnvironment.getApplication()).getUser_token());
        assertEquals(AppConfig.BASE_API + user.get("avatar128"), AppConfig.user.getAvatar());
        // IM counts as connected once its current user id equals the uid.
        waitFor(() -> String.valueOf(user.get("uid")).equals(RongIM.getInstance().getRongIMClient().getCurrentUserId()));
        MainTabActivity main = next(again);
        click(main, R.id.tab_personal);
        waitFor(() -> texts(main).contains("新邻居"));
        assertTrue(texts(main).contains("幸福币：0"));
        assertFalse(main.findViewById(R.id.btn_longin_register).isShown());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = logIn(loginScreen(), "13800000002", "wrong-pass");
        waitToast("密码错误");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void registerChecksCodePhoneAndFields() {
        LoginActivity login = loginScreen();
        click(login, R.id.tv_user_register);
        RegisterActivity reg = next(login);
        Button codeButton = (Button) reg.findViewById(R.id.btn_user_get_verifycod);
        // a number that is not 11 digits is refused on the phone, and the code button stays usable
        type(reg, R.id.et_user_account, "1390000");
        click(reg, R.id.btn_user_get_verifycod);
        assertEquals("请输入正确手机号", toast());
        assertTrue(codeButton.isClickable());
        // an empty account is refused before sending
        type(reg, R.id.et_user_account, "");
        click(reg, R.id.btn_user_register);
        // An empty account is refused before any request, with a different message from the short
        // number above.
        assertEquals("输入格式错误", toast());
        // a wrong code, then a number already registered: the server's message is shown
        type(reg, R.id.et_user_account, "13900005002");
        type(reg, R.id.et_user_verifycode, "000000");
        type(reg, R.id.et_user_password, "secret1");
        type(reg, R.id.et_user_second_name, "小张");
        click(reg, R.id.btn_user_register);
        // With a wrong code the register request reaches the server, and its message is shown.
        waitToast("验证码错误");
        type(reg, R.id.et_user_account, "13800000001");
        click(reg, R.id.btn_user_register);
        waitToast("该手机号已注册");
        // None of the failed attempts created the account.
        assertNull(record("13900005002"));
    }

    @Test
    public void resetForgottenPasswordThenLogInWithIt() {
        // Registered straight on the store, so the test starts from a known old password.
        server.store.register("13900005003", "oldpass", "忘记密码的人");
        LoginActivity login = loginScreen();
        click(login, R.id.tv_user_forget_password);
        ForgetPassword forget = next(login);
        type(forget, R.id.et_user_account, "13900005003");
        click(forget, R.id.btn_user_get_verifycod);
        waitFor(() -> server.store.smsCodes.containsKey("13900005003"));
        type(forget, R.id.et_user_verifycode, server.store.smsCodes.get("13900005003"));
        type(forget, R.id.et_user_password, "newpass");
        // On this screen the second field is the password confirmation; a mismatch is refused
        // before the reset.
        type(forget, R.id.et_user_second_name, "newpass2");
        click(forget, R.id.btn_user_register);
        waitToast("两次输入的密码不一致");
        type(forget, R.id.et_user_second_name, "newpass");
        click(forget, R.id.btn_user_register);
        waitStarted(forget);
        assertEquals("密码已重置，请登录", toast());
        // The server now holds the new password, so the reset reached the backend.
        assertEquals("newpass", record("13900005003").get("password"));

        LoginActivity again = next(forget);
        // The old password no longer logs in after the reset.
        logIn(again, "13900005003", "oldpass");
        waitToast("密码错误");
        logIn(again, "13900005003", "newpass");
        waitStarted(again);
        assertStarted(again, MainTabActivity.class);
        // The logged-in user holds the server's token for this account.
        assertEquals(record("13900005003").get("user_token"), AppConfig.user.getUser_token());
    }
}
