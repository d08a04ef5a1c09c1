/*
 * Each method parses the reply text afresh into a JSONObject and reads one field; getInt and
 * getString throw JSONException when the field is missing or has the wrong type, while
 * parseErrorDetail uses optString and gives "" for a missing msg.
 */
package cn.solmeto.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the content part of a score reply: {"code":0,"random":"...","score":N} on success, or
 * {"code":E,"msg":"..."} with the server's error code.
 */
public class ResponseParser {

	/** True when the reply is a success (code 0). */
	public static boolean isSuccessResponse(String content) throws JSONException {
		return new JSONObject(content).getInt("code") == 0;
	}

	/** The nonce the server echoes. */
	public static String parseRandom(String content) throws JSONException {
		return new JSONObject(content).getString("random");
	}

	/** The account's score after the request (type 1 getScore, 2 reducScore). */
	public static int parseScore(int type, String content) throws JSONException {
		return new JSONObject(content).getInt("score");
	}

	/**
	 * Reads the same code field as isSuccessResponse, so a success reply yields 0 here.
	 */
	public static int parseErrorCode(String content) throws JSONException {
		return new JSONObject(content).getInt("code");
	}

	public static String parseErrorDetail(int type, String content) throws JSONException {
		return new JSONObject(content).optString("msg");
	}
}
