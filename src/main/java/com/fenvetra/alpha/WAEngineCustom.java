/*
 * Runs queries through a WAEngine subclass that can fetch either directly or via a proxy. Proxy
 * constructors store host, port and optional credentials in ProxySettings.getInstance() and set a
 * flag. performQuery builds the URL, fetches it with or without those settings, and wraps the
 * bytes in a result.
 */
package com.fenvetra.alpha;

import com.fenvetra.alpha.impl.WAQueryResultImpl;
import com.fenvetra.alpha.net.ProxySettings;
import com.fenvetra.alpha.net.URLFetcher;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;

public class WAEngineCustom extends WAEngine {

  /**
   * Stays false only for the no-argument constructor; it decides in performQuery whether proxy
   * settings reach the fetcher.
   */
  private boolean useProxy = false;

  public WAEngineCustom() {
    super();
    System.out.println("Non Proxy engine created");
  }

  public WAEngineCustom(String host) {
    super();
    this.useProxy = true;
    ProxySettings.getInstance().setProxyInfo(2, host, 80);
    System.out.println("Proxy engine created");
    System.out.println("Host: " + host);
  }

  public WAEngineCustom(String host, int port) {
    super();
    this.useProxy = true;
    ProxySettings.getInstance().setProxyInfo(2, host, port);
    System.out.println("Proxy engine created");
    System.out.println("Host: " + host);
    System.out.println("Port: " + port);
  }

  public WAEngineCustom(String host, int port, String username, String password) {
    super();
    this.useProxy = true;
    ProxySettings.getInstance().setProxyInfo(2, host, port);
    ProxySettings.getInstance().setProxyUsername(username);
    ProxySettings.getInstance().setProxyPassword(password);
    System.out.println("Proxy engine created");
    System.out.println("Host: " + host);
    System.out.println("Port: " + port);
    System.out.println("Username: " + username);
    // Prints one asterisk per password character, so "abc" shows as "***".
    System.out.println("Password: " + StringUtils.leftPad("",password.length(),'*'));
  }

  @Override
  public WAQueryResult performQuery(WAQuery query) throws WAException {
    URL url = null;
    try {
      // A malformed query URL is rethrown as WAException, so callers handle one exception type.
      url = new URL(this.toURL(query));
    } catch (MalformedURLException e) {
      throw new WAException(e);
    }

    URLFetcher fetcher = null;
    if (!this.useProxy) {
      fetcher = new URLFetcher(url, null, this.http, null);

    } else {
      // The proxy settings are passed only when a proxy constructor has set useProxy; a host
      // given without a port is a proxy at port 80.
      fetcher = new URLFetcher(url, null, this.http, ProxySettings.getInstance());
    }

    fetcher.fetch();

    // Cancellation is checked before the stored exception, so a cancelled download is reported as
    // cancelled even if an exception was also recorded.
    if (fetcher.wasCancelled())
      throw new WAException("Download of url " + url + " was cancelled");

    if (fetcher.getException() != null)
      throw new WAException(fetcher.getException());

    return new WAQueryResultImpl(query, fetcher.getBytes(), this.http, this.downloadDir);
  }

}
