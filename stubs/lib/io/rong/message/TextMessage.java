// Stand-in for the RongIM kit's TextMessage: a text body, encoded as {"content": text}.
package io.rong.message;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import io.rong.imlib.model.MessageContent;

public class TextMessage extends MessageContent {

    private final String content;

    private TextMessage(String content) {
        this.content = content;
    }

    public static TextMessage obtain(String text) {
        return new TextMessage(text);
    }

    public String getContent() {
        return content;
    }

    /**
     * Only "content" is encoded here, while RongIM's TextMessage also encodes its extra text when
     * one is set.
     */
    @Override
    public byte[] encode() {
        try {
            return new JSONObject().put("content", content == null ? "" : content).toString()
                    .getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
