// Stand-in for the host platform's copilot chat message.
package com.appian.copilot.consumer.bridge;

public class ChatMessage {
    private final String text;

    public ChatMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
