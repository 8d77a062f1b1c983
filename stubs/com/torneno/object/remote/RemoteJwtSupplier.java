// Stand-in for the platform's sign-in service: gives an unsigned JWT ({"alg":"none"}) naming the
// scopes, the integration type and the time of issue. Nothing here checks it.
package com.torneno.object.remote;

import com.torneno.ix.analysis.index.IaType;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;
import java.util.Map;

public class RemoteJwtSupplier {
    private static final Base64.Encoder ENCODER = Base64.getUrlEncoder().withoutPadding();

    public String getJwt(Object remoteService, String[] scopes, IaType type) {
        String payload = new Gson().toJson(Map.of("scopes", scopes, "type", type.name(),
            "iat", Instant.now().getEpochSecond()));
        return encode("{\"alg\":\"none\"}") + "." + encode(payload) + ".";
    }

    private static String encode(String json) {
        return ENCODER.encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }
}
