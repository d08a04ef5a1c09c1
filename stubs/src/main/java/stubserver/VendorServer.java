// Stand-in for the third-party ad networks' ad servers: answers the stand-in SDKs' inventory requests
// (GET vendor.stub.example/inventory?network=NAME&key=KEY) from stubs/data/vendors/NAME.txt.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;

final class VendorServer {

	private VendorServer() {
	}

	/**
	 * A placement key listed in the network's inventory file ("KEY COLOUR" per line) fills: the reply
	 * is the colour of its creative. Any other key gets 204, no fill; an unknown network 404.
	 */
	static void register(HttpServer server) {
		server.createContext("/inventory", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> fields = StubServer.read(exchange);
				String network = fields.get("network");
				String key = fields.get("key");
				byte[] inventory = network != null && network.matches("[a-z]+")
						? StubServer.data("vendors/" + network + ".txt") : null;
				if (inventory == null) {
					StubServer.reply(exchange, 404, "text/plain", new byte[0]);
					return;
				}
				for (String line : new String(inventory, "UTF-8").split("\n")) {
					String[] parts = line.trim().split("\\s+");
					if (parts.length == 2 && !line.startsWith("#") && parts[0].equals(key)) {
						StubServer.reply(exchange, parts[1]);
						return;
					}
				}
				StubServer.reply(exchange, 204, "text/plain", new byte[0]);
			}
		});
	}
}
