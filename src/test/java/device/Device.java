package device;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Joins the stand-ins as the device and the AIR host do: registers the device's providers, fills
 * the media store with real files, and hands an extension's context an activity.
 */
public class Device {

	private static final Map<FREContext, Map<String, FREFunction>> functions = new WeakHashMap<FREContext, Map<String, FREFunction>>();

	public static void registerProviders() {
		Robolectric.setupContentProvider(DeviceStoreProvider.class, "media");
		Robolectric.setupContentProvider(DeviceStoreProvider.class, "com.android.contacts");
	}

	/**
	 * Writes a file of the given size under external storage and adds its row to the table.
	 */
	public static String addMedia(Uri table, String name, String mimeType, long modifiedSeconds, int size) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[size]);
		out.close();
		ContentValues values = new ContentValues();
		values.put("_data", file.getAbsolutePath());
		values.put("_display_name", name);
		values.put("mime_type", mimeType);
		values.put("date_modified", modifiedSeconds);
		values.put("_size", size);
		if (mimeType.startsWith("audio")) {
			values.put("album_key", name);
		}
		RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
		return file.getAbsolutePath();
	}

	/** Creates the extension's context and hands it an activity, as AIR does. */
	@SuppressWarnings("unchecked")
	public static <C extends FREContext> C air(FREExtension extension, String contextType) {
		extension.initialize();
		C context = (C) extension.createContext(contextType);
		context.setActivity(Robolectric.setupActivity(Activity.class));
		return context;
	}

	/** Calls the context's function by name, from the map that AIR reads once per context. */
	public static FREObject call(FREContext context, String function, Object... args) throws Exception {
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			objects[i] = args[i] instanceof Number ? FREObject.newObject(((Number) args[i]).doubleValue()) : FREObject.newObject((String) args[i]);
		}
		System.out.println("call " + function + Arrays.toString(args));
		return functions.computeIfAbsent(context, FREContext::getFunctions).get(function).call(context, objects);
	}
}
