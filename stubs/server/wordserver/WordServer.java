/*
 * Stand-in for the maker's word server (<url>wordsfr.php), which can't be had here. It answers
 * the app's POST (form field datenow, yyyy-MM-dd) with {"resultlist":[{word, def, ex, type,
 * dateshow}, ...]}: the words of words.tsv beside it dated on or before datenow, oldest first.
 */
package wordserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordServer {

	/** Serves url + "wordsfr.php" on this machine, at the port that url names. */
	public static HttpServer start(String url) throws IOException {
		URI uri = URI.create(url);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
		server.createContext(uri.getPath() + "wordsfr.php", exchange -> {
			String datenow = "";
			for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				if (field.startsWith("datenow=")) {
					datenow = URLDecoder.decode(field.substring(8), StandardCharsets.UTF_8);
				}
			}
			byte[] body;
			try {
				body = wordsUpTo(datenow).toString().getBytes(StandardCharsets.UTF_8);
			} catch (JSONException e) {
				throw new IOException(e);
			}
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	static JSONObject wordsUpTo(String datenow) throws IOException, JSONException {
		// Each line of words.tsv: dateshow, word, type, def, ex, separated by tabs.
		List<String> lines = Files.readAllLines(Paths.get("stubs/server/wordserver/words.tsv"), StandardCharsets.UTF_8);
		lines.sort(null);
		JSONArray list = new JSONArray();
		for (String line : lines) {
			String[] f = line.split("\t");
			if (f.length == 5 && f[0].compareTo(datenow) <= 0) {
				list.put(new JSONObject().put("word", f[1]).put("type", f[2]).put("def", f[3])
						.put("ex", f[4]).put("dateshow", f[0]));
			}
		}
		return new JSONObject().put("resultlist", list);
	}
}
