// The example host: does the host platform's part for this module. It starts the stand-in
// services, loads CallLanguageModelSpringConfig with a ServiceContextProvider bean and runs the
// command its arguments name.
package com.torneno.calllanguagemodel.example;

import com.torneno.calllanguagemodel.CallLanguageModelSpringConfig;
import com.torneno.calllanguagemodel.functions.CallLanguageModelFunction;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.standin.LanguageModelServer;

import java.util.Arrays;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public final class ExampleHost {

    private ExampleHost() {}

    public static void main(String[] args) {
        BasicConfigurator.configure();
        Logger.getRootLogger().setLevel(Level.INFO);
        int status = 0;
        try (LanguageModelServer server = LanguageModelServer.start()) {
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
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        context.register(CallLanguageModelSpringConfig.class);
        context.registerBean(ServiceContextProvider.class);
        context.refresh();
        return context;
    }

    private static String run(ApplicationContext context, String[] args) throws Exception {
        switch (args.length == 0 ? "" : args[0]) {
            case "function": {
                Value[] values = Arrays.stream(args, 1, args.length).map(Type.STRING::valueOf).toArray(Value[]::new);
                return (String) context.getBean(FunctionSupplier.class).getFunction(CallLanguageModelFunction.FN_ID)
                    .eval(new EvalPath(), values, new AppianScriptContext()).getValue();
            }
            default:
                return String.join("\n", context.getBeanDefinitionNames());
        }
    }

    private static void setIfAbsent(String property, String value) {
        if (System.getProperty(property) == null) {
            System.setProperty(property, value);
        }
    }
}
