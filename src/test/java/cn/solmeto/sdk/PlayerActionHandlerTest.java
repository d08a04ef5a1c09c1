/*
 * Plays ad video through LMActionHandler. The first test goes from the player bridge of an
 * IMWebView to the full-screen activity and back, checking that the start and end of the video
 * reach both the page and the ad's listener. The second starts the activity directly and checks
 * that muting ties the music volume to the activity's lifecycle and that the playback position
 * survives a stop.
 */
package cn.solmeto.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.VideoView;

import cn.solmeto.sdk.controller.LMPlayerController;
import cn.solmeto.sdk.util.LMActionHandler;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlayerActionHandlerTest {

	@Test
	public void videoPlaysFullScreenAndItsEndReachesTheAdAndListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final SolmetoView ad = new SolmetoView(activity, "unit1", new Hashtable<String, String>());
		final List<Object> dismissed = new ArrayList<Object>();
		IMWebView web = new IMWebView(activity, "unit1");
		ad.setAdListener(new LMAdListener() {
			public void onAdReceived(SolmetoView v) {}
			public void onFailedToReceiveAd(SolmetoView v, int code) {}
			public void onPresentScreen(SolmetoView v) {}
			public void onDismissScreen(SolmetoView v) { dismissed.add(v); }
			public void onLeaveApplication(SolmetoView v) {}
		});
		// The ad is attached through the controller manager so the player can reach its listener
		// when the video ends.
		web.getCtrMgr().setLmmobView(ad);
		LMPlayerController player = (LMPlayerController) shadowOf(web).getJavascriptInterface("LMPlayerControllerBridge");
		// autoPlay is false and isexit true; the call starts LMActionHandler as a separate
		// activity.
		player.playVideo("http://ads.example/clip.mp4", "{\"autoPlay\":false,\"isexit\":true}");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(LMActionHandler.class.getName(), intent.getComponent().getClassName());
		LMActionHandler handler = Robolectric.buildActivity(LMActionHandler.class, intent).setup().get();
		// Idling delivers the first progress event, which reports 0 elapsed time to the page.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:window.immobview.fireChangeEvent({\"video\":{ \"elapsetime\": 0}})", shadowOf(web).getLastLoadedUrl());
		// The VideoView is the first child of the first child of the content frame.
		VideoView video = (VideoView) ((ViewGroup) ((ViewGroup) handler.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertEquals("http://ads.example/clip.mp4", shadowOf(video).getVideoURIString());

		// Completing the video finishes the player, dismisses the same SolmetoView exactly once
		// and closes the web view.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(handler.isFinishing());
		assertEquals(1, dismissed.size());
		assertSame(ad, dismissed.get(0));
		assertTrue(web.isClose());
	}

	@Test
	public void mutedVideoStopsWithTheUsersVolumeAndResumesWhereItPaused() {
		Context app = RuntimeEnvironment.getApplication();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// 7 is the user's volume, which must come back whenever the activity stops.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		Intent intent = new Intent(app, LMActionHandler.class).putExtra("url", "http://ads.example/clip.mp4")
				.putExtra("mode", true).putExtra("mute", true).putExtra("time", 1000L);
		ActivityController<LMActionHandler> player = Robolectric.buildActivity(LMActionHandler.class, intent).setup();
		// With mute set, the music stream drops to 0 as soon as the activity is up.
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		VideoView video = (VideoView) ((ViewGroup) ((ViewGroup) player.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		video.seekTo(5000);
		// Stopping gives the volume back (7); restarting mutes again, and the video goes on from
		// 5000 ms, where it was paused.
		player.pause().stop();
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		player.restart().resume();
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(5000, video.getCurrentPosition());
	}
}
