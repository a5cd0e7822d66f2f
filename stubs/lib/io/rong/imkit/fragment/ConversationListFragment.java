// Stand-in for the RongIM kit's ConversationListFragment: a plain support Fragment listing the
// conversations the IM stand-in keeps (RongIMClient), the most recent first: title (from the
// registered user/group provider) with the unread count, and the last message. A tap goes to the
// registered RongIM.ConversationListBehaviorListener. Embed it in a layout with
// <fragment android:name="io.rong.imkit.fragment.ConversationListFragment" .../> or add it in code.
package io.rong.imkit.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

public class ConversationListFragment extends Fragment {

    private final List<Conversation> conversations = new ArrayList<Conversation>();
    private final List<String> titles = new ArrayList<String>();
    private final Adapter adapter = new Adapter();
    private ListView listView;

    private final Runnable observer = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView empty = new TextView(context);
        empty.setText("暂无会话");
        empty.setPadding(24, 24, 24, 24);
        root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        listView = new ListView(context);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        listView.setEmptyView(empty);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
                // If no behavior listener is registered, a tap here does nothing, whereas the
                // RongIM kit opens the tapped conversation by default.
                if (listener != null) {
                    listener.onConversationClick(getActivity(), view, uiConversation(position));
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
                return listener != null && listener.onConversationLongClick(getActivity(), view, uiConversation(position));
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIMClient.getInstance().addChangeObserver(observer);
        refresh();
    }

    @Override
    public void onPause() {
        RongIMClient.getInstance().removeChangeObserver(observer);
        super.onPause();
    }

    /** Whether this list shows the conversation (all of them here). */
    boolean accepts(Conversation conversation) {
        // This stub accepts every conversation, unlike the RongIM kit, whose conversation list
        // shows only the conversation types its Uri names.
        return true;
    }

    void refresh() {
        if (listView == null) {
            return;
        }
        conversations.clear();
        titles.clear();
        for (Conversation conversation : RongIMClient.getInstance().getConversationList()) {
            if (accepts(conversation)) {
                conversations.add(conversation);
                titles.add(RongIM.getConversationTitle(conversation.getConversationType(), conversation.getTargetId()));
            }
        }
        adapter.notifyDataSetChanged();
    }

    private UIConversation uiConversation(int position) {
        Conversation conversation = conversations.get(position);
        return new UIConversation(conversation.getConversationType(), conversation.getTargetId(), titles.get(position));
    }

    private class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public Object getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(parent.getContext());
                row.setOrientation(LinearLayout.VERTICAL);
                row.setPadding(24, 16, 24, 16);
                TextView title = new TextView(parent.getContext());
                title.setTextSize(16);
                row.addView(title);
                TextView last = new TextView(parent.getContext());
                row.addView(last);
            }
            Conversation conversation = conversations.get(position);
            int unread = conversation.getUnreadMessageCount();
            ((TextView) row.getChildAt(0)).setText(titles.get(position) + (unread > 0 ? " (" + unread + ")" : ""));
            Message latest = conversation.getLatestMessage();
            ((TextView) row.getChildAt(1)).setText(latest == null ? "" : ConversationFragment.describe(latest));
            return row;
        }
    }
}
