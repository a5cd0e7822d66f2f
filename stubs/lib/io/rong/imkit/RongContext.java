// Stand-in for the RongIM kit's RongContext: the kit's Context, a ContextWrapper over the
// application context given to RongIM.init. getInstance() is null before init.
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

public class RongContext extends ContextWrapper {

    private static RongContext instance;

    private RongContext(Context base) {
        super(base);
    }

    static void init(Context context) {
        Context app = context.getApplicationContext();
        instance = new RongContext(app == null ? context : app);
    }

    public static RongContext getInstance() {
        return instance;
    }
}
