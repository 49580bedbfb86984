/*
 * Shows a fullscreen landscape menu of five buttons that share one click listener. On each click
 * the listener builds a JSON config, then dispatches on the clicked view's id. Four buttons start
 * an activity from an intent that ResourceFetcher returns for an action string; the fifth posts a
 * notification. Only the media selector and trimmer intents receive the config, as a string extra.
 */
package com.dalmetro.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.dalmetro.android.util.NotificationHandler;
import com.dalmetro.android.util.ResourceFetcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuActivity extends Activity {

    private static final String TAG = "MenuActivity";

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passing FLAG_FULLSCREEN as both value and mask sets only that flag and leaves the other
        // window flags unchanged.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        // Sensor landscape lets the device turn between both landscape orientations but never into
        // portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.component_menu);

        Button mediaSelectorButton = (Button) findViewById(R.id.menu_button_mediaselector);
        Button trimmerButton = (Button) findViewById(R.id.menu_button_trimmer);
        Button cameraPhotoButton = (Button) findViewById(R.id.menu_button_camera_photo);
        Button cameraVideoButton = (Button) findViewById(R.id.menu_button_camera_video);
        Button sendNotificationButton = (Button) findViewById(R.id.menu_button_send_notification);

        // One listener serves every button, so adding a button needs both a setOnClickListener
        // call below and a matching case in the switch.
        Button.OnClickListener listener = new Button.OnClickListener() {

            public void onClick(View view) {

                // The config is rebuilt on every click, including for the camera and notification
                // buttons, which ignore it. It serializes as
                // {"actions":[{"label":"Cancel!","action":"cancel"},{"label":...,"action":"upload"}],"selection":"multiple"},
                // with cancel first because it is put first.
                JSONObject config = new JSONObject();
                JSONArray actions = new JSONArray();
                JSONObject uploadOpt = new JSONObject();
                JSONObject cancelOpt = new JSONObject();

                try {
                    cancelOpt.put("label", "Cancel!");
                    cancelOpt.put("action", "cancel");

                    uploadOpt.put("label", "Upload that shit");
                    uploadOpt.put("action", "upload");

                    actions.put(cancelOpt);
                    actions.put(uploadOpt);

                    config.put("actions", actions);
                    config.put("selection", "multiple");
                } catch (JSONException e) {
                    // On a JSONException the error is only logged, so the config may be partly
                    // filled and is still sent.
                    Log.e(TAG, e.getMessage(), e);
                }

                Log.v(TAG, "config: " + config.toString());

                // A view id with no matching case does nothing.
                switch (view.getId()) {
                    case R.id.menu_button_mediaselector: {
                        Intent intent = ResourceFetcher.getIntent("com.dalmetro.android.mediaselector.SELECT_MEDIA");
                        // The extra key is the runtime package name followed by ".config", so the
                        // receiving activity must build the same key.
                        intent.putExtra(getPackageName() + ".config", config.toString());
                        startActivity(intent);
                        break;
                    }
                    case R.id.menu_button_trimmer: {
                        Intent intent = ResourceFetcher.getIntent("com.dalmetro.android.trimmer.TRIM_VIDEO");
                        // The data URI points at the raw resource named test inside the package.
                        intent.setData(Uri.parse("android.resource://com.dalmetro.android/raw/test"));
                        intent.putExtra(getPackageName() + ".config", config.toString());
                        intent.putExtra(getPackageName() + ".trimmer.type", "video/mp4");
                        startActivity(intent);
                        break;
                    }
                    case R.id.menu_button_camera_photo: {
                        Intent intent = ResourceFetcher.getIntent("com.dalmetro.android.camera.CAPTURE_IMAGE");
                        startActivity(intent);
                        break;
                    }
                    case R.id.menu_button_camera_video: {
                        Intent intent = ResourceFetcher.getIntent("com.dalmetro.android.camera.CAPTURE_VIDEO");
                        startActivity(intent);
                        break;
                    }
                    case R.id.menu_button_send_notification:
                        // The application context is passed rather than this activity.
                        new NotificationHandler().notify(getApplicationContext());
                        break;
                }
            }
        };

        cameraPhotoButton.setOnClickListener(listener);
        cameraVideoButton.setOnClickListener(listener);
        mediaSelectorButton.setOnClickListener(listener);
        trimmerButton.setOnClickListener(listener);
        sendNotificationButton.setOnClickListener(listener);
    }
}
