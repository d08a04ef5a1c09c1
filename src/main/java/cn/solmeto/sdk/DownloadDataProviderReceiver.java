/*
 * Turns broadcasts scoped to one ad unit into Handler messages. The two static builders form
 * action names from a fixed prefix, the host app's package name and the ad-unit suffix. The
 * constructor keeps that suffix and a Handler, and onReceive compares each incoming action with
 * those names and with ResultMessenger's names for the same suffix. On a match it forwards the
 * intent's extras under a fixed message code, so a receiver reacts only to actions built with its
 * own suffix, plus package installs.
 */
package cn.solmeto.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * 广播接收者Receiver,用来接收Activity和Service的通信。
 */
public class DownloadDataProviderReceiver extends BroadcastReceiver {

    private String tag = "LMDonwloadDataProviderReceiver";

    /**
     * 后缀.一般用于区分广告ID.
     */
    private String actionSuffix = null;

    /**
     * 状态或值得处理者.
     */
    private Handler handler;

    /**
     * For package "com.example.app" and unit "42" the result is
     * "cn.lmmob.com.example.app.query.download.42". A null context returns null, so callers that
     * call equals on the result must pass a context.
     */
    public static String queryDownloadAction(Context context, String adUnitID) {

        // 首先判断context是否为空.
        if (context == null) {
            return null;
        }

        return "cn.lmmob." + context.getApplicationInfo().packageName + ".query.download" + "." + adUnitID;
    }

    /**
     * Same shape as queryDownloadAction but with the "queryed" segment, so the two actions for one
     * unit differ only in that word.
     */
    public static String queriedDownloadAction(Context context, String adUnitID) {

        // 首先判断context是否为空.
        if (context == null) {
            return null;
        }

        return "cn.lmmob." + context.getApplicationInfo().packageName + ".queryed.download" + "." + adUnitID;
    }

    /**
     * The handler may be null; the two query branches check it, while the other branches pass it
     * to ResultMessenger as given.
     */
    public DownloadDataProviderReceiver(Handler handler, String actionSuffix) {
        this.handler = handler;
        this.actionSuffix = actionSuffix;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.logInfo(tag, "onReceive() -- the action is:" + action);
        // Branches are tried in order and the first match wins; the two query actions and the
        // framework-failed action are compared after trimming, the other ResultMessenger actions
        // must match exactly.
        if ((action != null) && queryDownloadAction(context, actionSuffix).equals(action.trim())) {
            // This key is lowercase "packagename", unlike the "packageName" key read by the
            // install branches below.
            String packageName = intent.getStringExtra("packagename");
            if (this.handler != null) {
                ResultMessenger.sendMessage(100011, this.handler, packageName, null);
            } else {
                LogUtil.logDebug(tag, "onReceive() -- the handler is null~~~");
            }

        } else if ((action != null) && queriedDownloadAction(context, actionSuffix).equals(action.trim())) {
            if (this.handler != null) {
                int chechValue = intent.getIntExtra("", 0);
                // The integer is boxed and sent as the message object under code 100012, with no
                // InstallInfo.
                ResultMessenger.sendMessage(100012, this.handler, chechValue, null);
            } else {
                LogUtil.logDebug(tag, "onReceive() -- the handler is null~~~");
            }
        } else if ((action != null) && ResultMessenger.successAction(context, actionSuffix).equals(action)) {
            // The state defaults to 0 when the extra is absent; the filled InstallInfo goes out
            // under code 100008 with a null object argument.
            InstallInfo installInfo = new InstallInfo();

            String packageName = intent.getStringExtra("packageName");

            installInfo.setPackageName(packageName);
            installInfo.setState(intent.getIntExtra("state", 0));
            installInfo.setRequestAction(intent.getStringExtra("requestAction"));
            installInfo.setContent(intent.getStringExtra("content"));
            ResultMessenger.sendMessage(100008, this.handler, null, installInfo);
        } else if ((action != null) && ResultMessenger.failedAction(context, actionSuffix).equals(action)) {
            // A failure carries only state and package name, under code 100013.
            InstallInfo installInfo = new InstallInfo();
            installInfo.setState(intent.getIntExtra("state", 0));
            installInfo.setPackageName(intent.getStringExtra("packageName"));
            ResultMessenger.sendMessage(100013, this.handler, null, installInfo);
        } else if ((action != null) && ResultMessenger.frameworkSuccessAction(context, actionSuffix).equals(action)) {
            ResultMessenger.sendMessage(100018, this.handler, null, null);
        } else if ((action != null) && ResultMessenger.turnOffAction(context, actionSuffix).equals(action)) {
            String content = intent.getStringExtra("responseContent");

            LogUtil.logInfo(tag, "onReceive() -- content is:" + content);
            ResultMessenger.sendMessage(100021, this.handler, content, null);
        } else if ("android.intent.action.PACKAGE_ADDED".equals(action)) {
            InstallInfo app = new InstallInfo();
            // The data string has the form "package:<name>", so dropping the eight-character
            // prefix leaves the bare package name.
            app.setPackageName(intent.getDataString().substring(8));
            ResultMessenger.sendMessage(100022, this.handler, null, app);
        } else if ((action != null) && ResultMessenger.frameworkFailedAction(context, actionSuffix).equals(action.trim())) {
            String error = intent.getStringExtra("responseContent");

            LogUtil.logInfo(tag, "onReceive() -- getDownloadFrameworkFaileAction ## error is:" + error);
            ResultMessenger.sendMessage(100019, this.handler, error, null);
        }
    }

}
