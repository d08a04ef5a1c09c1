/*
 * Keeps one process-wide table from ration type to adapter class, filled once on the first
 * getInstance call. That call loads each class named in ADAPTERS and passes the new registry to
 * its static load method. registerClass adds entries and adapterClassForAdType reads them back, so
 * the table is complete before getInstance first returns.
 */
package com.galribex.interstitial;

import com.galribex.interstitial.adapters.AdInstlAdapter;
import com.galribex.interstitial.e.AdUtils;

import java.util.HashMap;

/**
 * Maps a ration type (AdItem.type) to its adapter class. Each adapter registers itself in its
 * static load(registry); an adapter class that is not in the build is skipped.
 */
public class AdInstlAdRegistry {

	/**
	 * Order matters only when two adapters register the same type: registerClass is a plain put,
	 * so the later load overwrites the earlier entry.
	 */
	private static final String[] ADAPTERS = {
			"com.galribex.interstitial.adapters.AdFillAdapter",
			"com.galribex.interstitial.adapters.AdViewBIDAdapter",
			"com.galribex.interstitial.adapters.AdMobAdapter",
			"com.galribex.interstitial.adapters.DomobAdapter",
			"com.galribex.interstitial.adapters.FennoZaAdapter",
			"com.galribex.interstitial.adapters.LmMobAdapter" };

	private static AdInstlAdRegistry instance = null;

	private HashMap adapters = new HashMap();

	public static synchronized AdInstlAdRegistry getInstance() {
		if (instance == null) {
			instance = new AdInstlAdRegistry();
			for (int i = 0; i < ADAPTERS.length; i++) {
				try {
					// Every exception is caught below: a missing class, a missing public static
					// load(AdInstlAdRegistry), or an exception thrown inside load. So one failing
					// adapter never stops the rest from loading, and it is logged only in TEST
					// mode.
					Class.forName(ADAPTERS[i]).getMethod("load", AdInstlAdRegistry.class)
							.invoke(null, instance);
				} catch (Exception e) {
					AdUtils.logDebug("No adapter " + ADAPTERS[i]);
				}
			}
		}
		return instance;
	}

	public void registerClass(int type, Class<? extends AdInstlAdapter> adapterClass) {
		adapters.put(type, adapterClass);
	}

	public Class<? extends AdInstlAdapter> adapterClassForAdType(int type) {
		// Returns null for a type no loaded adapter registered; the int is boxed the same way as
		// in registerClass, so lookups match.
		return (Class<? extends AdInstlAdapter>) adapters.get(type);
	}
}
