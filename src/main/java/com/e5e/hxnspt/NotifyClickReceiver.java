/*
 * Reacts to a notification-click broadcast: if this app has a running task, it opens the web view
 * screen with the intent's URL and open mode; otherwise it starts the main screen.
 */
package com.e5e.hxnspt;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class NotifyClickReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any nonzero result counts as alive, whether the app is in front (1) or only further back
		// (2).
		if(isAppAlive(context, context.getPackageName())>0)
		{
			String url=intent.getStringExtra("urla");
			String openway=intent.getStringExtra("openway");
			Log.e("testaa",String.valueOf(url));
			// When the app is alive but no "urla" extra is sent, nothing is started.
			if(url!=null)
			{
				Intent i=new Intent();

				i.putExtra("url",url);
            	i.putExtra("openway",openway);
				i.setClass(context, webview.class);
				// Required because a receiver's context is not an activity.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
				
			}
		}else
		{
			 Intent i = new Intent();
             i.setClass(context, MainActivity.class);
             i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
             context.startActivity(i);
		}
		
	}
	public static String getRunningActivityName(Context mContext) {
	    ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
	    String runningActivity = activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
	    // Keeps the text after the last dot, so "com.e5e.hxnspt.MainActivity" gives
	    // "MainActivity".
	    return runningActivity.substring(runningActivity.lastIndexOf(".") + 1);	 
	}

	
	public static int isAppAlive(Context context, String packageName) {
	    ActivityManager activityManager = (ActivityManager) context.getSystemService(android.app.Activity.ACTIVITY_SERVICE);
	    List<RunningTaskInfo> runningTasks = activityManager.getRunningTasks(20);
	   
	    // Task 0 is the frontmost and gives 1; a match among the rest, up to 20 tasks, gives 2; no
	    // match gives 0.
	    if(runningTasks.get(0).topActivity.getPackageName().equals(packageName)) {
	        return 1;
	    } else{ for (RunningTaskInfo task : runningTasks) {
	        if (task.topActivity.getPackageName().equals(packageName)) {
	            return 2;
	        } 
	        }
	        return 0;
	    }
	    
	}
	
	
}
