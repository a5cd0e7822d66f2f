/*
 * Checks shared helpers directly, without screens: the user stored by SharePreferenTools,
 * DoubleTypeCaculator's rounding to cents, TimeConvert's conversions between seconds and display
 * text, and ImputFomatConfirm's register check. The money test changes the default locale and
 * restores it in finally.
 */
package com.lorritix.happylife.utils;

import com.lorritix.happylife.AppConfig;
import com.lorritix.happylife.AppTestBase;
import com.lorritix.happylife.account.ImputFomatConfirm;
import com.lorritix.happylife.account.bean.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The shared rules that the screens rest on: the stored user, money arithmetic, time conversion, input checks. */
public class RulesTest extends AppTestBase {

    @Test
    public void savedUserIsMergedAndReadBack() {
        User first = new User();
        first.setUser_token("t1");
        first.setUid(7);
        first.setNickname("小王");
        first.setSex(2);
        first.setAvatar128("/uploads/a.jpg");
        SharePreferenTools.saveUser(RuntimeEnvironment.getApplication(), first);
        // Saving also sets AppConfig.user, whose avatar is the stored path prefixed with BASE_API.
        assertEquals(AppConfig.BASE_API + "/uploads/a.jpg", AppConfig.user.getAvatar());

        // empty fields, uid -1 and sex -1 leave what was stored
        User later = new User();
        later.setSignature("你好");
        SharePreferenTools.saveUser(RuntimeEnvironment.getApplication(), later);
        User stored = SharePreferenTools.getUser(RuntimeEnvironment.getApplication());
        assertEquals("t1", stored.getUser_token());
        assertEquals(7, stored.getUid());
        assertEquals("小王", stored.getNickname());
        assertEquals(2, stored.getSex());
        assertEquals("你好", stored.getSignature());

        // After clearUser the token reads back as an empty string and the uid as 0.
        SharePreferenTools.clearUser(RuntimeEnvironment.getApplication());
        stored = SharePreferenTools.getUser(RuntimeEnvironment.getApplication());
        assertEquals("", stored.getUser_token());
        assertEquals(0, stored.getUid());
    }

    @Test
    public void moneyIsRoundedToCents() {
        // A delta of 0 demands exact values. Plain doubles give 0.30000000000000004 for 0.1 + 0.2,
        // while 10 − 3.333 must round to 6.67 and 10 / 3 to 3.33.
        assertEquals(0.3, DoubleTypeCaculator.parseAdd(0.1, 0.2), 0);
        assertEquals(25.0, DoubleTypeCaculator.parseMultiple(12.5, 2.0), 0);
        assertEquals(6.67, DoubleTypeCaculator.parseDecrease(10.0, 3.333), 0);
        assertEquals(3.33, DoubleTypeCaculator.parseDivide(10.0, 3.0), 0);
        java.util.Locale device = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY); // a device whose decimal separator is a comma
        try {
            // The same results are required under a default locale that writes decimals with a
            // comma.
            assertEquals(0.3, DoubleTypeCaculator.parseAdd(0.1, 0.2), 0);
            assertEquals(6.67, DoubleTypeCaculator.parseDecrease(10.0, 3.333), 0);
        } finally {
            // Restoring the locale keeps it from leaking into later tests.
            java.util.Locale.setDefault(device);
        }
    }

    @Test
    public void timesConvertBothWays() {
        // This is a round trip in the default time zone: seconds become display text, and the text
        // becomes a ten-digit seconds string again.
        String shown = TimeConvert.timestampToString(1500000000);
        assertEquals("1500000000", TimeConvert.timeStringToTime10(shown));
        assertEquals(shown.substring(0, 10), TimeConvert.timestampToString("1500000000", "yyyy-MM-dd"));
        // 1500000000 is a whole number of minutes (25000000), so dropping the seconds from the
        // text loses nothing.
        assertEquals("1500000000", TimeConvert.timeStringToTime10(shown.substring(0, 16), "yyyy-MM-dd HH:mm"));
        // Text that does not parse as a time gives "0".
        assertEquals("0", TimeConvert.timeStringToTime10("请选择开始时间"));
    }

    @Test
    public void registerInputNeedsAnAccount() {
        // An 11-digit phone passes even with an empty password and nickname, while a one-digit
        // account fails though the rest is filled in.
        assertTrue(ImputFomatConfirm.confirmRegister("13800000000", "", ""));
        assertFalse(ImputFomatConfirm.confirmRegister("1", "123456", "昵称"));
    }
}
