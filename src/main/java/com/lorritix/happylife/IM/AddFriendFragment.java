/*
 * Shows a hint panel until the start-search label is tapped, then hides the hint and shows the
 * search panel. The view and both panels are looked up once in onCreateView and kept in fields, so
 * onClick depends on onCreateView having run first.
 */
package com.lorritix.happylife.IM;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorritix.happylife.R;

public class AddFriendFragment extends Fragment implements View.OnClickListener{
    private View view;
    private LinearLayout hintLayout;
    private RelativeLayout searchLayout;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.im_add_friends_fragment,container,false);
        hintLayout = (LinearLayout) view.findViewById(R.id.hint_layout);
        searchLayout = (RelativeLayout) view.findViewById(R.id.search_layout);
        TextView ss = (TextView) view.findViewById(R.id.start_search);
        // The fragment itself is the label's listener, so its taps arrive in onClick below.
        ss.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.start_search:
                hintLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
                break;
        }
    }
}
