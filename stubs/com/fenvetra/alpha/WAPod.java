package com.fenvetra.alpha;

/** Replacement for the WA client library's pod (stubs/): a titled part of an answer. */
public class WAPod {

  private final String title;
  private final WASubpod[] subpods;

  public WAPod(String title, WASubpod[] subpods) {
    this.title = title;
    this.subpods = subpods;
  }

  public String getTitle() {
    return title;
  }

  public WASubpod[] getSubpods() {
    return subpods;
  }
}
