/*
 * Previews one media item and lets the user choose a time range of a video before handing it on.
 * Share intents (single or multiple) skip the UI: their file paths go out at once as a non-trim
 * "upload" status and the activity finishes. Otherwise an image is shown scaled to the screen, or
 * a video plays in the VideoView; once it is prepared and has enough keyframes, a RangeSeekBar
 * snapped to those keyframes is added. The handler, touch and bar listeners share the knob
 * positions and the reset flag. Buttons are rebuilt from config on each resume; a proceed button
 * starts a ThumbnailTask and may queue a TrimMp4Task that only runs in onDestroy.
 */
package com.dalmetro.android.trimmer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalmetro.android.util.DataUtils;
import com.dalmetro.android.util.MediaUtils;
import com.dalmetro.android.util.ResourceFetcher;
import com.dalmetro.android.videoservices.MP4Tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrimmerActivity extends Activity{
	private static final String TAG = "TrimmerActivity";
	public static final int RQ_CODE_TRIM = 52346;
	

    private Uri mContentUri;
    private String mContentType;
    private long mFileSize;
	private String mFilePath;
	/**
	 * Null until isTrimmable loads values from MP4Tool; onPrepared then divides each by the bar's
	 * absolute maximum and appends the duration ratio as the last legal value.
	 */
	private List<Double> mKeyFrames	= null;
	private List<Button> mProceedButtons = new ArrayList<Button>(2);
	private int mDuration;
	/**
	 * Knob positions in milliseconds, the VideoView's unit; onReadyClick divides them by 1000 to
	 * get seconds.
	 */
	private int minSeekValue;
	private int maxSeekValue;
	private RangeSeekBar<Integer> mRangeSeekBar;
	/**
	 * True when the max knob moved last, so PAUSE_PLAYER parks the preview on the knob the user
	 * just dragged.
	 */
	private boolean seekedForward;
	/**
	 * When set, the next tap-to-play seeks back to minSeekValue before starting.
	 */
	private boolean resetToMinValue = false;
	
	private int androidVersion;
	
	private ViewGroup mSeekBarContainer;
	private VideoView mVideoView;
	private ImageView mImageView;
	private ImageView mPlayButton;
	private TextView mSeekIndicator;
	/**
	 * Created in onReadyClick but only executed from onDestroy.
	 */
	private TrimMp4Task mTrimmerTaskToExecuteOnExit;
	
	private ResourceFetcher mRF;
	private JSONObject mConfig;
	
	private static final int MIN_KEYFRAMES_BETWEEN_KNOBS = 3;
	
	private static final int UPDATE_PROGRESS = 2;
	private static final int PAUSE_PLAYER = 3;
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message m){
			try{
				switch (m.what) { 
		        case UPDATE_PROGRESS:
		        	// Stops playback at the max knob with 100 ms slack: max 5000 and position 4920
		        	// gives 5020 >= 5000, so it pauses and seeks to 5000. A max knob within 100 ms
		        	// of the end is left to the completion listener.
		        	if (mVideoView.getCurrentPosition()+100 >= maxSeekValue && mVideoView.getCurrentPosition()+100 < mDuration){
		        		mVideoView.pause();
		        		mVideoView.seekTo(maxSeekValue);
		        		resetToMinValue = true;
		        		mPlayButton.setVisibility(View.VISIBLE);
		        	}
		        	if (mVideoView.isPlaying()){
		        		// Polls every 25 ms only while playing, so the loop ends by itself once
		        		// playback pauses.
		        		sendMessageDelayed(obtainMessage(UPDATE_PROGRESS), 25);
		        	}
		        	mRangeSeekBar.invalidate();
		            break;
		        case PAUSE_PLAYER:
		        	mVideoView.pause();
		        	// Queued right after start() on pre-Honeycomb devices; pauses again and shows
		        	// the frame at the knob that moved.
		        	mVideoView.seekTo( (seekedForward)? maxSeekValue : minSeekValue );
		        	break;
				}
			}catch (Exception e){
				Log.e(TAG, "Error handling message: "+e.getMessage());
				
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
        // Window features must be requested before setContentView, which is why these calls come
        // first.
        getWindow().requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setProgressBarIndeterminateVisibility(false);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		mRF = new ResourceFetcher(this.getResources(), this.getPackageName(), this);
		this.setContentView(mRF.getIdentifier("trimmer_activity", "layout"));
		      
        // Numeric Api Level to take different behaviour 
        androidVersion = Integer.parseInt(Build.VERSION.SDK);
        

        Intent intent = getIntent();      
        String action = intent.getAction();

     // Determining source of media content
        if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
        	Log.i(TAG, "Received intent with action "+action);
        	List<Uri> uris;
        	if (Intent.ACTION_SEND.equals(action)){
        		uris = new ArrayList<Uri>();
        		// ACTION_SEND carries a single stream extra, so it is wrapped in a list to share
        		// the loop below with ACTION_SEND_MULTIPLE.
        		uris.add((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
        	}else{
        		uris =  intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        	}
        	List<String> realPaths = new ArrayList<String>();
        	for (Uri uri: uris){
        		realPaths.add(MediaUtils.getRealPathFromURI(this, uri));
        	}
        	JSONObject completion = new JSONObject();
        	try {
				completion.put("trim", false);
				completion.put("completed", true);
	        	completion.put("paths", new JSONArray(realPaths));
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage(), e);
			}
        	Log.d(TAG, "Completing send action by sending"+completion.toString());
    		// The shared items are reported without any trimming and the activity finishes from
    		// onCreate; the views stay null, which is why onDestroy checks mVideoView.
    		ResourceFetcher.sendStatus(getApplicationContext(), "upload", completion.toString());
    		this.setResult(RESULT_OK);
    		finish();	        
        	
        }else {
	        if (intent.getData() != null) {
	    		mContentUri = getIntent().getData();
	        	mContentType = getIntent().getStringExtra( getPackageName()+".trimmer.type" );
	        } else {
	        	// Without intent data, a bundled raw resource is previewed as MP4.
	        	mContentUri = Uri.parse("android.resource://com.dalmetro.trimmer/raw/test");
	        	mContentType = "video/mp4";
	        }	
	        mFilePath = getFilePath();
	        File f = new File(mFilePath);
	        // Kept to estimate the trimmed size in the bar listener.
	        mFileSize = f.length();
	        
	        mVideoView = (VideoView) findViewById(mRF.getIdentifier("trimmer_video_view", "id"));
	        mImageView = (ImageView) findViewById(mRF.getIdentifier("trimmer_image_view", "id"));
	        mPlayButton = (ImageView) findViewById(mRF.getIdentifier("trimmer_button_play", "id"));
	        mSeekIndicator = (TextView) findViewById(mRF.getIdentifier("trimmer_duration_text", "id"));
	        
	        // Any type containing "image/" switches to a still preview; every other type goes to
	        // video playback.
	        if (mContentType.contains("image/")){
	        	Log.d(TAG, "Changing to image preview mode for uri " + mContentUri.toString() +", type " + mContentType);
	        	mVideoView.setVisibility(View.GONE);
	        	mImageView.setVisibility(View.VISIBLE);
	        	mImageView.setImageBitmap( resizeImageToScreen(mContentUri) );

	        }else{        	
	        	Log.d(TAG, "Proceeding in playback mode for uri " + mContentUri.toString() + ", type " + mContentType);
	        	mVideoView.setOnPreparedListener(getOnPreparedListener());
	        	mVideoView.setVideoURI(mContentUri);
	        	mVideoView.setOnTouchListener(getVideoViewOnTouchListener());
	        }
	        
	        mSeekBarContainer = (ViewGroup) findViewById(mRF.getIdentifier("trimmer_bar_container", "id"));
	        // Set in both modes; in video mode it brings back the play button once playback ends.
	        mVideoView.setOnCompletionListener(getOnCompletionListener());
        }
        
      }
	
	

	   
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resets the video view to full width and wrapped height after a configuration change.
        LinearLayout.LayoutParams newLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mVideoView.setLayoutParams(newLayoutParams);
       
    }
    private RangeSeekBar.OnRangeSeekBarChangeListener<Integer> getOnRangeSeekBarChangeListener(){
    	return new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
	        public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
	       
	            Log.v(TAG, "Range bar seeked! min: " + minValue + ", max: " + maxValue);
	            // Only the knob whose value differs is applied, and the video seeks to it so the
	            // user sees the frame at that edge.
	            if (minValue != minSeekValue){
	            	seekedForward = false;
	            	minSeekValue = minValue;
		            mVideoView.pause();		          
	            	mVideoView.seekTo(minValue);
	            }
	            if (maxValue != maxSeekValue){
	            	seekedForward = true;
	            	maxSeekValue = maxValue;
		            mVideoView.pause();
		            mVideoView.seekTo(maxValue);
	            }
	            int duration = maxSeekValue - minSeekValue;
	            // Size is estimated in proportion to duration: a 10 MB file of 60000 ms with a
	            // 15000 ms range gives about 2.5 MB. Multiplying in long before dividing keeps the
	            // precision.
	            long estimatedSize = mFileSize*duration/mDuration;
	            // The duration and size label shows only while the bar is pressed; on release the
	            // play button returns.
	            if (mRangeSeekBar.isPressed()){
	            	mSeekIndicator.setText(DataUtils.formatDuration(duration) + ", ~"+ DataUtils.formatFileSize(estimatedSize, 1024));
	            	mSeekIndicator.setVisibility(View.VISIBLE);
	            	mPlayButton.setVisibility(View.GONE);
	            	
	            }else{
	            	mSeekIndicator.setVisibility(View.GONE);
	            	mPlayButton.setVisibility(View.VISIBLE);
	            }
	            resetToMinValue = true;
	            
	            if (androidVersion < Build.VERSION_CODES.HONEYCOMB){
	            	mVideoView.start();
	            	mHandler.sendEmptyMessage(PAUSE_PLAYER);
	            }
	        	  
            		            	
	        }
	    };
    }
	/**
	 * Returns true at once if keyframes were already loaded. Otherwise it needs a video type and
	 * at least 3000 ms, then parses MP4Tool's comma-separated keyframes after a leading 0.0, so at
	 * least two parsed values are needed to pass the size check. A parse failure is logged and
	 * gives false.
	 */
	private boolean isTrimmable(){
		if (mKeyFrames != null && mKeyFrames.size() > 2){
			return true;
		}else if (!mContentType.startsWith("video")){
			return false;
		}else if (mDuration < 3000){ // If the video is less than 3 seconds do not trim
			return false;
		}else{
			try{
				MP4Tool.config(mFilePath, "", 0.0, 0.0);			
				String[] splitString = MP4Tool.getKeyFrames().split(",");
				
				mKeyFrames = new ArrayList<Double>();
				mKeyFrames.add(0.0);// Lets consider zero always as keyframe			
				for (String value: splitString){
					mKeyFrames.add( Double.parseDouble(value.trim()) );
				}
				if (mKeyFrames.size() > 2){
					return true;
				}		
				
			}catch (Exception e){
				Log.e(TAG, e.getMessage(), e);
			}
			return false;
		}		
	}
	private MediaPlayer.OnPreparedListener getOnPreparedListener(){
		return new MediaPlayer.OnPreparedListener() {
		    public void onPrepared(MediaPlayer arg0) {
		    	// onPrepared can fire again after resume; the duration is refreshed but the knob
		    	// range is kept when a bar exists.
		    	mDuration = mVideoView.getDuration();
		    	// A bar that is already built keeps its knobs, and the range they hold, when
		    	// onPrepared fires again after a resume.
		    	if (mRangeSeekBar == null){
		    		minSeekValue = 0;
		    		maxSeekValue = mDuration;
		    	}

		    	// Both conditions are needed: the video must be trimmable and the container empty,
		    	// otherwise a second prepare would add a duplicate bar.
		    	if (isTrimmable() && mSeekBarContainer.getChildCount() == 0){		  // Need this precondition to avoid adding the seek bar twice
		    		// create RangeSeekBar as Integer range between 0 and totalDuration
		    		mRangeSeekBar = new RangeSeekBar<Integer>(minSeekValue, maxSeekValue, mVideoView, mRF, TrimmerActivity.this);
		            mRangeSeekBar.setNotifyWhileDragging(true);	            
		            mSeekBarContainer.addView(mRangeSeekBar);
		            mRangeSeekBar.setOnRangeSeekBarChangeListener(getOnRangeSeekBarChangeListener());

				    try{
					    for (int i=0; i < mKeyFrames.size(); i++){				    	
					    	// Keyframe values are turned into fractions of the bar's absolute
					    	// maximum, the form passed to setLegalValues.
					    	mKeyFrames.set(i, mKeyFrames.get(i)/mRangeSeekBar.getAbsoluteMaxValue());				    	
					    }
					    
					    // The total duration is added as the last legal value
					    mKeyFrames.add( mVideoView.getDuration()*1.0/mRangeSeekBar.getAbsoluteMaxValue() );		    
					    
					    mRangeSeekBar.setLegalValues(mKeyFrames);
					    mRangeSeekBar.setMinLegalValueSpace(MIN_KEYFRAMES_BETWEEN_KNOBS);
				    }catch (Exception  e){
				    	Log.e(TAG, e.getMessage(), e);
				    }
		    	}
		    	// start, pause and seekTo(1) together make the first frame appear without playing
		    	// the clip.
		    	mVideoView.requestFocus();
	            mVideoView.start();   
	            mVideoView.pause();
	            mVideoView.seekTo(1);
	       
		    }
		};
	}
	private View.OnTouchListener getVideoViewOnTouchListener(){
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
		        // Only ACTION_DOWN is handled; returning true consumes it, and other actions fall
		        // through as unhandled.
		        if (event.getAction() == MotionEvent.ACTION_DOWN) {
		            Log.i(TAG, "VideoView click listener!");
		        	if (mVideoView.isPlaying()){
		            	mVideoView.pause();
		            	mPlayButton.setVisibility(View.VISIBLE);
		            	
		            }else{	            	
		            	// Playback restarts from the min knob when flagged, or when the playhead
		            	// is within 100 ms of the max knob and would stop at once.
		            	if (resetToMinValue || mVideoView.getCurrentPosition() + 100 >=  maxSeekValue ){	            	
		            		mVideoView.seekTo(minSeekValue);

		            		resetToMinValue = false;
		            	}	            	
		            	// Starts the polling loop that stops playback at the max knob.
		            	mHandler.sendEmptyMessage(UPDATE_PROGRESS);            	
		            	mVideoView.start();
		            	mPlayButton.setVisibility(View.GONE);
		            }

		            return true;
		        }
		        return false;
				
			}
					
		};
	}
	
	/**
	 * Builds the output name from the source name and the range in seconds: "clip.mp4" with
	 * 1500..4000 ms gives "clip_1.5_4.0". A trim is queued only when the video is trimmable and
	 * the range differs from the full clip; otherwise the thumbnail task receives a null trimmed
	 * path.
	 */
	private void onReadyClick(String action, View view){
		this.setResult(Activity.RESULT_OK);
		// Disabling the pressed button keeps a second tap from starting another thumbnail task.
		view.setEnabled(false);
		setProgressBarIndeterminateVisibility(true);
	
		double start = minSeekValue/1000.0;
		double end = maxSeekValue/1000.0;
		mVideoView.pause();
		mVideoView.seekTo(minSeekValue);
		String lastSegment = new File(mContentUri.getLastPathSegment()).getName();
		// A name without a dot is used whole.
		int lastDot = (lastSegment.contains(".") ? lastSegment.lastIndexOf(".") : lastSegment.length() );
		String trimmedFileName = lastSegment.substring(0,lastDot)+"_"+start+"_"+end;
		String trimmedFilePath = null;
		
		if ( isTrimmable() && (minSeekValue != 0 || maxSeekValue != mDuration) ){
			try {
				trimmedFilePath = getExternalFilesDir(null) + "/" + trimmedFileName + ".mp4";
				File trimmedFile = new File(trimmedFilePath);
				// The empty output file is created now so the deferred trim task writes into an
				// existing path.
				trimmedFile.createNewFile();
				
				mTrimmerTaskToExecuteOnExit = new TrimMp4Task(this.mFilePath, trimmedFilePath, start, end, action, this);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage(), e);
				
			}
		}
		new ThumbnailTask(this.mFilePath, trimmedFilePath, start, action, this).execute();
	}
	private String getFilePath(){
		// Content URIs are resolved to a file path through MediaUtils; any other scheme uses the
		// URI's path directly.
		if (mContentUri.getScheme().startsWith("content")){
			return MediaUtils.getRealPathFromURI(this, mContentUri);
    	}else {
    		return mContentUri.getPath();
    	}
	}

	private MediaPlayer.OnCompletionListener getOnCompletionListener(){
		return new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mPlayButton.setVisibility(View.VISIBLE);
			}
		};
	}
	/**
	 * Two-pass decode: the first reads only the bounds, the second decodes with a power-of-two
	 * sample size. Returns null if reading fails.
	 */
	private Bitmap resizeImageToScreen(Uri contentUri){
		String filePath;
		Bitmap scaledBitmap = null;
		if (contentUri.getScheme().startsWith("content")){
			filePath = MediaUtils.getRealPathFromURI(this, contentUri);
    	}else {
    		filePath = contentUri.getPath();
    	}
		File imgFile = new File(filePath);			
		
		try {
			//Decode image size
		    BitmapFactory.Options imageOptions = new BitmapFactory.Options();
			imageOptions.inJustDecodeBounds=true; 
			FileInputStream boundsStream = new FileInputStream(imgFile);
			BitmapFactory.decodeStream(boundsStream, null, imageOptions);
			boundsStream.close();
			
			Display display = getWindowManager().getDefaultDisplay();	
			
			
			Point size = new Point();
		    display.getSize(size);
		    int widthDisplay = size.x;
		    int heightDisplay = size.y;
		        		
			//Determine requested image sampling size to load the imageView:	
			int widthScale = imageOptions.outWidth;
			int heightScale = imageOptions.outHeight;

			int scale = 1;
			
			// Halves until a further halving would go below the display on both sides: a 4000x3000
			// image on a 1280x720 display gives 2000x1500, then 1000x750, then stops with scale 4.
			while(widthScale/2 >= widthDisplay 
					|| heightScale/2 >= heightDisplay){ 
			    widthScale /= 2;
			    heightScale /= 2;
			    scale *= 2;
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize=scale;
			FileInputStream imageStream = new FileInputStream(imgFile);
			scaledBitmap = BitmapFactory.decodeStream(imageStream, null, o2);
			imageStream.close();
			
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return scaledBitmap;
	}
	/**
	 * Rebuilds the action buttons from the config's "actions" array on each resume; clearing the
	 * container first avoids duplicates. A "cancel" action, in any letter case, finishes the
	 * activity, and any other action goes to onReadyClick with its action string.
	 */
	private void configure(){
		try{
			mConfig = mRF.getConfig();
			JSONArray actions = mConfig.optJSONArray("actions");
			final ViewGroup buttonContainer = (ViewGroup) findViewById(mRF.getIdentifier(
					"trimmer_button_container",
					"id"));
			buttonContainer.removeAllViews();
			if (actions != null){
				for (int i = 0; i < actions .length(); i++){
					JSONObject actionJson = (JSONObject)actions.get(i);
					Button b = new Button(this);
					b.setText(actionJson.optString("label"));
					// Zero width with weight 1 gives every button an equal share of the row.
					b.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
					
					buttonContainer.addView(b);
					final String action = actionJson.optString("action");
					if ("cancel".equalsIgnoreCase(action)){
						b.setOnClickListener(new View.OnClickListener(){
							public void onClick(View v) {								
								finish();
							}							
	        			});
					}else{
						mProceedButtons.add(b);
						b.setOnClickListener(new View.OnClickListener(){
							public void onClick(View v) {								
								onReadyClick(action, v);
							}							
	        			});
					}	
				}
			}
			Log.d(TAG, "Completed configuration: "+mConfig.toString());
		}catch (Exception e){
			// Guarantees mConfig is never left null after a failed load.
			if (mConfig == null){
				mConfig = new JSONObject();
			}
			Log.e(TAG, e.getMessage(), e);
		}
	}
	
	protected void onResume() {
		Log.v(TAG, "onResume()");
		configure();
		// Resuming the video after suspend lets onPrepared fire again; the bar it already built is
		// kept.
		mVideoView.resume();
    	super.onResume();
    }
    protected void onPause() {
		Log.v(TAG, "onPause()");
		
    	mVideoView.suspend();
    	super.onPause();
    }
    protected void onDestroy(){
    	Log.v(TAG, "onDestroy()");
    	if (mVideoView != null){
    		mVideoView.stopPlayback();
    	}
    	super.onDestroy();

    	// The queued trim runs only after the activity is torn down, with the activity passed in
    	// to the task.
    	if (mTrimmerTaskToExecuteOnExit != null){ 
    		mTrimmerTaskToExecuteOnExit.execute();
    	}
    }

}
