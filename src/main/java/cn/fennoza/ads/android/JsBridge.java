/*
 * Lists what the page's script may call. Arguments are plain types: dimensions and properties
 * arrive as strings for the native side to parse, and media start positions arrive as int arrays.
 * Each media, event and request option comes as its own argument, and the answers go back to the
 * page through the ad view.
 */
package cn.fennoza.ads.android;

// The calls the ad's JavaScript makes through window.srmaibridge
interface JsBridge
{
	void expand(String dimensions, String url, String properties);
	void close();
	void open(String url, boolean showBack, boolean showForward, boolean showRefresh);
	void hide();
	void show();
	void showAlert(String message);
	void createEvent(String date, String title, String body, String url, String positiveAction);
	void makeCall(String number);
	void sendMail(String recipient, String subject, String body);
	void sendSMS(String phoneNum, String body);
	void openMap(String url, boolean showCurrentLocation);
	void playAudio(String audioUrl, boolean backupImage, boolean autoPlay, boolean loop, int[] startStyle, String stopStyle, String doneBubbleStyle);
	void playVideo(String videoUrl, boolean inline, boolean directPlay, boolean autoPlay, boolean loop, boolean startMuted, int[] startStyle, String stopStyle, String doneBubbleStyle);
	void resize(int width, int height);
	void activate(String event);
	void deactivate(String event);
	void useCustomClose(boolean useCustomClose);
	void playVideoOperate(String operate);
	void playAudioOperate(String operate);
	void request(String url, String action);
	void setShakeProperties(int intensity, int interval);
}
