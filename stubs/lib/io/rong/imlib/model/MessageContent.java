// Stand-in for the RongIM library's MessageContent: the body of a Message, encoded as JSON bytes.
package io.rong.imlib.model;

public abstract class MessageContent {
    public abstract byte[] encode();
}
