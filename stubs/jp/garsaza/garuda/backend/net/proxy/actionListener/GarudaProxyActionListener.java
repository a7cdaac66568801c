package jp.garsaza.garuda.backend.net.proxy.actionListener;

import jp.garsaza.garuda.backend.net.proxy.ProxySettings;

/** Stand-in for the host platform's proxy listener (stubs/): told of the core's proxy settings. */
public interface GarudaProxyActionListener {

	void proxyExists(ProxySettings proxySettings);
}
