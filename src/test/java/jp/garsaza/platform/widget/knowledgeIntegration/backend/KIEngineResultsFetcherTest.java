/*
 * Tests KIEngineResultsFetcher against the local WA service that TestServices starts. It covers
 * the id check, errors from a refused id or an unreachable service, parsing into
 * KIGadgetResultPool, and the two ways a proxy is chosen: a proxy.settings file in the working
 * directory or ProxySettings passed in. FakeProxy proves proxy use by recording each request's
 * headers before fetching the URL directly.
 */
package jp.garsaza.platform.widget.knowledgeIntegration.backend;

import static jp.garsaza.platform.widget.knowledgeIntegration.TestServices.ACCEPTED_ID;
import static jp.garsaza.platform.widget.knowledgeIntegration.TestServices.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import com.fenvetra.alpha.WAEngine;
import com.fenvetra.alpha.WAException;

import jp.garsaza.garuda.backend.net.proxy.ProxySettings;
import jp.garsaza.platform.widget.knowledgeIntegration.TestServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class KIEngineResultsFetcherTest {

	private String accepted;

	@Before
	public void setUp() throws Exception {
		TestServices.start();
		// The file holds the accepted id in the same "APPID:" form the GUI saves; its path is what
		// the fetcher reads.
		accepted = write("accepted.dat", "APPID:" + ACCEPTED_ID).getPath();
	}

	@After
	public void tearDown() {
		// Removing the file sends later queries direct again.
		new File("proxy.settings").delete();
	}

	@Test
	public void isFileOkOnlyForAnIdTheServiceAccepts() throws Exception {
		assertTrue(KIEngineResultsFetcher.isFileOk(accepted));
		assertFalse(KIEngineResultsFetcher.isFileOk(write("refused.dat", "APPID:WRONG").getPath()));
	}

	@Test
	public void anErrorAnswerOrAServiceThatIsDownIsAWAException() throws Exception {
		try {
			new KIEngineResultsFetcher(write("refused.dat", "APPID:WRONG").getPath()).performQuery("p53 gene");
			fail();
		} catch (WAException e) {
			assertEquals("Error in results", e.getMessage());
		}
		// Points the service at a free port where nothing listens. The refused connection reaches
		// the caller as the WAException's cause, and the finally block restores the address so
		// later tests still reach the service.
		String service = System.getProperty(WAEngine.SERVICE_PROPERTY);
		System.setProperty(WAEngine.SERVICE_PROPERTY, "http://127.0.0.1:" + TestServices.freePort());
		try {
			new KIEngineResultsFetcher(accepted).performQuery("p53 gene");
			fail();
		} catch (WAException e) {
			assertTrue(e.getCause() instanceof ConnectException);
		} finally {
			System.setProperty(WAEngine.SERVICE_PROPERTY, service);
		}
	}

	@Test
	public void theResultPoolHoldsEachPodsTextAndImage() throws Exception {
		// The query is given in capitals and still yields the p53 pods; getPodNames keeps the
		// answer's pod order.
		KIGadgetResultPool pool = new KIGadgetResultPool(new KIEngineResultsFetcher(accepted).performQuery("P53 GENE"));
		assertArrayEquals(new String[] { "Gene summary", "Function", "Protein length" }, pool.getPodNames());
		assertEquals("393 amino acids", pool.getPodTextData("Protein length"));
		assertNotNull(ImageIO.read(pool.getPodImage("Function")));
	}

	@Test
	public void aProxySettingsFileSendsTheQueriesThroughThatProxy() throws Exception {
		try (FakeProxy proxy = new FakeProxy()) {
			// Port 70000 is above the 65535 maximum, and the query still succeeds with nothing
			// recorded, so this file sends no traffic through a proxy.
			write("proxy.settings", "HOST:127.0.0.1\nPORT:70000\n");
			assertEquals(2, new KIEngineResultsFetcher(accepted).performQuery("INS gene").getNumPods());
			assertTrue(proxy.requests.isEmpty());

			write("proxy.settings", "HOST:127.0.0.1\nPORT:" + proxy.port + "\n");
			assertEquals(2, new KIEngineResultsFetcher(accepted).performQuery("INS gene").getNumPods());
			// A request to an HTTP proxy carries the absolute URL, so the first request line must
			// start with GET, the full service address and /query?.
			assertTrue(proxy.requests.get(0).startsWith("GET " + System.getProperty(WAEngine.SERVICE_PROPERTY) + "/query?"));
		}
	}

	@Test
	public void theCoresProxySettingsCarryTheQueries() throws Exception {
		try (FakeProxy proxy = new FakeProxy()) {
			new KIEngineResultsFetcher(accepted, new ProxySettings("127.0.0.1", proxy.port, "kiuser", "kipass")).performQuery("INS gene");
			// Basic credentials are the Base64 of "kiuser:kipass".
			String credentials = Base64.getEncoder().encodeToString("kiuser:kipass".getBytes(StandardCharsets.UTF_8));
			// FakeProxy joins the header lines with \n, so the header is matched between two
			// newlines.
			assertTrue(proxy.requests.get(0).contains("\nProxy-Authorization: Basic " + credentials + "\n"));
		}
		// a host without a port is a proxy too: a host that can't be found fails the query
		try {
			// .invalid is a reserved top-level domain that never resolves, so the lookup fails and
			// the UnknownHostException becomes the WAException's cause.
			new KIEngineResultsFetcher(accepted, new ProxySettings("proxy.invalid", 0, null, null)).performQuery("INS gene");
			fail();
		} catch (WAException e) {
			assertTrue(e.getCause() instanceof UnknownHostException);
		}
	}

	/** An HTTP proxy on a free local port that records each request and fetches it directly. */
	private static class FakeProxy implements AutoCloseable {
		/**
		 * A copy-on-write list because the accept thread adds to it while the test thread reads
		 * it.
		 */
		final List<String> requests = new CopyOnWriteArrayList<String>();
		final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		final int port = server.getLocalPort();

		FakeProxy() throws IOException {
			// The accept loop runs until close(): closing the server makes accept throw, the catch
			// swallows that, and isClosed then ends the loop.
			new Thread(() -> {
				while (!server.isClosed()) {
					try (Socket client = server.accept()) {
						BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
						StringBuilder request = new StringBuilder();
						// Reads the request line and headers up to the blank line; no body is
						// read, which is enough for GET.
						for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine())
							request.append(line).append('\n');
						requests.add(request.toString());
						byte[] body;
						// The second token of the request line is the absolute URL, and
						// Proxy.NO_PROXY makes the fetch go direct.
						try (InputStream target = new URL(request.toString().split(" ")[1]).openConnection(Proxy.NO_PROXY).getInputStream()) {
							body = target.readAllBytes();
						}
						OutputStream out = client.getOutputStream();
						// Content-Length and Connection: close tell the client where the body
						// ends; try-with-resources then closes the client socket.
						out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
						out.write(body);
					} catch (IOException e) {
						// closed
					}
				}
			}).start();
		}

		@Override
		public void close() throws IOException {
			server.close();
		}
	}
}
