/*
 * Bridges Unity to push registration and to local notifications. A Register method stores the
 * callback object name that Registered later uses to send the registration id back to Unity.
 * ShowNotification(Context, Bundle) is the entry point for payloads: items that are due go to the
 * display overload, and future ones go to the scheduling overload, whose alarm broadcast returns
 * through the receiver and service to this same entry point. The "BicaNotifications" preferences
 * map each scheduled id to its message; scheduling adds entries, display and cancellation remove
 * them, and CancelAllNotifications walks the keys.
 */
package com.taltanor.bicanotifications;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.amazon.device.messaging.ADM;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerProxyActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;
import java.util.Set;

public class BicaNotifications
{
	/**
	 * Unity object name that Registered messages; set by either Register method, so one of them
	 * must run before Registered.
	 */
	private String _callbackObject;
	private static final String _TAG = "BicaNotifications";
	
	private static BicaNotifications _instance;
	/**
	 * Creates the shared instance on first call and returns that same instance afterwards.
	 */
	public static BicaNotifications Instance()
	{
		if(BicaNotifications._instance == null)
			BicaNotifications._instance = new BicaNotifications();
	
		return(BicaNotifications._instance);
	}

	public void RegisterGoogle(String callbackObject, String googleAppID)
	{		
		this._callbackObject = callbackObject;
		
		try
		{
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(UnityPlayer.currentActivity);
            // Blocks until the registration id is returned; on IOException only a log entry is
            // made and Unity gets no callback.
            String regid = gcm.register(googleAppID);
			Registered(regid);
		}
		catch(IOException exc)
		{
			Log.e(_TAG, "GCM exception = " + exc.getMessage());
			exc.printStackTrace();			
		}
	}
	
	public void RegisterAmazon(String callbackObject)
	{
		this._callbackObject = callbackObject;
		
		// Skips Amazon registration when the ADM class cannot be loaded.
		if(IsClass("com.amazon.device.messaging.ADM") == true)
		{
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					try
					{	
						ADM adm = new ADM(UnityPlayer.currentActivity);
			            // Registration runs asynchronously; no id is returned here, so this method
			            // never calls Registered.
			            adm.startRegister();
					}
					catch(Exception exc)
					{
						Log.e(_TAG, exc.getMessage());
						exc.printStackTrace();
					}				}});
		}		
	}
	
	public void UnregisterGoogle()
	{
		try
		{
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(UnityPlayer.currentActivity);
			gcm.unregister();
		}
		catch(Exception exc)
		{
			Log.e(_TAG, "ERROR unregistering Google: " + exc.getMessage());	
			exc.printStackTrace();	
		}
	}

	public void UnregisterAmazon()
	{
		if(IsClass("com.amazon.device.messaging.ADM") == true)
		{
			UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
				public void run()
				{
					try
					{		
						ADM adm = new ADM(UnityPlayer.currentActivity);
						adm.startUnregister();
					}
					catch(Exception exc)
					{
						Log.e(_TAG, exc.getMessage());		
						exc.printStackTrace();	
					}
				}
			});
		}		
	}

	public void Registered(String registrationID)
	{
		UnityPlayer.UnitySendMessage(this._callbackObject, "PushNotificationRegistered", registrationID);        		
	}

	public static void CancelAllNotifications()
	{
        // Removes notifications already on screen first; the loop below then cancels the alarms
        // still pending.
        ClearNotifications();
        
        if(UnityPlayer.currentActivity != null)
        {
	        // Keys are ids written with Integer.toString by the scheduling overload, so parseInt
	        // succeeds on them.
	        Set<String> ids = UnityPlayer.currentActivity.getApplicationContext().getSharedPreferences("BicaNotifications", Context.MODE_PRIVATE).getAll().keySet();
	        for(String id: ids)
	        {
	        	CancelNotification(Integer.parseInt(id)); 
	        }
        }
	}
	
	public static void ClearNotifications()
	{
        if(UnityPlayer.currentActivity != null)
        {
			NotificationManager notificationManager = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancelAll();
        }
	}

	public static void CancelNotification(int notificationID)
	{
        if(UnityPlayer.currentActivity != null)
        {        	
			// Alarms are matched by component and action, not by extras, so rebuilding the intent
			// with the id as its action finds the alarm set by the scheduling overload.
			Intent notificationIntent = new Intent(UnityPlayer.currentActivity, BicaNotificationBroadcastReceiver.class);
			notificationIntent.setAction(Integer.toString(notificationID));			
			PendingIntent contentIntent = PendingIntent.getBroadcast(UnityPlayer.currentActivity, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    
			AlarmManager alarmManager = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(contentIntent);			
			contentIntent.cancel();
			
			// Drops the id from the pending registry so CancelAllNotifications will not revisit
			// it.
			UnityPlayer.currentActivity.getApplicationContext().getSharedPreferences("BicaNotifications", Context.MODE_PRIVATE).edit().remove(Integer.toString(notificationID)).commit();
        }
	}
	
	public static void ShowNotification(Context context, Bundle extras)
	{
		// A random id is used when the payload has none, so such notifications rarely replace one
		// another.
		int notificationID = new Random().nextInt();
		if(extras.containsKey("id") == true)
			notificationID = Integer.parseInt(extras.get("id").toString());
		
		long time = System.currentTimeMillis();
		if(extras.containsKey("time") == true)
			time = extras.getLong("time");

        String title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        if(extras.containsKey("title") == true)
        	title = extras.getString("title");
        
        String sound = extras.getString("sound");
		String message = extras.getString("message");
		String bigIconOrImage = extras.getString("bigimage");
        String iconColor = extras.getString("color");
        String largeIconByPath = extras.getString("largeicon");
        
        // Due or past times display now; a future time is scheduled only while a Unity activity
        // exists, and otherwise nothing happens.
        if(time <= System.currentTimeMillis())
        	ShowNotification(context, title, message, largeIconByPath, bigIconOrImage, sound, iconColor, notificationID);        
        else if(UnityPlayer.currentActivity != null)
        {        	
        	ShowNotification(title, message, largeIconByPath, bigIconOrImage, sound, iconColor, notificationID, time);
        }
    }	
	
	/**
	 * Packs the fields into extras, sets a wake-up alarm at sendTime that broadcasts them to
	 * BicaNotificationBroadcastReceiver, and records the id in the pending registry.
	 */
	public static void ShowNotification(String title, String bodyMessage, String largeIconByPath, String bigIconOrImage, String sound, String iconColor, int id, long sendTime)
	{
		 Bundle extras = new Bundle();		 
		 extras.putString("title", title);
		 extras.putString("message", bodyMessage);		 
		 extras.putString("sound", sound);		 
		 extras.putLong("time", sendTime);
		 extras.putInt("id", id);
		 extras.putString("color", iconColor);	
		 extras.putString("bigimage", bigIconOrImage);
		 extras.putString("largeicon", largeIconByPath);	
		 
		 if(UnityPlayer.currentActivity != null)
		 {
			 Intent notificationIntent = new Intent(UnityPlayer.currentActivity, BicaNotificationBroadcastReceiver.class);
			 // Request code 0 is shared, so the id as action is what makes each id its own
			 // PendingIntent; for example, ids 7 and 8 get actions "7" and "8" and separate
			 // alarms.
			 notificationIntent.setAction(Integer.toString(id));			
			 notificationIntent.putExtras(extras); 
			 // FLAG_UPDATE_CURRENT lets rescheduling the same id replace the stored extras, and
			 // set then replaces that id's earlier alarm.
			 PendingIntent contentIntent = PendingIntent.getBroadcast(UnityPlayer.currentActivity, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);		 
		 
			 AlarmManager alarmManager = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
			 alarmManager.set(AlarmManager.RTC_WAKEUP, sendTime, contentIntent);
			 
			 UnityPlayer.currentActivity.getApplicationContext().getSharedPreferences("BicaNotifications", Context.MODE_PRIVATE).edit().putString(Integer.toString(id), bodyMessage).commit();
		 }
	}
	
	/**
	 * Builds and posts the notification at once, unless this app's process is visible or in the
	 * foreground.
	 */
	public static void ShowNotification(Context context, String title, String bodyMessage, String largeIconByPath, String bigIconOrImage, String sound, String iconColor, int id)
    {  
		if(UnityPlayer.currentActivity != null)
		{
			// Removed before the foreground check, so the id leaves the registry even when the
			// notification is suppressed.
			UnityPlayer.currentActivity.getApplicationContext().getSharedPreferences("BicaNotifications", Context.MODE_PRIVATE).edit().remove(Integer.toString(id)).commit();
			
			// Don't show notifications if the app is open and it's for the app that's open
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses())
			{
				if(processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE || processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
				{
					if(processInfo.processName.equals(context.getPackageName()) == true)
						return;
				}
			}
		}
		
		Resources res = context.getResources();
		    
		// Icon deets
		int iconID = res.getIdentifier("ic_stat_notificationicon", "drawable", context.getPackageName());
		// Falls back to the app_icon drawable when no dedicated status icon resource exists.
		if(iconID == 0)
			iconID = res.getIdentifier("app_icon", "drawable", context.getPackageName());

		// Create the intent
		Intent notificationIntent = new Intent(context, UnityPlayerProxyActivity.class);

		// A random request code gives each notification its own PendingIntent for the same
		// activity intent, instead of updating a shared one.
		int notificationIntentID = new Random().nextInt();
		PendingIntent contentIntent = PendingIntent.getActivity(context, notificationIntentID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
	    // Construct the notification	    
	    NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext());
	    builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_VIBRATE);
	    builder.setContentIntent(contentIntent);
	    builder.setContentText(bodyMessage);
	    builder.setWhen(System.currentTimeMillis());
	    builder.setAutoCancel(true);
	    builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
	    builder.setContentTitle(title);
	    	    
	    builder.setStyle(new NotificationCompat.BigTextStyle().bigText(bodyMessage));	

	    // Priority means it'll render a heads-up notification, if enabled
	    builder.setPriority(NotificationCompat.PRIORITY_HIGH);
	                        
	    builder.setSmallIcon(iconID);
	    
	    if(iconColor != null && iconColor.length() > 0)
	    	builder.setColor(Color.parseColor("#" + iconColor));
	    
	    if(largeIconByPath != null && largeIconByPath.length() > 0)
	    	builder.setLargeIcon(BitmapFromPath(context, largeIconByPath));
	    
	    if(bigIconOrImage != null && bigIconOrImage.length() > 0)
	    {
	    	// The picture style overrides the big-text style and raises priority to max.
	    	builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(BitmapFromPath(context, bigIconOrImage)));
	    	builder.setPriority(NotificationCompat.PRIORITY_MAX);
	    }
	    
	    // Sound
	    if(sound != null && sound.length() > 0 && sound.matches("^[0-9]+") == false)
	    {
		    int soundID = res.getIdentifier(sound, "raw", context.getPackageName());
	    	builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + soundID));    	
	    }
	    else
	    	builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
	    
	    // Alert the user
	    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    // Posting with an id that is already on screen replaces that notification.
	    notificationManager.notify(id, builder.build());	
    }    
	
	// Return a bitmap from the strings, either a path (http://...) or a resources string.
	private static Bitmap BitmapFromPath(Context context, String path)
	{
		Bitmap bmap = null;
		// URLs are downloaded synchronously on the calling thread; any failure leaves the result
		// null, and null is returned.
		if(path.startsWith("http://") == true || path.startsWith("https://") == true)
		{
			try 
			{
				URL myFileUrl = new URL (path);
				URLConnection conn = myFileUrl.openConnection();
				InputStream is = conn.getInputStream();
	 
				bmap = BitmapFactory.decodeStream(is);
				is.close();
			} 
			catch(Throwable t)
			{
				// Nothing to do, this is non-fatal.
			}
		}
		else
		{
			Resources res = context.getResources();
			int id = res.getIdentifier(path, "drawable", context.getPackageName());		
			bmap = BitmapFactory.decodeResource(res, id);
		}
		
		return(bmap);
	}
	
	/**
	 * Returns true only when Class.forName can load the named class; a missing class yields false.
	 */
	public boolean IsClass(String className)
	{	    
	    boolean isClass = false;
	    try 
	    {
	    	Class.forName(className);
	    	isClass = true;
	    } 
	    catch(ClassNotFoundException e) 
	    {
	    	// nothing to do
	    }
  
	    return(isClass);
	}		
}
