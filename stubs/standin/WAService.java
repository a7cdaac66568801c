package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the WA query service (stubs/): an HTTP server on 127.0.0.1.
 * Command line: port, then the app ids it accepts. It answers from the data file of the system
 * property "wa.data" (default stubs/wa-service.data: input, pod title and text, tab-separated).
 * GET /query?appid=&input= answers XML: an error for a missing or unknown app id or an empty
 * input; else the pods of the input (matched ignoring case), each with its text and an image of
 * that text, which GET /image?text= draws and serves; no pods for an unknown input.
 */
public class WAService {

	public static HttpServer start(int port, File dataFile, String... appIds) throws IOException {
		final List<String> data = Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8);
		final List<String> accepted = Arrays.asList(appIds);
		final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/query", exchange -> {
			Map<String, String> params = params(exchange);
			String input = params.getOrDefault("input", "").trim();
			System.out.println("query: appid=" + params.get("appid") + " input=" + input);
			StringBuilder xml = new StringBuilder();
			if (!accepted.contains(params.get("appid")) || input.isEmpty()) {
				xml.append("<queryresult success=\"false\" error=\"true\"><error><msg>")
						.append(input.isEmpty() ? "No input" : "Invalid appid").append("</msg></error></queryresult>");
			} else {
				xml.append("<queryresult success=\"true\" error=\"false\">");
				for (String line : data) {
					String[] row = line.split("\t");
					if (row.length == 3 && row[0].equalsIgnoreCase(input)) {
						String image = "http://127.0.0.1:" + server.getAddress().getPort() + "/image?text=" + URLEncoder.encode(row[2], StandardCharsets.UTF_8);
						xml.append("<pod title=\"").append(escape(row[1])).append("\"><subpod><plaintext>").append(escape(row[2]))
								.append("</plaintext><img src=\"").append(escape(image)).append("\"/></subpod></pod>");
					}
				}
				xml.append("</queryresult>");
			}
			send(exchange, "text/xml; charset=UTF-8", xml.toString().getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/image", exchange -> {
			String text = params(exchange).getOrDefault("text", "");
			BufferedImage image = new BufferedImage(Math.max(40, 8 * text.length() + 20), 30, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			g.setColor(Color.BLACK);
			g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 13));
			g.drawString(text, 10, 20);
			g.dispose();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			send(exchange, "image/png", png.toByteArray());
		});
		server.start();
		return server;
	}

	private static Map<String, String> params(HttpExchange exchange) {
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		System.setProperty("java.awt.headless", "true");
		HttpServer server = start(Integer.parseInt(args[0]), new File(System.getProperty("wa.data", "stubs/wa-service.data")),
				Arrays.copyOfRange(args, 1, args.length));
		System.out.println("WA service stand-in on http://127.0.0.1:" + server.getAddress().getPort());
	}
}
