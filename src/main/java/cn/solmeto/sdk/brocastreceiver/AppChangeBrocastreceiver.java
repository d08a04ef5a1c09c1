/*
 * Reacts to package installs and to install-report broadcasts. On an install it looks the package
 * up in InstallInfoStore. If a record exists, it updates its state, starts DownloadService to post
 * an install report and launches the new app; otherwise it builds a record holding only the
 * package name. Both paths, and the report branch after marking the record reported, notify the
 * static Handler with code 100022. That Handler is shared by every instance and stays null until
 * setHandler is called, and while it is null nothing is sent.
 */
package cn.solmeto.sdk.brocastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import cn.solmeto.sdk.SolmetoView;
import cn.solmeto.sdk.InstallInfo;
import cn.solmeto.sdk.InstallInfoStore;
import cn.solmeto.sdk.LogUtil;
import cn.solmeto.sdk.ResultMessenger;
import cn.solmeto.sdk.UrlConfig;
import cn.solmeto.sdk.net.DownloadService;

public class AppChangeBrocastreceiver extends BroadcastReceiver {
  private String tag = getClass().getSimpleName();
  /**
   * Static, so a Handler set through setHandler reaches every instance of this receiver.
   */
  private static Handler handler = null;
  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent == null || context == null) {
      Log.e(tag, "receive the boradcast,but the context or intent is null...");
      return;
    }
    LogUtil.logInfo(this.tag,
        "onReceive() -- the action is:" + intent.getAction());

    if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
      // app安装时触发
      String packageName = intent.getDataString().substring(8);
      InstallInfoStore installInfoStore = InstallInfoStore.getInstance(context);
      InstallInfo app = installInfoStore.queryByPackageName(packageName);                      
      LogUtil.logWarning(this.tag, "the data is--" + app);
      if (null != app) {
        if (null != app.getPackageName() && !"".equals(app.getPackageName())) {
          // Only records that carry a non-empty package name have their state updated.
          installInfoStore.updateState(app.getPackageName(), 5);
        }
        LogUtil.logWarning(this.tag, "data.getResportUrl()="
            + app.getReportUrl());
        // A sleepTime of 0 sends the report at once, without blocking.
        reportInstall(app.getReportUrl(), context, 0);
        // getLaunchIntentForPackage returns null for an app without a launcher entry; the failed
        // start then lands in the catch blocks, which log it and show a Toast.
        Intent i = context.getPackageManager().getLaunchIntentForPackage(
            packageName);
        try {
          context.startActivity(i);
        } catch (NullPointerException e) {
          LogUtil.logException(e);
          if(context!=null){
            Toast.makeText(context, "Can't start activity,There happened null pointer exception...", Toast.LENGTH_SHORT).show();
          }
        } catch (Exception e) {
          LogUtil.logException(e);
          if(context!=null){
            Toast.makeText(context, "Can't start activity,There happened unknow exception...", Toast.LENGTH_SHORT).show();
          }
        }
      } else {
        // 没找到安装信息，只记录包名.
        app = new InstallInfo();
        app.setPackageName(packageName);
      }
      if (null != handler) {
        ResultMessenger.sendMessage(100022, handler, null, app);
      }
    } else if (ResultMessenger.installReportAction(context).equals(
        intent.getAction())) {
      // 获得广播所发来的值
      String packageName = intent.getStringExtra("packageName");
      LogUtil.logInfo(tag, "onReceive() -- the packageName is:" + packageName);
      if (packageName != null) {
        // Only a non-null package name is marked reported and forwarded to the Handler.
        InstallInfoStore.getInstance(context).markInstallReported(packageName);
        LogUtil.logInfo(tag, "onReceive() -- the handler is:" + handler);
        if (handler != null) {
          InstallInfo app = new InstallInfo();
          app.setPackageName(packageName);
          ResultMessenger.sendMessage(100022, handler, null, app);
        }
      }
    }
  }
  
  /**
   * 上报安装信息.
   * @param resportUrl
   * @param context
   * @param sleepTime
   */
  private void reportInstall(String resportUrl, Context context, long sleepTime) {
    // 校验resportUrl
    if (null == resportUrl || "".equals(resportUrl.trim())) {
      // A null or blank URL falls back to UrlConfig.getAddScoreUrl().
      resportUrl = UrlConfig.getAddScoreUrl();
    }
    LogUtil
        .logInfo(tag, "resportInstall -- the resportUrl is:" + resportUrl);   
    // A positive sleepTime blocks the calling thread; an interrupt is printed and the report is
    // still sent.
    if(sleepTime > 0) {
      try {
        Thread.sleep(sleepTime);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    Intent intent = new Intent();
    intent.setClass(context, DownloadService.class);
    // Packs the URL, the method POST and the request name "requestReportInstall" into the explicit
    // intent before the service is started.
    SolmetoView.setPropertity(intent, resportUrl,
        1, null, "POST",
        "requestReportInstall", null, null);
    context.startService(intent);
  }
  /**
   * 设置处理消息的Handler.
   * @param receiverHandler
   */
  public static void setHandler(Handler receiverHandler){
    // Replaces the Handler shared by all instances; passing null stops the notifications.
    handler = receiverHandler;
  }
}
