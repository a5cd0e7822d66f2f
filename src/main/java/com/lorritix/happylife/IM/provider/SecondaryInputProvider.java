/*
 * Supplies the panel for a voice input mode: onCreateView inflates a layout with a text and an
 * image view, and onActive then starts a timer that writes an elapsed-seconds count into the text
 * view once a second, from 0. onInactive cancels the timer and puts the "按住说话" prompt back.
 * onCreateView must run before onActive, since activation does nothing while textView is still
 * null.
 */
package com.lorritix.happylife.IM.provider;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritix.happylife.R;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.InputView;
import io.rong.imkit.widget.provider.InputProvider;

import java.util.Timer;
import java.util.TimerTask;

public class SecondaryInputProvider extends InputProvider.MainInputProvider {
    private TextView textView;
    private ImageView imageView;
    /**
     * Reset to 0 on each activation and advanced only inside the runnables posted to the view, so
     * reads and writes happen on the UI thread.
     */
    private int seconds=0;
    /**
     * Starts as a real Timer, so onInactive can cancel it even before the first activation.
     */
    private Timer timer = new Timer();

    public SecondaryInputProvider(RongContext context) {
        super(context);
    }


    @Override
    public Drawable obtainSwitchDrawable(Context context) {
        // Returns no drawable, so this provider offers no switch icon, and onSwitch below does
        // nothing.
        return null;
    }

    @Override
    public void onSwitch(Context context) {

    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, InputView altInputView) {
        View view = layoutInflater.inflate(R.layout.im_voice_input_view, viewGroup, false);
        textView = (TextView) view.findViewById(R.id.text);
        imageView = (ImageView) view.findViewById(R.id.image);
        return view;
    }

    @Override
    public void onActive(Context context) {
        seconds=0;
        if (textView!=null){
            // A cancelled Timer cannot schedule again, so each activation gets a new one.
            timer = new Timer();
            // 每秒刷新一次计数
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The Timer thread may not touch the view, so the update is posted to it.
                    textView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Post-increment shows the value and then advances it: the first tick,
                            // at delay 0, shows "0", and three seconds later the text reads "3".
                            textView.setText(seconds++ +"");
                        }
                    });
                }
            },0,1000);
        }
    }

    @Override
    public void onInactive(Context context) {
        if (timer!=null){
            // Cancelling stops later ticks; the next onActive creates a fresh Timer, since this
            // one cannot be reused.
            timer.cancel();
        }

        if (textView!=null){
            textView.setText("按住说话");
        }
    }
}
