/*
 * Holds a model's output text with an error flag. The one-argument constructor always marks the
 * result as successful, while the two-argument form lets the caller set hasError.
 */
package com.torneno.calllanguagemodel.models;

public class LanguageModelResponse {
  private final String modelOutput;
  private final boolean hasError;

  public LanguageModelResponse(String modelOutput) {
    this.modelOutput = modelOutput;
    this.hasError = false;
  }

  public LanguageModelResponse(String modelOutput, boolean hasError) {
    this.modelOutput = modelOutput;
    this.hasError = hasError;
  }

  public String getModelOutput() {
    return modelOutput;
  }

  public boolean hasError() {
    return hasError;
  }

}
