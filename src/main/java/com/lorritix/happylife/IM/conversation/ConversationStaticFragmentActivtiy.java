/*
 * Hosts the static conversation screen: onCreate only inflates the im_conversation_static_fr
 * layout, so all further content comes from that layout.
 */
package com.lorritix.happylife.IM.conversation;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lorritix.happylife.R;

public class ConversationStaticFragmentActivtiy extends FragmentActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_conversation_static_fr);
    }

}
