/*
 * Hosts the dynamic conversation list screen: onCreate only inflates the
 * im_conversationlist_dynamic_fr layout, so all content comes from that layout.
 */
package com.lorritix.happylife.IM.conversationlist;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lorritix.happylife.R;

public class ConversationListDynamicFragmentActivity extends FragmentActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_conversationlist_dynamic_fr);
    }
}
