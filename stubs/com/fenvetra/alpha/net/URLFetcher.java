package com.fenvetra.alpha.net;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;

/**
 * Replacement for the WA client library's URL fetcher (stubs/): fetch() GETs the URL, through the
 * proxy settings when it is given them, keeps the bytes (and writes them to outFile when there is
 * one) or the exception. Nothing here cancels a fetch.
 */
public class URLFetcher {

  private final URL url;
  private final File outFile;
  private final HttpTransport http;
  private final ProxySettings proxySettings;
  private byte[] bytes;
  private Exception exception;

  public URLFetcher(URL url, File outFile, HttpTransport http, ProxySettings proxySettings) {
    this.url = url;
    this.outFile = outFile;
    this.http = http;
    this.proxySettings = proxySettings;
  }

  public void fetch() {
    try {
      bytes = http.get(url, proxySettings);
      if (outFile != null)
        Files.write(outFile.toPath(), bytes);
    } catch (IOException e) {
      exception = e;
    }
  }

  public boolean wasCancelled() {
    return false;
  }

  public Exception getException() {
    return exception;
  }

  public byte[] getBytes() {
    return bytes;
  }
}
