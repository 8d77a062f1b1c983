/*
 * Sends language model requests on behalf of one feature name, by two routes. callLanguageModel
 * posts the request to the generative AI service at a model-specific path and tags it with the
 * feature header. An error body becomes a response flagged as an error, and an IOException becomes
 * a localized fallback message. callLanguageModelProxy calls Bedrock directly inside a tracing
 * span and returns the raw body with its status code. It turns every failure into a
 * ResponseWrapper instead of throwing.
 */
package com.torneno.calllanguagemodel.api;

import com.torneno.calllanguagemodel.internal.BedrockClient;
import com.torneno.calllanguagemodel.models.LanguageModelId;
import com.torneno.calllanguagemodel.models.LanguageModelRequest;
import com.torneno.calllanguagemodel.models.LanguageModelResponse;
import com.torneno.calllanguagemodel.models.LanguageModelResponseError;
import com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector;
import com.torneno.generativeai.api.GenerativeAiClient;
import com.torneno.generativeai.models.ResponseWrapper;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.tracing.CloseableSpan;
import com.torneno.tracing.SafeTracer;
import com.torneno.tracing.allow.AllowedStringTags;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

import software.amazon.awssdk.services.bedrockruntime.model.BedrockRuntimeException;
import software.amazon.awssdk.services.bedrockruntime.model.InvokeModelResponse;

public class CallLanguageModelRestClient {

    private static final Logger LOG = Logger.getLogger(CallLanguageModelRestClient.class);

    private final GenerativeAiClient generativeAiClient;
    /**
     * The model's request path name is appended to this prefix, giving "/language-models/v1/"
     * followed by that name.
     */
    private static final String CALL_LANGUAGE_MODEL = "/language-models/v1/";
    private static final String RESOURCE_BUNDLE = "com.torneno.callLanguageModel.callLanguageModel";

    /**
     * The header value is the feature name this client was created for, so each request identifies
     * the feature that sent it.
     */
    private static final String APPIAN_FEATURE_HEADER_KEY = "X-APPIAN-FEATURE";
    private final ServiceContextProvider serviceContextProvider;
    private final BedrockClient bedrockClient;
    private final String languageModelFeatureName;
    private final SafeTracer tracer;

    /**
     * Package-private, so instances are created only within this package, where the factory caches
     * one per feature name.
     */
    @SuppressFBWarnings("EI_EXPOSE_REP2")
    CallLanguageModelRestClient(GenerativeAiClient generativeAiClient, ServiceContextProvider serviceContextProvider,
                                BedrockClient client, String languageModelFeatureName, SafeTracer tracer) {
        this.generativeAiClient = generativeAiClient;
        this.serviceContextProvider = serviceContextProvider;
        this.bedrockClient = client;
        this.languageModelFeatureName = languageModelFeatureName;
        this.tracer = tracer;
    }

    public LanguageModelResponse callLanguageModel(LanguageModelId model, LanguageModelRequest languageModelRequest) throws URISyntaxException {
        // The locale is read before the request because the catch block needs it to pick the
        // bundle language for the calling user.
        Locale locale = serviceContextProvider.get().getLocale();
        try {
            // Map.of rejects null values, so a client created with a null feature name throws here
            // before any request is sent.
            Map<String, String> headers = Map.of(APPIAN_FEATURE_HEADER_KEY, languageModelFeatureName);
            return executeRequest(model, languageModelRequest, headers);
        } catch (IOException e) {
            // An IOException is not propagated: the caller receives an ordinary response carrying
            // the localized "callLanguageModelErrorMessage" text. A URISyntaxException still
            // propagates to the caller.
            return new LanguageModelResponse(
                ResourceBundle.getBundle(RESOURCE_BUNDLE, locale).
                    getString("callLanguageModelErrorMessage"));
        }
    }
    public ResponseWrapper callLanguageModelProxy(String modelId, Map<String, Object> request,
                                                  String featureId, String bedrockRegion) {
        // The outer try-with-resources closes the span after whichever branch returns, so tags and
        // logs set in either catch block attach to this span.
        try (CloseableSpan span = tracer.createCloseableSpan("Call Language Model Proxy")) {
            try {
                tracer.setTag(AllowedStringTags.bedrockRegion, bedrockRegion);
                InvokeModelResponse response = bedrockClient.invokeModel(modelId, featureId, request, bedrockRegion);
                tracer.setTag("status_code", response.sdkHttpResponse().statusCode());
                return new ResponseWrapper(response.body().asUtf8String(), response.sdkHttpResponse().statusCode());
            } catch (BedrockRuntimeException e) {
                LOG.error("LLM Invocation failed with exception", e);
                tracer.setTag("status_code", e.statusCode());
                tracer.markAsError();
                tracer.addLog(e);
                return new ResponseWrapper(e.getMessage(), e.statusCode());
            } catch (Exception e) {
                LOG.error("LLM Invocation failed with exception", e);
                tracer.addLog(e);
                tracer.markAsError();
                return new ResponseWrapper("Service Unavailable", 503);
            }
        }
    }

    private LanguageModelResponse executeRequest(LanguageModelId model, LanguageModelRequest languageModelRequest,
                                                 Map<String, String> headers) throws URISyntaxException, IOException {
        ResponseWrapper responseWrapper = generativeAiClient.executePostRequest(languageModelRequest, headers,
            CALL_LANGUAGE_MODEL + model.getRequestPathModelName());

        // An error response records a metric and is parsed as a LanguageModelResponseError. Its
        // message is returned with the error flag set to true rather than thrown.
        if (responseWrapper.hasError()) {
            ProductMetricsAggregatedDataCollector.recordData("callLanguageModel.error");
            return new LanguageModelResponse(responseWrapper.getErrorResponse(LanguageModelResponseError.class).getErrorMessage(),
                true);
        }
        return responseWrapper.getSuccessResponse(LanguageModelResponse.class);
    }
}
