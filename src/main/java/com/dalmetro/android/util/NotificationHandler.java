/*
 * Posts an ongoing notification with a custom layout that shows the logo, empty status text and a
 * progress bar at 0 of 100. Each call posts under the fixed id 42, so a later call replaces the
 * earlier notification instead of adding another.
 */
package com.dalmetro.android.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.dalmetro.android.R;

public class NotificationHandler {

	public void notify(Context context) {
		long when = System.currentTimeMillis();
		Context appContext = context.getApplicationContext();
		PendingIntent contentIntent = 
				PendingIntent.getActivity(context, 0, new Intent(), 0);
			Notification notification = new Notification(R.drawable.logo, "simulating a download", when);
			// FLAG_ONGOING_EVENT keeps the notification from being dismissed by the user.
			notification.flags |= Notification.FLAG_ONGOING_EVENT;

			notification.contentView = 
				new RemoteViews(appContext.getPackageName(), R.layout.upload_notification);
			notification.contentIntent = contentIntent;
						
			notification.contentView.setImageViewResource(R.id.status_icon, R.drawable.logo);
			notification.contentView.setTextViewText(R.id.status_text, "");
			
			NotificationManager notifyMgr = 
				(NotificationManager) 
					appContext.getSystemService(Context.NOTIFICATION_SERVICE);
			notification.contentView.setProgressBar(R.id.status_progress, 100, 0, false);
			notifyMgr.notify(42, notification);
	}
}
