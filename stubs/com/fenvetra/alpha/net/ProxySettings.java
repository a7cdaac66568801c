package com.fenvetra.alpha.net;

/**
 * Replacement for the WA client library's proxy settings (stubs/): one shared instance keeping the
 * proxy that URLFetcher sends through. Type 2 is a manually set proxy.
 */
public class ProxySettings {

  public static final int PROXY_MANUAL = 2;

  private static final ProxySettings INSTANCE = new ProxySettings();

  int type;
  String host;
  int port;
  String username;
  String password;

  public static ProxySettings getInstance() {
    return INSTANCE;
  }

  public void setProxyInfo(int type, String host, int port) {
    this.type = type;
    this.host = host;
    this.port = port;
  }

  public void setProxyUsername(String username) {
    this.username = username;
  }

  public void setProxyPassword(String password) {
    this.password = password;
  }
}
