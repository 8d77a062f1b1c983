/*
 * Lists four model identifiers, each with a fixed short name string; for example, LLAMA_2 carries
 * "llama2", read through the public field or its getter.
 */
package com.torneno.calllanguagemodel.models;

public enum LanguageModelId {
  CLAUDE_INSTANT("claude"),
  LLAMA_2("llama2"),
  JURASSIC("jurassic"),
  TITAN("titan");

  public final String requestPathModelName;

  LanguageModelId(String requestPathModelName) {
    this.requestPathModelName = requestPathModelName;
  }

  public String getRequestPathModelName() {
    return requestPathModelName;
  }
}
