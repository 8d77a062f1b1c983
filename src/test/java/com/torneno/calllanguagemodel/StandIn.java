package com.torneno.calllanguagemodel;

import com.torneno.calllanguagemodel.example.ExampleHost;
import com.torneno.standin.LanguageModelServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/** One stand-in service and one host context for all the tests in this JVM. */
final class StandIn {
    /**
     * Static fields start in textual order, so the server is up before CONTEXT is built against
     * its URL.
     */
    static final LanguageModelServer SERVER = start();
    static final AnnotationConfigApplicationContext CONTEXT = contextAt(SERVER.getUrl());

    private StandIn() {}

    /** A context built by the example host whose services are at the given URL. */
    static AnnotationConfigApplicationContext contextAt(String url) {
        // These properties are JVM-wide, so each call redirects every context built afterwards.
        // The client of an earlier context keeps the baseUrl it was created with.
        System.setProperty("generativeAi.baseUrl", url);
        System.setProperty("aiSkill.url", url);
        return ExampleHost.createContext();
    }

    static String closedPortUrl() throws IOException {
        // Closing the socket frees the port again, so nothing listens at the returned URL and
        // connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    private static LanguageModelServer start() {
        try {
            return LanguageModelServer.start();
        } catch (IOException e) {
            // A static initializer cannot throw a checked IOException, so it is rethrown
            // unchecked.
            throw new UncheckedIOException(e);
        }
    }
}
