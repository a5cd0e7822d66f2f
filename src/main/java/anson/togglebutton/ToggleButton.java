/*
 * A custom view that flips a boolean on each click, repaints itself as a rounded track with a
 * white knob, and then reports the new state to the registered listener. The click handler is
 * installed in the constructor, so calling setOnClickListener from outside replaces the toggling
 * as well.
 */
package anson.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮: 点击在开与关之间切换, 并通知OnToggleChanged
 */
public class ToggleButton extends View {
    private boolean toggleOn = false;
    private OnToggleChanged listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state flips before invalidate and the callback, so both the next onDraw and
                // the listener see the new value.
                toggleOn = !toggleOn;
                invalidate();
                if (listener != null) {
                    listener.onToggle(toggleOn);
                }
            }
        });
    }

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    public void setOnToggleChanged(OnToggleChanged onToggleChanged) {
        listener = onToggleChanged;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the height serves as the corner radius, which makes the track ends semicircular,
        // and as the knob centre's y. For a 100x40 view the radius is 20, so the knob sits at x=20
        // when off and x=80 when on, with radius 16.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(toggleOn ? Color.rgb(0x4e, 0xbe, 0x4e) : Color.rgb(0xcc, 0xcc, 0xcc));
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(toggleOn ? getWidth() - radius : radius, radius, radius * 0.8f, paint);
    }
}
