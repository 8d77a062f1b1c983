/*
 * Tracks asynchronous language model results by UUID in a fully distributed cache. Each put writes
 * a PENDING entry at once, then attaches callbacks that overwrite it with SUCCESS plus the output,
 * or ERROR plus a message, when the future settles. get translates the stored string map back into
 * an LmAsyncResponse, so callers poll with the UUID that QueryLmAsync returned. Values are plain
 * string maps keyed by the STATUS, RESPONSE and ERROR_MESSAGE constants.
 */
package com.torneno.calllanguagemodel.functions;

import com.appian.copilot.consumer.bridge.CopilotSendResult;
import com.torneno.cache.AppianCacheFactory;
import com.torneno.cache.Cache;
import com.torneno.cache.CacheAttributes;
import com.torneno.cache.CacheAttributesBuilder;
import com.torneno.calllanguagemodel.models.LanguageModelResponse;

import java.time.Duration;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public class LmAsyncResponseCache {
    public static final String LM_ASYNC_RESPONSE_CACHE = "lmAsyncResponseCache";
    /**
     * Capped at 500 entries, and an entry is evicted after one hour (3600 seconds) without access.
     * get reports an evicted id as ERROR, just like one that was never stored.
     */
    private static final CacheAttributes CACHE_ATTRIBUTES = new CacheAttributesBuilder()
            .setCacheName(LM_ASYNC_RESPONSE_CACHE)
            .setMaxEntries(500)
            .setCacheDistributionMode(CacheAttributes.CacheDistributionMode.FULLY_DISTRIBUTED)
            .setMaxMemoryIdleTimeSeconds(Duration.ofHours(1).getSeconds()).createCacheAttributes();
    public static final String STATUS_KEY = "status";
    public static final String RESPONSE_KEY = "response";
    public static final String ERROR_MESSAGE_KEY = "errorMessage";
    private final Cache cache;

    public LmAsyncResponseCache(AppianCacheFactory appianCacheFactory) {
        this.cache = appianCacheFactory.getCache(CACHE_ATTRIBUTES);
    }

    public void put(UUID id, CompletableFuture<LanguageModelResponse> lmResponseCompletableFuture) {
        // PENDING is written synchronously before the callbacks are attached. The async callbacks
        // therefore always write after it, even when the future has already finished, and the
        // final state overwrites PENDING.
        cache.fastPut(id, Map.of(STATUS_KEY, LmAsyncResponse.Status.PENDING.toString()));
        lmResponseCompletableFuture
                .thenApplyAsync(response -> {
                    cache.fastPut(id, Map.of(STATUS_KEY, LmAsyncResponse.Status.SUCCESS.toString(),
                            RESPONSE_KEY, response.getModelOutput()));
                    return null;
                })
                .exceptionallyAsync(throwable -> {
                    cache.fastPut(id, Map.of(STATUS_KEY, LmAsyncResponse.Status.ERROR.toString(),
                            ERROR_MESSAGE_KEY, throwable.getLocalizedMessage()));
                    return null;
                });
    }

    public void putCopilotSendResult(UUID id, CompletableFuture<CopilotSendResult> lmResponseCompletableFuture) {
        cache.fastPut(id, Map.of(STATUS_KEY, LmAsyncResponse.Status.PENDING.toString()));
        // If the future was completed with null, getChatMessage throws and the entry turns into
        // ERROR.
        lmResponseCompletableFuture
                .thenApplyAsync(response -> {
                    // Only the text of the chat message is stored. The rest of the send result is
                    // discarded.
                    String responseString = response.getChatMessage().getText();
                    cache.fastPut(id, Map.of(STATUS_KEY, LmAsyncResponse.Status.SUCCESS.toString(),
                            RESPONSE_KEY, responseString));
                    return null;
                })
                .exceptionallyAsync(throwable -> {
                    String errorMessage = throwable.getLocalizedMessage();
                    cache.fastPut(id, Map.of(STATUS_KEY, LmAsyncResponse.Status.ERROR.toString(),
                            ERROR_MESSAGE_KEY, errorMessage));
                    return null;
                });
    }

    public LmAsyncResponse get(UUID id) {
        // An unchecked cast. Every value this class writes is a Map of String to String.
        Map<String, String> cacheValue = (Map<String, String>) cache.get(id);
        // A missing entry yields ERROR with a fixed message rather than an exception, so a caller
        // can tell eviction from a failed request only by the message text.
        if(cacheValue == null || cache.isEmpty()) {
            return new LmAsyncResponse(id, LmAsyncResponse.Status.ERROR, null, "Cache entry does not exist!");
        }
        // Parses the enum name written by toString in the put methods. The switch covers all three
        // constants, so it needs no default.
        LmAsyncResponse response = switch (LmAsyncResponse.Status.valueOf(cacheValue.get(STATUS_KEY))) {
            case PENDING -> new LmAsyncResponse(id,
                    LmAsyncResponse.Status.PENDING, null, null);
            case SUCCESS -> new LmAsyncResponse(id,
                    LmAsyncResponse.Status.SUCCESS, cacheValue.get(RESPONSE_KEY), null);
            case ERROR -> new LmAsyncResponse(id,
                    LmAsyncResponse.Status.ERROR, null, cacheValue.get(ERROR_MESSAGE_KEY));
        };
        return response;
    }

    /**
     * Immutable snapshot of one entry. lmOutput is set only for SUCCESS and errorMessage only for
     * ERROR; both are null for PENDING.
     */
    public static final class LmAsyncResponse {
        public enum Status {
            PENDING,
            ERROR,
            SUCCESS
        }

        private final UUID uuid;
        private final Status status;
        private final String lmOutput;
        private final String errorMessage;

        public LmAsyncResponse(UUID uuid, Status status, String lmOutput, String errorMessage) {
            this.uuid = uuid;
            this.status = status;
            this.lmOutput = lmOutput;
            this.errorMessage = errorMessage;
        }

        public UUID getUuid() {
            return uuid;
        }
        public Status getStatus() {
            return status;
        }
        public String getLmOutput() {
            return lmOutput;
        }
        public String getErrorMessage() {
            return errorMessage;
        }
    }

}
