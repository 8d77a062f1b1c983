// The example host: does the host platform's part for this module. It loads
// CallLanguageModelSpringConfig with a ServiceContextProvider bean and runs the command its
// arguments name.
package com.torneno.calllanguagemodel.example;

import com.torneno.calllanguagemodel.CallLanguageModelSpringConfig;
import com.torneno.services.spring.ServiceContextProvider;

import org.apache.log4j.BasicConfigurator;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public final class ExampleHost {

    private ExampleHost() {}

    public static void main(String[] args) {
        BasicConfigurator.configure();
        setIfAbsent("generativeAi.baseUrl", "http://127.0.0.1:8080");
        setIfAbsent("aiSkill.url", "http://127.0.0.1:8080");
        int status = 0;
        try {
            AnnotationConfigApplicationContext context = createContext();
            System.out.println(String.join("\n", context.getBeanDefinitionNames()));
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

    private static void setIfAbsent(String property, String value) {
        if (System.getProperty(property) == null) {
            System.setProperty(property, value);
        }
    }
}
