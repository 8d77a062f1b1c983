/*
 * Tests callLanguageModelProxy against the shared context, and against one whose service URL
 * points at a closed port. Every call uses model anthropic.claude-v2, the client for no feature,
 * and COMPOSER as the named feature. A good call returns 200 with the model, region, feature URN
 * and prompt echoed as JSON. A request the service rejects keeps its 400 status and message. An
 * empty region or an unreachable service both give 503 with the body "Service Unavailable".
 */
package com.torneno.calllanguagemodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.calllanguagemodel.api.CallLanguageModelRestClient;
import com.torneno.calllanguagemodel.api.CallLanguageModelRestClientFactory;
import com.torneno.calllanguagemodel.api.GenerativeAIFeatureNames;
import com.torneno.generativeai.models.ResponseWrapper;
import com.google.gson.Gson;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class BedrockProxyTest {

    private static final String MODEL = "anthropic.claude-v2";

    /**
     * The client comes from NOT_CONFIGURED, yet the reply reports urn:aic:composer, which shows
     * that the feature named in the call is the one sent.
     */
    private static ResponseWrapper invoke(ApplicationContext context, Map<String, Object> request, String region) {
        CallLanguageModelRestClient client = context.getBean(CallLanguageModelRestClientFactory.class)
            .getCallLanguageModelRestClient(GenerativeAIFeatureNames.NOT_CONFIGURED);
        return client.callLanguageModelProxy(MODEL, request, GenerativeAIFeatureNames.COMPOSER, region);
    }

    @Test
    void theProxyAnswersThroughTheSdk() {
        ResponseWrapper response = invoke(StandIn.CONTEXT, Map.of("prompt", "Hello Bedrock"), "us-east-1");
        assertEquals(200, response.getStatusCode());
        assertEquals(Map.of("modelId", MODEL, "region", "us-east-1", "feature", "urn:aic:composer",
            "completion", "Hello Bedrock"), new Gson().fromJson(response.getBody(), Map.class));
    }

    @Test
    void aBedrockErrorKeepsItsStatusAndMessage() {
        // The body has "text" instead of "prompt", which the service rejects with 400.
        ResponseWrapper response = invoke(StandIn.CONTEXT, Map.of("text", "Hello"), "us-east-1");
        assertEquals(400, response.getStatusCode());
        assertTrue(response.getBody().contains("The body needs a prompt string"), response.getBody());
    }

    @Test
    void anyOtherFailureIsServiceUnavailable() throws Exception {
        ResponseWrapper badRegion = invoke(StandIn.CONTEXT, Map.of("prompt", "Hello"), "");
        assertEquals(503, badRegion.getStatusCode());
        assertEquals("Service Unavailable", badRegion.getBody());
        // The port was opened and closed again, so nothing listens on it; the extra context is
        // closed after the check.
        try (AnnotationConfigApplicationContext down = StandIn.contextAt(StandIn.closedPortUrl())) {
            ResponseWrapper unreachable = invoke(down, Map.of("prompt", "Hello"), "us-east-1");
            assertEquals(503, unreachable.getStatusCode());
            assertEquals("Service Unavailable", unreachable.getBody());
        }
    }
}
