// Stand-in for the LmMob analytics entry: it sets up the server hosts before a request.
package cn.solmeto.sdk;

import android.content.Context;

public class SolmetoAnalytics {

	public static void setUrl(Context context) {
	}
}
