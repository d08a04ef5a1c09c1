// Stand-in for the LmMob score, install-report, ad-status and APK servers (UrlConfig's hosts): a score
// balance per ad unit and account, credited by install reports and signed with the private key in
// stubs/data/lmmob/score_private.key; data in stubs/data/lmmob.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;

final class LmMobScoreServer {

	/** Balances by "adunitid/account"; every account starts at 0. */
	private static final Map<String, Integer> balances = new HashMap<String, Integer>();
	/** "adunitid/account/package" of the installs already credited. */
	private static final Set<String> credited = new HashSet<String>();

	private LmMobScoreServer() {
	}

	static void register(HttpServer server) {
		server.createContext("/score/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> fields = StubServer.read(exchange);
				String path = exchange.getRequestURI().getPath();
				String account = fields.get("accountname") != null ? fields.get("accountname") : fields.get("deviceid");
				String key = fields.get("adunitid") + "/" + account;
				synchronized (balances) {
					int balance = balances.containsKey(key) ? balances.get(key) : 0;
					if (path.equals("/score/addscore")) {
						String offer = lookup("lmmob/offers.txt", fields.get("packagename"));
						if (fields.get("adunitid") == null || account == null || offer == null) {
							StubServer.reply(exchange, "{\"status\":1,\"content\":\"unknown install\"}");
							return;
						}
						if (credited.add(key + "/" + fields.get("packagename"))) {
							balance += Integer.parseInt(offer);
							balances.put(key, balance);
						}
						StubServer.reply(exchange, "{\"status\":0,\"packagename\":\"" + fields.get("packagename") + "\",\"score\":" + balance + "}");
						return;
					}
					String content;
					if (fields.get("adunitid") == null || account == null || fields.get("random") == null) {
						content = "{\"code\":200002,\"msg\":\"missing adunitid, account or random\"}";
					} else if (path.equals("/score/getscore")) {
						content = "{\"code\":0,\"random\":\"" + fields.get("random") + "\",\"score\":" + balance + "}";
					} else if (path.equals("/score/reducescore") && fields.get("score") != null && fields.get("score").matches("\\d+")) {
						int amount = Integer.parseInt(fields.get("score"));
						if (amount > balance) {
							content = "{\"code\":200001,\"msg\":\"score not enough\",\"random\":\"" + fields.get("random") + "\"}";
						} else {
							balances.put(key, balance - amount);
							content = "{\"code\":0,\"random\":\"" + fields.get("random") + "\",\"score\":" + (balance - amount) + "}";
						}
					} else {
						StubServer.reply(exchange, 404, "text/plain", new byte[0]);
						return;
					}
					StubServer.reply(exchange, content + "|||" + sign(content));
				}
			}
		});
		server.createContext("/querystat", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> fields = StubServer.read(exchange);
				boolean off = fields.get("adunitid") != null && lookup("lmmob/turnoff.txt", fields.get("adunitid")) != null;
				StubServer.reply(exchange, "{\"status\":0,\"turnoff\":" + (off ? 1 : 0) + "}");
			}
		});
		server.createContext("/apk/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				StubServer.read(exchange);
				String name = exchange.getRequestURI().getPath().substring(5);
				byte[] apk = name.matches("[\\w.-]+") ? StubServer.data("lmmob/apk/" + name) : null;
				if (apk == null) {
					StubServer.reply(exchange, 404, "text/plain", new byte[0]);
					return;
				}
				// a "Range: bytes=N-" request resumes at N
				String range = exchange.getRequestHeaders().getFirst("Range");
				int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
				if (from > 0 && from < apk.length) {
					exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
					StubServer.reply(exchange, 206, "application/vnd.android.package-archive", Arrays.copyOfRange(apk, from, apk.length));
				} else {
					StubServer.reply(exchange, 200, "application/vnd.android.package-archive", apk);
				}
			}
		});
	}

	/** The value after the key on its line ("KEY VALUE", or "KEY" alone gives ""), or null. */
	private static String lookup(String file, String key) throws IOException {
		byte[] data = StubServer.data(file);
		if (data == null || key == null) {
			return null;
		}
		for (String line : new String(data, "UTF-8").split("\n")) {
			String[] parts = line.trim().split("\\s+", 2);
			if (!line.startsWith("#") && parts[0].equals(key)) {
				return parts.length > 1 ? parts[1] : "";
			}
		}
		return null;
	}

	/** The SHA-1 hex of the content, encrypted with the private key, in base64. */
	private static String sign(String content) throws IOException {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(content.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			String pem = new String(StubServer.data("lmmob/score_private.key"), "UTF-8").trim();
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return Base64.getEncoder().encodeToString(cipher.doFinal(hex.toString().getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IOException(e);
		}
	}
}
