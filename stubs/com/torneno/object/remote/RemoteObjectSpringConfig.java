// Stand-in for the host platform's configuration of remote services: the JWT supplier and a
// registry holding "aiSkill" at the system property aiSkill.url.
package com.torneno.object.remote;

import com.torneno.object.remote.aiskill.AiSkill;

import java.util.Map;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class RemoteObjectSpringConfig {
    @Bean
    RemoteJwtSupplier remoteJwtSupplier() {
        return new RemoteJwtSupplier();
    }

    @Bean
    RemoteRegistry remoteRegistry() {
        return new RemoteRegistry(Map.of("aiSkill", new AiSkill(System.getProperty("aiSkill.url"))));
    }
}
