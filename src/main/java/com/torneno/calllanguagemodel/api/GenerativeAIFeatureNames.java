/*
 * Feature names handed to the factory. The rest client sends each one as the X-APPIAN-FEATURE
 * header value, and the Spring config picks one per consumer bean.
 */
package com.torneno.calllanguagemodel.api;

public final class GenerativeAIFeatureNames {

    public static final String CALL_LANGUAGE_MODEL_FUNCTION = "urn:beta:call-language-model-function";
    public static final String TEST_CASE_GENERATION = "urn:aic:test-case-generation:expression-rule";
    public static final String SAMPLE_DATA_GENERATION = "urn:aic:data-fabric:sample-data-generation";
    public static final String COMPOSER = "urn:aic:composer";

    public static final String NOT_CONFIGURED = "urn:not-configured";

    private GenerativeAIFeatureNames() {}
}
