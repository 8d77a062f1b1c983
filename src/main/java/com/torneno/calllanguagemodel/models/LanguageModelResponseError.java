/*
 * Immutable wrapper around one error message string, returned unchanged by its getter.
 */
package com.torneno.calllanguagemodel.models;

public class LanguageModelResponseError {
  private final String errorMessage;

  public LanguageModelResponseError(String errorMessage) {
    this.errorMessage = errorMessage;
  }

  public String getErrorMessage() {
    return errorMessage;
  }
}
