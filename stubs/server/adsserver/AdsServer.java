// Stand-in for the house-ads server that JaldaRen asks (GETLIST_LINK): it answers the list query
// from catalogue.tsv beside this folder, leaving out the asking app, and serves the icons the rows
// point at from icons/. Run from the project's root: java stubs/server/adsserver/AdsServer.java [port]
package adsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class AdsServer {
	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 80, Paths.get("stubs/server/catalogue.tsv"));
		System.out.println("house-ads server on " + server.getAddress());
	}

	public static HttpServer start(int port, Path catalogue) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/android/index.php", exchange -> list(exchange, catalogue));
		server.createContext("/icons/", exchange -> {
			Path icon = catalogue.resolveSibling("icons").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName());
			send(exchange, Files.isRegularFile(icon) ? 200 : 404, Files.isRegularFile(icon) ? Files.readAllBytes(icon) : new byte[0]);
		});
		server.start();
		return server;
	}

	// {"Data":[{"Package_Name","Title","Message","PID","ImageUrl"}...]}, one row a catalogue line
	// but the asking app's; an icon's URL names the host the request was sent to.
	static void list(HttpExchange exchange, Path catalogue) throws IOException {
		Map<String, String> query = new HashMap<>();
		for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		if (!"POST".equals(exchange.getRequestMethod()) || !"getListForAndroidMuslim2".equals(query.get("method"))) {
			send(exchange, 404, new byte[0]);
			return;
		}
		StringBuilder rows = new StringBuilder();
		for (String line : Files.readAllLines(catalogue)) {
			String[] f = line.split("\t");
			if (line.startsWith("#") || f.length < 5 || f[0].equals(query.get("appid")))
				continue;
			String icon = f[4].equals("null") ? "null" : "http://" + exchange.getRequestHeaders().getFirst("Host") + "/icons/" + f[4];
			rows.append(rows.length() == 0 ? "" : ",").append("{\"Package_Name\":").append(json(f[0])).append(",\"Title\":")
					.append(json(f[1])).append(",\"Message\":").append(json(f[2])).append(",\"PID\":").append(json(f[3]))
					.append(",\"ImageUrl\":").append(json(icon)).append('}');
		}
		send(exchange, 200, ("{\"Data\":[" + rows + "]}").getBytes(StandardCharsets.UTF_8));
	}

	static String json(String value) {
		return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}

	static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
