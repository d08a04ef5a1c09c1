// Stand-in for the FennoZa ad server: the inventory of the stand-in SDK (SMAdInterstitial), its ad pages
// and its tracking paths, on vendor.stub.example, from stubs/data/fennoza.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class FennoZaServer {

	private static final String BASE = "http://vendor.stub.example/fennoza/";

	private FennoZaServer() {
	}

	static void register(HttpServer server) {
		// An app's slot listed in fennoza/inventory.txt ("APP SLOT PAGE TARGET" per line) fills with that page
		// (opened in the app when TARGET is 0, by another app when 1); any other slot gets 204, no fill.
		server.createContext("/fennoza/ad", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> fields = StubServer.read(exchange);
				byte[] inventory = StubServer.data("fennoza/inventory.txt");
				String slot = fields.get("slot");
				for (String line : inventory == null ? new String[0] : new String(inventory, "UTF-8").split("\n")) {
					String[] parts = line.trim().split("\\s+");
					if (parts.length == 4 && !line.startsWith("#") && parts[0].equals(fields.get("app")) && parts[1].equals(slot)) {
						String track = BASE + "track?slot=" + slot;
						try {
							JSONObject ad = new JSONObject().put("id", line.hashCode() & 0xFFFF).put("url", BASE + "page/" + parts[2])
									.put("click", BASE + "landing?slot=" + slot).put("target", Integer.parseInt(parts[3]))
									.put("basic", track).put("report", track)
									.put("trackers", new JSONArray().put(track + "&event=click&dwell={dwell}"));
							StubServer.reply(exchange, 200, "application/json", ad.toString().getBytes("UTF-8"));
						} catch (JSONException e) {
							throw new IOException(e);
						}
						return;
					}
				}
				StubServer.reply(exchange, 204, "text/plain", new byte[0]);
			}
		});
		// The ad pages: /fennoza/page/NAME is fennoza/NAME.
		server.createContext("/fennoza/page/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				StubServer.read(exchange);
				String path = exchange.getRequestURI().getPath();
				byte[] page = StubServer.data("fennoza/" + path.substring(path.lastIndexOf('/') + 1));
				StubServer.reply(exchange, page == null ? 404 : 200, "text/html; charset=utf-8", page == null ? new byte[0] : page);
			}
		});
		// Tracking pings and landing pages are only logged.
		server.createContext("/fennoza/track", StubServer.OK);
		server.createContext("/fennoza/landing", StubServer.OK);
	}
}
