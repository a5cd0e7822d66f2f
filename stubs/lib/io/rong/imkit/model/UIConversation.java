// Stand-in for the RongIM kit's UIConversation: a row of the conversation list, as handed to
// RongIM.ConversationListBehaviorListener.
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;

/**
 * Keeps a conversation's type, target id and title, fixed by the constructor and returned by
 * getters.
 */
public class UIConversation {

    private final Conversation.ConversationType conversationType;
    private final String conversationTargetId;
    private final String uiConversationTitle;

    public UIConversation(Conversation.ConversationType conversationType, String conversationTargetId,
                          String uiConversationTitle) {
        this.conversationType = conversationType;
        this.conversationTargetId = conversationTargetId;
        this.uiConversationTitle = uiConversationTitle;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getConversationTargetId() {
        return conversationTargetId;
    }

    public String getUIConversationTitle() {
        return uiConversationTitle;
    }
}
