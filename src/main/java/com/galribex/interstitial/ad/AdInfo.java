/*
 * A plain holder for one ad parsed from the server's ad list. InstlAdView.parseAdList fills it,
 * and image loading, layout and reporting then read its fields. Every field starts as null or 0
 * and keeps that value when the JSON omits the key. The setters store values unchanged, so
 * normalization such as the leading # on colors or the stripped brackets on apiUrl is done before
 * the setter is called.
 */
package com.galribex.interstitial.ad;

public final class AdInfo {
	/**
	 * Sent as the adi parameter of the display report built by InstlAdView.buildReportUrl.
	 */
	private String adInstlId = null;
	
	/**
	 * 广告图片路径
	 */
	private String apiUrl = null;

	/**
	 * 点击到广告地址
	 */
	private String adLink = null;

	/**
	 * 广告ID
	 */
	private String adId = null;

	/**
	 * 投放广告类型
	 */
	private int adType = 0;

	/**
	 * 广告容器颜色
	 */
	private String adBgColor = null;

	/**
	 * 广告文字颜色
	 */
	private String adTextColor = null;

	/**
	 * This is a prefix, not a full address: loadAdImage appends the first comma-separated apiUrl
	 * entry to it to form the image address.
	 */
	private String imageUrl = null;

	/**
	 * 报告地址
	 */
	private String reportUrl = null;

	private int clickAction = 0;
	
	private String adLandingUrl=null;
	
	/**
	 * Copied from the response-level src value rather than the ad's own JSON. A value of 2 makes
	 * reportImpression also hit the landing and monitor start URLs.
	 */
	private int source = 0;
	
	/**
	 * Only the first entry of the ad's mon array is kept; its s and c keys fill this field and the
	 * completion URL.
	 */
	private String monitorStartUrl=null;
	
	private String monitorCompleteUrl=null;

	public String getMonitorStartUrl() {
		return monitorStartUrl;
	}

	public void setMonitorStartUrl(String monitorStartUrl) {
		this.monitorStartUrl = monitorStartUrl;
	}

	public String getMonitorCompleteUrl() {
		return monitorCompleteUrl;
	}

	public void setMonitorCompleteUrl(String monitorCompleteUrl) {
		this.monitorCompleteUrl = monitorCompleteUrl;
	}
	
	public int getClickAction() {
		return clickAction;
	}

	public void setClickAction(int clickAction) {
		this.clickAction = clickAction;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public String getAdLandingUrl() {
		return adLandingUrl;
	}

	public void setAdLandingUrl(String adLandingUrl) {
		this.adLandingUrl = adLandingUrl;
	}

	public int getAdType() {
		return adType;
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	public String getReportUrl() {
		return reportUrl;
	}

	public void setReportUrl(String reportUrl) {
		this.reportUrl = reportUrl;
	}

	public String getAdInstlId() {
		return adInstlId;
	}

	public void setAdInstlId(String adInstlId) {
		this.adInstlId = adInstlId;
	}

	public String getApiUrl() {
		return apiUrl;
	}

	public void setApiUrl(String apiUrl) {
		this.apiUrl = apiUrl;
	}

	public String getAdLink() {
		return adLink;
	}

	public void setAdLink(String adLink) {
		this.adLink = adLink;
	}

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public String getAdBgColor() {
		return adBgColor;
	}

	public void setAdBgColor(String adBgColor) {
		this.adBgColor = adBgColor;
	}

	public String getAdTextColor() {
		return adTextColor;
	}

	public void setAdTextColor(String adTextColor) {
		this.adTextColor = adTextColor;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
