// Stand-in for the Getui push SDK's GTTransmitMessage (com.igexin.sdk.message), which is not
// served: a transparent message, its id and raw payload.
package com.igexin.sdk.message;

public class GTTransmitMessage {

    private final String messageId;
    private final byte[] payload;

    public GTTransmitMessage(String messageId, byte[] payload) {
        this.messageId = messageId;
        this.payload = payload;
    }

    public String getMessageId() {
        return messageId;
    }

    public byte[] getPayload() {
        return payload;
    }
}
