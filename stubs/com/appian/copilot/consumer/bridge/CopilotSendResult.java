// Stand-in for the host platform's copilot result: the chat message that answers the request.
package com.appian.copilot.consumer.bridge;

public class CopilotSendResult {
    private final ChatMessage chatMessage;

    public CopilotSendResult(ChatMessage chatMessage) {
        this.chatMessage = chatMessage;
    }

    public ChatMessage getChatMessage() {
        return chatMessage;
    }
}
