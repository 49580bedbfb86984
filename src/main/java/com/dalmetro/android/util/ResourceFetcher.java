package com.dalmetro.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.widget.Toast;

import com.dalmetro.android.fre.DalmeTroExtensionContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper method for getting resource files.  For FRE, we'll want a helper that
 * tries to go through the DalmeTroExtensionContext.
 *
 */
public class ResourceFetcher {

	private static final String TAG = "ResourceFetcher";

	private Context context;
	private Resources resources;
	private String packageName;
	/**
	 * Static and shared by all instances. Once set, every fetcher resolves resources, config,
	 * intents and status through it.
	 */
	private static DalmeTroExtensionContext freContext;
	
	/**
	 * Create a resource fetcher.  If an FRE context has been set, resources
	 * are looked up through it; otherwise the passed in resources are used.
	 * 
	 * @param r the resource interface
	 * @param packageName the package name used to look up resources
	 * @param c the context we're running on
	 */
	public ResourceFetcher(Resources r, String packageName, Context c) {
		this.resources = r;
		this.packageName = packageName;
		this.context = c;

	}
	
	public JSONObject getConfig() {
		// Falls back to the default when no FRE context is set or when it has no config.
		return (freContext == null || freContext.getConfig() == null)?getDefaultConfig():freContext.getConfig();
	}
	
	/**
	 * Returns the default configuration settings that should be used.  This
	 * corresponds to the current default configuration:  allow multiple images
	 * to be picked and allow cancelling the entire operation.
	 * 
	 */
	private static JSONObject getDefaultConfig() {
		// Builds {"actions":[cancel/"Cancel", upload/"Upload"], "select":"multiple"}. On a
		// JSONException it returns an empty object, never null.
		JSONObject json = null;
		try {
			// create a cancel action
			JSONObject cancelAction = new JSONObject();
			cancelAction.put("action", "cancel");
			cancelAction.put("label", "Cancel");
			JSONObject doneAction = new JSONObject();
			doneAction.put("action", "upload");
			doneAction.put("label", "Upload");
			JSONArray actions = new JSONArray();
			actions.put(cancelAction);
			actions.put(doneAction);
			// some additional customizations
			json = new JSONObject();
			json.put("actions", actions);
			json.put("select", "multiple");
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
			json = new JSONObject();
		}
		return json;
	}
	
	public String getString(String id) {
		// getIdentifier only logs an unknown name, so a bad id reaches getString and throws there.
		return context.getString(this.getIdentifier(id, "string"));
	}
	
	/**
	 * Grab an Intent to be sent to the receiver.  When an FRE context is set,
	 * its context type is appended to the action.
	 * 
	 * @param action the base action name
	 * @return the intent for the action
	 */
	public static Intent getIntent(String action) {
		// With an FRE context the action gets "." plus the context's contextType appended, so
		// receivers must register for that suffixed action.
		return (freContext != null && freContext instanceof DalmeTroExtensionContext)
				?new Intent(action+"."+freContext.contextType)
				:new Intent(action);
	}
	
	public int getIdentifier(String key, String group) {
		int id;
		if (freContext == null) {
			id = resources.getIdentifier(key, group, packageName);
		} else {
			// FRE lookups take one combined name, "group.key", e.g. "string.title".
			id = freContext.getResourceId(group+"."+key);
		}
		// Zero or negative ids are logged and still returned; no exception is raised here.
		if (id <= 0) {
			Log.e(TAG, "Invalid identifier being returned for "+group+"."+key);
		}
		return id;
	}
	
	/**
	 * These methods are static so that we only have to specify the FRE context once.
	 *  
	 */
	public static void setFREContext(DalmeTroExtensionContext fre) {
		freContext = fre;
	}
	
	public static void sendStatus(Context c, String key, String value) {
		Log.v(TAG, "sendStatus("+key+", "+value+")");
		// Without an FRE context the status is only shown as a long toast.
		if (freContext != null) {
			Log.v(TAG, "freContext != null");
			freContext.dispatchStatusEventAsync(key, value);
		} else {
			// for now, just flash a message
			Log.v(TAG, "freContext == null");
			// XXX for now, this is really just debugging.
			Toast.makeText(c, "Status! Key: "+key+", value: "+value, Toast.LENGTH_LONG).show();
		}
	}

}
