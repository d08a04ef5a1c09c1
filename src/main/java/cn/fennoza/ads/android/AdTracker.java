/*
 * Callers set the start and click times, then call reportClick; reset clears both times and
 * re-arms the report for the next display.
 */
package cn.fennoza.ads.android;

import java.util.List;

// Times the ad from its display to its click and reports the click to the ad's trackers once
final class AdTracker
{
	private static final String DWELL = "{dwell}";

	long startTime;
	long clickTime;
	private boolean reported;
	List clickUrls;

	void setStartTime(long time) {
		startTime = time;
	}

	void setClickTime(long time) {
		clickTime = time;
	}

	void reset() {
		startTime = 0;
		clickTime = 0;
		reported = false;
	}

	// The url with the time to the click filled in, or null when it asks for none
	String replaceUrl(String url) {
		// Example: start 1000 and click 3500 turn a=1&t={dwell} into a=1&t=2500; every occurrence
		// of the marker is replaced.
		if (url == null || url.indexOf(DWELL) < 0) return null;
		return url.replace(DWELL, String.valueOf(clickTime - startTime));
	}

	void reportClick() {
		// reported is set before the null check, so a second call does nothing until reset, even
		// when there were no urls.
		if (reported) return;
		reported = true;
		if (clickUrls == null) return;
		for (int i = 0; i < clickUrls.size(); i++) {
			String url = (String) clickUrls.get(i);
			String replaced = replaceUrl(url);
			UrlUtils.ping(replaced != null ? replaced : url);
		}
	}
}
