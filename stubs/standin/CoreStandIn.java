package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for the host platform's core program (stubs/), the peer of the GarudaBackend stand-in.
 * Command line: port [proxyHost proxyPort [username password]]. It listens on 127.0.0.1, answers
 * a gadget's activation (with the proxy settings when it was given some), sends each file path
 * read from its standard input to the gadget as a load-data request, and prints every line the
 * gadget sends.
 */
public class CoreStandIn {

	private static volatile PrintWriter gadget;

	private static void serve(Socket socket, String[] args) {
		try (Socket gadgetSocket = socket) {
			BufferedReader in = new BufferedReader(new InputStreamReader(gadgetSocket.getInputStream(), StandardCharsets.UTF_8));
			PrintWriter out = new PrintWriter(gadgetSocket.getOutputStream(), true, StandardCharsets.UTF_8);
			String line;
			while ((line = in.readLine()) != null) {
				System.out.println("gadget: " + line);
				if (line.startsWith("ACTIVATE\t")) {
					if (args.length > 2)
						out.println("PROXY\t" + String.join("\t", Arrays.copyOfRange(args, 1, args.length)));
					out.println("ACTIVATED");
					gadget = out;
				}
			}
			System.out.println("gadget disconnected");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void main(final String[] args) throws IOException {
		final ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 5, InetAddress.getLoopbackAddress());
		System.out.println("Core stand-in on 127.0.0.1:" + server.getLocalPort() + "; type a file path to send it");
		new Thread(() -> {
			while (true) {
				try {
					final Socket socket = server.accept();
					new Thread(() -> serve(socket, args)).start();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
		BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String path;
		while ((path = stdin.readLine()) != null) {
			if (path.trim().isEmpty())
				continue;
			if (gadget == null)
				System.out.println("no gadget connected");
			else
				gadget.println("LOAD\tcore\tCore stand-in\t" + new File(path.trim()).getAbsolutePath());
		}
	}
}
