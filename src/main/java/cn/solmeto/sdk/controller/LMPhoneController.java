/*
 * Declares no methods; it only forwards the web view and context to LMController.
 */
package cn.solmeto.sdk.controller;

import android.content.Context;

import cn.solmeto.sdk.IMWebView;

/**
 * The phone part of the JavaScript bridge ("LMPhoneControllerBridge").
 */
public class LMPhoneController extends LMController {

	public LMPhoneController(IMWebView webView, Context context) {
		super(webView, context);
	}
}
