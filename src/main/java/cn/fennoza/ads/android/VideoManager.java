/*
 * Keeps one shared VideoView that plays an ad's audio or video for one AdWebView at a time. A web
 * view claims it with tryAcquire, loads a clip with setSource, then calls play for audio or
 * showAndPlay for video. Each state change is pushed into the owner's page as a JavaScript change
 * event. Ownership, the active type and the completion listener are cleared together by release,
 * which runs on stop or on a completion that does not loop and also detaches the view from its
 * parent. Full screen video takes the static expand size, which must be set before showAndPlay.
 */
package cn.fennoza.ads.android;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.VideoView;

// The one audio and video player; a web view owns it from tryAcquire until the playback ends
final class VideoManager extends VideoView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener
{
	/**
	 * Created lazily on the application context, so the view never keeps an activity alive.
	 */
	private static VideoManager instance;
	// 0 nothing plays, 1 audio, 2 video
	private static int activeType;
	static int expandWidth;
	static int expandHeight;

	private AdWebView owner;
	private PlayerProperties properties;
	/**
	 * Set for one playback and cleared by release, so a listener fires at most once, for the
	 * playback it was given for.
	 */
	private MediaPlayer.OnCompletionListener completionListener;

	private VideoManager(Context context) {
		super(context);
		// super is called so that this view's own onCompletion always runs; outside listeners go
		// through setCompletionListener and are chained from onCompletion.
		super.setOnCompletionListener(this);
		setOnPreparedListener(this);
	}

	public void onPrepared(MediaPlayer mp) {
		// Muting is done here because the MediaPlayer is only reachable once it is prepared.
		if (properties != null && properties.muted) mp.setVolume(0f, 0f);
	}

	static synchronized VideoManager getInstance(Context context) {
		if (instance == null) instance = new VideoManager(context.getApplicationContext());
		return instance;
	}

	static boolean isCreated() {
		return instance != null;
	}

	static int getActiveType() {
		return activeType;
	}

	// The size of the expanded ad that a full screen video plays in
	static void setExpandSize(int width, int height) {
		expandWidth = width;
		expandHeight = height;
	}

	boolean isOwnedBy(AdWebView webView) {
		return owner == webView;
	}

	boolean tryAcquire(AdWebView webView) {
		// The current owner may acquire again; any other web view gets false until release clears
		// owner. For example, if A owns the player, B gets false and A gets true.
		if (owner != null && owner != webView) return false;
		owner = webView;
		return true;
	}

	// Tells the web view that asked to play that the player is in use
	void reportBusy(int type, AdWebView webView) {
		webView.loadUrl("javascript:window.srmaibridge.fireErrorEvent(\"Player is busy with " + (type == 1 ? "audio" : "video")
				+ "\", \"playVideo\")");
	}

	void setSource(PlayerProperties properties, String url) {
		this.properties = properties;
		setVideoURI(Uri.parse(url));
	}

	void setCompletionListener(MediaPlayer.OnCompletionListener listener) {
		completionListener = listener;
	}

	void showAndPlay() {
		setVisibility(VISIBLE);
		ViewGroup.LayoutParams params = getLayoutParams();
		// Resizes only when layout params exist, expandWidth was set above 0 and the properties
		// ask for full screen; otherwise the current size stays.
		if (params != null && expandWidth > 0 && properties != null && properties.isFullscreen()) {
			params.width = expandWidth;
			params.height = expandHeight;
		}
		requestFocus();
		// Set before fire so that the event reports videoState instead of audioState.
		activeType = 2;
		start();
		fire("playing");
	}

	void play() {
		activeType = 1;
		start();
		fire("playing");
	}

	int getPosition() {
		return getCurrentPosition();
	}

	// Stops the playback and frees the player for any web view
	void stop() {
		stopPlayback();
		fire("stopped");
		// release runs after fire because fire needs owner; in the other order the "stopped" event
		// would never reach the page.
		release();
	}

	// "play", "pause" or "stop", as the ad's controls ask
	void operate(String state) {
		if ("play".equalsIgnoreCase(state)) {
			start();
			fire("playing");
		} else if ("pause".equalsIgnoreCase(state)) {
			pause();
			fire("paused");
		} else if ("stop".equalsIgnoreCase(state)) {
			stop();
		}
	}

	public void onCompletion(MediaPlayer mp) {
		// A looping clip restarts without an "ended" event and keeps its owner.
		if (properties != null && properties.loop) {
			start();
			return;
		}
		fire("ended");
		// Copied before release nulls the field, then called after the player is freed, so the
		// listener may acquire the player again.
		MediaPlayer.OnCompletionListener listener = completionListener;
		release();
		if (listener != null) listener.onCompletion(mp);
	}

	private void release() {
		activeType = 0;
		owner = null;
		completionListener = null;
		if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
	}

	private void fire(String state) {
		if (owner != null) {
			// activeType 1 reports audioState; 0 or 2 reports videoState.
			owner.loadUrl("javascript:window.srmaibridge.fireChangeEvent({" + (activeType == 1 ? "audioState" : "videoState")
					+ ": '" + state + "'});");
		}
	}
}
