package com.fenvetra.alpha;

import com.fenvetra.alpha.visitor.Visitable;

/** Replacement for the WA client library's plain text content (stubs/). */
public class WAPlainText implements Visitable {

  private final String text;

  public WAPlainText(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }
}
