package com.adobe.fre;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Adobe AIR runtime's extension context. The host hands in the activity; each
 * status event is kept in order, as {code, level}, and printed.
 */
public abstract class FREContext {

	private Activity activity;
	private final List<String[]> statusEvents = Collections.synchronizedList(new ArrayList<String[]>());

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		return activity;
	}

	/** Called by the host, as AIR does with its own activity. */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void dispatchStatusEventAsync(String code, String level) {
		statusEvents.add(new String[] {code, level});
		System.out.println("status event: " + code + " " + level);
	}

	/** The status events dispatched so far, oldest first. */
	public List<String[]> getStatusEvents() {
		synchronized (statusEvents) {
			return new ArrayList<String[]>(statusEvents);
		}
	}

	/** Resolves "type.name" through the activity's resources; 0 when there is no such resource. */
	public int getResourceId(String name) {
		int dot = name.indexOf('.');
		return activity.getResources().getIdentifier(name.substring(dot + 1), name.substring(0, dot), activity.getPackageName());
	}
}
