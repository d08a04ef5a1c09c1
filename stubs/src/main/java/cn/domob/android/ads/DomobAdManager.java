// Stand-in for the cn.domob.android.ads SDK: holds the error codes its listeners receive.
package cn.domob.android.ads;

public class DomobAdManager {
	public enum ErrorCode {
		NO_FILL, NETWORK_ERROR
	}
}
