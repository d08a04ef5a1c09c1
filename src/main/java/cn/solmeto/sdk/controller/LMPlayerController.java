/*
 * Turns the ad's playAudio and playVideo calls into a launch of the LMActionHandler activity: the
 * JSON properties become intent extras with defaults, and the web view, ad view and listener are
 * handed over through LMActionHandler's static fields, set just before startActivity.
 */
package cn.solmeto.sdk.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import cn.solmeto.sdk.IMWebView;
import cn.solmeto.sdk.LMAdListener;
import cn.solmeto.sdk.LogUtil;
import cn.solmeto.sdk.SolmetoView;
import cn.solmeto.sdk.util.LMActionHandler;

import org.json.JSONObject;

/**
 * Plays audio or video full screen in LMActionHandler. The properties are a JSON object with autoPlay, controls,
 * loop, mute, time and isexit.
 */
public class LMPlayerController extends LMController {
	private SolmetoView lmmobView;
	private LMAdListener lmAdListener;

	public LMPlayerController(IMWebView webView, Context context, SolmetoView lmmobView) {
		super(webView, context);
		this.lmmobView = lmmobView;
	}

	public LMPlayerController(IMWebView webView, Context context) {
		this(webView, context, null);
	}

	public void setLmmobView(SolmetoView lmmobView) {
		this.lmmobView = lmmobView;
	}

	public void setLMAdListener(LMAdListener listener) {
		this.lmAdListener = listener;
	}

	@JavascriptInterface
	public void playAudio(String url, String properties) {
		play(url, properties, false);
	}

	@JavascriptInterface
	public void playVideo(String url, String properties) {
		play(url, properties, true);
	}

	private void play(String url, String properties, boolean video) {
		JSONObject p = null;
		try {
			// Null, blank or malformed properties all end up as an empty object, so every option
			// takes its default below.
			p = new JSONObject(properties == null || "".equals(properties.trim()) ? "{}" : properties);
		} catch (Exception e) {
			LogUtil.logException(e);
			p = new JSONObject();
		}
		Intent intent = new Intent(context, LMActionHandler.class);
		intent.putExtra("url", url);
		intent.putExtra("mode", video);
		// Defaults: autoPlay, controls and isexit true; loop and mute false; time 0. E.g.
		// {"loop":true} autoplays with controls, looping and unmuted from 0.
		intent.putExtra("autoPlay", p.optBoolean("autoPlay", true));
		intent.putExtra("controls", p.optBoolean("controls", true));
		intent.putExtra("loop", p.optBoolean("loop", false));
		intent.putExtra("mute", p.optBoolean("mute", false));
		intent.putExtra("isexit", p.optBoolean("isexit", true));
		intent.putExtra("time", p.optLong("time", 0));
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
		// startActivity throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// These statics are shared by all launches, so the most recent play call decides what the
		// activity sees.
		LMActionHandler.lmWebView = webView;
		LMActionHandler.lmmobView = lmmobView;
		LMActionHandler.lmAdListener = lmAdListener;
		context.startActivity(intent);
	}
}
