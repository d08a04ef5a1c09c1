/*
 * Requests the current score of an ad unit, or asks the server to deduct points, and reports the
 * outcome through one shared AdUtilityListener. Each public request checks permissions, records a
 * fresh nonce, builds a GET URL and hands it to a DownloadTask bound to the shared handler.
 * Responses arrive as Messages whose Bundle carries requestAction and responseContent.
 * handleScoreReceived accepts a body only if its RSA-decrypted signature matches the SHA-1 of the
 * content and its echoed nonce is still pending. All state is static, so the listener, context and
 * ad unit ID from the latest call apply to every response handled after it.
 */
package cn.solmeto.sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.solmeto.sdk.listener.AdUtilityListener;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Random;

import org.json.JSONException;

public class AdUtility {
	/**
	 * Replaced by every getScore or reducScore call, so when calls overlap, all results go to
	 * whichever listener registered last; it may be null, and each callback site checks for that.
	 */
	private static AdUtilityListener listener = null;
	private static String tag = "AdUtility";
	/**
	 * Pending nonces as decimal strings, oldest first, capped at ten by addRandom; checkRandom
	 * removes an entry once it matches.
	 */
	private static ArrayList randomList = new ArrayList();
	/**
	 * Application context from the latest request, used only for the toasts in addRandom and
	 * checkRandom.
	 */
	private static Context context = null;
	
	/**
	 * Receives DownloadTask results for both kinds of request.
	 */
	private static Handler handler = new ScoreHandler();
	
	/**
	 * 权限检查
	 * @return 如果有INTERNET、READ_PHONE_STATE权限返回true 
	 */
	private static boolean checkPermissions(Context c) {
		/* 检查权限 */
		boolean permissionInternet = c.checkCallingOrSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED;
		// Both permissions are required; the first missing one is logged and ends the check, so a
		// missing INTERNET hides any READ_PHONE_STATE message.
		if(!permissionInternet){
			Log.e(tag, "don't have the android.Manifest.permission.INTERNET permission,so can't excute sendRequest method");
			return false;
		}
		boolean permissionPHONE_STATE = c.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
		if(!permissionPHONE_STATE){
			Log.e(tag, "don't have the android.Manifest.permission.READ_PHONE_STATE permission,so can't excute sendRequest method");
			return false;
		}
		return true;
	}
	
	/**
	 * 获取当前广告位的积分总数
	 * @param pContext 上下文参数
	 * @param pListener 结果回调接口
	 * @param userInfo 扩展对象,目前支持accountname属性
	 */
	public static void getScore(String adUnitID, Context pContext, AdUtilityListener pListener, Hashtable userInfo){
		// Null inputs return without any listener callback, so the caller hears nothing.
		if (pContext == null || adUnitID == null) {
			return;
		}
		if(!checkPermissions(pContext))
			return;
		
		// Set before generateRandom, because its addRandom step shows a toast with this context.
		context = pContext.getApplicationContext();
		long random = generateRandom();
		SolmetoAnalytics.setUrl(pContext);
		LogUtil.logDebug(tag, "getScore() -- Config.OTHER_REQUEST_URL is:" + UrlConfig.apiHost);
		LogUtil.logDebug(tag, "getScore() -- Config.REQUEST_QUERY_ADWALL_SCORE is:" + UrlConfig.getScoreUrl());
		listener = pListener;
		SolmetoView.adUnitID = adUnitID;
		String accountName = null;
		
		// Device info is loaded only when no device ID is cached, so only the first call pays that
		// cost.
		if(DeviceInfo.deviceId == null || "".equals(DeviceInfo.deviceId)) {
			DeviceInfo.loadDeviceInfo(pContext);
		}
		if(userInfo != null){
			accountName = (String) userInfo.get("accountname");
		}
		
		// Positional order is ad unit, account name (may be null), nonce; reducScore uses a
		// different order.
		String parms[] = new String[3];
		parms[0] = adUnitID;
		parms[1] = accountName;
		parms[2] = String.valueOf(random);
		
		String url = UrlConfig.getScoreUrl() + "?" + ParamsBuilder.buildParams(parms, "requestGetScore");
		LogUtil.logDebug(tag, "getScore() -- the url is:" + url);
		
		// The action name travels with the task and returns as requestAction, which is how the
		// handlers tell the two kinds of response apart.
		DownloadTask requestTask = new DownloadTask(handler, url, 1, null, "requestGetScore", 0, pContext, null);	
		requestTask.setRequestMethod("GET");
		requestTask.execute();
	}

	/**
	 * 减少积分
	 * @param pContext 上下文参数
	 * @param pListener 结果回调接口
	 * @param r 要减少的积分
	 * @param userInfo 扩展对象,目前支持accountname属性
	 */
	public static void reducScore(String adUnitID, Context pContext, AdUtilityListener pListener, int r, Hashtable userInfo) {
		if (pContext == null || adUnitID == null) {
			return;
		}
		if(!checkPermissions(pContext))
			return;
		
		context = pContext.getApplicationContext();
		long random = generateRandom();
		SolmetoAnalytics.setUrl(pContext);
		
		listener = pListener;
		SolmetoView.adUnitID = adUnitID;
		if(DeviceInfo.deviceId == null || "".equals(DeviceInfo.deviceId)) {
			DeviceInfo.loadDeviceInfo(pContext);
		}
		
		String accountName = null;
		if(userInfo != null){
			accountName = (String) userInfo.get("accountname");
		}
		
		// Positional order is amount to deduct, account name, ad unit, nonce, which differs from
		// getScore.
		String parms[] = new String[4];
		parms[0] = String.valueOf(r);
		parms[1] = accountName;
		parms[2] = adUnitID;
		parms[3] = String.valueOf(random);
		
		String url = UrlConfig.getReduceScoreUrl() + "?" + ParamsBuilder.buildParams(parms, "requestReducScore");
		LogUtil.logDebug(tag, "reducScore() -- the url is:" + url);
		
		DownloadTask requestTask = new DownloadTask(handler, url, 1, null, "requestReducScore", 0, pContext, null);
		requestTask.setRequestMethod("GET");
		requestTask.execute();	
	}
	/**
	 * Maps requestAction to type 1 for get, 2 for reduce and 0 otherwise, and passes message.what
	 * as the error code; without a requestAction no callback happens.
	 */
	static void handleScoreFailed(Message message){
		LogUtil.logInfo(tag, "onScoreReducFaile()");
		Bundle data = message.getData();
		String requestAction = data.getString("requestAction");
		String content = data.getString("responseContent");
		int receiveCode = message.what;

		LogUtil.logInfo(tag, "onScoreReducFaile() -- content is:" + content);
		
		if (requestAction != null) {
			int type = 0;
			if ("requestGetScore".equals(requestAction.trim())) {
				type = 1;
			} else if ("requestReducScore".equals(requestAction.trim())) {
				type = 2;
			}
			if(listener != null)
				listener.onReceiveScoreFailed(type, receiveCode);
		}
	}
	static void handleScoreReceived(Message message) {
		LogUtil.logInfo(tag, "onScroreRecevied()");
		Bundle data = message.getData();
		String responseContent = data.getString("responseContent");
		LogUtil.logDebug(tag, "onScroreRecevied() -- responseContent is:" + responseContent);
	    String requestAction = data.getString("requestAction");
		
		// The body must look like "content|||signature"; anything else is dropped without a
		// callback.
		if(responseContent == null || !responseContent.contains("|||"))
			return;
		
		String[] responseContentArray = splitResponse(responseContent);
		responseContent = responseContentArray[0];
		// Verification runs on the part before the first "|||", the exact text the signature
		// covers.
		boolean verified = verifySignature(responseContent, responseContentArray[1]);
		
		LogUtil.logInfo(tag, "decripted_responseContent:" + responseContent);
		LogUtil.logInfo(tag, "onScroreRecevied() -- requestType:" + requestAction);

		// Failure codes used here are 100036 for a signature mismatch, 100041 for a nonce that is
		// not pending and 100027 for a JSON error; otherwise the server's own error code is passed
		// on.
		if (requestAction != null && "requestGetScore".equals(requestAction.trim())) {
			if (!verified && listener != null) {
				// 签名校验失败
				listener.onReceiveScoreFailed(1, 100036);
				return;
			}
			try {
				if (ResponseParser.isSuccessResponse(responseContent)) {
					/*只有当客户端生成的随机数和服务端返回的随机数一致时才接受结果，防止伪造的服务器返回内容*/
					if (checkRandom(ResponseParser.parseRandom(responseContent))) {
						int amount = ResponseParser.parseScore(1, responseContent);
						if(listener != null)
							listener.onReceiveScore(1, amount);
					}else{
						// 随机数不一致
						if(listener != null)
							listener.onReceiveScoreFailed(1, 100041);
					}
					
				} else {
					/* 返回错误码 */
					int errorCode = ResponseParser.parseErrorCode(responseContent);
					if(listener != null)
						listener.onReceiveScoreFailed(1, errorCode);
				}
			} catch (JSONException ex) {
				// The parsed detail is only logged; the listener still gets the generic 100027.
				LogUtil.logException(ex);
				try {
					String error = ResponseParser.parseErrorDetail(1, responseContent);
					LogUtil.logInfo(tag, error);
				} catch (JSONException e) {
					LogUtil.logException(e);
				}
				// JSON解析错误
				if(listener != null){
					listener.onReceiveScoreFailed(1, 100027);
				}
			}
		} else if (requestAction != null && "requestReducScore".equals(requestAction.trim())) {
			if (!verified && listener != null) {
				// 签名校验失败
				listener.onReceiveScoreFailed(2, 100036);
				return;
			}
			LogUtil.logDebug(tag, "responseContent--" + responseContent);
			try {
				
				if (ResponseParser.isSuccessResponse(responseContent)) {
					/*只有当客户端生成的随机数和服务端返回的随机数一致时才接受结果，防止伪造的服务器返回内容*/
					if (checkRandom(ResponseParser.parseRandom(responseContent))) {
						int amount = ResponseParser.parseScore(2, responseContent);
						if(listener != null)
							listener.onReceiveScore(2, amount);
					}else{
						// 随机数不一致
						if(listener != null)
							listener.onReceiveScoreFailed(2, 100041);
					}
					
				} else {
					int errorCode = ResponseParser.parseErrorCode(responseContent);
					if(listener != null)
						listener.onReceiveScoreFailed(2, errorCode);
				}
			} catch (JSONException ex) {
				//JSON解析错误
				LogUtil.logException(ex);

				try {
					String error = ResponseParser.parseErrorDetail(1, responseContent);
					LogUtil.logInfo(tag, error);
				} catch (JSONException e) {
					LogUtil.logException(e);
				}
				
				if(listener != null){
					listener.onReceiveScoreFailed(2, 100027);
				}
			}
		}
		
	}
	
	
	/**
	 * 校验接口返回内容的合法性：将签名解密后与返回内容的sha1摘要比较，
	 * 一致返回true，否则返回false
	 * @param content 返回内容
	 * @param sign 签名
	 */
	private static boolean verifySignature(String content, String sign) {
		// The comparison is exact string equality, so any difference in case or format of the
		// digest counts as a mismatch.
		boolean flag = false;
		// 解密服务器返回的签名
		String decriptString = SdkUtils.decryptRsa(sign);
		// 计算服务器返回内容的sha1摘要
		String shaSignature = SdkUtils.sha1(content);
		LogUtil.logInfo(tag + "_decriptString", "decriptString=" + decriptString);
		LogUtil.logInfo(tag + "_shaSignature", "shaSignature=" + shaSignature);

		// 两者相等说明返回的数据未被更改
		if (decriptString.equals(shaSignature)) {
			flag = true;
		}
		return flag;
	}

	/**
	 * 按“|||”将返回内容切割为内容和签名两部分
	 *
	 * @param content 即将切割的字符串
	 * @return 切割后的数组
	 */
	private static String[] splitResponse(String content) {
		// A limit of -1 keeps trailing empty strings, so "abc|||" gives ["abc", ""], and the
		// earlier contains check guarantees index 1 exists; with several separators only the first
		// two parts are used.
		String array[] = content.split("\\|\\|\\|", -1);
		LogUtil.logInfo(tag, "array[0]=" + array[0] + "array[1]=" + array[1]);
		return array;
	}
	/**
	 * Draws SecureRandom longs until the absolute value reaches one billion, so every nonce has at
	 * least ten digits; Math.abs(Long.MIN_VALUE) stays negative and simply triggers another draw.
	 */
	private static long generateRandom() {
		long l = 0;
		Random r = new SecureRandom();
		while (l < 1000000000) {
			l = Math.abs(r.nextLong());
		}
		addRandom(String.valueOf(l));
		LogUtil.logDebug(tag + "random", "random=" + l);
		LogUtil.logDebug(tag + "randomList", "randomList.size=" + randomList.size());
		return l;
	}

	private static void addRandom(String l) {
		// When an eleventh nonce arrives the oldest is dropped, so a response to a request issued
		// more than ten requests ago fails with 100041.
		if (randomList.size() >= 10) {
			randomList.remove(0);
		}
		randomList.add(l);
		LogUtil.showToast(context, "当前随机数个数=" + randomList.size());

	}

	private static boolean checkRandom(String l) {
		boolean isRandom = false;
		// Removing on match makes each nonce single-use, so a second response carrying the same
		// nonce is rejected.
		if (randomList.contains(l)) {
			isRandom = true;
			randomList.remove(l);
		}
		LogUtil.logDebug(tag + "isRandom", "l=" + l);
		LogUtil.logDebug(tag + "isRandom", "isRandom=" + isRandom);
		LogUtil.logDebug(tag + "isRandom", "randomList.size=" + randomList.size());
		LogUtil.showToast(context, "当前随机数个数=" + randomList.size());
		return isRandom;
	}
	
	/**
	 * 获取 solmeto sdk 的版本号
	 */
	public static String getSdkVersion() {
		return DeviceInfo.sdkVersion;
	}

	/**
	 * 获取 pv 号
	 */
	public static String getPv() {
		return DeviceInfo.pv;
	}
}
