// Stand-in for the RongIM kit's ConversationFragment: a plain support Fragment showing one
// conversation the IM stand-in keeps (RongIMClient): its messages, oldest first, and an input bar
// (an InputView) with an EditText and a 发送 button that sends a TextMessage. While shown, its
// received messages count as read. When registered, the RongIM location provider gets a 位置
// button and the secondary input provider a 更多 button that opens and closes its panel.
//
// The conversation: the Uri given to setUri, "rong://<package>/conversation/<type>?targetId=<id>"
// (type: private, group, ...); else the host activity's intent data in that form; else the host
// intent's String extras "targetId" (and "title") as a PRIVATE conversation.
// Embed it with <fragment android:name="io.rong.imkit.fragment.ConversationFragment" .../>.
package io.rong.imkit.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imkit.RongIM;
import io.rong.imkit.widget.InputView;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;

public class ConversationFragment extends Fragment {

    private Conversation.ConversationType conversationType;
    private String targetId;
    private boolean targetResolved;

    private ListView messageList;
    private ArrayAdapter<String> adapter;
    private InputView inputView;
    private FrameLayout panel;
    private View panelView;
    private boolean panelActive;
    private boolean resumed;

    private final Runnable observer = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    /** Shows the conversation of "rong://<package>/conversation/<type>?targetId=<id>". */
    public void setUri(Uri uri) {
        if (apply(uri)) {
            targetResolved = true;
            refresh();
        }
    }

    private boolean apply(Uri uri) {
        if (uri == null || !uri.isHierarchical() || uri.getQueryParameter("targetId") == null) {
            return false;
        }
        Conversation.ConversationType type = Conversation.ConversationType.fromName(uri.getLastPathSegment());
        conversationType = type == null ? Conversation.ConversationType.PRIVATE : type;
        targetId = uri.getQueryParameter("targetId");
        return true;
    }

    private void resolveFromHost() {
        if (targetResolved || getActivity() == null) {
            return;
        }
        targetResolved = true;
        Intent intent = getActivity().getIntent();
        if (intent == null || apply(intent.getData())) {
            return;
        }
        conversationType = Conversation.ConversationType.PRIVATE;
        targetId = intent.getStringExtra("targetId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = inflater.getContext();
        // The screen is built entirely in code: a list of messages, one row of input controls and
        // a hidden panel. The kit's ConversationFragment inflates its own layouts instead. It also
        // draws each message as a bubble with an avatar, through the item view registered for that
        // message type. Here every message is one plain text row, the sender's name and then the
        // text from describe.
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        messageList = new ListView(context);
        messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        messageList.setAdapter(adapter);
        root.addView(messageList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        inputView = new InputView(context);
        final EditText input = new EditText(context);
        input.setHint("输入消息");
        inputView.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                resolveFromHost();
                if (text.length() == 0 || targetId == null) {
                    return;
                }
                RongIMClient.getInstance().sendMessage(conversationType, targetId, TextMessage.obtain(text));
                input.setText("");
            }
        });
        inputView.addView(send);

        if (RongIM.getLocationProvider() != null) {
            Button location = new Button(context);
            location.setText("位置");
            location.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLocation();
                }
            });
            inputView.addView(location);
        }

        panel = new FrameLayout(context);
        panel.setVisibility(View.GONE);
        final InputProvider.MainInputProvider provider = RongIM.getSecondaryInputProvider();
        if (provider != null) {
            Button more = new Button(context);
            more.setText("更多");
            Drawable icon = provider.obtainSwitchDrawable(context);
            if (icon != null) {
                more.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            }
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    provider.onSwitch(getActivity());
                    if (panelActive) {
                        closePanel();
                    } else {
                        openPanel(provider);
                    }
                }
            });
            inputView.addView(more);
        }
        root.addView(inputView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(panel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private void startLocation() {
        RongIM.LocationProvider provider = RongIM.getLocationProvider();
        resolveFromHost();
        if (provider == null || targetId == null) {
            return;
        }
        final Conversation.ConversationType type = conversationType;
        final String target = targetId;
        provider.onStartLocation(getActivity(), new RongIM.LocationProvider.LocationCallback() {
            @Override
            public void onSuccess(LocationMessage message) {
                RongIMClient.getInstance().sendMessage(type, target, message);
            }

            @Override
            public void onFailure(String msg) {
                android.util.Log.w("ConversationFragment", "location failed: " + msg);
            }
        });
    }

    private void openPanel(InputProvider.MainInputProvider provider) {
        if (panelView == null) {
            panelView = provider.onCreateView(LayoutInflater.from(getActivity()), panel, inputView);
            if (panelView != null) {
                panel.addView(panelView);
            }
        }
        panel.setVisibility(View.VISIBLE);
        panelActive = true;
        provider.onActive(getActivity());
    }

    private void closePanel() {
        InputProvider.MainInputProvider provider = RongIM.getSecondaryInputProvider();
        panelActive = false;
        panel.setVisibility(View.GONE);
        if (provider != null) {
            provider.onInactive(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        RongIMClient.getInstance().addChangeObserver(observer);
        refresh();
    }

    @Override
    public void onPause() {
        resumed = false;
        RongIMClient.getInstance().removeChangeObserver(observer);
        if (panelActive) {
            closePanel();
        }
        super.onPause();
    }

    private void refresh() {
        if (adapter == null) {
            return;
        }
        resolveFromHost();
        adapter.clear();
        if (targetId == null) {
            return;
        }
        String me = RongIMClient.getInstance().getCurrentUserId();
        Map<String, String> names = new HashMap<String, String>();
        List<String> rows = new ArrayList<String>();
        // The full history is read again on every refresh and on every change the observer
        // reports, with no paging. The kit's fragment instead loads older messages a page at a
        // time as the user scrolls up.
        for (Message message : RongIMClient.getInstance().getHistoryMessages(conversationType, targetId)) {
            String sender = message.getSenderUserId();
            String name;
            if (sender != null && sender.equals(me)) {
                name = "我";
            } else {
                name = names.get(sender);
                if (name == null) {
                    name = String.valueOf(RongIM.getUserName(sender));
                    names.put(sender, name);
                }
            }
            rows.add(name + "：" + describe(message));
        }
        adapter.addAll(rows);
        if (resumed) {
            RongIMClient.getInstance().clearMessagesUnreadStatus(conversationType, targetId);
        }
    }

    /** The text a message shows in the kit's lists. */
    static String describe(Message message) {
        MessageContent content = message.getContent();
        if (content instanceof TextMessage) {
            return ((TextMessage) content).getContent();
        }
        if (content instanceof LocationMessage) {
            return "[位置] " + ((LocationMessage) content).getPoi();
        }
        return content == null ? "" : new String(content.encode(), StandardCharsets.UTF_8);
    }
}
