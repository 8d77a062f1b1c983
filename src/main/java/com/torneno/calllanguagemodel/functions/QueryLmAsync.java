/*
 * Starts language model or copilot requests on the given executor, running each as the named user.
 * Each future is registered in the shared LmAsyncResponseCache under a fresh random UUID, and that
 * UUID is returned immediately. Callers then poll the cache for the result. A request that
 * outlives its timeout fails its future, so its entry ends as ERROR.
 */
package com.torneno.calllanguagemodel.functions;

import com.appian.copilot.consumer.bridge.CopilotRequestBridge;
import com.appian.copilot.consumer.bridge.CopilotSendRequest;
import com.appian.copilot.consumer.bridge.CopilotSendResult;
import com.torneno.calllanguagemodel.api.CallLanguageModelRestClient;
import com.torneno.calllanguagemodel.models.LanguageModelId;
import com.torneno.calllanguagemodel.models.LanguageModelRequest;
import com.torneno.calllanguagemodel.models.LanguageModelResponse;
import com.torneno.security.auth.SpringSecurityContextHelper;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

@SuppressFBWarnings("EI_EXPOSE_REP2")
public class QueryLmAsync {
    private final CallLanguageModelRestClient callLanguageModelRestClient;
    private final LmAsyncResponseCache lmAsyncResponseCache;
    private final ExecutorService executor;

    public QueryLmAsync(CallLanguageModelRestClient callLanguageModelRestClient,
                        LmAsyncResponseCache lmAsyncResponseCache, ExecutorService executor) {
        this.callLanguageModelRestClient = callLanguageModelRestClient;
        this.lmAsyncResponseCache = lmAsyncResponseCache;
        this.executor = executor;
    }
    public UUID queryAsync(String username, LanguageModelRequest lmRequest,
                           LanguageModelId languageModelId, long timeoutInMins) {
        // runAs applies the user's security context on the worker thread, where it is not
        // otherwise present. orTimeout fails the future after the given minutes; for example, a
        // value of 5 means a result still missing at five minutes becomes a TimeoutException. It
        // does not interrupt the call that is still running.
        CompletableFuture<LanguageModelResponse> requestFuture = CompletableFuture.supplyAsync(() -> (LanguageModelResponse) SpringSecurityContextHelper.runAs(username,
                () -> callLanguageModelRestClient.callLanguageModel(languageModelId, lmRequest)), executor).orTimeout(timeoutInMins, TimeUnit.MINUTES);
        UUID requestUUID = UUID.randomUUID();
        // Registering after the task has started is harmless: put writes PENDING first, and the
        // completion callbacks overwrite it afterwards even if the request has already finished.
        lmAsyncResponseCache.put(requestUUID, requestFuture);
        return requestUUID;
    }

    public UUID queryAsyncCopilotCompletionRequest(String username, long timeoutInMinutes,
                                                   CopilotSendRequest request, CopilotRequestBridge handler, Consumer<Exception> exceptionHandler) {
        CompletableFuture<CopilotSendResult> requestFuture = CompletableFuture.supplyAsync(
                        () -> (CopilotSendResult) SpringSecurityContextHelper.runAs(username, () ->
                                handler.sendCopilotCompletionRequest(request)), executor)
                .orTimeout(timeoutInMinutes, TimeUnit.MINUTES)
                .exceptionally(ex -> {
                    // The handler is told about the failure first, and then the failure is
                    // rethrown so the cache still records ERROR. An existing CompletionException
                    // is rethrown as-is to avoid wrapping it twice.
                    exceptionHandler.accept((Exception) ex);
                    throw ex instanceof CompletionException ce ? ce : new CompletionException(ex);
                });
        UUID requestUUID = UUID.randomUUID();
        lmAsyncResponseCache.putCopilotSendResult(requestUUID, requestFuture);
        return requestUUID;
    }
}
