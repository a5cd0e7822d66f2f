/*
 * Smoke tests of the start of the app. The package's launch intent must resolve to
 * MainTabActivity, whose home tab shows the city, notice and service entries. The discover and
 * personal tabs each show their content, and the personal tab's button leads to the login screen.
 * Separately, every layout resource must inflate.
 */
package com.lorritix.happylife;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.lorritix.happylife.account.view.app.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void launcherShowsTheServiceHomeAndItsTabs() {
        // Resolved through the package manager from the manifest, so this fails if another
        // activity becomes the launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(MainTabActivity.class.getName(), launch.getComponent().getClassName());

        MainTabActivity main = launch();
        List<String> home = texts(main);
        assertTrue(home.contains("珠海市"));
        assertTrue(home.contains("珠海市：本周六上午小区广场有免费义诊和家电维修服务"));
        assertTrue(home.containsAll(java.util.Arrays.asList("家政保洁", "周边商家", "跳蚤市场", "...")));

        main.findViewById(R.id.tab_discover).performClick();
        waitFor(() -> texts(main).contains(main.getString(R.string.discover_convenient_query)));

        main.findViewById(R.id.tab_personal).performClick();
        waitFor(() -> texts(main).contains("登录 / 注册"));
        main.findViewById(R.id.btn_longin_register).performClick();
        assertTrue(next(main) instanceof LoginActivity);
    }

    @Test
    public void everyLayoutInflates() throws Exception {
        // Each public static int field of R.layout holds one layout's resource id, read with
        // getInt(null) since the field is static.
        for (Field layout : R.layout.class.getFields()) {
            try {
                // a host of its own for each, since a layout may hold fragments with fixed ids
                Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
                // The FrameLayout parent lets the root's layout params be resolved, while false
                // keeps the view from being attached.
                LayoutInflater.from(host).inflate(layout.getInt(null), new FrameLayout(host), false);
            } catch (RuntimeException e) {
                // Rethrown with the field's name, because the inflate error alone gives no
                // readable name for the resource.
                throw new AssertionError("layout " + layout.getName() + " does not inflate", e);
            }
        }
    }
}
