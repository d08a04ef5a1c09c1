// Stand-in for the AdInstl servers of the core: the config server, the report server, and the ad
// server of InstlAdView (ads, images, APKs, monitor and ssp report paths), answering from stubs/data/core.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CoreServer {

	private CoreServer() {
	}

	static void register(HttpServer server) {
		// The app's config: core/config_<appid>.json ({"configVer":n,"rations":[{type,name,key,key2,priority,weight,nid}]}).
		server.createContext("/agent/adinstl_config.php", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] config = file("config_", StubServer.read(exchange).get("appid"));
				if (config == null) {
					StubServer.reply(exchange, 404, "text/plain", new byte[0]);
				} else {
					StubServer.reply(exchange, 200, "application/json", config);
				}
			}
		});
		server.createContext("/agent/adinstl_report.php", StubServer.OK);
		server.createContext("/agent/adinstl_display.php", StubServer.OK);
		server.createContext("/agent/adinstl_click.php", StubServer.OK);
		server.createContext("/agent/mon", StubServer.OK);
		// The ad server: core/ad_<aid>.json ({"src":n,"sgt":n,"agt":n,"ads":[...]}) fills, no file is no fill.
		server.createContext("/agent/getAd", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				JSONObject ads = inventory(StubServer.read(exchange).get("aid"));
				JSONObject answer = new JSONObject();
				try {
					if (ads == null) {
						answer.put("res", 0).put("mg", "NO_FILL");
					} else {
						answer.put("res", 1).put("src", ads.optInt("src")).put("sgt", ads.optInt("sgt"))
								.put("agt", ads.optInt("agt")).put("ad", ads.getJSONArray("ads").toString());
					}
				} catch (JSONException e) {
					throw new IOException(e);
				}
				StubServer.reply(exchange, 200, "application/json", answer.toString().getBytes("UTF-8"));
			}
		});
		// Ad images and APKs: /agent/files/<name> is core/<name>.
		server.createContext("/agent/files/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				StubServer.read(exchange);
				String path = exchange.getRequestURI().getPath();
				byte[] body = file("", path.substring(path.lastIndexOf('/') + 1));
				if (body == null) {
					StubServer.reply(exchange, 404, "text/plain", new byte[0]);
				} else {
					StubServer.reply(exchange, 200, path.endsWith(".png") ? "image/png"
							: "application/vnd.android.package-archive", body);
				}
			}
		});
		// InstlAdView's reports: taken (res 1) for an ad that the app's inventory holds, refused (res 0) for any other.
		HttpHandler ssp = new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> report = StubServer.read(exchange);
				JSONObject ads = inventory(report.get("aid"));
				int res = 0;
				try {
					JSONArray list = ads == null ? new JSONArray() : ads.getJSONArray("ads");
					for (int i = 0; i < list.length(); i++) {
						if (list.getJSONObject(i).optString("ai").equals(report.get("ai"))) {
							res = 1;
						}
					}
				} catch (JSONException e) {
					throw new IOException(e);
				}
				StubServer.reply(exchange, 200, "application/json", ("{\"res\":" + res + "}").getBytes("UTF-8"));
			}
		};
		server.createContext("/ssp/display", ssp);
		server.createContext("/ssp/click", ssp);
	}

	/** The app's ad inventory, core/ad_<aid>.json, or null when it has none. */
	private static JSONObject inventory(String aid) throws IOException {
		byte[] inventory = file("ad_", aid);
		try {
			return inventory == null ? null : new JSONObject(new String(inventory, "UTF-8"));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** core/<prefix><name>[.json], or null when the name is unsafe or the file absent. */
	private static byte[] file(String prefix, String name) throws IOException {
		if (name == null || !name.matches("[A-Za-z0-9_.-]+") || name.startsWith(".")) {
			return null;
		}
		return StubServer.data("core/" + prefix + name + (prefix.length() > 0 ? ".json" : ""));
	}
}
