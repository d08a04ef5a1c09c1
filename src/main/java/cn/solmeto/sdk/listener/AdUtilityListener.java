package cn.solmeto.sdk.listener;

/**
 * Hears the results of AdUtility.getScore (type 1) and reducScore (type 2).
 */
public interface AdUtilityListener {
	/** The score of the account after the request. */
	public void onReceiveScore(int type, int amount);

	/** The request failed with the code: the server's own, or 100027, 100036, 100041 or a network error. */
	public void onReceiveScoreFailed(int type, int code);
}
