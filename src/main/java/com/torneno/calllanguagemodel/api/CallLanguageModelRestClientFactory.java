/*
 * Hands out one CallLanguageModelRestClient per feature name. Each client is created on first
 * request, and all clients share the factory's four dependencies. The only thing that differs
 * between them is the feature name they send.
 */
package com.torneno.calllanguagemodel.api;

import com.torneno.calllanguagemodel.internal.BedrockClient;
import com.torneno.generativeai.api.GenerativeAiClient;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.tracing.SafeTracer;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Rest Client Factory for CallLanguageModelRestClient, global for each feature will allow re-use
 */
public final class CallLanguageModelRestClientFactory {
    /**
     * Keyed by feature name. Entries are never removed, so the number of clients grows with the
     * number of distinct names requested.
     */
    private final ConcurrentMap<String, CallLanguageModelRestClient> cache = new ConcurrentHashMap<>();
    private final GenerativeAiClient generativeAiClient;
    private final ServiceContextProvider serviceContextProvider;
    private final BedrockClient bedrockClient;
    private final SafeTracer tracer;

    @SuppressFBWarnings("EI_EXPOSE_REP2")
    public CallLanguageModelRestClientFactory(GenerativeAiClient generativeAiClient, ServiceContextProvider serviceContextProvider,
                                              BedrockClient bedrockClient, SafeTracer tracer) {
        this.generativeAiClient = generativeAiClient;
        this.serviceContextProvider = serviceContextProvider;
        this.bedrockClient = bedrockClient;
        this.tracer = tracer;
    }

    public CallLanguageModelRestClient getCallLanguageModelRestClient(String languageModelFeatureName) {
        // ConcurrentHashMap rejects a null key, so a null feature name throws here.
        CallLanguageModelRestClient instance = cache.get(languageModelFeatureName);
        if (instance == null) {
            // On a miss, a candidate is built, then published with putIfAbsent. If another thread
            // stored one first, that stored instance is returned and the candidate is dropped, so
            // every caller for a name gets the same client.
            instance = new CallLanguageModelRestClient(generativeAiClient, serviceContextProvider, bedrockClient, languageModelFeatureName, tracer);
            if (cache.putIfAbsent(languageModelFeatureName, instance) != null) {
                instance = cache.get(languageModelFeatureName);
            }
        }
        return instance;
    }
}
