// Stand-in for the RongIM kit's InputProvider: a panel of the conversation screen's input bar.
// A MainInputProvider registered with RongIM.setSecondaryInputProvider gets a switch button
// there: its view is created once, then onActive / onInactive as the panel opens and closes.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.InputView;

public abstract class InputProvider {

    public InputProvider(RongContext context) {
    }

    public abstract static class MainInputProvider extends InputProvider {

        public MainInputProvider(RongContext context) {
            super(context);
        }

        /** The switch button's icon, or null for a text button. */
        public abstract Drawable obtainSwitchDrawable(Context context);

        /** The switch button was tapped. */
        public abstract void onSwitch(Context context);

        public abstract View onCreateView(LayoutInflater inflater, ViewGroup parent, InputView inputView);

        public abstract void onActive(Context context);

        public abstract void onInactive(Context context);
    }
}
