package com.fenvetra.alpha;

/** Replacement for the WA client library's query result (stubs/). */
public interface WAQueryResult {

  boolean isError();

  int getNumPods();

  WAPod[] getPods();
}
