// Stand-in for the host platform's HTTP reply wrapper: a body and a status code, parsed with Gson.
package com.torneno.generativeai.models;

import com.google.gson.Gson;

public class ResponseWrapper {
    private static final Gson GSON = new Gson();

    private final String body;
    private final int statusCode;

    public ResponseWrapper(String body, int statusCode) {
        this.body = body;
        this.statusCode = statusCode;
    }

    public boolean hasError() {
        return statusCode >= 400;
    }

    public <T> T getSuccessResponse(Class<T> type) {
        return GSON.fromJson(body, type);
    }

    public <T> T getErrorResponse(Class<T> type) {
        return GSON.fromJson(body, type);
    }

    public String getBody() {
        return body;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
