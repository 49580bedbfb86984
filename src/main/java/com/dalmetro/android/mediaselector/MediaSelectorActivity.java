/*
 * Shows the device's image, audio and video files in a landscape grid so the user can pick one or
 * several of them for upload. onCreate reads the config through ResourceFetcher to choose single
 * or multiple selection, binds the grid to MediaSelectorAdapter, and starts GetMediaTask, which
 * loads and sorts the list off the UI thread using the filter and sort choices kept in the
 * activity's private preferences. The options menu rewrites those preferences and reruns the task.
 * A tap either sends the item on at once (single mode) or toggles it in the adapter's selection
 * map until Done is pressed. Videos go to a trimming activity for a result; other choices are
 * reported as an "upload" status listing their paths, and the activity finishes.
 */
package com.dalmetro.android.mediaselector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmetro.android.mediaselector.data.AudioObject;
import com.dalmetro.android.mediaselector.data.FileStatus;
import com.dalmetro.android.mediaselector.data.ImageObject;
import com.dalmetro.android.mediaselector.data.MediaObject;
import com.dalmetro.android.mediaselector.data.VideoObject;
import com.dalmetro.android.util.DataUtils;
import com.dalmetro.android.util.MediaUtils;
import com.dalmetro.android.util.ResourceFetcher;
import com.dalmetro.android.util.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaSelectorActivity extends Activity {
	
	private static final String TAG = "MediaSelectorActivity";
	private MediaSelectorAdapter mAdapter;
	private TextView noMediaText;

	/**
	 * Activity-private preferences holding the show filters and sort order; assigned in onCreate
	 * before GetMediaTask first runs, and read by that task's background thread and by the menu
	 * callbacks.
	 */
	SharedPreferences prefs;
	
	/**
	 * Set only by configure() from the config's select key; decides whether taps toggle selection
	 * and whether the Done button is shown.
	 */
	private boolean mAllowSelectMultiple = false;
	private TextView mSelectionStatusText;
	private Button mDoneButton;
	
	/**
	 * Preference keys: the sort order as one of the SORT_ constants, and one boolean per media
	 * kind, each read with a default of true when absent.
	 */
	protected static final String PREFS_SORT = "upload_sort";
	protected static final String PREFS_SHOWIMG = "upload_show_images";
	protected static final String PREFS_SHOWAUDIO = "upload_show_audio";
	protected static final String PREFS_SHOWVIDEO = "upload_show_video";
	
	/**
	 * Values stored under PREFS_SORT; doInBackground maps each one to a MediaObject comparator,
	 * and SORT_NEWtoOLD is the default whenever the key is unset.
	 */
	protected static final int SORT_BY_SIZE = 4;
	protected static final int SORT_BY_TYPE = 3;
	protected static final int SORT_AtoZ = 2;
	protected static final int SORT_NEWtoOLD = 1;
	
	/**
	 * Request code for the trimming activity; onActivityResult acts only on this code.
	 */
	private final int REQ_TRIM_MULTIPLE = 52346;
	
	protected ResourceFetcher mRF;
	private GridView mGridView;
	/**
	 * Makes the padding adjustment in the global layout listener run once, on the first layout
	 * pass that has child views.
	 */
	private boolean layoutAdjusted = false;
	
	// will be used while the user is scrolling to slow down/eliminate background operations
	private Boolean mIsScrolling = false;
	
	// used like an "anti-mutex"
	private Boolean mIsScrollingSlowly = false;
	
	/**
	 * Config read through ResourceFetcher; configure() leaves it non-null, and
	 * proceedWithSingleItem passes it to the trimmer as a string extra.
	 */
	private JSONObject mConfig;

	@Override
	protected void onCreate(Bundle savedInstanceBundle) {
		super.onCreate(savedInstanceBundle);
		Log.v(TAG,"onCreate()");
		
		// Created first because configure() and every resource lookup below resolve ids by name
		// through it.
		mRF = new ResourceFetcher(getResources(), getPackageName(), this);
		
		configure();
		
		// Window flags, orientation and the progress feature are set before setContentView;
		// requestWindowFeature must run before content is added or the platform throws.
		getWindow().setFlags(	WindowManager.LayoutParams.FLAG_FULLSCREEN,
								WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		// The adapter starts with an empty list, so the grid shows no cells until GetMediaTask's
		// onPostExecute swaps in the loaded list.
		List<MediaObject> newList = new ArrayList<MediaObject>();

		mAdapter = new MediaSelectorAdapter(this,newList);
		
		setContentView(mRF.getIdentifier("upload_activity","layout"));
		
		mGridView = (GridView)findViewById(mRF.getIdentifier("gridview","id"));
		
		AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener(){
			
			public void onScrollStateChanged(AbsListView view, int scrollState){
				
				// A fling clears the slow flag, so isScrolling() turns true and getView skips
				// thumbnail binding; a touch drag sets both flags, which leaves isScrolling()
				// false so cells still bind while the finger moves the grid. Idle clears
				// mIsScrolling only, and the slow flag keeps its last value.
				if (scrollState == SCROLL_STATE_FLING)
					mIsScrollingSlowly = false;
				else if (scrollState == SCROLL_STATE_TOUCH_SCROLL){
					mIsScrolling = true;
					mIsScrollingSlowly = true;
				} else if (scrollState == SCROLL_STATE_IDLE){
					mIsScrolling = false;
					
					// redraw so that thumbnails skipped while scrolling get bound
					mGridView.invalidateViews();
				}
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
			}
			 
		};
		
		mGridView.setOnScrollListener(scrollListener);

		mGridView.setAdapter(mAdapter);
		
		noMediaText = (TextView)findViewById(android.R.id.empty);
		
		// Must be assigned before the task below executes, because doInBackground reads these
		// preferences.
		prefs = getPreferences(MODE_PRIVATE);
		
		// The first load may use the cached listing; only the refresh menu item passes false.
		new GetMediaTask(true).execute();
		
		
		mSelectionStatusText = (TextView)findViewById(mRF.getIdentifier("upload_selection_status","id"));
		mDoneButton = (Button)findViewById(mRF.getIdentifier("button_done","id"));
		
		if (mAllowSelectMultiple){
			mDoneButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
					if (v.getId() == mRF.getIdentifier("button_done", "id")){
						Log.v(TAG,"Done button pressed!");
						
						// A single selection goes through proceedWithSingleItem so a lone video
						// can still be trimmed; zero or several selections are reported directly,
						// and with nothing selected the upload status carries an empty paths
						// array.
						if (mAdapter.getSelectedPaths().size() == 1){
							MediaObject obj = mAdapter.getFirstSelectedObject();
							proceedWithSingleItem(obj);
						} else {
							proceedWithoutTrimmingAndFinish(mAdapter.getSelectedPaths());
						}
					}
				}
				
			});
		} else {
			mDoneButton.setVisibility(View.GONE);
		}
		
		
		
		mGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// Centers the columns: finds the furthest right edge among the visible children
				// and sets the left padding to half of the leftover width. Example: a grid 1280
				// wide whose rightmost child ends at 1200 gets a left padding of (1280 - 1200) / 2
				// = 40. The listener stays registered but does nothing once layoutAdjusted is
				// true.
				if (layoutAdjusted == false){
					if (mGridView.getChildCount() > 0){
						int newPadding = 0;
						for (int i = 0; i < mGridView.getChildCount(); i++){
							View v = mGridView.getChildAt(i);
							int left = v.getLeft();
							int right = v.getWidth()+left;
							if (right > newPadding)
								newPadding = right;
						}
						
						
						
						mGridView.setPadding((mGridView.getWidth() - newPadding) /2,0,0,0);
						
						layoutAdjusted = true;
					}
				}
				
			}
		});
	}

	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UIUtils.clean();
		Log.v(TAG,"onDestroy()");
		// A "completed" status with an empty JSON body is sent on every destroy, including after
		// proceedWithoutTrimmingAndFinish has already sent an "upload" status.
		ResourceFetcher.sendStatus(getApplicationContext(), "completed", "{}");
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each recognized item writes its preference with commit() before the reload, so the
		// background task reads the new value; only refresh bypasses the cache. Filter toggles
		// return false while sort and refresh return true; unrecognized items fall through to the
		// superclass and trigger no reload.
		boolean useCache = true;
		
		SharedPreferences.Editor editor = prefs.edit();
		
		boolean isGoodToUse = false;
		boolean handled;
		if (item.getItemId() == mRF.getIdentifier("option_refresh","id")){
			useCache = false;
			isGoodToUse = true;
			handled = true;
		} else if (item.getItemId() == mRF.getIdentifier("option_show_audio","id")){
			item.setChecked(!item.isChecked());
			editor.putBoolean(PREFS_SHOWAUDIO, item.isChecked());
			editor.commit();
			isGoodToUse = true;
			handled = false;
		} else if (item.getItemId() == mRF.getIdentifier("option_show_images","id")){
			item.setChecked(!item.isChecked());
			editor.putBoolean(PREFS_SHOWIMG, item.isChecked());
			editor.commit();
			isGoodToUse = true;
			handled = false;
		} else if (item.getItemId() == mRF.getIdentifier("option_show_videos","id")){
			item.setChecked(!item.isChecked());
			editor.putBoolean(PREFS_SHOWVIDEO, item.isChecked());
			editor.commit();
			isGoodToUse = true;
			handled = false;
		} else if (item.getItemId() == mRF.getIdentifier("option_sort_by_name","id")){
			// The sort items flip their own check here, but onPrepareOptionsMenu recomputes every
			// check from PREFS_SORT before the menu is shown again.
			item.setChecked(!item.isChecked());
			editor.putInt(PREFS_SORT, SORT_AtoZ);
			editor.commit();
			isGoodToUse = true;
			handled = true;
		} else if (item.getItemId() == mRF.getIdentifier("option_sort_by_date","id")){
			item.setChecked(!item.isChecked());
			editor.putInt(PREFS_SORT, SORT_NEWtoOLD);
			editor.commit();
			isGoodToUse = true;
			handled = true;
		} else if (item.getItemId() == mRF.getIdentifier("option_sort_by_size","id")){
			item.setChecked(!item.isChecked());
			editor.putInt(PREFS_SORT, SORT_BY_SIZE);
			editor.commit();
			isGoodToUse = true;
			handled = true;
		} else if (item.getItemId() == mRF.getIdentifier("option_sort_by_type","id")){
			item.setChecked(!item.isChecked());
			editor.putInt(PREFS_SORT, SORT_BY_TYPE);
			editor.commit();
			isGoodToUse = true;
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
			
		if (isGoodToUse)
			new GetMediaTask(useCache).execute();
		
		return handled;
	}
	private void configure(){
		try {
			mConfig = mRF.getConfig();
			
			// Any select value other than "multiple" (case ignored), including a missing key,
			// means single selection.
			mAllowSelectMultiple = mConfig.optString("select", "single").equalsIgnoreCase("multiple");
			if (mAllowSelectMultiple)
				setTitle(mRF.getString("upload_header_multiple"));
			
			Log.d(TAG, "Completed configuration: " + mConfig.toString());
		} catch (Exception e){
			// On any failure, such as getConfig returning null and optString then throwing,
			// mConfig falls back to an empty object so later toString calls still work.
			if (mConfig == null)
				mConfig = new JSONObject();
			
			Log.e(TAG,e.getMessage(),e);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		Log.v(TAG,"onPause()");
		// Hides the spinner when paused; a running task's onPostExecute also hides it.
		setProgressBarIndeterminateVisibility(false);
	}
	@Override
	protected void onStop() {
		super.onStop();
		Log.v(TAG,"onStop()");
	}




	@Override
	protected void onResume() {
		super.onResume();
		Log.v(TAG,"onResume()");
	}




	@Override
	protected void onStart() {
		super.onStart();
		Log.v(TAG,"onStart()");
	}




	@Override
	protected void onRestart() {
		super.onRestart();
		Log.v(TAG,"onRestart()");
	}




	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(mRF.getIdentifier("selector_options","menu"),menu);
		return true;
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem showImages = menu.findItem(mRF.getIdentifier("option_show_images","id"));
		MenuItem showAudio = menu.findItem(mRF.getIdentifier("option_show_audio","id"));
		MenuItem showVideos = menu.findItem(mRF.getIdentifier("option_show_videos","id"));
		MenuItem sortByName = menu.findItem(mRF.getIdentifier("option_sort_by_name","id"));
		MenuItem sortByDate = menu.findItem(mRF.getIdentifier("option_sort_by_date","id"));
		MenuItem sortByType = menu.findItem(mRF.getIdentifier("option_sort_by_type","id"));
		MenuItem sortBySize = menu.findItem(mRF.getIdentifier("option_sort_by_size","id"));
		
		// Runs before each display of the menu, so the checks mirror the stored preferences;
		// filters default to checked, and a stored sort value matching no constant leaves every
		// sort item unchecked.
		showImages.setChecked(prefs.getBoolean(PREFS_SHOWIMG, true));
		showAudio.setChecked(prefs.getBoolean(PREFS_SHOWAUDIO, true));
		showVideos.setChecked(prefs.getBoolean(PREFS_SHOWVIDEO, true));
		
		if (prefs.getInt(PREFS_SORT, SORT_NEWtoOLD) == SORT_AtoZ){
			sortByName.setChecked(true);
		} else if (prefs.getInt(PREFS_SORT,SORT_NEWtoOLD) == SORT_NEWtoOLD){
			sortByDate.setChecked(true);
		} else if (prefs.getInt(PREFS_SORT,SORT_NEWtoOLD) == SORT_BY_TYPE){
			sortByType.setChecked(true);
		} else if (prefs.getInt(PREFS_SORT,SORT_NEWtoOLD) == SORT_BY_SIZE){
			sortBySize.setChecked(true);
		}
		
		return true;
	}




	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful trim closes the selector; any other result returns the user to the
		// grid with the selection intact.
		if (requestCode == REQ_TRIM_MULTIPLE){
			if (resultCode == RESULT_OK){
				finish();
			}
		}
	}
	
	private void proceedWithSingleItem(MediaObject mo){
		// A video is handed to the trimming activity with its file as data and its path, MIME type
		// and the full config as package-prefixed extras, and the selector waits for that result
		// instead of reporting anything itself. Any other kind is wrapped in a one-element path
		// list and reported at once.
		if (mo instanceof VideoObject){
			Intent trimmingActivity = ResourceFetcher.getIntent("com.dalmetro.android.trimmer.TRIM_VIDEO");
			trimmingActivity.setData(Uri.fromFile(mo.getFile()));
			trimmingActivity.putExtra(getPackageName() + ".trimmer.path", mo.getFile().getAbsolutePath());
			trimmingActivity.putExtra(getPackageName() + ".trimmer.type", mo.getMimeType());
			
			trimmingActivity.putExtra(getPackageName() + ".config", mConfig.toString());
			startActivityForResult(trimmingActivity,REQ_TRIM_MULTIPLE);
		} else {
			List<String> paths = new ArrayList<String>(1);
			paths.add(mo.getFile().getAbsolutePath());
			proceedWithoutTrimmingAndFinish(paths);
		}
	}
	
	private void proceedWithoutTrimmingAndFinish(List<String> paths){
		
		JSONObject uploadNotification = new JSONObject();
		try {
			// Builds {trim: false, completed: true, paths: [...]}; if a put throws, the partly
			// filled object is still sent below.
			uploadNotification.put("trim", false);
			uploadNotification.put("completed", true);
			uploadNotification.put("paths", new JSONArray(paths));
		} catch (JSONException e){
			Log.e(TAG,e.getMessage(),e);
		}
		
		ResourceFetcher.sendStatus(getApplicationContext(), "upload", uploadNotification.toString());
		
		finish();
	}
	
	
	/**
	 * True only while a fling is in progress: a touch drag sets both flags and so reads false
	 * here.
	 */
	private Boolean isScrolling(){
		if (mIsScrolling == true && mIsScrollingSlowly == false)
			return true;
		
		return false;
	}
	/**
	 * Loads the media list on a background thread and hands it to the adapter on the UI thread;
	 * the execute parameters are unused, and the cache choice comes from the constructor.
	 */
	private class GetMediaTask extends AsyncTask<Boolean,Integer,List<MediaObject>>{
		private static final String TAG = "GetMediaTask";
		
		private boolean mUseCache;
		
		public GetMediaTask(boolean useCache){
			super();
			mUseCache = useCache;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setProgressBarIndeterminateVisibility(true);
		}
		
		@Override
		protected List<MediaObject> doInBackground(Boolean... params) {
			Log.v(TAG,"Populating list...");
			
			Comparator<MediaObject> sorter = null;
			// A stored value matching no case leaves sorter null, and it is passed to MediaUtils
			// as is.
			switch (prefs.getInt(PREFS_SORT, SORT_NEWtoOLD)){
			case SORT_NEWtoOLD:
					sorter = MediaObject.getDateComparator();
					break;
			case SORT_AtoZ:
					sorter = MediaObject.getNameComparator();
					break;
			case SORT_BY_SIZE:
					sorter = MediaObject.getSizeComparator();
					break;
			case SORT_BY_TYPE:
					sorter = MediaObject.getTypeComparator();
					break;
			}
			


			// The filter flags default to true here, as they do in onPrepareOptionsMenu, so the
			// menu checks and the loaded kinds agree.
			List<MediaObject> data = MediaUtils.getMediaFiles(MediaSelectorActivity.this, mUseCache, 
					prefs.getBoolean(PREFS_SHOWIMG, true),
					prefs.getBoolean(PREFS_SHOWAUDIO, true),
					prefs.getBoolean(PREFS_SHOWVIDEO, true),
					sorter);
				
			// The new list is swapped in by onPostExecute, on the UI thread, where the grid is
			// told at once.
			
			
			
			Log.v(TAG,"List data repopulation complete.");
			return data;
		}
		
		@Override
		protected void onPostExecute(List<MediaObject> result) {
			super.onPostExecute(result);
			Log.v(TAG,"Notifying adapter and removing progress dialog");
			// The list reference is replaced on the UI thread rather than changed in place, so the
			// grid is never handed a list still being filled; notifyDataSetChanged then makes the
			// grid query getCount and getView again.
			mAdapter.mData = result;
			mAdapter.notifyDataSetChanged();
			setProgressBarVisibility(false);
			setProgressBarIndeterminateVisibility(false);
			Log.v(TAG,"onPostExecute returning");
		}
	}
	
	class MediaSelectorAdapter extends BaseAdapter {
		private static final String TAG = "MediaSelectorAdapter";
		
		/**
		 * Thumbnail edge in pixels: 144 density-independent pixels scaled by screen density, e.g.
		 * 288 px at density 2.0.
		 */
		private final int thumbnailSize = (int)(getResources().getDisplayMetrics().density * 144);
		
		/**
		 * Resource ids are resolved by name once per adapter instead of on every getView call.
		 */
		private final int id_upload_img_container = mRF.getIdentifier("upload_img_container", "id");
		private final int id_upload_file_icon = mRF.getIdentifier("upload_file_icon", "id");
		private final int id_item_type_icon = mRF.getIdentifier("item_type_icon", "id");
		private final int id_overlay = mRF.getIdentifier("overlay", "id");
		private final int id_checked_icon = mRF.getIdentifier("checked_icon", "id");
		private final int id_titletext = mRF.getIdentifier("titletext", "id");
		private final int id_infotext = mRF.getIdentifier("infotext", "id");
		
		private final int layout_grid_item_upload = mRF.getIdentifier("grid_item_upload", "layout");
		
		private final int drawable_icon_sounds = mRF.getIdentifier("icon_sounds", "drawable");
		private final int drawable_icon_image = mRF.getIdentifier("icon_image", "drawable");
		private final int drawable_icon_video = mRF.getIdentifier("icon_video", "drawable");
		private final int drawable_check_checked_up = mRF.getIdentifier("check_checked_up", "drawable");
		private final int drawable_video = mRF.getIdentifier("video", "drawable");
		private final int drawable_bg_sound = mRF.getIdentifier("bg_sound", "drawable");
		private final int drawable_photo = mRF.getIdentifier("photo", "drawable");
		
		private final int anim_fade_in = mRF.getIdentifier("fade_in", "anim");
		
		
		
		/**
		 * Maps each thumbnail ImageView to the item it was last asked to show; the handler in
		 * getView checks it so that a thumbnail arriving after the view was recycled for another
		 * item is dropped.
		 */
		private Map<ImageView,MediaObject> activeObjects = Collections.synchronizedMap(new HashMap<ImageView,MediaObject>());
		

		/**
		 * Running totals for the selection, changed together with mUploadMap in the touch listener
		 * and shown by getSelectionStatusString.
		 */
		private long mSelectedBytes = 0;
		private int mSelectedItems = 0;
		
		private List<MediaObject> mData;
		private final LayoutInflater mInflater;
		
		/**
		 * Selected items, keyed by MediaObject; getView and the touch handler treat presence of a
		 * key as selected, while the getters below also require the value SELECTED. Lookups depend
		 * on MediaObject's equals and hashCode.
		 */
		private Map<MediaObject,FileStatus> mUploadMap;
		
		public MediaSelectorAdapter(Context context, List<MediaObject> list) {
			super();
			mData = list;
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mUploadMap = new HashMap<MediaObject,FileStatus>();
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			final MediaObject cmo = mData.get(position);
			
			// Hides the empty-list text whenever a cell is built; with zero items getView is not
			// called and the text stays as laid out.
			noMediaText.setVisibility(View.GONE);
			
			View v;
			if (convertView != null){
				v = convertView;
			}else {
				v = mInflater.inflate(layout_grid_item_upload, null);
				v.setId(layout_grid_item_upload);
				
				Log.v(TAG,"View rebuilt!");
			}
			
			// A recycled view already carries its holder as its tag, so findViewById runs only for
			// newly inflated cells.
			final ViewHolder holder;
			if (convertView == null){
				holder = new ViewHolder();
				holder.container = (FrameLayout)v.findViewById(id_upload_img_container);
				holder.thumbView = (ImageView)v.findViewById(id_upload_file_icon);
				holder.fileTypeIcon = (ImageView)v.findViewById(id_item_type_icon);
				holder.info = (TextView)v.findViewById(id_infotext);
				holder.titleText = (TextView)v.findViewById(id_titletext);
				holder.checkedIcon = (ImageView)v.findViewById(id_checked_icon);
				holder.overlay = (FrameLayout)v.findViewById(id_overlay);
				v.setTag(holder);
			} else {
				holder = (ViewHolder)v.getTag();
			}
			
			
			// only rebind when the holder shows a different item, to avoid flickering
			if (holder.realModel != cmo){
				// Destroy dynamic image reference
				UIUtils.cancelLoadFor((MediaObject)holder.realModel, holder.thumbView);
				final ImageView thumbView = holder.thumbView;
				// The old drawable's callback is cleared before replacement so it no longer refers
				// back to this view.
				Drawable d = holder.thumbView.getDrawable();
				if (d != null)
					d.setCallback(null);
				// A placeholder for the item's kind is shown until the real thumbnail is delivered
				// through the handler below.
				if (cmo instanceof AudioObject)
					holder.thumbView.setImageResource(drawable_bg_sound);
				else if (cmo instanceof ImageObject)
					holder.thumbView.setImageResource(drawable_photo);
				else
					holder.thumbView.setImageResource(drawable_video);
				
				
				// Audio and video items show their duration string, then " / ", then the readable
				// size; images show only the size.
				String infoText = "";
				if (cmo instanceof AudioObject){
					holder.fileTypeIcon.setImageResource(drawable_icon_sounds);
					infoText += ((AudioObject)cmo).getDurationString() + " / ";
					holder.titleText.setText(((AudioObject)cmo).getTitle());
					holder.titleText.setVisibility(View.VISIBLE);
				} else if (cmo instanceof ImageObject){
					holder.fileTypeIcon.setImageResource(drawable_icon_image);
					holder.titleText.setVisibility(View.GONE);
				} else if (cmo instanceof VideoObject){
					holder.fileTypeIcon.setImageResource(drawable_icon_video);
					infoText += ((VideoObject)cmo).getDurationString() + " / ";
					holder.titleText.setVisibility(View.GONE);
				}
				infoText += (DataUtils.humanReadableByteCount(cmo.getSize()));
				holder.info.setText(infoText);
				
				// Setting upload status
				if (mUploadMap.containsKey(cmo)){
					// A recycled cell for a selected item gets the selected background and check
					// again; otherwise the highlight left from its previous item is cleared.
					holder.container.setBackgroundColor(0xFF33B5E5);
					holder.checkedIcon.setImageResource(drawable_check_checked_up);
				} else {
					holder.container.setBackgroundColor(Color.TRANSPARENT);
					holder.overlay.setBackgroundColor(Color.TRANSPARENT);
					holder.checkedIcon.setImageBitmap(null);
				}
				
				// During a fling all thumbnail and touch binding is skipped; realModel stays as it
				// was, so the invalidateViews call at idle rebinds the cell. realModel is set only
				// when a thumbnail is delivered, so until then every getView for this cell
				// rebinds.
				if (isScrolling() == false){
					activeObjects.put(holder.thumbView, cmo);
					
					
					// Created on the UI thread, so it receives the loaded drawable in msg.obj
					// there; it applies it only if this ImageView still maps to the same item and
					// no fling is running, and records realModel so later getView calls for that
					// item skip rebinding.
					Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (activeObjects.get(thumbView).equals(cmo) && isScrolling() == false){
								holder.realModel = cmo;
								thumbView.setImageDrawable((Drawable)msg.obj);
							}
						}
					};
					UIUtils.putThumbnail(MediaSelectorActivity.this,cmo,holder.thumbView,thumbnailSize,handler);
					// An empty click listener makes the cell clickable; the touch listener returns
					// false so the cell's own touch handling still runs after it.
					v.setOnClickListener(new View.OnClickListener(){
	
						@Override
						public void onClick(View v) {
						}
					});
					v.setOnTouchListener(new View.OnTouchListener(){
	
						@Override
						public boolean onTouch(View currentView, MotionEvent event) {
							Log.d(TAG,"ACTION IS: " + event.getAction());
							
							// Coordinate bounds test
							if (event.getAction() == MotionEvent.ACTION_UP){
								// Coordinates are relative to the cell, so ACTION_UP counts as a
								// tap only when the finger lifts inside its bounds; lifting
								// outside just clears the pressed highlight.
								if (event.getX() >= 0.0f && event.getX() < currentView.getWidth()
										&& event.getY() >= 0.0f && event.getY() < currentView.getHeight()){
									
									if (mAllowSelectMultiple == false){
										proceedWithSingleItem(cmo);
									} else {
										// Cool, user lifted MotionEvent while in the view.
										if (mUploadMap.containsKey(cmo)){
											// Count and bytes move with the map: selecting a
											// 2,000,000-byte file and then a 500,000-byte file
											// gives 2 items and 2,500,000 bytes, and deselecting
											// the first leaves 1 item and 500,000 bytes.
											mUploadMap.remove(cmo);
											mSelectedItems--;
											mSelectedBytes -= cmo.getSize();
											holder.container.setBackgroundColor(Color.TRANSPARENT);
											holder.overlay.setBackgroundColor(Color.TRANSPARENT); 
											holder.checkedIcon.setImageBitmap(null);
										} else {									
											mUploadMap.put(cmo, FileStatus.SELECTED);
											// TODO maybe auto-toggle on preview?  think about it
											mSelectedItems++;
											mSelectedBytes += cmo.getSize();
											holder.container.setBackgroundColor(0xFF33B5E5);
											holder.checkedIcon.setImageResource(drawable_check_checked_up);
											holder.overlay.setBackgroundColor(0x6633B5E5);
										}
										
										mSelectionStatusText.setText(getSelectionStatusString());
									}
									
									
									
								} else {
									holder.container.setBackgroundColor(Color.TRANSPARENT);
									holder.overlay.setBackgroundColor(Color.TRANSPARENT); 
									holder.checkedIcon.setImageBitmap(null);
									
								}
								
							} else if (event.getAction() == MotionEvent.ACTION_CANCEL){
								holder.container.setBackgroundColor(Color.TRANSPARENT);
								holder.overlay.setBackgroundColor(Color.TRANSPARENT); 
								holder.checkedIcon.setImageBitmap(null);
								
							} else if (event.getAction() == MotionEvent.ACTION_DOWN){
								// The pressed highlight appears only in multiple mode, because in
								// single mode the lift starts the next step at once.
								if (mAllowSelectMultiple){
									holder.container.setBackgroundColor(0xFF7FCDEA);
									holder.overlay.setBackgroundColor(0xAAAAAAAA); 
								}
							}
								
							return false;
						}
						
					});
				}
			}
			return v;
		}
		
		/**
		 * Returns the first listed item's path in a one-element list, or an empty list when
		 * nothing is loaded.
		 */
		public List<String> getAPathInList(){
			List<String> paths = new ArrayList<String>(1);
			if (mData.size() > 0)
				paths.add(mData.get(0).getFile().getAbsolutePath());
			return paths;
		}
		
		/**
		 * HashMap iteration order is unspecified, so with several selections any one of them may
		 * come back; returns null when no entry is SELECTED. The Done handler calls it only when
		 * exactly one path is selected.
		 */
		public MediaObject getFirstSelectedObject(){
			for (MediaObject obj:mUploadMap.keySet()){
				if (mUploadMap.get(obj) == FileStatus.SELECTED)
					return obj;
			}
			
			return null;
		}
		
		/**
		 * The paths come out in the map's unspecified iteration order, not in grid order.
		 */
		public List<String> getSelectedPaths(){
			List<String> paths = new ArrayList<String>();
			for (MediaObject obj:mUploadMap.keySet()){
				if (mUploadMap.get(obj) == FileStatus.SELECTED)
					paths.add(obj.getFile().getAbsolutePath());
			}
			return paths;
		}
		
		public String getSelectionStatusString(){
			// XXX  LOCALIZATION HERE
			return mSelectedItems + " item(s) selected, " + DataUtils.humanReadableByteCount(mSelectedBytes);
		}
		
		/**
		 * Child views of one grid cell, kept as the cell's tag; realModel is the item whose
		 * thumbnail was last delivered into the cell, and getView uses it to skip rebinding.
		 */
		class ViewHolder {
			FrameLayout container;
			ImageView thumbView, checkedIcon, fileTypeIcon;
			FrameLayout overlay;
			TextView info, titleText;
			Object realModel;
		}
	}
}
