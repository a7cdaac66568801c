package com.fenvetra.alpha.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Replacement for the WA client library's HTTP transport (stubs/): a GET, direct or through a
 * manually set HTTP proxy, with Basic Proxy-Authorization when the proxy has a username.
 */
public class HttpTransport {

  public byte[] get(URL url, ProxySettings proxy) throws IOException {
    HttpURLConnection connection;
    if (proxy != null && proxy.type == ProxySettings.PROXY_MANUAL && proxy.host != null) {
      connection = (HttpURLConnection) url.openConnection(
          new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy.host, proxy.port)));
      if (proxy.username != null) {
        String credentials = proxy.username + ":" + (proxy.password == null ? "" : proxy.password);
        connection.setRequestProperty("Proxy-Authorization",
            "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
      }
    } else {
      connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
    }
    try (InputStream in = connection.getInputStream()) {
      return in.readAllBytes();
    } finally {
      connection.disconnect();
    }
  }
}
