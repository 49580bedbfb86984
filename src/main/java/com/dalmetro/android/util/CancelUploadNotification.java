/*
 * Relays a cancel broadcast: reads its integer "id" extra and rebroadcasts it under an action
 * equal to that id's decimal text.
 */
package com.dalmetro.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CancelUploadNotification extends BroadcastReceiver{

	public static String CANCEL_NOTIFICATION = "cancelNotification";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		int id = (Integer) intent.getExtras().get("id");
		Intent i = new Intent(id + "");
		i.putExtra("id", id);
		context.sendBroadcast(i);
	}

}
