package com.fenvetra.alpha;

import com.fenvetra.alpha.impl.WAQueryResultImpl;
import com.fenvetra.alpha.net.HttpTransport;
import com.fenvetra.alpha.net.URLFetcher;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the WA client library's engine (stubs/): keeps the app id and output formats,
 * builds the query URL against the service address of the system property "wa.service" (default
 * this machine, on the WA service stand-in's default port) and fetches and parses the answer.
 */
public class WAEngine {

  public static final String SERVICE_PROPERTY = "wa.service";
  public static final String DEFAULT_SERVICE = "http://127.0.0.1:8091";

  protected HttpTransport http = new HttpTransport();
  protected File downloadDir = new File(System.getProperty("java.io.tmpdir"), "wa-images");

  private String appID;
  private List<String> formats = new ArrayList<String>();

  public void setAppID(String appID) {
    this.appID = appID;
  }

  public void addFormat(String format) {
    formats.add(format);
  }

  public WAQuery createQuery() {
    return new WAQuery();
  }

  public WAQuery createQuery(String input) {
    WAQuery query = new WAQuery();
    query.setInput(input);
    return query;
  }

  /** A null app id is sent as none, so the service answers with an error. */
  public String toURL(WAQuery query) {
    StringBuilder url = new StringBuilder(System.getProperty(SERVICE_PROPERTY, DEFAULT_SERVICE));
    url.append("/query?input=").append(encode(query.getInput()));
    if (appID != null)
      url.append("&appid=").append(encode(appID));
    if (!formats.isEmpty())
      url.append("&format=").append(encode(String.join(",", formats)));
    return url.toString();
  }

  public WAQueryResult performQuery(WAQuery query) throws WAException {
    URLFetcher fetcher;
    try {
      fetcher = new URLFetcher(new URL(toURL(query)), null, http, null);
    } catch (MalformedURLException e) {
      throw new WAException(e);
    }
    fetcher.fetch();
    if (fetcher.getException() != null)
      throw new WAException(fetcher.getException());
    return new WAQueryResultImpl(query, fetcher.getBytes(), http, downloadDir);
  }

  private static String encode(String value) {
    try {
      return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }
}
