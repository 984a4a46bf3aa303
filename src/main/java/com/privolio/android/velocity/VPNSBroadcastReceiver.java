/*
 * Receives Google Cloud Messaging broadcasts and turns each data message into either a status-bar
 * notification or a direct jump into VMenuStyleActivity. onReceive sets aside the send-error and
 * deleted message types and hands the extras of every other message to notifyForNews.
 * notifyForNews asks isRunning whether this package owns the top task. If it does, the activity is
 * started with the "values" and "id" extras. Otherwise sendNotification posts a notification that
 * opens the same activity with the whole bundle.
 */
package com.privolio.android.velocity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.privolio.android.utils.GKIMLog;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dorteto.velocity.R;

import java.util.List;

public class VPNSBroadcastReceiver extends BroadcastReceiver{
	private static final String TAG = VPNSBroadcastReceiver.class.getSimpleName();
	
	/**
	 * A fixed ID, so each new push replaces the notification already shown instead of adding
	 * another.
	 */
	public static final int NOTIFICATION_ID = 1;
	
	/**
	 * Key for the push category; its value is forwarded as an extra and also becomes the "New ..."
	 * notification text.
	 */
	private static final String PUSH_KEY_TYPE = "values";
	private static final String PUSH_KEY_ID = "id";

    /**
     * Assigned each time sendNotification runs and used only inside that call.
     */
    private NotificationManager mNotificationManager;

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		GKIMLog.lf(context, 1, TAG + "=>onReceive: " + intent);
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		// Any type other than the two checked below, including a null type, falls through to the
		// else branch and is treated as a data message.
		String messageType = gcm.getMessageType(intent);
		
		if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
			GKIMLog.lf(context, 0, TAG + "=>type: " + "MESSAGE_TYPE_SEND_ERROR");
		}else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
			GKIMLog.lf(context, 0, TAG + "=>type: " + "MESSAGE_TYPE_DELETED");
		}else{
			GKIMLog.lf(context, 0, TAG + "=>type: " + "OK");
			// The extras bundle is logged and passed on whole; notifyForNews reads its keys
			// directly.
			GKIMLog.lf(context, 0, TAG + "=>extra: " + intent.getExtras().toString());
			notifyForNews(context, intent.getExtras());
		}
        // The ordered-broadcast result is set to OK for every message type, after handling.
        setResultCode(Activity.RESULT_OK);
	}

	private void notifyForNews(Context context, Bundle bundle){
		// Starts empty, so a message without "values" produces the text "New " with nothing after
		// it.
		String type = "";
		if (bundle.containsKey(PUSH_KEY_TYPE)) {
			type = bundle.getString(PUSH_KEY_TYPE);
		}
		// If another app is in front, or no task is reported, the user is told through a
		// notification; if this app is in front, the activity opens at once.
		if (!isRunning(context)) {
			GKIMLog.lf(context, 0, TAG + "=> not running app");
			sendNotification(context, bundle, type);
		}else {
			GKIMLog.lf(context, 0, TAG + "=> app is running");
			Intent notifyIntent = new Intent(context, VMenuStyleActivity.class);
			// NEW_TASK is needed to start an activity from a receiver's non-Activity context;
			// SINGLE_TOP reuses the instance if it is already at the top of the stack.
			notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
			notifyIntent.putExtra(PUSH_KEY_TYPE, bundle.getString(PUSH_KEY_TYPE));
			notifyIntent.putExtra(PUSH_KEY_ID, bundle.getString(PUSH_KEY_ID));
			context.startActivity(notifyIntent);
		}
	}
	
	private boolean isRunning(Context context){
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    	ComponentName cn;
		// Only the single most recent task is requested; its top activity alone decides the
		// result.
		List< ActivityManager.RunningTaskInfo > taskInfo = 
	    am.getRunningTasks(1);
	    if (taskInfo.isEmpty()) return false;
	    GKIMLog.lf(context, 0, TAG + "=>" + "CURRENT Activity ::"+ taskInfo.get(0).topActivity);
	    cn = taskInfo.get(0).topActivity;
	    
	    // Uses contains, not equals, so for this package "com.a" a top package "com.a.extra" also
	    // counts as running.
	    return (cn != null && cn.getPackageName().contains(context.getPackageName()));
	}

    private void sendNotification(Context ctx, Bundle bundle, String type) {
        mNotificationManager =  (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        // Request code 0 with FLAG_UPDATE_CURRENT makes each push overwrite the extras of the
        // existing PendingIntent, so a tap delivers the latest bundle.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
        		new Intent(ctx, VMenuStyleActivity.class).putExtras(bundle), PendingIntent.FLAG_UPDATE_CURRENT);

        // One "New <type>" string feeds both the collapsed text and the expanded BigTextStyle
        // text; type "event" shows "New event".
        NotificationCompat.Builder mBuilder =
        		new NotificationCompat.Builder(ctx)
        .setSmallIcon(R.drawable.ic_launcher)
        .setContentTitle(ctx.getResources().getString(R.string.app_name))
        .setStyle(new NotificationCompat.BigTextStyle()
        .bigText("New " + type))
        .setContentText("New " + type);

        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

}
