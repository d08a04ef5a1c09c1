/*
 * Looks up localized UI strings by language code and message id. Two static tables, one per
 * language, start empty and are filled lazily the first time getMessage asks for that language;
 * only "zh" and "en" are known. An unknown language, an unknown id or a null argument yields the
 * empty string, never null, so callers can concatenate results directly.
 */
package cn.solmeto.sdk;

import java.util.Hashtable;

public class MessageTable {
	/**
	 * Keyed by message id and holding Chinese text; it is shared by all callers and filled once by
	 * loadMessages, as enMessages is for English.
	 */
	public static Hashtable zhMessages;
	public static Hashtable enMessages;

	static {
		zhMessages = new Hashtable();
		enMessages = new Hashtable();
	}

	/**
	 * Instances carry no state; every member is static.
	 */
	public MessageTable() {

	}

	/**
	 * Both arguments are trimmed first, so " en " matches "en". Example: the first
	 * getMessage("en", "messagedata_sure") finds enMessages empty, loads it, and returns "OK".
	 */
	public static String getMessage(String language, String messageId) {
		String languageAcry = "";
		String messageIdAcry = "";
		String message = "";
		// Null input returns the empty default instead of throwing.
		if (messageId == null || language == null) {
			return message;
		}
		messageIdAcry = messageId.trim();
		languageAcry = language.trim();
		if ("zh".equals(languageAcry)) {
			// The size check makes loading lazy, and a filled table is never reloaded; if two
			// first calls race, both load, and the second only re-puts the same values.
			if (zhMessages.size() <= 0) {
				loadMessages(languageAcry);
			}
			if (zhMessages.containsKey(messageIdAcry)) {
				message = ((String) zhMessages.get(messageIdAcry));
			}
		} else if ("en".equals(languageAcry)) {
			if (enMessages.size() <= 0) {
				loadMessages(languageAcry);
			}
			if (enMessages.containsKey(messageIdAcry)) {
				message = ((String) enMessages.get(messageIdAcry));
			}
		}
		return message;
	}

	/**
	 * Each block re-checks only its own table, so loading one language never touches the other.
	 */
	private static void loadMessages(String language) {
		if ("zh".equals(language)&&zhMessages.size() <= 0) {
			zhMessages.put("messagedata_lmerror_urlnull", "链接地址为空");
			// This text begins with a comma, because OpenUrlClickListener appends it straight
			// after the urlnull text in one toast.
			zhMessages.put("messagedata_lmerror_notopenweb", "，不能打开浏览器!");
			zhMessages.put("messagedata_lmerror_notfindsyswebbrower", "亲，找不到系统浏览器!");
			zhMessages.put("messagedata_adhaveturnoff", "广告位已经关闭");
			zhMessages.put("messagedata_infoerror_adhaveturnoff", "解析msg信息出错,广告位已经关闭");
			zhMessages.put("messagedata_requestad_error", "请求广告位关闭出错:");
			zhMessages.put("messagedata_nothavemac", "没有MAC地址");
			zhMessages.put("messagedata_nothavenetwork", "没有网络");
			zhMessages.put("messagedata_lmerror_unzip", "解压zip文件出错!");
			zhMessages.put("messagedata_lmerror_noapk", "你要安装的apk文件在本地不存在!");
			zhMessages.put("messagedata_checknetwork", "Hi~~亲!\r\n你已经与网络断开，请检查你的网络");
			zhMessages.put("messagedata_queen_existed", "队列中已存在!");
			zhMessages.put("messagedata_prompt", "提示");
			zhMessages.put("messagedata_sure", "确定");
			zhMessages.put("messagedata_cancel", "取消");
			zhMessages.put("messagedata_currentscore", "你当前的积分是:");
			zhMessages.put("messagedata_surplus", "你减少积分还剩余:");
			zhMessages.put("messagedata_searchscore_error", "查询积分错误，错误码是:");
			zhMessages.put("messagedata_reducescore_error", "减少积分错误，错误码是");
			zhMessages.put("message_openwebview", "该操作将跳出程序，是否确定访问");
			zhMessages.put("message_nomail", "亲，找不到邮件发送程序!");
			zhMessages.put("message_nophone", "亲，找不到电话拨打程序!");
			zhMessages.put("message_nophonepermission", "拨打电话失败，因为没有拨打电话的权限!");
		}
		if ("en".equals(language)&&enMessages.size() <= 0) {
			enMessages.put("messagedata_lmerror_urlnull", "Link address can not be NULL");
			enMessages.put("messagedata_lmerror_notopenweb", "Can not open browser");
			enMessages.put("messagedata_lmerror_notfindsyswebbrower", "Can not find default browser");
			enMessages.put("messagedata_adhaveturnoff", "Ad placement already closed");
			enMessages.put("messagedata_infoerror_adhaveturnoff", "Message parsing error:\r\n Ad placement already closed");
			enMessages.put("messagedata_requestad_error", "Error when detect ADP switcher.");
			enMessages.put("messagedata_nothavemac", "Can not find MAC address");
			enMessages.put("messagedata_nothavenetwork", "Network not available");
			enMessages.put("messagedata_lmerror_unzip", "Unzip error");
			enMessages.put("messagedata_lmerror_noapk", "Can not find APK file in local cache");
			enMessages.put("messagedata_checknetwork", "Connection interrupted \r\nPlease check your network");
			enMessages.put("messagedata_queen_existed", "File already in download queue");
			enMessages.put("messagedata_prompt", "Notification");
			enMessages.put("messagedata_sure", "OK");
			enMessages.put("messagedata_cancel", "cancel");
			enMessages.put("messagedata_currentscore", "Your current score:");
			enMessages.put("messagedata_surplus", "Your remaining score:");
			enMessages.put("messagedata_searchscore_error", "Query score error. eCode:");
			enMessages.put("messagedata_reducescore_error", "Deduct score error. eCode:");
			enMessages.put("message_openwebview", "Are you sure to leave current application? ");
			enMessages.put("message_nomail", "Sorry!Can't find the email application!");
			enMessages.put("message_nophone", "Sorry!Can't find the call application!");
			enMessages.put("message_nophonepermission", "Call failure!Because do not have permission to make a phone call!");
		}
	}
}
