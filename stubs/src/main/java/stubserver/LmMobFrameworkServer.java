// Stand-in for the LmMob framework server: GET fw.sdk.example/getfw?adunitid=ID answers the ad unit's
// framework (its index page and conf.data, zipped) when stubs/data/lmmob/placements.txt lists the ad unit,
// and a "no ad" status otherwise.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class LmMobFrameworkServer {

	private LmMobFrameworkServer() {
	}

	static void register(HttpServer server) {
		server.createContext("/getfw", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String adUnit = StubServer.read(exchange).get("adunitid");
				String folder = folderOf(adUnit);
				if (folder == null) {
					String answer = "{\"status\":1,\"content\":\"LMError:no ad for " + adUnit + "\"}";
					StubServer.reply(exchange, 200, "application/json", answer.getBytes("UTF-8"));
					return;
				}
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				ZipOutputStream zip = new ZipOutputStream(zipped);
				for (String name : new String[] { "index.html", "conf.data" }) {
					byte[] file = StubServer.data("lmmob/framework/" + folder + "/" + name);
					if (file != null) {
						zip.putNextEntry(new ZipEntry(name));
						zip.write(file);
						zip.closeEntry();
					}
				}
				zip.close();
				StubServer.reply(exchange, 200, "application/zip", zipped.toByteArray());
			}
		});
	}

	/** The framework folder placements.txt gives the ad unit ("id folder" lines), or null for no ad. */
	private static String folderOf(String adUnit) throws IOException {
		byte[] placements = StubServer.data("lmmob/placements.txt");
		if (adUnit == null || placements == null) {
			return null;
		}
		for (String line : new String(placements, "UTF-8").split("\n")) {
			String[] fields = line.trim().split("\\s+");
			if (fields.length == 2 && fields[0].equals(adUnit)) {
				return fields[1];
			}
		}
		return null;
	}
}
