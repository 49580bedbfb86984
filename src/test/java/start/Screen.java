/*
 * Launches activities the way the manifest resolves their intents and prints what they show, for
 * MenuStart and AirHost. launch builds the activity, runs it through its lifecycle, idles the main
 * looper and prints the screen. print walks the visible views and then lists every intent the
 * activity started. printNotifications inflates each active notification's content view to read
 * its progress bar.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalmetro.android.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Launches activities as Android resolves their intents from the manifest, and prints what they
 * show, for the starts.
 */
class Screen {

	/**
	 * Resolves the intent, launches its activity through the lifecycle, and prints its screen; an
	 * intent for another app is only printed.
	 */
	static Activity launch(Intent intent) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
		// An explicit intent with a component is launched even when resolution finds nothing.
		if (info == null && intent.getComponent() == null) {
			System.out.println("started: " + intent + " -> an app of the device, not of this package");
			return null;
		}
		// A set component wins over the resolved activity.
		String name = intent.getComponent() != null ? intent.getComponent().getClassName() : info.activityInfo.name;
		System.out.println("started: " + intent + " -> " + name);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).create();
		if (controller.get().isFinishing()) {
			// Android skips the rest of the lifecycle for an activity that finishes in onCreate.
			controller.destroy();
		} else {
			// The full lifecycle up to visible() puts the activity's window on screen before
			// printing.
			controller.start().postCreate(null).resume().visible();
		}
		// Runs the work posted during the lifecycle, so the printed views show its results.
		shadowOf(Looper.getMainLooper()).idle();
		print(controller.get());
		return controller.get();
	}

	static void print(Activity activity) {
		System.out.println("screen of " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : "") + ":");
		// A finished activity is named but its views are not walked.
		if (!activity.isFinishing()) {
			print(activity.getWindow().getDecorView(), "  ");
		}
		Intent next;
		// Drains the started intents, so each is printed once and later calls see none.
		while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
			System.out.println("  it started: " + next);
		}
	}

	private static void print(View view, String indent) {
		// A view that is not VISIBLE is skipped with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// A TextView with empty text prints nothing, but its children are still walked.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		} else if (view instanceof AdapterView) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((AdapterView<?>) view).getCount() + " items");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Only the children of an adapter view get two more spaces of indent; other groups
				// keep theirs.
				print(((ViewGroup) view).getChildAt(i), indent + (view instanceof AdapterView ? "  " : ""));
			}
		}
	}

	/** Prints each posted notification and the progress that its content view shows. */
	static void printNotifications() {
		Context app = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (StatusBarNotification posted : manager.getActiveNotifications()) {
			Notification notification = posted.getNotification();
			// The remote content view is applied to a new FrameLayout so its status_progress bar
			// can be read.
			ProgressBar progress = notification.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.status_progress);
			// Prints the id, ticker text, ", ongoing" when FLAG_ONGOING_EVENT is set, and the
			// bar's progress over its max.
			System.out.println("notification " + posted.getId() + ": " + notification.tickerText
					+ ((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0 ? ", ongoing" : "")
					+ ", progress " + progress.getProgress() + " of " + progress.getMax());
		}
	}
}
