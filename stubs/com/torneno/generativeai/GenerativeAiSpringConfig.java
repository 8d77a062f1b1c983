// Stand-in for the host platform's configuration of its language-model service client.
package com.torneno.generativeai;

import com.torneno.generativeai.api.GenerativeAiClient;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class GenerativeAiSpringConfig {
    @Bean
    GenerativeAiClient generativeAiClient() {
        return new GenerativeAiClient(System.getProperty("generativeAi.baseUrl"));
    }
}
