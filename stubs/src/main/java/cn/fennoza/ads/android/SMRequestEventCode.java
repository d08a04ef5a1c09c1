// Stand-in for the FennoZa ad SDK's entry class SMRequestEventCode: why a request got no ad.
package cn.fennoza.ads.android;

public enum SMRequestEventCode {
	NO_FILL, NETWORK_ERROR
}
