/*
 * Tracks upload progress per path with one notification each. The first notifyProgress call for a
 * path only creates its notification at 0%. That call picks a random id, builds the path's own
 * RemoteViews and registers a cancel receiver for an action equal to the id. Later calls add prog
 * to the stored total and repost using that path's saved view. Every step after creation looks up
 * progress and views by id.
 */
package com.dalmetro.android.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.RemoteViews;

import com.dalmetro.android.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Shows one progress notification per upload path. All of them share a single Notification object,
 * which is given the upload's own content view, built for each new path, before it is posted.
 */
public class UploadNotificationHandler {

	/**
	 * Path to notification id; entries are added once and never removed in this class.
	 */
	protected Map<String, Integer> mUploadNotificationsIDs;
	/**
	 * Running progress total per id, built up from the increments passed to notifyProgress.
	 */
	private Map<Integer, Integer> mUploadProgresses;
	private Map<Integer, RemoteViews> mContentViews;
	protected Context mContext;
	private final NotificationManager mNotificationManager;
	private Notification mNotification;
	private Random mRandomGenerator;
	public static boolean isNotificationManagerCreated = false;

	public UploadNotificationHandler(Context context) {
		mContext = context;

		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotification = new Notification(R.drawable.logo,
				"Uploading files...", System.currentTimeMillis());

		mUploadNotificationsIDs = new HashMap<String, Integer>();
		mUploadProgresses = new HashMap<Integer, Integer>();
		mContentViews = new HashMap<Integer, RemoteViews>();
		mRandomGenerator = new Random();
	}

	class CancelBroadcastHandler extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int id = intent.getExtras().getInt("id");
			handleCancelNotification(id);
		}
	}

	private int createNewUploadNotification(String path, String msg) {

		int id = mRandomGenerator.nextInt();
		mUploadNotificationsIDs.put(path, id);
		mUploadProgresses.put(id, 0);
		// Action string is the id itself, so id 42 listens for action "42".
		mContext.registerReceiver(new CancelBroadcastHandler(),
				new IntentFilter("" + id));

		mNotification.contentView = new RemoteViews(mContext.getPackageName(),
				R.layout.list_item_notification);
		// Kept by id so notifyProgress can put this view back on the shared Notification before
		// reposting.
		mContentViews.put(id, mNotification.contentView);
		mNotification.contentView.setImageViewResource(R.id.status_icon,
				R.drawable.logo);
		mNotification.contentView.setTextViewText(R.id.status_text, msg);

		mNotification.contentView.setProgressBar(R.id.status_progress, 100, 0,
				false);

		mNotification.contentView.setOnClickPendingIntent(R.id.button_cancel,
				createCancelIntent(mContext, id));
		mNotificationManager.notify(id, mNotification);
		return id;
	}

	/**
	 * The request code is the id, so each upload gets its own PendingIntent, and
	 * FLAG_UPDATE_CURRENT refreshes the id extra if one already exists.
	 */
	protected PendingIntent createCancelIntent(Context context, int id) {
		Intent i = new Intent(context, CancelUploadNotification.class);
		i.setAction(Intent.ACTION_GET_CONTENT);
		i.putExtra("id", id);
		return PendingIntent.getBroadcast(context, id, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * prog is an increment, not a total. The first call for a new path creates the notification at
	 * 0% and ignores prog.
	 */
	public void notifyProgress(String path, String title, String msg,
			int prog, Boolean canceled) {
		if (mUploadNotificationsIDs.containsKey(path)) {
			int prognum = mUploadNotificationsIDs.get(path);
			int currentProgress = mUploadProgresses.get(prognum);
			mNotification.contentView = mContentViews.get(prognum);
			// Uses the total from before this call's increment, so 40 + 20 still shows the cancel
			// button and the next call hides it.
			if (currentProgress > 50) {
				mNotification.contentView.setViewVisibility(R.id.button_cancel,
						View.GONE);
				mNotification.contentView.setViewVisibility(
						R.id.button_cancel_disabled, View.VISIBLE);
			}
			int newProgress = currentProgress + prog;
			mUploadProgresses.remove(prognum);
			mUploadProgresses.put(prognum, newProgress);
			mNotification.contentView.setTextViewText(R.id.status_text, msg);
			// Totals above 100 are drawn as a full bar; 90 + 30 stores 120 but shows 100.
			if (newProgress >= 100) {
				mNotification.contentView.setProgressBar(R.id.status_progress,
						100, 100, false);
				mNotificationManager.notify(prognum, mNotification);
			} else {
				mNotification.contentView.setProgressBar(R.id.status_progress,
						100, newProgress, false);
				mNotificationManager.notify(prognum, mNotification);
			}
		} else {
			createNewUploadNotification(path, msg);
		}
	}

	/**
	 * Reposts every known upload with its own view and a fixed status text.
	 */
	public void cancelUpload() {
		for (Map.Entry<Integer, RemoteViews> upload : mContentViews.entrySet()) {
			mNotification.contentView = upload.getValue();
			mNotification.contentView.setTextViewText(R.id.status_text, "bla");
			mNotificationManager.notify(upload.getKey(), mNotification);
		}
	}

	public void clearNotification(int id) {
		mNotificationManager.cancel(id);
	}

	/**
	 * Reached from CancelBroadcastHandler with the id from the intent extras; it only removes the
	 * notification.
	 */
	protected void handleCancelNotification(int id) {
		mNotificationManager.cancel(id);
	}

	public void clearAll() {
		mNotificationManager.cancelAll();
	}
}
