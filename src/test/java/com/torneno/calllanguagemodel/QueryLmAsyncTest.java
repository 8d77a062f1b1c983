/*
 * Tests asynchronous queries: each call returns a UUID at once, and awaitResult polls
 * LmAsyncResponseCache until the entry leaves PENDING. One test shows that each of the three beans
 * reports its own feature URN. Another shows that a service that never answers ends in an ERROR
 * naming TimeoutException, and that an unknown id reads as an ERROR entry. On the copilot path,
 * the bridge runs with the calling user's authentication. A bridge failure reaches the error
 * handler wrapped around the original exception, and the entry becomes ERROR.
 */
package com.torneno.calllanguagemodel;

import static com.torneno.calllanguagemodel.example.ExampleHost.awaitResult;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.appian.copilot.consumer.bridge.ChatMessage;
import com.appian.copilot.consumer.bridge.CopilotSendRequest;
import com.appian.copilot.consumer.bridge.CopilotSendResult;
import com.torneno.calllanguagemodel.functions.LmAsyncResponseCache;
import com.torneno.calllanguagemodel.functions.LmAsyncResponseCache.LmAsyncResponse;
import com.torneno.calllanguagemodel.functions.QueryLmAsync;
import com.torneno.calllanguagemodel.models.LanguageModelId;
import com.torneno.calllanguagemodel.models.LanguageModelRequest;

import java.net.ServerSocket;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.security.core.context.SecurityContextHolder;

class QueryLmAsyncTest {

    /**
     * With 2 as the second value, the expected output keeps only the first two words, "Summarise
     * this".
     */
    private static final LanguageModelRequest REQUEST = new LanguageModelRequest("Summarise this please", 2, 0.5f);

    private static QueryLmAsync composer() {
        return StandIn.CONTEXT.getBean("queryLmAsyncForComposer", QueryLmAsync.class);
    }

    @Test
    void eachBeanAnswersWithItsOwnFeature() throws InterruptedException {
        // Bean name to the feature URN expected in its reply; the output format is "model (urn):
        // words".
        Map<String, String> features = Map.of(
            "queryLlmAsyncForTestCaseGeneration", "urn:aic:test-case-generation:expression-rule",
            "queryLmAsyncForSampleDataGeneration", "urn:aic:data-fabric:sample-data-generation",
            "queryLmAsyncForComposer", "urn:aic:composer");
        for (Map.Entry<String, String> feature : features.entrySet()) {
            UUID id = StandIn.CONTEXT.getBean(feature.getKey(), QueryLmAsync.class)
                .queryAsync("alice", REQUEST, LanguageModelId.JURASSIC, 1);
            LmAsyncResponse response = awaitResult(StandIn.CONTEXT, id);
            assertEquals(LmAsyncResponse.Status.SUCCESS, response.getStatus());
            assertEquals("jurassic (" + feature.getValue() + "): Summarise this", response.getLmOutput());
        }
    }

    @Test
    void aTimedOutOrUnknownRequestIsAnError() throws Exception {
        // The socket is bound but never answered, so the query is left waiting. With 0 as the last
        // argument of queryAsync, the entry ends as ERROR with TimeoutException in its message.
        try (ServerSocket silent = new ServerSocket(0);
             AnnotationConfigApplicationContext context =
                 StandIn.contextAt("http://127.0.0.1:" + silent.getLocalPort())) {
            UUID id = context.getBean("queryLmAsyncForComposer", QueryLmAsync.class)
                .queryAsync("alice", REQUEST, LanguageModelId.TITAN, 0);
            LmAsyncResponse response = awaitResult(context, id);
            assertEquals(LmAsyncResponse.Status.ERROR, response.getStatus());
            assertTrue(response.getErrorMessage().contains("TimeoutException"), response.getErrorMessage());
        }
        // A random UUID never stored still gets an entry, with ERROR status and a fixed message,
        // so callers need no null check.
        LmAsyncResponse unknown = StandIn.CONTEXT.getBean(LmAsyncResponseCache.class).get(UUID.randomUUID());
        assertEquals(LmAsyncResponse.Status.ERROR, unknown.getStatus());
        assertEquals("Cache entry does not exist!", unknown.getErrorMessage());
    }

    @Test
    void aCopilotRequestRunsTheBridgeAsTheUser() throws InterruptedException {
        // The bridge appends the authenticated user's name, so "Build a form for alice" proves the
        // bridge ran under the user passed in ("alice").
        UUID id = composer().queryAsyncCopilotCompletionRequest("alice", 1, new CopilotSendRequest("Build a form"),
            request -> new CopilotSendResult(new ChatMessage(request.getText() + " for "
                + SecurityContextHolder.getContext().getAuthentication().getName())),
            e -> { });
        LmAsyncResponse response = awaitResult(StandIn.CONTEXT, id);
        assertEquals(LmAsyncResponse.Status.SUCCESS, response.getStatus());
        assertEquals("Build a form for alice", response.getLmOutput());
    }

    @Test
    void aFailingBridgeReachesTheHandlerAndTheEntryIsAnError() throws InterruptedException {
        IllegalStateException failure = new IllegalStateException("copilot is down");
        AtomicReference<Exception> handled = new AtomicReference<>();
        // handled::set stores whatever the handler receives, so the last check can inspect it.
        UUID id = composer().queryAsyncCopilotCompletionRequest("alice", 1, new CopilotSendRequest("Build a form"),
            request -> { throw failure; }, handled::set);
        assertEquals(LmAsyncResponse.Status.ERROR, awaitResult(StandIn.CONTEXT, id).getStatus());
        // The handler gets a wrapper, not the thrown exception; the original instance is its
        // cause.
        assertSame(failure, handled.get().getCause());
    }
}
