/*
 * Shows a screen whose whole content is the im_subconversationlist layout, set in onCreate after
 * the base activity's own setup.
 */
package com.lorritix.happylife.IM.subconversationlist;

import android.os.Bundle;

import com.lorritix.happylife.BaseFragmentActivity;
import com.lorritix.happylife.R;

public class SubConversationListStaticActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.im_subconversationlist);

    }
}
