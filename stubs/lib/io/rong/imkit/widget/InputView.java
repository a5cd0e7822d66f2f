// Stand-in for the RongIM kit's InputView: the input bar of the conversation screen (a row of
// views), handed to InputProvider.MainInputProvider.onCreateView.
package io.rong.imkit.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class InputView extends LinearLayout {

    public InputView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }
}
