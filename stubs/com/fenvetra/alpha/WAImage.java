package com.fenvetra.alpha;

import com.fenvetra.alpha.net.HttpTransport;
import com.fenvetra.alpha.net.URLFetcher;
import com.fenvetra.alpha.visitor.Visitable;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * Replacement for the WA client library's image content (stubs/): acquireImage() downloads the
 * image into the engine's download folder, and getFile() returns that file, or null while it has
 * not been downloaded.
 */
public class WAImage implements Visitable {

  private final URL url;
  private final HttpTransport http;
  private final File downloadDir;
  private File file;

  public WAImage(URL url, HttpTransport http, File downloadDir) {
    this.url = url;
    this.http = http;
    this.downloadDir = downloadDir;
  }

  public void acquireImage() {
    try {
      downloadDir.mkdirs();
      File target = File.createTempFile("wa-image", ".png", downloadDir);
      URLFetcher fetcher = new URLFetcher(url, target, http, null);
      fetcher.fetch();
      if (fetcher.getException() != null)
        throw fetcher.getException();
      file = target;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public File getFile() {
    return file;
  }
}
