package com.fenvetra.alpha;

/** Replacement for the WA client library's exception (stubs/). */
public class WAException extends Exception {

  public WAException(String message) {
    super(message);
  }

  public WAException(Throwable cause) {
    super(cause);
  }
}
