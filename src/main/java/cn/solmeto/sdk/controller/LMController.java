/*
 * Base class for the SDK's feature controllers: it holds the web view and context that subclasses
 * reuse. getSupports builds a script fragment that lists page features. Some entries are always
 * present; the rest depend on granted permissions, device features and sensors. checkPermission is
 * the single permission probe behind those conditions.
 */
package cn.solmeto.sdk.controller;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;

import cn.solmeto.sdk.IMWebView;
import cn.solmeto.sdk.LogUtil;

/**
 *@note SDK功能的控制模块,此控制模块主要用于控制.
 * 改模块为其它控制器模块的父类.其它模块继承该模块,
 * 获取相应的功能,达到控制的目的.
 */
public class LMController
{
	/**
	 * Protected so that subclasses can hand the same view and context to their own
	 * sub-controllers.
	 */
	protected IMWebView webView;
	protected Context context;
	private String tag = getClass().getSimpleName(); 
	
	private LMLocationController locationController;
	
	public LMController(IMWebView webView, Context context) 
	{		
		this.webView = webView;
		this.context = context;
	}
    
	public String getSupports()
	{
	   	// Each check appends an entry with a leading comma, and " ]" closes the list. A device
	   	// that grants only SEND_SMS and has no orientation sensor yields "supports: [ 'level-1',
	   	// 'level-2', 'screen', 'orientation', 'network', 'sms', 'video', 'audio', 'email' ]".
	   	String supports = "supports: [ 'level-1', 'level-2', 'screen', 'orientation', 'network'";
		
		locationController = new LMLocationController(this.webView,this.context);
     	locationController =  new LMLocationController(this.webView,this.context);
	
		boolean calendar = false;
		boolean camera = false;
		
		LocationManager locationManager = 
			(LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        SensorManager sensorManager = 
        	(SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
		
        // Network location counts with either the coarse or the fine permission.
        boolean network = checkPermission("android.permission.ACCESS_COARSE_LOCATION")
        		|| checkPermission("android.permission.ACCESS_FINE_LOCATION");
        
        boolean gps = false;
        // The GPS provider is queried only when the fine permission is held, and 'location' needs
        // both network and gps to be true.
        if (checkPermission("android.permission.ACCESS_FINE_LOCATION")) {
        	gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        if (network && gps)
           supports += ", 'location'";
        
        if (checkPermission("android.permission.SEND_SMS")) 
           supports += ", 'sms'";

        if (checkPermission("android.permission.CALL_PHONE")) 
            supports += ", 'phone'";
 
        // Calendar support needs both the read and the write permission.
        calendar = checkPermission("android.permission.WRITE_CALENDAR")
        	&& checkPermission("android.permission.READ_CALENDAR");
        
        if (calendar)
        	supports += ", 'calendar'";
        
        camera = checkPermission("android.permission.CAMERA");
        boolean hasFeature = this.context.getPackageManager().
        	hasSystemFeature("android.hardware.camera");
 
        // The camera entry needs both the permission and the device's camera feature.
        if (camera && hasFeature)
        	supports += ", 'camera'";
        
        if (checkPermission("android.permission.VIBRATE")) {
        	supports += ", 'shake'";
        }
        
        // 'video', 'audio' and 'email' are added on every device.
        supports+=", 'video'";
        supports+=", 'audio'";
    	
    	if (checkPermission("android.permission.WRITE_GSERVICES")){
    		supports+=", 'map'";
    	}	
        Sensor defaultSensor = sensorManager.getDefaultSensor(3);// 3: Sensor.TYPE_ORIENTATION
        // 'heading' depends only on the device reporting a default sensor of that type, not on any
        // permission.
        if(defaultSensor!=null ){
        	supports+=", 'heading'";
        }

        supports += ", 'email'";
    	
    	supports += " ]";
    	LogUtil.logWarning("LMController", "getSupports: "+supports);

    	return supports;
	}
	
	/**
	 *判断相应权限是否开启.
	*/
	private boolean checkPermission(String permision) 
	{			
		LogUtil.logInfo(this.tag, "checkPermision() -- permision:"+permision);
	 	// A null or blank name counts as not granted, and any exception from the check also yields
	 	// false instead of propagating.
	 	if(permision!=null && !"".equals(permision.trim())){		 
		 	try{
		 		// checkCallingOrSelfPermission grants if either the calling process or this app
		 		// holds the permission.
		 		if ((this.context.checkCallingOrSelfPermission(permision) == 
		 						PackageManager.PERMISSION_GRANTED)) {
		 				return true;
		 			}
		 			
	 		}catch (Exception e) {
	 				e.printStackTrace();
	 		}
	 	}
	 	return false;
	 }

	public String getVersion() 
	{
		// Returns the platform API level as a string.
		return String.valueOf(android.os.Build.VERSION.SDK);
	}

}
