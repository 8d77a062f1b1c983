/*
 * Wires the language model beans together. One shared CallLanguageModelRestClientFactory is built
 * from the generative AI client, service context, Bedrock client and tracer. Each consumer bean
 * gets a rest client for its own feature name from that factory, and the factory caches clients
 * per name, so beans asking for the same name share one client. The expression function is exposed
 * through a FunctionSupplier. The three QueryLmAsync beans share a single LmAsyncResponseCache,
 * but each one gets its own fixed thread pool.
 */
package com.torneno.calllanguagemodel;

import com.torneno.cache.AppianCacheFactory;
import com.torneno.calllanguagemodel.api.CallLanguageModelRestClientFactory;
import com.torneno.calllanguagemodel.api.GenerativeAIFeatureNames;
import com.torneno.calllanguagemodel.functions.CallLanguageModelFunction;
import com.torneno.calllanguagemodel.functions.LmAsyncResponseCache;
import com.torneno.calllanguagemodel.functions.QueryLmAsync;
import com.torneno.calllanguagemodel.internal.BedrockClient;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.generativeai.GenerativeAiSpringConfig;
import com.torneno.generativeai.api.GenerativeAiClient;
import com.torneno.object.remote.RemoteJwtSupplier;
import com.torneno.object.remote.RemoteObjectSpringConfig;
import com.torneno.object.remote.RemoteRegistry;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.tracing.SafeTracer;
import com.torneno.tracing.TracingSpringConfig;
import com.google.common.collect.ImmutableMap;

import java.util.concurrent.Executors;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({GenerativeAiSpringConfig.class, TracingSpringConfig.class, RemoteObjectSpringConfig.class})
public class CallLanguageModelSpringConfig {

    // Applies per QueryLmAsync bean, because each bean builds its own pool. So each feature runs
    // at most 25 requests at once, and further tasks wait in the unbounded queue of
    // Executors.newFixedThreadPool.
    private static final Integer NUM_THREADS = 25;

    @Bean
    CallLanguageModelRestClientFactory callLanguageModelRestClientFactory(GenerativeAiClient generativeAiClient, ServiceContextProvider serviceContextProvider, BedrockClient bedrockClient, SafeTracer tracer) {
        return new CallLanguageModelRestClientFactory(generativeAiClient, serviceContextProvider, bedrockClient, tracer);
    }

    @Bean
    CallLanguageModelFunction callLanguageModelFunction(CallLanguageModelRestClientFactory callLanguageModelRestClientFactory) {
        // The function is bound to the CALL_LANGUAGE_MODEL_FUNCTION feature name, so every
        // expression call sends that name in the feature header.
        return new CallLanguageModelFunction(callLanguageModelRestClientFactory.getCallLanguageModelRestClient(GenerativeAIFeatureNames.CALL_LANGUAGE_MODEL_FUNCTION));
    }

    @Bean
    public FunctionSupplier generativeAiCallLlmFunctions(CallLanguageModelFunction callLanguageModelFunction) {
        // A single entry keyed by FN_ID. ImmutableMap's builder throws at build() if the same key
        // is put twice, so any added function needs a distinct id.
        ImmutableMap<Id, Function> functions = ImmutableMap.<Id, Function>builder()
                .put(CallLanguageModelFunction.FN_ID, callLanguageModelFunction)
                .build();
        return new FunctionSupplier(functions);
    }

    @Bean
    QueryLmAsync queryLlmAsyncForTestCaseGeneration(
        CallLanguageModelRestClientFactory callLanguageModelRestClientFactory,
        LmAsyncResponseCache lmAsyncResponseCache) {
        // Test case generation requests carry the TEST_CASE_GENERATION feature name and run on
        // their own 25-thread pool, so a backlog here does not delay the other features.
        return new QueryLmAsync(
            callLanguageModelRestClientFactory.getCallLanguageModelRestClient(GenerativeAIFeatureNames.TEST_CASE_GENERATION),
            lmAsyncResponseCache, Executors.newFixedThreadPool(NUM_THREADS));
    }

    @Bean
    QueryLmAsync queryLmAsyncForSampleDataGeneration(
        CallLanguageModelRestClientFactory callLanguageModelRestClientFactory,
        LmAsyncResponseCache lmAsyncResponseCache) {
        // Same shape as the test case bean, but with the SAMPLE_DATA_GENERATION feature name and a
        // separate pool.
        return new QueryLmAsync(
            callLanguageModelRestClientFactory.getCallLanguageModelRestClient(GenerativeAIFeatureNames.SAMPLE_DATA_GENERATION),
            lmAsyncResponseCache, Executors.newFixedThreadPool(NUM_THREADS));
    }

    @Bean
    QueryLmAsync queryLmAsyncForComposer(
        CallLanguageModelRestClientFactory callLanguageModelRestClientFactory,
        LmAsyncResponseCache lmAsyncResponseCache) {
        // Same shape again, for the COMPOSER feature name, with its own pool.
        return new QueryLmAsync(
            callLanguageModelRestClientFactory.getCallLanguageModelRestClient(GenerativeAIFeatureNames.COMPOSER),
            lmAsyncResponseCache, Executors.newFixedThreadPool(NUM_THREADS));
    }

    @Bean
    LmAsyncResponseCache lmAsyncResponseCache() {
        // One cache instance serves all three QueryLmAsync beans. Their entries do not collide
        // because each request is stored under a fresh random UUID.
        return new LmAsyncResponseCache(AppianCacheFactory.getInstance());
    }

    @Bean
    BedrockClient bedrockClient(RemoteJwtSupplier jwtSupplier, RemoteRegistry registry, SafeTracer safeTracer) {
        // This Bedrock client is passed through the factory into every rest client and is used
        // only by callLanguageModelProxy.
        return new BedrockClient(jwtSupplier, registry, safeTracer);
    }

}
