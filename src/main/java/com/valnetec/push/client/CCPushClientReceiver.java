/*
 * Handles push broadcasts for this app. After boot it restarts the push service inside this
 * package, and on a show-notification broadcast it builds a system notification from the intent
 * extras. Tapping that notification sends command 3, with the package, app id and message id, back
 * to the push service. Update broadcasts are received but do nothing.
 */
package com.valnetec.push.client;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Log;

import com.valnetec.push.service.DeviceInfo;
import com.valnetec.push.service.util.CocoLog;

import java.lang.reflect.Field;

public class CCPushClientReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		
		if("com.valnetec.push.service.action.UPDATE".equals(intent.getAction()))
		{
			//doing nothing now
		}else if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
		{
			String str = DeviceInfo.getPackageName(context);
			Log.d("CCPush","Reboot and start srvice pac = "+str);
			Intent i = new Intent( "coco.push.service" );
			// Limiting the intent to this package keeps the implicit action from reaching another
			// app's service.
			i.setPackage(context.getPackageName());
			context.startService(i);	
		}else if("com.valnetec.push.service.action.notification.SHOW".equals(intent.getAction())){
			String str = DeviceInfo.getPackageName(context);
			CocoLog.debug("Receive push broadcast. Action=" + intent.getAction()+", current app packge="+str);
			String notifyTitle = intent.getStringExtra("notify_title");
			String notifyText = intent.getStringExtra("notify_text");
			String packageName = intent.getStringExtra("package");
			
			String notifyAppid = intent.getStringExtra("notify_Appid");
			String notifyMsgid = intent.getStringExtra("notify_Msgid");
			
			CocoLog.debug("Receive push broadcast. notifyTitle=" + notifyTitle+", current app notifyText= "+notifyText+", current app notifyAppid= "+notifyAppid+", current app notifyMsgid= "+notifyMsgid);
			PackageManager pm = context.getPackageManager();
			
			try {
				// The target package's meta-data is read here, and a missing package throws
				// NameNotFoundException, so no notification is shown and only a stack trace is
				// printed.
				ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
				// With no meta-data bundle the id becomes 0, which selects the application icon
				// below.
				int iconid = info.metaData == null ? 0 : info.metaData.getInt("notify_icon");
				CocoLog.debug("first is a "+iconid);
				boolean isAppIcon = false;
				if(iconid == 0){
					isAppIcon = true;
					iconid = info.icon;
				}
				// A random id means earlier notifications are not replaced, and using it as the
				// PendingIntent request code keeps each tap intent distinct under
				// FLAG_UPDATE_CURRENT.
				int notificationId = (int) (Math.random() * Integer.MAX_VALUE);
				Notification noti = new Notification(iconid, notifyTitle, System.currentTimeMillis());
				// 伴随默认
				noti.defaults =  Notification.DEFAULT_ALL; 
				// Auto-cancel removes the notification once it is tapped.
				noti.flags = Notification.FLAG_AUTO_CANCEL;
				//直接点击默认
				Intent clickIntent = new Intent("coco.push.service");
				clickIntent.setPackage(context.getPackageName());
				
				clickIntent.putExtra("command", 3);
				clickIntent.putExtra("package", packageName);
				clickIntent.putExtra("appId", notifyAppid);
				clickIntent.putExtra("msgId", notifyMsgid);
				
				PendingIntent pi = PendingIntent.getService(context, notificationId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				
				noti.setLatestEventInfo(context, notifyTitle, notifyText, pi);
				// Only when a meta-data icon was used is the icon view in the content layout
				// overwritten with the target app's icon bitmap.
				if(!isAppIcon){
					Bitmap appIcon = DeviceInfo.getAppIcon(context, packageName);
					// id of the icon view inside the system notification layout
					int iconViewId = 0;
					try {
					    @SuppressWarnings("rawtypes")
					    Class clazz = Class.forName("com.android.internal.R$id");
					    Field field = clazz.getField("icon");
					    field.setAccessible(true);
					    iconViewId = field.getInt(null);
					} catch (ClassNotFoundException e) {
					    e.printStackTrace();
					} catch (NoSuchFieldException e) {
					    e.printStackTrace();
					} catch (IllegalArgumentException e) {
					    e.printStackTrace();
					} catch (IllegalAccessException e) {
					    e.printStackTrace();
					}
					noti.contentView.setImageViewBitmap(iconViewId, appIcon);
				}
				NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				nm.notify(notificationId, noti);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
		}
	
	}

}
