/*
 * Evaluates the language-model function through ExampleHost.evaluateFunction, passing prompt,
 * model name, temperature and count as text. Replies from the service come back as the function's
 * value, and so do its error messages. An unreachable service gives the localized message from the
 * resource bundle. A bad model name or too few arguments throw instead. A final test checks that
 * the rest-client factory keeps one client per feature.
 */
package com.torneno.calllanguagemodel;

import static com.torneno.calllanguagemodel.example.ExampleHost.evaluateFunction;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torneno.calllanguagemodel.api.CallLanguageModelRestClientFactory;
import com.torneno.calllanguagemodel.api.GenerativeAIFeatureNames;
import com.torneno.core.expr.exceptions.ScriptException;

import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class CallLanguageModelFunctionTest {

    @Test
    void returnsTheModelsText() throws ScriptException {
        // Worked case: the prompt has five words and the count is "3", so the reply holds the
        // model name, the feature URN and only "one two three".
        assertEquals("titan (urn:beta:call-language-model-function): one two three",
            evaluateFunction(StandIn.CONTEXT, "one two three four five", "TITAN", "0.2", "3"));
    }

    @Test
    void serviceErrorsComeBackAsText() throws Exception {
        // A blank prompt does not throw; the service's message comes back as the value.
        assertEquals("The prompt is empty", evaluateFunction(StandIn.CONTEXT, " ", "CLAUDE_INSTANT", "0.5", "10"));
        try (AnnotationConfigApplicationContext down = StandIn.contextAt(StandIn.closedPortUrl())) {
            assertEquals(ResourceBundle.getBundle("com.torneno.callLanguageModel.callLanguageModel")
                .getString("callLanguageModelErrorMessage"), evaluateFunction(down, "hello", "LLAMA_2", "0.5", "10"));
        }
    }

    @Test
    void badArgumentsThrow() {
        // "GPT" is not a LanguageModelId name, so this throws IllegalArgumentException. Leaving
        // out the fourth argument throws ScriptException instead.
        assertThrows(IllegalArgumentException.class, () -> evaluateFunction(StandIn.CONTEXT, "hello", "GPT", "0.5", "10"));
        assertThrows(ScriptException.class, () -> evaluateFunction(StandIn.CONTEXT, "hello", "TITAN", "0.5"));
    }

    @Test
    void theFactoryKeepsOneClientPerFeature() {
        CallLanguageModelRestClientFactory factory = StandIn.CONTEXT.getBean(CallLanguageModelRestClientFactory.class);
        // The same feature gives the same client instance, and a different feature gives a
        // different one.
        assertSame(factory.getCallLanguageModelRestClient(GenerativeAIFeatureNames.COMPOSER),
            factory.getCallLanguageModelRestClient(GenerativeAIFeatureNames.COMPOSER));
        assertNotSame(factory.getCallLanguageModelRestClient(GenerativeAIFeatureNames.COMPOSER),
            factory.getCallLanguageModelRestClient(GenerativeAIFeatureNames.SAMPLE_DATA_GENERATION));
    }
}
