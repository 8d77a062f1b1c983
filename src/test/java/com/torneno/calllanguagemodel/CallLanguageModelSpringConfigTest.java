/*
 * Builds a fresh context through ExampleHost.createContext, just as the host does, and closes it
 * afterwards. Checks that the function supplier returns a CallLanguageModelFunction for FN_ID, and
 * that exactly three QueryLmAsync beans exist, under the names ExampleHost.ASYNC_BEANS uses.
 */
package com.torneno.calllanguagemodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.torneno.calllanguagemodel.example.ExampleHost;
import com.torneno.calllanguagemodel.functions.CallLanguageModelFunction;
import com.torneno.calllanguagemodel.functions.QueryLmAsync;
import com.torneno.core.expr.fn.FunctionSupplier;

import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class CallLanguageModelSpringConfigTest {

    @Test
    void theHostGetsTheFunctionAndTheThreeAsyncBeans() {
        try (AnnotationConfigApplicationContext context = ExampleHost.createContext()) {
            FunctionSupplier supplier = context.getBean(FunctionSupplier.class);
            assertInstanceOf(CallLanguageModelFunction.class, supplier.getFunction(CallLanguageModelFunction.FN_ID));
            // The sets are compared for equality, so adding, removing or renaming a QueryLmAsync
            // bean fails this test.
            assertEquals(Set.of("queryLlmAsyncForTestCaseGeneration", "queryLmAsyncForSampleDataGeneration",
                "queryLmAsyncForComposer"), context.getBeansOfType(QueryLmAsync.class).keySet());
        }
    }
}
