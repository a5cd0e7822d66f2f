// Stand-in for the RongIM kit's SubConversationListFragment: the conversation list limited to one
// conversation type, named by the query parameter "type" (e.g. "group") of the Uri given to
// setUri, or else of the host activity's intent data; without one it lists every conversation.
// Embed it with <fragment android:name="io.rong.imkit.fragment.SubConversationListFragment" .../>.
package io.rong.imkit.fragment;

import android.content.Intent;
import android.net.Uri;

import io.rong.imlib.model.Conversation;

public class SubConversationListFragment extends ConversationListFragment {

    private Uri uri;

    public void setUri(Uri uri) {
        this.uri = uri;
        refresh();
    }

    @Override
    boolean accepts(Conversation conversation) {
        Uri source = uri;
        if (source == null && getActivity() != null) {
            Intent intent = getActivity().getIntent();
            source = intent == null ? null : intent.getData();
        }
        Conversation.ConversationType type = null;
        if (source != null && source.isHierarchical()) {
            type = Conversation.ConversationType.fromName(source.getQueryParameter("type"));
        }
        return type == null || conversation.getConversationType() == type;
    }
}
