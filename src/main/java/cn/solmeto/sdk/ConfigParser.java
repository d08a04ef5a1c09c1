/*
 * Static helpers that parse server text with org.json. Each throws JSONException on malformed text
 * or a missing key, and the caller picks the fallback; DownloadHandler, for instance, counts a
 * parse failure as a rejected report.
 */
package cn.solmeto.sdk;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the framework server's JSON: status replies {"status":N,"content":"..."} and the framework's
 * conf.data.
 */
public class ConfigParser {

	public static int parseStatus(String text) throws JSONException {
		return new JSONObject(text).getInt("status");
	}

	/** The reply's message (type 1: its "content"). */
	public static String parseContent(int type, String text) throws JSONException {
		// type is never read, so every call returns "content".
		return new JSONObject(text).getString("content");
	}

	/**
	 * The configuration, with the host entries of its key object (e.g. "server") replaced by the
	 * given ones.
	 */
	public static JSONObject parseConfig(String content, String key, HashMap<String, String> replace) throws JSONException {
		JSONObject config = new JSONObject(content);
		JSONObject hosts = config.optJSONObject(key);
		if (hosts != null && replace != null) {
			Iterator<String> names = replace.keySet().iterator();
			while (names.hasNext()) {
				String name = names.next();
				// Only names already present are replaced, and the config is changed in place. For
				// example, replace {server: a, cdn: b} on hosts {server: x} gives {server: a}.
				if (hosts.has(name)) {
					hosts.put(name, replace.get(name));
				}
			}
		}
		return config;
	}
}
