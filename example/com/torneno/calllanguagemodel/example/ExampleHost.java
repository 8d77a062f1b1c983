// The example host: does the host platform's part for this module. It starts the stand-in
// services, loads CallLanguageModelSpringConfig with a ServiceContextProvider bean and runs the
// command its arguments name.
package com.torneno.calllanguagemodel.example;

import com.appian.copilot.consumer.bridge.ChatMessage;
import com.appian.copilot.consumer.bridge.CopilotRequestBridge;
import com.appian.copilot.consumer.bridge.CopilotSendRequest;
import com.appian.copilot.consumer.bridge.CopilotSendResult;
import com.torneno.calllanguagemodel.CallLanguageModelSpringConfig;
import com.torneno.calllanguagemodel.api.CallLanguageModelRestClientFactory;
import com.torneno.calllanguagemodel.api.GenerativeAIFeatureNames;
import com.torneno.calllanguagemodel.functions.CallLanguageModelFunction;
import com.torneno.calllanguagemodel.functions.LmAsyncResponseCache;
import com.torneno.calllanguagemodel.functions.LmAsyncResponseCache.LmAsyncResponse;
import com.torneno.calllanguagemodel.functions.QueryLmAsync;
import com.torneno.calllanguagemodel.models.LanguageModelId;
import com.torneno.calllanguagemodel.models.LanguageModelRequest;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.generativeai.models.ResponseWrapper;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.standin.LanguageModelServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.security.core.context.SecurityContextHolder;

public final class ExampleHost {
    /**
     * Maps the short name given as the second argument of the "async" command to the bean name of
     * one of the QueryLmAsync beans. A name not in this map gives null, and that null is then
     * passed to getBean as the bean name.
     */
    private static final Map<String, String> ASYNC_BEANS = Map.of(
        "testCaseGeneration", "queryLlmAsyncForTestCaseGeneration",
        "sampleDataGeneration", "queryLmAsyncForSampleDataGeneration",
        "composer", "queryLmAsyncForComposer");

    private ExampleHost() {}

    /**
     * Runs one command against a fresh context and prints its result. The server opened in the try
     * header is closed once the command ends, whether it succeeds or fails.
     */
    public static void main(String[] args) {
        BasicConfigurator.configure();
        Logger.getRootLogger().setLevel(Level.INFO);
        int status = 0;
        try (LanguageModelServer server = LanguageModelServer.start()) {
            // Both URLs are set before createContext, so beans built during refresh can read them;
            // GenerativeAiSpringConfig reads generativeAi.baseUrl at that point. setIfAbsent lets
            // a -D option on the command line win over the server's own URL.
            setIfAbsent("generativeAi.baseUrl", server.getUrl());
            setIfAbsent("aiSkill.url", server.getUrl());
            System.out.println(run(createContext(), args));
        } catch (Exception e) {
            System.out.println("error: " + e.getMessage());
            status = 1;
        }
        // The QueryLmAsync pools are not daemon threads, so the process is ended here.
        System.exit(status);
    }

    /** Builds the context as the host does: the module's config plus the host's own ServiceContextProvider. */
    public static AnnotationConfigApplicationContext createContext() {
        // refresh creates the singletons, so both registrations must come before it. The caller
        // owns the returned context; the tests close theirs with try-with-resources.
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        context.register(CallLanguageModelSpringConfig.class);
        context.registerBean(ServiceContextProvider.class);
        context.refresh();
        return context;
    }

    /**
     * The first argument picks the command, and the later positions mean different things per
     * command. For "async": bean short name, user, prompt, LanguageModelId name. For "copilot":
     * user, text. For "proxy": model id, JSON body, region, feature. No argument or an unknown
     * command lists the bean definition names.
     */
    private static String run(ApplicationContext context, String[] args) throws Exception {
        switch (args.length == 0 ? "" : args[0]) {
            case "function":
                // copyOfRange drops the command word, so the remaining arguments go to the
                // function in order; for example "function hello TITAN 0.5 10".
                return (String) evaluateFunction(context, Arrays.copyOfRange(args, 1, args.length));
            case "async": {
                QueryLmAsync query = context.getBean(ASYNC_BEANS.get(args[1]), QueryLmAsync.class);
                // print writes the request's UUID before awaitResult starts polling, so the id
                // shows even if the wait times out.
                return describe(awaitResult(context, print(query.queryAsync(args[2],
                    new LanguageModelRequest(args[3], null, 0.5f), LanguageModelId.valueOf(args[4]), 1))));
            }
            case "copilot": {
                // The bridge reads the user name from the security context. QueryLmAsyncTest shows
                // that this name is the user passed to queryAsyncCopilotCompletionRequest, here
                // args[1].
                CopilotRequestBridge bridge = request -> new CopilotSendResult(new ChatMessage("Draft for "
                    + SecurityContextHolder.getContext().getAuthentication().getName() + ": " + request.getText()));
                QueryLmAsync query = context.getBean(ASYNC_BEANS.get("composer"), QueryLmAsync.class);
                // The handler only prints. QueryLmAsyncTest shows that a bridge failure reaches it
                // wrapped, and that the cache entry then becomes ERROR.
                return describe(awaitResult(context, print(query.queryAsyncCopilotCompletionRequest(args[1], 1,
                    new CopilotSendRequest(args[2]), bridge, e -> System.out.println("error: " + e)))));
            }
            case "proxy": {
                // The proxy call names its feature itself, so the client is the one for no feature.
                Map<String, Object> request = new Gson().fromJson(args[2], new TypeToken<Map<String, Object>>() { }.getType());
                // The argument order is model, body, feature (args[4]), region (args[3]). Failures
                // come back as a status and body, not as exceptions, as BedrockProxyTest shows
                // with 400 and 503.
                ResponseWrapper response = context.getBean(CallLanguageModelRestClientFactory.class)
                    .getCallLanguageModelRestClient(GenerativeAIFeatureNames.NOT_CONFIGURED)
                    .callLanguageModelProxy(args[1], request, args[4], args[3]);
                return response.getStatusCode() + " " + response.getBody();
            }
            default:
                return String.join("\n", context.getBeanDefinitionNames());
        }
    }

    /** Evaluates callLanguageModelFunction, looked up by FN_ID, with the arguments as STRING values. */
    public static Object evaluateFunction(ApplicationContext context, String... args) throws ScriptException {
        // Every argument, numbers included, is wrapped as a STRING value, so the function must
        // convert the temperature and the count itself.
        Value[] values = Arrays.stream(args).map(Type.STRING::valueOf).toArray(Value[]::new);
        // An empty EvalPath and an empty script context are passed; getValue unwraps the result to
        // a plain Java object.
        return context.getBean(FunctionSupplier.class).getFunction(CallLanguageModelFunction.FN_ID)
            .eval(new EvalPath(), values, new AppianScriptContext()).getValue();
    }

    /** Polls the cache until the request is no longer PENDING, for a minute at most. */
    public static LmAsyncResponse awaitResult(ApplicationContext context, UUID id) throws InterruptedException {
        // A request id unknown to the cache is not null but an ERROR entry ("Cache entry does not
        // exist!"), so the loop ends at once.
        LmAsyncResponseCache cache = context.getBean(LmAsyncResponseCache.class);
        LmAsyncResponse response = cache.get(id);
        // 600 tries times 100 ms gives about 60 seconds. After that the last entry is returned
        // even if it is still PENDING, so callers must check the status.
        for (int i = 0; i < 600 && response.getStatus() == LmAsyncResponse.Status.PENDING; i++) {
            Thread.sleep(100);
            response = cache.get(id);
        }
        return response;
    }

    /**
     * Returns its argument so it can sit inside a call chain.
     */
    private static UUID print(UUID id) {
        System.out.println(id);
        return id;
    }

    /**
     * Only SUCCESS shows the model output; ERROR, or a PENDING left over after the wait, shows the
     * error message instead, for example "ERROR Cache entry does not exist!".
     */
    private static String describe(LmAsyncResponse response) {
        return response.getStatus() + " " + (response.getStatus() == LmAsyncResponse.Status.SUCCESS
            ? response.getLmOutput() : response.getErrorMessage());
    }

    private static void setIfAbsent(String property, String value) {
        if (System.getProperty(property) == null) {
            System.setProperty(property, value);
        }
    }
}
