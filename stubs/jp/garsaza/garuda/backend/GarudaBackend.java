package jp.garsaza.garuda.backend;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;

import jp.garsaza.garuda.backend.incomingHandler.IncomingRequestHandler;
import jp.garsaza.garuda.backend.incomingHandler.IncomingResponseHandler;
import jp.garsaza.garuda.backend.incomingHandler.responseCodes.GarudaResponseCode;
import jp.garsaza.garuda.backend.net.exception.GarudaConnectionNotInitializedException;
import jp.garsaza.garuda.backend.net.exception.NetworkConnectionException;
import jp.garsaza.garuda.backend.net.proxy.ProxySettings;
import jp.garsaza.garuda.backend.net.proxy.actionListener.GarudaProxyActionListener;
import jp.garsaza.garuda.backend.ui.GarudaGlassPanel;

/**
 * Stand-in for the host platform's gadget backend (stubs/). It talks to the core stand-in
 * (standin.CoreStandIn) on 127.0.0.1, at the port of the system property "garuda.core.port",
 * in tab-separated lines:
 * gadget: ACTIVATE id name; core: PROXY host port [username password], then ACTIVATED or
 * FAILED code; core: LOAD senderId senderName path; gadget: RESPONSE senderId senderName code
 * originDeviceId currentDeviceId.
 */
public class GarudaBackend {

	public static final String CORE_PORT_PROPERTY = "garuda.core.port";
	public static final int DEFAULT_CORE_PORT = 9011;
	private static final String DEVICE_ID = "local";

	private final String id;
	private final String name;
	private final List<GarudaProxyActionListener> proxyListeners = new CopyOnWriteArrayList<GarudaProxyActionListener>();
	private final IncomingRequestHandler incomingRequestHandler = new IncomingRequestHandler();
	private final IncomingResponseHandler incomingResponseHandler = new IncomingResponseHandler();
	private GarudaGlassPanel garudaGlassPanel;
	private volatile PrintWriter toCore;

	public GarudaBackend(String id, String name, JFrame frame) {
		this.id = id;
		this.name = name;
	}

	public void addGarudaProxyActionListener(GarudaProxyActionListener listener) {
		proxyListeners.add(listener);
	}

	public void addGarudaGlassPanel(JFrame frame, InputStream helpImage) {
		garudaGlassPanel = new GarudaGlassPanel(this, helpImage);
	}

	public GarudaGlassPanel getGarudaGlassPanel() {
		return garudaGlassPanel;
	}

	public IncomingRequestHandler getIncomingRequestHandler() {
		return incomingRequestHandler;
	}

	public IncomingResponseHandler getIncomingResponseHandler() {
		return incomingResponseHandler;
	}

	public boolean isConnected() {
		return toCore != null;
	}

	/** Connects to the core and waits for its answer; the core's later requests are read on a thread. */
	public void activateGadget() throws GarudaConnectionNotInitializedException, NetworkConnectionException {
		Socket socket;
		try {
			socket = new Socket(InetAddress.getLoopbackAddress(), Integer.getInteger(CORE_PORT_PROPERTY, DEFAULT_CORE_PORT));
		} catch (IOException e) {
			throw new GarudaConnectionNotInitializedException("No core at this machine: " + e.getMessage());
		}
		try {
			final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
			out.println("ACTIVATE\t" + id + "\t" + name);
			String line;
			while ((line = in.readLine()) != null) {
				String[] fields = line.split("\t");
				if (fields[0].equals("PROXY")) {
					ProxySettings settings = new ProxySettings(fields[1], Integer.parseInt(fields[2]),
							fields.length > 3 ? fields[3] : null, fields.length > 4 ? fields[4] : null);
					for (GarudaProxyActionListener listener : proxyListeners)
						listener.proxyExists(settings);
				} else if (fields[0].equals("FAILED")) {
					socket.close();
					incomingResponseHandler.activationAnswered(GarudaResponseCode.valueOf(fields[1]));
					return;
				} else if (fields[0].equals("ACTIVATED")) {
					toCore = out;
					new Thread(new Runnable() {
						@Override
						public void run() {
							readRequests(in);
						}
					}, "Garuda core link").start();
					incomingResponseHandler.activationAnswered(null);
					return;
				}
			}
			socket.close();
			throw new NetworkConnectionException("The core closed the connection");
		} catch (IOException e) {
			throw new NetworkConnectionException(e.getMessage());
		}
	}

	private void readRequests(BufferedReader in) {
		try {
			String line;
			while ((line = in.readLine()) != null) {
				String[] fields = line.split("\t");
				if (fields[0].equals("LOAD"))
					incomingRequestHandler.loadDataRequestReceived(new File(fields[3]), fields[1], fields[2], DEVICE_ID);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		toCore = null;
	}

	public void sendLoadDataResponse(String senderId, String senderName, GarudaResponseCode code, String originDeviceId, String currentDeviceId) {
		PrintWriter out = toCore;
		if (out != null)
			out.println("RESPONSE\t" + senderId + "\t" + senderName + "\t" + code.name() + "\t" + originDeviceId + "\t" + currentDeviceId);
	}
}
