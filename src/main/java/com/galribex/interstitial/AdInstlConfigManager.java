/*
 * Fetches the app's ration list with a blocking GET, parses it into AdItem objects sorted by their
 * natural order, and then hands them out one at a time in a circular walk. fetchConfig must
 * succeed before getRollover or getRation gives anything. current and rollover are the only cursor
 * state. resetRollover starts a new round without moving current, so the next round resumes after
 * the last ration tried.
 */
package com.galribex.interstitial;

import android.content.Context;

import com.galribex.interstitial.d.AdItem;
import com.galribex.interstitial.e.AdUtils;
import com.galribex.interstitial.e.DeviceInfo;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's configuration from the config server: its version and the rations sorted by priority.
 * The rations are tried in turn, wrapping around; the rollover count is how many were tried in the
 * current round.
 */
public class AdInstlConfigManager {

	/**
	 * Static, so the last parsed value is shared by every instance; it stays 0 until a parse
	 * reaches that step.
	 */
	public static int configVer = 0;

	public String keyAdView;
	public int mSimulator;

	private Context context;
	private ArrayList rations = new ArrayList();
	private int current = -1;
	private int rollover = 0;

	public AdInstlConfigManager(Context context, String keyAdView) {
		this.context = context;
		this.keyAdView = keyAdView;
		this.mSimulator = DeviceInfo.isEmulator(context);
	}

	/**
	 * Fetches and parses the config; false when it cannot be had or holds no ration.
	 */
	public boolean fetchConfig() {
		// The template takes appid, appver, simulator, location and sdkver in that order;
		// simulator fills a %d and so must be an int, and location is "1" or "0" from isInChina.
		String url = String.format(AdUtils.configUrl, keyAdView,
				AdInstlReportManager.getAppVersion(context), mSimulator,
				DeviceInfo.isInChina(context) ? "1" : "0", "117");
		// httpGet joins base and query with its own '?', so the formatted URL is split at its
		// first '?' and passed back as two parts.
		int query = url.indexOf('?');
		String result = AdUtils.httpGet(url.substring(0, query), url.substring(query + 1));
		if (result == null) {
			return false;
		}
		try {
			JSONObject config = new JSONObject(result);
			JSONArray list = config.getJSONArray("rations");
			// A missing or non-integer type throws JSONException and fails the whole fetch, while
			// every other field falls back to a default. Rations added before the failure stay in
			// the list, and a second successful fetch appends to it rather than replacing it.
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				AdItem ration = new AdItem();
				ration.type = item.getInt("type");
				ration.name = item.optString("name", "");
				ration.key = item.optString("key", "");
				ration.key2 = item.optString("key2", "");
				ration.priority = item.optInt("priority", 0);
				ration.weight = item.optDouble("weight", 0.0);
				ration.description = item.optString("nid", "");
				rations.add(ration);
			}
			// The try order comes entirely from AdItem's compareTo.
			Collections.sort(rations);
			configVer = config.optInt("configVer", 0);
		} catch (JSONException e) {
			AdUtils.logError("Bad config", e);
			return false;
		}
		return !rations.isEmpty();
	}

	public AdItem getRation() {
		return current < 0 ? null : (AdItem) rations.get(current);
	}

	/**
	 * Makes the next ration by priority the active one, or returns null when every ration has been
	 * tried in this round.
	 */
	public AdItem getRollover() {
		// Example with three rations and current at -1: calls return index 0, 1, 2, then null once
		// rollover reaches 3. After resetRollover, (2 + 1) % 3 wraps to index 0. An empty list
		// returns null here before the modulo could divide by zero.
		if (rollover >= rations.size()) {
			return null;
		}
		rollover++;
		current = (current + 1) % rations.size();
		return (AdItem) rations.get(current);
	}

	public void resetRollover() {
		rollover = 0;
	}
}
