// Stand-in for the LmMob analytics entry, which sets up the server urls before a score request.
package cn.solmeto.sdk;

import android.content.Context;

public class SolmetoAnalytics {

	/** The hosts in UrlConfig already name the stand-in server, so there is nothing to set up. */
	public static void setUrl(Context context) {
	}
}
