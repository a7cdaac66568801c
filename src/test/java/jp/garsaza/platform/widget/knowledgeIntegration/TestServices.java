/*
 * Helpers shared by the tests. start() launches the local WA service once per JVM and sets the
 * engine's service property to it, and on every call moves the core port to a fresh free port.
 * write, field and waitFor create working-directory files, read private fields by reflection and
 * poll a condition until it holds.
 */
package jp.garsaza.platform.widget.knowledgeIntegration;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import com.fenvetra.alpha.WAEngine;
import com.sun.net.httpserver.HttpServer;

import standin.WAService;

/**
 * Starts the WA service stand-in once on a free port, with ACCEPTED_ID as its only app id, and
 * points the program at it; points the core link at a port where no core listens.
 */
public class TestServices {

	public static final String ACCEPTED_ID = "TEST-APPID";
	private static HttpServer waService;

	/**
	 * Synchronized and null-checked so the service starts only once although every setUp calls
	 * this; the core port is still reset on each call.
	 */
	public static synchronized void start() throws IOException {
		if (waService == null) {
			waService = WAService.start(0, new File(System.getProperty("basedir", "."), "stubs/wa-service.data"), ACCEPTED_ID);
			System.setProperty(WAEngine.SERVICE_PROPERTY, "http://127.0.0.1:" + waService.getAddress().getPort());
		}
		System.setProperty("garuda.core.port", String.valueOf(freePort()));
	}

	/**
	 * Binding port 0 lets the system pick a port, and the socket is closed before the number is
	 * returned.
	 */
	public static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	public static File write(String name, String text) throws IOException {
		File file = new File(name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		// The file is removed when the JVM exits; a later write to the same name overwrites it.
		file.deleteOnExit();
		return file;
	}

	public static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// A 15-second deadline, with the condition checked every 50 ms; any exception the
		// condition throws is passed on to the caller.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}
}
