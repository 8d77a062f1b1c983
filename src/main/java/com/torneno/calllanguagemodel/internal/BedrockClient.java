/*
 * Sends a JSON request to a Bedrock runtime model through a proxy path on the aiSkill remote
 * service rather than straight to AWS. invokeModel builds a new runtime client for each call via
 * createClient. createClient points the SDK at the proxy URL and installs placeholder credentials
 * and a no-auth scheme. It also installs the headers from setProxyHeaders, and the client is
 * closed when the call returns. The proxy is authenticated by a bearer JWT fetched while the
 * client is built, sent with region, feature and tracing headers.
 */
package com.torneno.calllanguagemodel.internal;

import com.torneno.ix.analysis.index.IaType;
import com.torneno.object.remote.RemoteJwtSupplier;
import com.torneno.object.remote.RemoteRegistry;
import com.torneno.object.remote.aiskill.AiSkill;
import com.torneno.tracing.SafeTracer;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import software.amazon.awssdk.auth.credentials.AwsCredentials;
import software.amazon.awssdk.auth.credentials.AwsCredentialsProvider;
import software.amazon.awssdk.core.SdkBytes;
import software.amazon.awssdk.core.client.config.ClientOverrideConfiguration;
import software.amazon.awssdk.http.SdkHttpClient;
import software.amazon.awssdk.http.apache.ApacheHttpClient;
import software.amazon.awssdk.http.auth.internal.scheme.DefaultNoAuthAuthScheme;
import software.amazon.awssdk.http.auth.spi.scheme.AuthSchemeOption;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.bedrockruntime.BedrockRuntimeClient;
import software.amazon.awssdk.services.bedrockruntime.BedrockRuntimeClientBuilder;
import software.amazon.awssdk.services.bedrockruntime.auth.scheme.BedrockRuntimeAuthSchemeParams;
import software.amazon.awssdk.services.bedrockruntime.auth.scheme.BedrockRuntimeAuthSchemeProvider;
import software.amazon.awssdk.services.bedrockruntime.model.InvokeModelResponse;

// Invokes Bedrock runtime models through the proxy endpoint of the AI skill remote service.
public class BedrockClient {
  private static final String APPIAN_FEATURE_HEADER_KEY = "X-APPIAN-FEATURE";
  private static final String BEDROCK_REGION_HEADER_KEY = "X-Bedrock-Region";
  /**
   * Appended to the aiSkill system-to-system URL to form the endpoint override, so SDK operation
   * paths are placed under this prefix.
   */
  private static final String BEDROCK_RUNTIME_PROXY_ENDPOINT = "/aws-proxy/bedrock-runtime";

  private final RemoteJwtSupplier jwtSupplier;
  private final RemoteRegistry remoteRegistry;
  private final SafeTracer safeTracer;

  /**
   * Turns the caller's request map into the JSON request body; one instance is reused across
   * calls.
   */
  private final Gson gson;

  @SuppressFBWarnings("EI_EXPOSE_REP2")
  public BedrockClient(
      RemoteJwtSupplier jwtSupplier,
      RemoteRegistry remoteRegistry,
      SafeTracer safeTracer) {
    this.jwtSupplier = jwtSupplier;
    this.remoteRegistry = remoteRegistry;
    this.safeTracer = safeTracer;
    this.gson = new Gson();
  }

  /**
   * The map is serialized as-is, so its keys must match the body format the chosen modelId
   * expects. SDK exceptions propagate to the caller.
   */
  public InvokeModelResponse invokeModel(
      String modelId, String featureId, Map<String, Object> request, String bedrockRegion) {

    // Headers are fixed when the client is built, so a fresh client per call gives each invocation
    // a newly fetched JWT and the current trace context.
    try (BedrockRuntimeClient client = createClient(featureId, bedrockRegion)) {
      return client.invokeModel(
          clientRequest ->
              clientRequest
                  .accept("application/json")
                  .contentType("application/json")
                  .body(SdkBytes.fromUtf8String(gson.toJson(request)))
                  .modelId(modelId));
    }
  }

  /**
   * Reads the aiSkill URL from the registry on every call instead of caching it.
   */
  BedrockRuntimeClient createClient(String featureId, String bedrockRegion) {
    AiSkill aiSkill = remoteRegistry.getRemoteService("aiSkill");

    SdkHttpClient sdkHttpClient = ApacheHttpClient.builder().build();
    // The endpoint becomes "<system-to-system URL>/aws-proxy/bedrock-runtime". The region is also
    // passed through the X-Bedrock-Region header so the proxy knows where to forward the request.
    return BedrockRuntimeClient.builder()
        .fipsEnabled(false)
        .endpointOverride(URI.create(aiSkill.getSystemToSystemUrl() + BEDROCK_RUNTIME_PROXY_ENDPOINT))
        .authSchemeProvider(new DummyAwsAuthSchemeProvider())
        .credentialsProvider(new DummyAwsCredentialsProvider())
        .region(Region.of(bedrockRegion))
        .overrideConfiguration(config -> setProxyHeaders(config, featureId, bedrockRegion))
        .httpClient(sdkHttpClient)
        .build();
  }

  /**
   * Headers set on the override configuration are sent on every request made by the client being
   * built. List.of rejects null, so a null featureId or bedrockRegion throws NullPointerException
   * here.
   */
  private void setProxyHeaders(
      ClientOverrideConfiguration.Builder config, String featureId, String bedrockRegion) {

    Map<String, String> tracingHeaders = new HashMap<>();
    // The tracer writes the current trace context into this map as header name/value pairs.
    safeTracer.inject(tracingHeaders);

    // The bearer token is requested from jwtSupplier for the aiSkill service with the role array
    // {"system"} and IaType.AI_SKILL.
    ImmutableMap.Builder<String, List<String>> mapBuilder = ImmutableMap.
        <String, List<String>>builder()
        .put(
        "Authorization",
        List.of(
            "Bearer " + jwtSupplier.getJwt(remoteRegistry.getRemoteService("aiSkill"),
                new String[] { "system" }, IaType.AI_SKILL)))
        .put(BEDROCK_REGION_HEADER_KEY, List.of(bedrockRegion))
        .put(APPIAN_FEATURE_HEADER_KEY, List.of(featureId));

    // Each tracing value becomes a single-element header list. ImmutableMap.Builder.build throws
    // if a tracing key repeats one of the three fixed headers.
    tracingHeaders.forEach((key, value) -> mapBuilder.put(key, List.of(value)));

    config.headers(mapBuilder.build());
  }

  // Placeholder credentials; authentication is done by the bearer header sent to the proxy.
  private static final class DummyAwsCredentialsProvider implements AwsCredentialsProvider {

    @Override
    public AwsCredentials resolveCredentials() {
      return new DummyAwsCredentials();
    }
  }

  /**
   * Returns fixed literal strings; because only the no-auth scheme is offered, they are not used
   * to sign requests.
   */
  private static final class DummyAwsCredentials implements AwsCredentials {

    @Override
    public String accessKeyId() {
      return "accessKeyId";
    }

    @Override
    public String secretAccessKey() {
      return "secretAccessKey";
    }
  }

  // Resolves to the no-auth scheme so requests are not signed.
  private static final class DummyAwsAuthSchemeProvider
      implements BedrockRuntimeAuthSchemeProvider {

    @Override
    public List<AuthSchemeOption> resolveAuthScheme(
        BedrockRuntimeAuthSchemeParams bedrockRuntimeAuthSchemeParams) {

      DefaultNoAuthAuthScheme authScheme = new DefaultNoAuthAuthScheme();

      AuthSchemeOption schemeOption =
          AuthSchemeOption.builder()
              .schemeId(authScheme.schemeId())
              .build();

      // The params are ignored, so every operation resolves to this single no-auth option.
      return new ArrayList<>(List.of(schemeOption));
    }
  }
}
