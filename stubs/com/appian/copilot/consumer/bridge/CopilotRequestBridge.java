// Stand-in for the host platform's copilot bridge; the caller of QueryLmAsync hands one in.
package com.appian.copilot.consumer.bridge;

public interface CopilotRequestBridge {
    CopilotSendResult sendCopilotCompletionRequest(CopilotSendRequest request);
}
