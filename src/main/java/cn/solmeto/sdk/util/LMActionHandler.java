/*
 * Plays a media URL full screen in a VideoView whose behaviour comes from intent extras, and tells
 * a registered web view about it through injected JavaScript. onCreate reads the extras first,
 * then builds and configures the player, then fires a change event with zero elapsed time. The
 * static lmWebView, lmmobView and lmAdListener fields are state shared with code outside this
 * class; onClose releases all three and reports the dismissal. Lifecycle callbacks pause and
 * resume playback at the saved position and hand back or reapply the muted volume.
 */
package cn.solmeto.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import cn.solmeto.sdk.IMWebView;
import cn.solmeto.sdk.SolmetoView;
import cn.solmeto.sdk.LMAdListener;
import cn.solmeto.sdk.MediaCompletionListener;
import cn.solmeto.sdk.CloseButtonHandler;
import cn.solmeto.sdk.DelayedCloseThread;
import cn.solmeto.sdk.LogUtil;

public class LMActionHandler extends Activity {

	private RelativeLayout layout;

	private VideoView videoView;
	
	private boolean autoPlay;
	private boolean controls;
	public boolean loop;
	private boolean mute;
	private boolean videoMode;
	public boolean exitOnComplete;
	private long seekTime;
	private String url = "";
	/**
	 * Music stream volume captured by muteAudio just before it is set to zero; onStop writes it
	 * back.
	 */
	private int savedVolume;
	private int position = 0;
	public CloseButtonHandler closeButtonHandler = new CloseButtonHandler(this);
	public static IMWebView lmWebView;
	public static SolmetoView lmmobView;
	public static LMAdListener lmAdListener;
	/**
	 * -1 means no position saved yet, so restart does nothing until pause has stored one.
	 */
	private int savedPosition = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first: setUpPlayer and injectJavaScript both branch on the flags it fills in.
		readExtras();
		setUpPlayer();
		injectJavaScript();
	}

	private void readExtras() {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		autoPlay = extras.getBoolean("autoPlay");
		controls = extras.getBoolean("controls");
		LogUtil.logWarning("controlscontrolscontrolscontrolscontrolscontrols", "=="+controls);
		loop = extras.getBoolean("loop");
		mute = extras.getBoolean("mute");
		videoMode = extras.getBoolean("mode");
		seekTime = extras.getLong("time");
		exitOnComplete = extras.getBoolean("isexit");
		url = extras.getString("url");
	}

	private void setUpPlayer() {

		buildLayout();
		setVideoUrl(url);

		// Muting applies only in video mode; in audio mode the mute extra is ignored.
		if (mute && videoMode) {
			muteAudio();
		}

		if (controls) {
			showControls();
		}

		setCompletionListener(videoView);

		// Without autoPlay nothing starts here, and the delayed-close thread is started only for
		// autoplayed video.
		if (autoPlay) {
			startPlayback();
			if (videoMode) {
				new DelayedCloseThread(this).start();
			}

		}

		setContentView(layout);
	}

	// Full-screen, untitled layout holding the centered video view.
	private void buildLayout() {
		layout = new RelativeLayout(LMActionHandler.this);
		layout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		layout.setGravity(Gravity.CENTER);

		videoView = new VideoView(LMActionHandler.this);
		layout.addView(videoView);

		// Android requires requestWindowFeature before setContentView, which is why setUpPlayer
		// sets the content view last.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

	}

	private void muteAudio() {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0,
				AudioManager.FLAG_PLAY_SOUND);
	}

	private void showControls() {
		MediaController mediaController = new MediaController(videoView.getContext());
	  	// A timeout of 0 keeps the controller visible until hide() is called.
	  	mediaController.show(0);
		videoView.setMediaController(mediaController);
	}

	private void startPlayback() {
		videoView.start();
	}

	private void setVideoUrl(String localUrl) {
		// A failure here is only printed, and the player is left without a source.
		try {
			videoView.setVideoURI(Uri.parse(localUrl));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	private void setCompletionListener(VideoView videoView) {
		videoView.setOnCompletionListener(new MediaCompletionListener(this));
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Gives the user's volume back while the player is not shown; onRestart mutes again.
		if (mute && videoMode) {
			((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC,
					savedVolume, 0);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (mute && videoMode) {
			muteAudio();
		}
	}

	
	
	public void onClose() {
		// Captured before lmmobView is cleared so that onDismissScreen still receives the view.
		SolmetoView view = lmmobView;
		// An exception stops the remaining steps, but fields already nulled stay null.
		try {
			if (lmmobView != null) {
				lmmobView.setAdR(false);
				lmmobView = null;
			}
			if (lmWebView != null) {
				lmWebView.close();
				lmWebView = null;
			}
			if (lmAdListener != null) {
				lmAdListener.onDismissScreen(view);
				lmAdListener = null;
			}

		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		restart();
	}

	public void pause() {
		if (videoView != null) {
			savedPosition = videoView.getCurrentPosition();
			videoView.pause();
		}
	}

	public void restart() {
		// Example: pausing at 12000 ms stores 12000, and the next onResume seeks there and starts.
		// The first onResume after onCreate sees -1, so only autoPlay decides whether playback
		// begins.
		if (videoView != null && savedPosition != -1) {
			videoView.seekTo(savedPosition);
			videoView.start();
		}
	}
	
	public void injectJavaScript() {
		String mode="audio";
		if(videoMode){
			mode="video";
		}
		// In video mode this yields window.immobview.fireChangeEvent({"video":{ "elapsetime":
		// 0}}).
		String js = "window.immobview.fireChangeEvent" + "({\"" + mode + "\":" + "{ " + "\"elapsetime\": " + 0 + "}})";
		if (lmWebView != null)
			lmWebView.injectJavaScript(js);
	}
	
	
}
