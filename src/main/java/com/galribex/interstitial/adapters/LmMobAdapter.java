package com.galribex.interstitial.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galribex.interstitial.AdInstlAdRegistry;
import com.galribex.interstitial.AdInstlManager;
import com.galribex.interstitial.d.AdItem;

public class LmMobAdapter extends AdInstlAdapter {
	private Context context;

	/**
	 * Key under which this adapter is registered with the registry.
	 */
	private static int networkType() {
		return 14;
	}

	/**
	 * Registers only when the solmeto SDK classes are loadable. Otherwise the registry gets no entry
	 * for this network.
	 */
	public static void load(AdInstlAdRegistry registry) {
		// Make sure the solmeto SDK class exists
		try {
			if (Class.forName("cn.solmeto.sdk.LMAdListener") == null)
				return;
		} catch (ClassNotFoundException e) {
			return;
		}

		registry.registerClass(networkType(), LmMobAdapter.class);
	}

	@Override
	public void initAdapter(AdInstlManager adInstlMgr, AdItem ration) {
		context = adInstlMgr.activityReference;
	}

	@Override
	public void handleAd() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// LmMobActivity reads this value as its "key" extra.
		bundle.putString("key", ration.key);
		intent.putExtras(bundle);
		intent.setClass(context, LmMobActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void clear() {

	}

}
