// Stand-in for the host platform's copilot request: the message text that the caller sends.
package com.appian.copilot.consumer.bridge;

public class CopilotSendRequest {
    private final String text;

    public CopilotSendRequest(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
