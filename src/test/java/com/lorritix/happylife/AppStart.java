package com.lorritix.happylife;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the app from its launcher against the backend stand-in, prints what the
 * screen shows and writes a PNG of it to target/screens/. Not named *Test, so `mvn test` leaves it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        final Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("backend stand-in: " + server.url());
        // the screen is done when its texts stay the same for a second (at most 10 s); pictures come meanwhile
        List<String> shown = texts(activity);
        long stableSince = System.currentTimeMillis();
        for (long end = stableSince + 10000; System.currentTimeMillis() < end && System.currentTimeMillis() - stableSince < 1000; ) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10)); // the clock follows, for delayed posts
            Thread.sleep(10);
            if (!texts(activity).equals(shown)) {
                shown = texts(activity);
                stableSince = System.currentTimeMillis();
            }
        }
        System.out.println("screen of " + launcher.getName() + ":");
        for (String text : texts(activity)) {
            if (!text.trim().isEmpty()) System.out.println("  " + text);
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, launcher.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
