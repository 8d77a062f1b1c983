package com.torneno.calllanguagemodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torneno.calllanguagemodel.api.CallLanguageModelRestClientFactory;
import com.torneno.calllanguagemodel.api.GenerativeAIFeatureNames;
import com.torneno.calllanguagemodel.functions.CallLanguageModelFunction;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

import java.util.Arrays;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class CallLanguageModelFunctionTest {

    private static Object eval(ApplicationContext context, String... args) throws ScriptException {
        Value[] values = Arrays.stream(args).map(Type.STRING::valueOf).toArray(Value[]::new);
        return context.getBean(FunctionSupplier.class).getFunction(CallLanguageModelFunction.FN_ID)
            .eval(new EvalPath(), values, new AppianScriptContext()).getValue();
    }

    @Test
    void returnsTheModelsText() throws ScriptException {
        assertEquals("titan (urn:beta:call-language-model-function): one two three",
            eval(StandIn.CONTEXT, "one two three four five", "TITAN", "0.2", "3"));
    }

    @Test
    void serviceErrorsComeBackAsText() throws Exception {
        assertEquals("The prompt is empty", eval(StandIn.CONTEXT, " ", "CLAUDE_INSTANT", "0.5", "10"));
        try (AnnotationConfigApplicationContext down = StandIn.contextAt(StandIn.closedPortUrl())) {
            assertEquals(ResourceBundle.getBundle("com.torneno.callLanguageModel.callLanguageModel")
                .getString("callLanguageModelErrorMessage"), eval(down, "hello", "LLAMA_2", "0.5", "10"));
        }
    }

    @Test
    void badArgumentsThrow() {
        assertThrows(IllegalArgumentException.class, () -> eval(StandIn.CONTEXT, "hello", "GPT", "0.5", "10"));
        assertThrows(ScriptException.class, () -> eval(StandIn.CONTEXT, "hello", "TITAN", "0.5"));
    }

    @Test
    void theFactoryKeepsOneClientPerFeature() {
        CallLanguageModelRestClientFactory factory = StandIn.CONTEXT.getBean(CallLanguageModelRestClientFactory.class);
        assertSame(factory.getCallLanguageModelRestClient(GenerativeAIFeatureNames.COMPOSER),
            factory.getCallLanguageModelRestClient(GenerativeAIFeatureNames.COMPOSER));
        assertNotSame(factory.getCallLanguageModelRestClient(GenerativeAIFeatureNames.COMPOSER),
            factory.getCallLanguageModelRestClient(GenerativeAIFeatureNames.SAMPLE_DATA_GENERATION));
    }
}
