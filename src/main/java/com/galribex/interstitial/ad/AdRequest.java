/*
 * Plain holder for the fields of one ad request, set through setters and read back through
 * getters; nothing is validated and unset String fields stay null. AdViewBase.computeSignature
 * reads bundleId, appId, adSize, deviceKey, timestamp and rotation from it.
 */
package com.galribex.interstitial.ad;

public final class AdRequest {
	private String appId = null;

	private int systemType = 1;

	private int timeMode = 0;

	private int adCount = 0;

	private int screenType = 0;

	private String adSize = null;
	
	private String appName = null;
	
	private int sdkVersion = 0;

	private int configVer = 0;

	/**
	 * computeSignature passes this through String.valueOf, so a null bundle id signs as the text
	 * null rather than throwing.
	 */
	private String bundleId = null;

	private String deviceKey = null;

	private String serviceProvider = null;

	/**
	 * Part of the signed string, so it must be set before computeSignature and left unchanged
	 * after for the signature to match the sent request.
	 */
	private String timestamp = null;

	private String token = null;

	/**
	 * Text rather than a number, matching the strings AdUtils.getLocationCoords builds.
	 */
	private String latitude = null;

	private String longitude = null;

	/**
	 * computeSignature treats 0 as portrait and any other value as landscape when it picks the
	 * signing key.
	 */
	private int rotation = 0;

	private String resolution = null;
	
	/**
	 * Meant for the 0 or 1 from AdUtils.isTablet, where 1 means a diagonal of at least 7 inches.
	 */
	private int tablet = 0;
	
	private String netType =null;
	
	private String deviceBrand = null;
	
	private String deviceType = null;
	
	private int sourceType=1;
	
	
	
	public int getTablet() {
		return tablet;
	}

	public void setTablet(int tablet) {
		this.tablet = tablet;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getNetType() {
		return netType;
	}

	public void setNetType(String netType) {
		this.netType = netType;
	}

	public String getDeviceBrand() {
		return deviceBrand;
	}

	public void setDeviceBrand(String deviceBrand) {
		this.deviceBrand = deviceBrand;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public int getSourceType() {
		return sourceType;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = 3;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public int getRotation() {
		return rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getServiceProvider() {
		return serviceProvider;
	}

	public void setServiceProvider(String serviceProvider) {
		this.serviceProvider = serviceProvider;
	}

	public String getBundleId() {
		return bundleId;
	}

	public void setBundleId(String bundleId) {
		this.bundleId = bundleId;
	}

	public String getDeviceKey() {
		return deviceKey;
	}

	public void setDeviceKey(String deviceKey) {
		this.deviceKey = deviceKey;
	}

	public String getAdSize() {
		return adSize;
	}

	public void setAdSize(String adSize) {
		this.adSize = adSize;
	}
    public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public int getSdkVersion() {
		return sdkVersion;
	}

	public void setSdkVersion(int sdkVersion) {
		this.sdkVersion = 117;
	}

	public int getConfigVersion() {
		return configVer;
	}

	public void setConfigVersion(int configVer) {
		this.configVer = configVer;
	}

	public int getAdCount() {
		return adCount;
	}

	public void setAdCount(int adCount) {
		this.adCount = 1;
	}

	public int getScreenType() {
		return screenType;
	}

	public void setScreenType(int screenType) {
		this.screenType = 1;
	}

	public int getTimeMode() {
		return timeMode;
	}

	public void setTimeMode(int timeMode) {
		this.timeMode = timeMode;
	}

	public int getSystemType() {
		return systemType;
	}

	public void setSystemType(int systemType) {
		this.systemType = systemType;
	}


	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		// new String throws NullPointerException when appId is null, so a null id fails here
		// rather than later.
		this.appId = new String(appId);
	}
}
