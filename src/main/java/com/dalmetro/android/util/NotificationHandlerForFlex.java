package com.dalmetro.android.util;

import android.content.Context;

import java.util.Map;

public class NotificationHandlerForFlex extends UploadNotificationHandler{

	public NotificationHandlerForFlex(Context context) {
		super(context);
	}
	
	@Override
	protected void handleCancelNotification(int notificationID) {
		super.handleCancelNotification(notificationID);
		String src = null;
		//See if you can map the notif id to the source file
		if(mUploadNotificationsIDs.containsValue(notificationID))
		{
			for(Map.Entry<String, Integer> entry : mUploadNotificationsIDs.entrySet()) 
			{
				// Scans every entry without breaking, so if several sources share this id, the
				// last one iterated wins.
				src = entry.getValue().equals(notificationID) ? entry.getKey() : src;
			}
		}
		// An unmapped id is still reported, with an empty source string.
		src = (src == null) ? "" : src;
		//send the event to the AIR side to handle 
        ResourceFetcher.sendStatus(mContext, "cancel_upload", src);
		
	}

}
