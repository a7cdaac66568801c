package com.fenvetra.alpha;

import com.fenvetra.alpha.visitor.Visitable;

/** Replacement for the WA client library's subpod (stubs/): its plain text and image. */
public class WASubpod {

  private final Visitable[] contents;

  public WASubpod(Visitable[] contents) {
    this.contents = contents;
  }

  public Visitable[] getContents() {
    return contents;
  }
}
