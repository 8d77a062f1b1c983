/*
 * Immutable holder for one model call's inputs: the prompt text, an output length that may be null
 * because it is a boxed Integer, and a float temperature.
 */
package com.torneno.calllanguagemodel.models;

public class LanguageModelRequest {
  private final String prompt;
  private final Integer outputLength;
  private final float temperature;

  public LanguageModelRequest(String prompt, Integer outputLength, float temperature) {
    this.prompt = prompt;
    this.outputLength = outputLength;
    this.temperature = temperature;
  }

  public String getPrompt() {
    return prompt;
  }

  public Integer getOutputLength() {
    return outputLength;
  }

  public float getTemperature() {
    return temperature;
  }
}
