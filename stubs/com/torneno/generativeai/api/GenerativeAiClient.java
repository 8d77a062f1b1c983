// Stand-in for the host platform's client of its language-model service: JSON posts over java.net.http.
package com.torneno.generativeai.api;

import com.torneno.generativeai.models.ResponseWrapper;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

public class GenerativeAiClient {
    private static final Gson GSON = new Gson();

    private final HttpClient httpClient = HttpClient.newHttpClient();
    private final String baseUrl;

    public GenerativeAiClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public ResponseWrapper executePostRequest(Object body, Map<String, String> headers, String path)
        throws URISyntaxException, IOException {
        HttpRequest.Builder request = HttpRequest.newBuilder(new URI(baseUrl + path))
            .header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(body)));
        headers.forEach(request::header);
        try {
            HttpResponse<String> response = httpClient.send(request.build(), HttpResponse.BodyHandlers.ofString());
            return new ResponseWrapper(response.body(), response.statusCode());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }
}
