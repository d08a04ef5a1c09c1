/*
 * Runs download and server requests started by intents and keeps one download at a time. Type 0
 * requests are queued in the static pendingDownloads, recorded in InstallInfoStore and run one
 * after another through DownloadTask; types 1 and 2 start a task at once and never queue. Results
 * come back through the handler and the static dispatch methods, which call the private steps:
 * failure broadcasts and store updates, a delayed retry, install and switching to the next queued
 * download. Static queries let other code ask whether a package is running, queued or already
 * downloaded.
 */
package cn.solmeto.sdk.net;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import cn.solmeto.sdk.InstallInfoStore;
import cn.solmeto.sdk.InstallInfo;
import cn.solmeto.sdk.DownloadHandler;
import cn.solmeto.sdk.DownloadTask;
import cn.solmeto.sdk.FileUtil;
import cn.solmeto.sdk.LogUtil;
import cn.solmeto.sdk.MessageTable;
import cn.solmeto.sdk.ResultMessenger;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public final class DownloadService extends Service {

	/**
	 * Static queue of requests; while a download runs its own entry stays here, and
	 * switchToNextDownload removes it by package name.
	 */
	private static Vector pendingDownloads = new Vector();
	/**
	 * The running download, or null; sendDownloadStatusBroadcast reads its request action, so it
	 * must be set before a status broadcast.
	 */
	private static InstallInfo currentData = null;
	/**
	 * Set in onCreate and static, so the static query methods can reach a context; null until the
	 * service has been created.
	 */
	private static Context appContext = null;
	private NotificationManager notificationManager = null;
	private Notification notification = null;
	private PendingIntent pendingIntent = null;
	private static String logTag ="DownloadService";
	/**
	 * Passed to every DownloadTask; the retry path also posts delayed messages to it.
	 */
	private Handler handler = null;
	/**
	 * The ad unit id for type 1 and 2 requests, kept across onStart calls.
	 */
	private String adUnitId = null;
	//最近3次下载记录
	private static List downloadDatas = new ArrayList();
	private final int maxRecords = 3; 

	/**接收下载状态消息*/
	public DownloadService(){
		/**
		 * 初始化handler
		 */
		this.handler = new DownloadHandler(this);
	}
	/**
	 * Stores the service as the shared context before any onStart runs.
	 */
	public void onCreate(){
		super.onCreate();
		LogUtil.logDebug(logTag, "onCreate");
		appContext = DownloadService.this;
	}
	public void onDestroy(){
		super.onDestroy();
		LogUtil.logDebug(logTag, "onDestroy");
	}
	public void onStart(Intent intent,int startId){
		super.onStart(intent, startId);
		// A null intent carries no request and is ignored.
		if(intent==null){
			return;
		}
		String queueExistedMessage = MessageTable.getMessage(Locale.getDefault().getLanguage(),"messagedata_queen_existed");
		InstallInfo data = this.parseIntent(intent);
		LogUtil.logDebug(logTag, "onStart -- the data type is:"+data.getRequestType()+";adid is:"+data.getAdUnitId());
		// With an empty queue a type 0 request starts at once; it then also falls into the
		// queueing branch below, where the empty queue gives -2, so it is added and stays queued
		// while it runs.
		if(DownloadService.pendingDownloads.size()==0&&data.getRequestType()==0){
			currentData = data;
			this.startAccessServer(data,0,data.getAdUnitId());
			LogUtil.logDebug(logTag, "onStart() -- the curDownloadData packageName is:"+currentData.getPackageName());
		}
		if(data.getRequestType()==1||data.getRequestType()==2){
			// requestFrameWork takes the intent's id the first time; afterwards a missing id or
			// the same id (trimmed) returns without a request, and a different id replaces the
			// stored one. requestIsTurnOffAd always takes the intent's id, even null; other
			// actions reuse the stored id.
			if(data.getRequestAction()!=null&&"requestFrameWork".equals(data.getRequestAction())&&adUnitId==null){
				adUnitId = intent.getStringExtra("adunitid");
			}else if(data.getRequestAction()!=null&&"requestFrameWork".equals(data.getRequestAction())){
				if(intent.getStringExtra("adunitid")==null){return;}
				if(adUnitId!=null&&adUnitId.equals(intent.getStringExtra("adunitid").trim())){return;}
				adUnitId = intent.getStringExtra("adunitid");
			}else if(data.getRequestAction()!=null&&"requestIsTurnOffAd".equals(data.getRequestAction())){
				adUnitId = intent.getStringExtra("adunitid");
			}
			// Types 1 and 2 are never queued or recorded; each intent that gets here starts its
			// own task.
			this.startAccessServer(data,0,adUnitId);
		}else{
			/**如果在等待下载列表中或者已包含则不再加入新的列表中*/
			if(this.indexOfDownload(data)<0){
				// Something is already queued or running, so the new request only reports state 2
				// for its ad unit and waits.
				if(DownloadService.pendingDownloads.size()>0){
					LogUtil.logDebug(logTag, "onStart() -- the adunitId is:"+adUnitId);
					this.sendDownloadStatusBroadcast(ResultMessenger.successAction(appContext, data.getAdUnitId()),data.getPackageName(), 2);
				}
				DownloadService.pendingDownloads.add(data);
				/**下载类型为0时记录下载信息*/
				if(data.getRequestType()==0){
					// Only the first record per package name is inserted; later requests for the
					// same package leave the stored row as it was.
					InstallInfoStore store =  InstallInfoStore.getInstance(this);
					InstallInfo check = store.queryByPackageName(data.getPackageName());
					if(check==null){
						//不存在则插入数据
						store.insert(data);
					}
				}
			}else{
				// Same package name already queued: the request is dropped and only the localized
				// toast is shown.
				Toast.makeText(this, queueExistedMessage, Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * 解析intent
	 * @param intent
	 * @return
	 */
	private InstallInfo parseIntent(Intent intent){
		// Every field comes from a string extra and is null when absent, except requestType, which
		// defaults to 0.
		InstallInfo data  = new InstallInfo();
		data.setFileName(intent.getStringExtra("fileName"));
		data.setSavePath(intent.getStringExtra("savePath"));
		LogUtil.logInfo(logTag, "onStart() savePath="+intent.getStringExtra("savePath"));
		data.setRequestMethodName(intent.getStringExtra("requestMethodName"));
		LogUtil.logInfo(logTag, "onStart() -- requestname :"+data.getRequestMethodName());
		data.setContent(intent.getStringExtra("content"));
		data.setRequestType(intent.getIntExtra("requestType", 0));
		data.setUrl(intent.getStringExtra("url"));
		data.setRequestAction(intent.getStringExtra("requestAction"));
		data.setPackageName(intent.getStringExtra("packageName"));
		data.setDisplayName(intent.getStringExtra("displayname"));
		data.setReportUrl(intent.getStringExtra("reportUrl"));
		data.setAdUnitId(intent.getStringExtra("adunitid"));
		LogUtil.logDebug(logTag, "initProperty() -- the resporturl is:"+data.getReportUrl());
		return data;
	}
	/**
	 * 开始连接服务器
	 * @param info
	 * @param waitTime
	 * @param adUnitId
	 */
	private void startAccessServer(InstallInfo info,long waitTime,String adUnitId){
		LogUtil.logDebug(logTag, "startAccessServer");
		// A nonzero wait sleeps on the calling thread before the task is built; onStart always
		// passes 0.
		if(waitTime!=0){
			try {
				Thread.sleep(waitTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		DownloadTask task = new DownloadTask(handler, info.getUrl(), info.getRequestType(), info.getDisplayName(), info.getRequestAction(), info.getRequestNum(), this,adUnitId);
		// Only type 0 shows a notification and broadcasts state 1.
		if(info.getRequestType()==0){
			task.enableNotification();
			this.sendDownloadStatusBroadcast(ResultMessenger.successAction(appContext, adUnitId), info.getPackageName(),1);
		}
		// Save path and file name are set only together and only when both are non-blank.
		if(info.getSavePath()!=null&&info.getFileName()!=null&&!"".equals(info.getSavePath().trim())&&!"".equals(info.getFileName().trim())){
			task.setSavePath( info.getSavePath());
			task.setFileName( info.getFileName());
		}
		// Every request needs a method name; a blank one throws out of startAccessServer.
		if(info.getRequestMethodName()==null||"".equals(info.getRequestMethodName().trim())){
			throw new RuntimeException("the request server method is null~~");
		}
		LogUtil.logDebug(logTag, "startAccessServer() -- the requestMethodname is:"+info.getRequestMethodName());
		task.setRequestMethod(info.getRequestMethodName());
		if(info.getContent()!=null&&!"".equals(info.getContent().trim())){
			task.setPostContent( info.getContent());
		}
		
		this.initNotification();
		// The task receives the notification, its manager, the pending intent and this service, in
		// that order.
		task.execute(new Object[]{this.notification,this.notificationManager,this.pendingIntent,this});
	}
	public IBinder onBind(Intent intent) {
		return null;
	}
	private void sendBroadcastAction(String action,Bundle extras){
		LogUtil.logDebug(logTag, "sendBroadCast() -- the action is:"+action);
		Intent intent = new Intent();
		// A blank action throws instead of sending nothing.
		if(action!=null&&!"".equals(action.trim())){
			intent.setAction(action);
			intent.putExtras(extras);
			sendBroadcast(intent);
		}else{
			throw new RuntimeException("when send the broadcast to notifice download status the action is null~");
		}
	}
	/**发送下载状态广播
	 * 下载状态:1:下载开始 2:已加入等待队列 4:下载失败
	 * */
	private void sendDownloadStatusBroadcast(String action,String packageName,int state){
		LogUtil.logDebug(logTag, "sendBroadCast() -- action is:"+action);
		Intent intent = new Intent();
		if(action!=null&&!"".equals(action.trim())){
			intent.setAction(action);
			intent.putExtra("packageName", packageName);
			intent.putExtra("state", state);
			// The request action is taken from currentData, not from the package being reported.
			intent.putExtra("requestAction", currentData.getRequestAction());
			sendBroadcast(intent);
		}else{
			throw new RuntimeException("when send the broadcast to notifice download status the action is null~");
		}
	}
	/**
	 * 根据apk包名查找下载队列中是否存在
	 * 
	 * @param data
	 * @return >=0所在位置 -1不存在 -2下载列队为空
	 */
	private int indexOfDownload(InstallInfo data) {
		if (data == null) {
			throw new RuntimeException(
					"can't insert null object to list");
		}
		// -2 for an empty queue; callers test only for a negative index, so it counts as absent.
		if (DownloadService.pendingDownloads == null
				|| DownloadService.pendingDownloads.size() <= 0) {
			return -2;
		}
		for (int i = 0; i < DownloadService.pendingDownloads.size(); i++) {
			InstallInfo tempData = (InstallInfo) DownloadService.pendingDownloads.get(i);
			// Entries or requests with a null or empty package name never match, so they are never
			// reported as duplicates.
			if (tempData.getPackageName() != null
					&& data.getPackageName() != null
					&& !"".equals(tempData.getPackageName())
					&& !"".equals(data.getPackageName())) {
				if (tempData.getPackageName().equals(data.getPackageName())) {
					return i;
				}
			}
		}
		return -1;
	}
	/**
	 * 完成一个当前下载通知该程序继续下载下一个请求
	 * 方法:该方法用以下载完成后自动调用开始下载列队中的下一个
	 */
	private void switchToNextDownload() {
		// The finished download is found by its package name, since its entry stayed in the queue
		// while it ran.
		int index = this.indexOfDownload(currentData);
		//移除该次下载
		if(index >= 0){
			DownloadService.pendingDownloads.remove(index);
		}
		// Cleared first, so with an empty queue the service ends with no current download and
		// nothing starts.
		currentData  = null;
		// The first non-null entry becomes current and starts; entries are not removed until they
		// finish or fail.
		for (int i = 0; i <DownloadService.pendingDownloads.size(); i++) {
			InstallInfo data = (InstallInfo) DownloadService.pendingDownloads.get(i);
			if(data!=null){
				currentData = data;
				this.startAccessServer(data,0,currentData.getAdUnitId());
				break;
			}
		}
	}
	
	/**
	 * 查询该包名安装包是否下载过（包含信息存在）
	 * 
	 * @param packageName
	 * @param context
	 * @return 下载状态
	 */
	public static int queryIsDownloadBy(Context context,String packageName) {
		// Result codes: -1 for a blank name or unknown package, 1 running, 2 queued, -2 no
		// download records, 6 a record without a file on disk, otherwise the record's stored
		// state.
		if(packageName==null||packageName.trim().equals("")){return -1;}
		int result = queryIsCurrentDownload(context,packageName);
		if(result>0){return result;}
		//下载安装包记录
		if (DownloadService.downloadDatas == null
				|| DownloadService.downloadDatas.size() == 0) {
			DownloadService.downloadDatas = InstallInfoStore
					.getInstance(context).queryRecent(3);
		}
		if(DownloadService.downloadDatas==null||DownloadService.downloadDatas.size()==0){
			LogUtil.logDebug(logTag, "queryIsDownloadBy() -- the downloaddatas.size is 0");
			return -2;
		}
		result = -1;
		LogUtil.logDebug(logTag, "queryIsDownloadBy() -- the packageName is :"+packageName);
		for(int i=0;i<DownloadService.downloadDatas.size();i++){
			InstallInfo data = (InstallInfo) DownloadService.downloadDatas.get(i);
			LogUtil.logDebug(logTag, "queryIsDownloadBy() -- the data.getPackagename() is :"+data.getPackageName()+"; data.sivepath is:"+data.getSavePath());
			if(data.getPackageName().trim().equals(packageName.trim())){
				// A matching record whose savePath is missing or names an absent file yields 6; if
				// the file exists, the state held in the cached record is returned instead.
				result = 6;
				if(data.getSavePath()!=null&&data.getSavePath().length()>0){
					File file = new File(data.getSavePath());
					LogUtil.logInfo("DownloadService", "DownloadService_existssssssssss="+file.exists());
					if(file.exists()){
						//该安装包存在设备中
						LogUtil.logInfo("DownloadService", "DownloadService_exists="+file.exists());
						result = data.getState();
					}
				}
				break;
			}
		}
		return result;
	}
	/**
	 * 方法：查询该包名下载是否正在下载提供安装包下载使用
	 * @param context
	 * @param packageName
	 * @return 
	 * 1:正在下载  2:在下载队列中  -1不存在
	 */
	public static int queryIsCurrentDownload(Context context,String packageName){
		if(packageName==null||packageName.trim().equals("")){return -1;}
		//正在下载
		if(DownloadService.currentData!=null&&packageName.trim().equals(DownloadService.currentData.getPackageName().trim())){
			return 1;
		}
		//在下载队列中
		if(DownloadService.pendingDownloads!=null&&DownloadService.pendingDownloads.size()>0){
			LogUtil.logDebug(logTag, "queryIsDownloadBy() -- the datas.size() is:"+DownloadService.pendingDownloads.size());
			for(int i=0;i<DownloadService.pendingDownloads.size();i++){
				InstallInfo d= (InstallInfo) DownloadService.pendingDownloads.get(i);
				LogUtil.logDebug(logTag, "queryIsDownloadBy() -- the d.getPackagename() is:"+d.getPackageName());
				if(packageName.trim().equals(d.getPackageName().trim())){
					return 2;
				}
			}
		}
		return -1;
	}
	/**
	 * 清理下载记录
	 */
	public static void clearRubish(){
		// Empties only the cached record list; the queue and the stored rows are untouched.
		if(downloadDatas!=null){
			downloadDatas.clear();
		}
	}
	/**
	 * notifiction相关
	 * */
	private void initNotification(){
		// Built once per service instance with the app's icon and an empty ticker, then reused for
		// every later task.
		if(this.notification==null){
			int icon = this.getApplicationInfo().icon;
			this.notification = new Notification(icon,"",System.currentTimeMillis());
			this.notificationManager = (NotificationManager)this.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			Intent intent = new Intent(this,DownloadService.class);
			this.pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
			this.notification.contentIntent = this.pendingIntent;
		}
	}
	/**
	 * 解析Message
	 * @param msg
	 * @return
	 */
	private InstallInfo parseMessage(Message msg){
		// Rebuilds a request from the message bundle; content is read from "writecontent" and the
		// display name from "appName". A null message gives an empty InstallInfo.
		InstallInfo data = new InstallInfo();
		if(msg!=null){
			data.setDisplayName(msg.getData().getString("appName"));
			data.setFileName(msg.getData().getString("fileName"));
			data.setPackageName(msg.getData().getString("packageName"));
			data.setRequestMethodName(msg.getData().getString("requestMethodName"));
			data.setSavePath(msg.getData().getString("savePath"));
			data.setUrl(msg.getData().getString("url"));
			data.setRequestType(msg.getData().getInt("requestType"));
			data.setRequestNum(msg.getData().getInt("requestNum"));
			data.setRequestAction(msg.getData().getString("requestAction"));
			data.setContent(msg.getData().getString("writecontent"));
		}
		return data;
	}
	/**
	 * 处理下载消息
	 * @param what
	 * @param msg
	 */
	private void handleDownloadMessage(int what,Message msg){
		// what 0 is a failure: show the error, broadcast state 4, store state 4 for the package
		// and move on to the next queued download.
		if(what==0){
			ResultMessenger.showErrorInfo(this,msg,true);
			//发送下载失败广播action
			String packageName = currentData.getPackageName();
			LogUtil.logWarning(logTag,"handleMessage() -- the download apk is faile,and the packageName is:"+packageName);
			this.sendDownloadStatusBroadcast(ResultMessenger.failedAction(this, currentData.getAdUnitId()), packageName,4);
			InstallInfoStore.getInstance(appContext).updateState(currentData.getPackageName(), 4);
			this.switchToNextDownload();
		}else if(what==1||what==2){
			//15秒后重新提交请求
			InstallInfo data = this.parseMessage(msg);
			//发送Message等待
			Message message = new Message();
			// what 1 or 2 retries: the rebuilt request travels in obj and the original error text
			// in the data, posted to the handler as what 100028 after 15000 ms; other what values
			// are ignored.
			message.what = 100028;
			message.getData().putString("error", msg.getData().getString("error"));
			message.obj = data;
			handler.sendMessageDelayed(message, 15000);
		}
	}
	/**
	 * 安装当前下载的安装包
	 */
	private void installApk(){
		// The file path is the running download's save path and file name joined with a slash.
		String str = currentData.getSavePath()+"/"+currentData.getFileName();
		LogUtil.logDebug(logTag, "installSoft() -- str is:"+str );
		if(str==null||"".equals(str.trim())){return;}
		File file = new File(str);
		try {
			// Waits 500 ms on the calling thread before handing the file to FileUtil.installApk; a
			// missing file is only printed.
			Thread.sleep(500);
			FileUtil.installApk(file,this);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 存储状态
	 * @param packageName
	 * @param state
	 */
	private void saveState(String packageName,int state,Context context) {
		if (context == null) {
			return;
		}
		// Stores the state under the package name in the private "AdProperties" preferences;
		// commit writes synchronously.
		SharedPreferences preferences = context.getSharedPreferences(
				"AdProperties", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		if (packageName != null) {
			editor.putInt(packageName, state);
			editor.commit();
		} else {
			LogUtil.logWarning(logTag, "save the data to local failed,the str is null ");
		}
	}
	
	/******************************静态方法同步接口定义***************************************************/
	public static String getLogTag(){return DownloadService.logTag;}
	/**
	 * These static wrappers let code outside the class run the private steps on a given service
	 * instance.
	 */
	public static void dispatchMessage(DownloadService service,int what,Message msg){service.handleDownloadMessage(what, msg);}
	
	
	public static String getAdUnitId(DownloadService service){return service.adUnitId;}
	public static InstallInfo getCurrentData() {
		return DownloadService.currentData;
	}
	public static Context getAppContext() {
		return DownloadService.appContext;
	}
	public static void dispatchInstallApk(DownloadService service){service.installApk();}
	public static void dispatchSendDownloadStatusBroadcast(DownloadService service,String action,String packageName,int state){service.sendDownloadStatusBroadcast(action, packageName, state);}
	public static void dispatchSwitchToNextDownload(DownloadService service){service.switchToNextDownload();}
	public static void dispatchSaveState(DownloadService service,String packageName,int state,Context context){service.saveState(packageName, state, context);}
	public static void dispatchSendBroadcastAction(DownloadService service,String action,Bundle extras){service.sendBroadcastAction(action,extras);}
	/**
	 * Replaces the stored ad unit id and returns the same value.
	 */
	public static String setAdUnitId(DownloadService service,String adUintId){service.adUnitId = adUintId;return adUintId;}
	public static void dispatchStartAccessServer(DownloadService service,InstallInfo info,long waitTime,String adUnitId){service.startAccessServer(info, waitTime,adUnitId);}
}
