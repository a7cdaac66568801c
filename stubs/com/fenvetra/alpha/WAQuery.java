package com.fenvetra.alpha;

/** Replacement for the WA client library's query (stubs/): the input sent to the service. */
public class WAQuery {

  private String input;

  public void setInput(String input) {
    this.input = input;
  }

  public String getInput() {
    return input;
  }
}
