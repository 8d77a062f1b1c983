// Stand-in for the platform's language-model service and the AI-skill service's Bedrock proxy:
// an HTTP server on 127.0.0.1 whose answers are computed from each request.
package com.torneno.standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

public final class LanguageModelServer implements AutoCloseable {
    private static final String LANGUAGE_MODELS = "/language-models/v1/";
    private static final String BEDROCK_MODELS = "/aws-proxy/bedrock-runtime/model/";
    private static final Set<String> MODELS = Set.of("claude", "llama2", "jurassic", "titan");
    private static final String FEATURE_HEADER = "X-APPIAN-FEATURE";
    private static final Gson GSON = new Gson();

    private final HttpServer server;

    private LanguageModelServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server at a free port on 127.0.0.1. */
    public static LanguageModelServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(LANGUAGE_MODELS, LanguageModelServer::languageModel);
        server.createContext(BEDROCK_MODELS, LanguageModelServer::bedrockInvoke);
        server.start();
        return new LanguageModelServer(server);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private static void languageModel(HttpExchange exchange) throws IOException {
        String model = exchange.getRequestURI().getPath().substring(LANGUAGE_MODELS.length());
        if (!MODELS.contains(model)) {
            send(exchange, 404, Map.of("errorMessage", "Unknown language model: " + model));
            return;
        }
        JsonObject request = readJson(exchange);
        JsonElement prompt = request.get("prompt");
        if (prompt == null || prompt.isJsonNull() || prompt.getAsString().isBlank()) {
            send(exchange, 400, Map.of("errorMessage", "The prompt is empty"));
            return;
        }
        // Unlike a real model, the output is only the prompt's first outputLength words after the
        // model name and feature header. For example, prompt "a b c", outputLength 2, model claude
        // and header chat give "claude (chat): a b", and a negative outputLength gives no words.
        String[] words = prompt.getAsString().trim().split("\\s+");
        JsonElement outputLength = request.get("outputLength");
        int length = outputLength == null || outputLength.isJsonNull()
            ? words.length : Math.min(words.length, outputLength.getAsInt());
        String output = model + " (" + exchange.getRequestHeaders().getFirst(FEATURE_HEADER) + "): "
            + String.join(" ", Arrays.copyOf(words, Math.max(0, length)));
        send(exchange, 200, Map.of("modelOutput", output));
    }

    /** POST .../model/{modelId}/invoke: answers as Bedrock does, with the prompt as the completion. */
    private static void bedrockInvoke(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // Any model id between the prefix and /invoke is accepted, where Bedrock rejects an
        // unknown model id.
        String modelId = path.substring(BEDROCK_MODELS.length(), path.length() - "/invoke".length());
        Headers headers = exchange.getRequestHeaders();
        String authorization = headers.getFirst("Authorization");
        // Only the Bearer prefix is checked, and the token after it is never validated.
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            sendBedrockError(exchange, 403, "AccessDeniedException", "A bearer token is required");
            return;
        }
        JsonElement prompt = readJson(exchange).get("prompt");
        if (prompt == null || !prompt.isJsonPrimitive() || !prompt.getAsJsonPrimitive().isString()) {
            sendBedrockError(exchange, 400, "ValidationException", "The body needs a prompt string");
            return;
        }
        send(exchange, 200, Map.of("modelId", modelId, "region", headers.getFirst("X-Bedrock-Region"),
            "feature", headers.getFirst(FEATURE_HEADER), "completion", prompt.getAsString()));
    }

    private static void sendBedrockError(HttpExchange exchange, int status, String type, String message)
        throws IOException {
        exchange.getResponseHeaders().set("x-amzn-ErrorType", type);
        send(exchange, status, Map.of("message", message));
    }

    private static JsonObject readJson(HttpExchange exchange) throws IOException {
        return JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
            .getAsJsonObject();
    }

    private static void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
