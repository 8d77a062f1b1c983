/*
 * Maps each supported model to a short name used in request paths, and counts each use of a model
 * by recording a product metric keyed on that name.
 */
package com.torneno.calllanguagemodel.models;

import com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector;

public enum EBedrockLlmModel {
  CLAUDE_INSTANT("claude"),
  LLAMA_2("llama2"),
  JURASSIC("jurassic"),
  TITAN("titan");

  public final String requestPathModelName;

  EBedrockLlmModel(String requestPathModelName) {
    this.requestPathModelName = requestPathModelName;
  }

  public String getRequestPathModelName() {
    return this.requestPathModelName;
  }

  public void recordProductMetric() {
    // The name is appended with no separator, so TITAN records under
    // "callLanguageModel.modeltitan".
    var key = "callLanguageModel.model" + this.requestPathModelName;
    ProductMetricsAggregatedDataCollector.recordData(key);
  }
}
