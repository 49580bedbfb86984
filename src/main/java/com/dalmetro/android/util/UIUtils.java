/*
 * Loads thumbnails for media list rows off the UI thread and keeps them in one static LRU cache
 * that is sized in bytes. putThumbnail puts a cached bitmap straight into the ImageView. On a
 * cache miss it starts an AsyncTask instead. Audio objects are keyed by album id and share one
 * AlbumArtFetcher per album, while other media are keyed by absolute file path and get one
 * ThumbnailFetcher per call. Fetchers never touch the view; they send a message with what 1 and a
 * BitmapDrawable to the caller's Handler, which must apply it. Paths whose fetch returned no
 * bitmap are remembered and skipped from then on.
 */
package com.dalmetro.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.dalmetro.android.mediaselector.data.AudioObject;
import com.dalmetro.android.mediaselector.data.MediaObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class UIUtils {
	
	/**
	 * Running album-art fetchers by album id; an entry leaves through the fetcher's own
	 * onPostExecute, cancelLoadFor or clean.
	 */
	private static Map<String, AlbumArtFetcher> fetchers = new HashMap<String, AlbumArtFetcher>();
	/**
	 * Absolute paths whose fetch returned no bitmap, added from background threads; putThumbnail
	 * returns early for them.
	 */
	private static Set<String> mediaWithoutThumb = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * Created on the first putThumbnail call and shared by both fetcher kinds; keys are album ids
	 * for audio and absolute paths for everything else.
	 */
	private static LruCache<String, Bitmap> mCache = null;
	/**
	 * Latest ThumbnailFetcher started for each view, kept so cancelLoadFor can cancel it; a
	 * finished task stays here until it is replaced, cancelled or cleared.
	 */
	private static Map<ImageView, ThumbnailFetcher> tasks = new HashMap<ImageView, ThumbnailFetcher>();
	
	public static void putThumbnail(Activity activity, MediaObject cmo, ImageView im, int w, Handler handler) {
		try {
			if (cmo.getSize()==0 || mediaWithoutThumb.contains(cmo.getFile().getAbsolutePath())) {
				return;
			}
			if (mCache == null) {
				// Memory class is in megabytes, so a 64 MB class gives 67,108,864 bytes and a
				// tenth of that, 6,710,886 bytes, becomes the cache budget.
				int maxMemory =((ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() * 1024 * 1024;    		
				final int cacheSize = maxMemory / 10;
				Log.d("UIUtils" ,"Using cache size " + cacheSize + " for thumbnails");
	    		mCache = new LruCache<String, Bitmap>(cacheSize){
	            	@Override
	            	protected int sizeOf(String key, Bitmap bitmap) {
	            		// The cache size will be measured in bytes rather than number of items.
	            		return bitmap.getRowBytes() * bitmap.getHeight();
	            	}
	    		};
			}
			
			if (cmo instanceof AudioObject) {
				AudioObject ao = (AudioObject)cmo;
				if (mCache.get(ao.getAlbumId()) != null) {
					im.setImageBitmap(mCache.get(ao.getAlbumId()));
				} else {
					// Only one fetch runs per album. Later views for the same album join the
					// running fetcher's map, so each of them gets the result. A finished fetch
					// leaves the map, so a later view starts a new one.
					if (!fetchers.containsKey(ao.getAlbumId())) {
						AlbumArtFetcher fetcher = new AlbumArtFetcher(activity, ao, im, w, handler);
						fetchers.put(ao.getAlbumId(), fetcher);
						fetcher.execute();
					} else {
						fetchers.get(ao.getAlbumId()).views.put(im, handler);
					}
				}
			} else {
				Bitmap b = null;
				// Locked because fetchers put into the cache from their background threads.
				synchronized (mCache) {
					b = mCache.get(cmo.getFile().getAbsolutePath());
				}
				
				if (b==null) {
					// Nothing is set on the view here; the result arrives later through the
					// handler.
					ThumbnailFetcher tf = new ThumbnailFetcher(cmo, activity, w, handler);
					tasks.put(im, tf);
					tf.execute();
				} else {
					im.setImageDrawable(new BitmapDrawable(b));
				}
			}
		} catch (Exception ex) {
			Log.e("ThumbnailFetcher" , "Error setting thumb", ex);
		}
	}
	
	/**
	 * For audio this cancels the album's shared fetcher, which every view waiting on that album
	 * depends on, not just this one.
	 */
	public static void cancelLoadFor(MediaObject cmo, ImageView imageView) {
		if (cmo instanceof AudioObject) {
			if (fetchers.containsKey(((AudioObject) cmo).getAlbumId())) {
				fetchers.get(((AudioObject) cmo).getAlbumId()).cancel(true);
				fetchers.remove(((AudioObject) cmo).getAlbumId());
			}
		} else {
			if (tasks.containsKey(imageView)) {
				tasks.get(imageView).cancel(true);
				tasks.remove(imageView);
			}
		}
	}
	
	/**
	 * Forgets running tasks without cancelling them; the thumbnail cache and the no-thumbnail set
	 * are kept.
	 */
	public static void clean() {
		if (fetchers != null) {
			fetchers.clear();
		}
		
		if (tasks != null) {
			tasks.clear();
		}
	}
	
	/**
	 * Fetches one album's art and delivers it to every view in views, including views that
	 * putThumbnail adds while the fetch is running.
	 */
	static class AlbumArtFetcher extends AsyncTask<String, String, Void> {
		private Activity activity;
		private AudioObject ao;
		/**
		 * Synchronized map, because putThumbnail adds entries while doInBackground iterates under
		 * the same lock.
		 */
		private Map<ImageView, Handler> views = Collections.synchronizedMap(new HashMap<ImageView, Handler>());
		private int thumbnailSize;
		
		public AlbumArtFetcher(Activity activity, AudioObject ao, ImageView im, int w, Handler handler) {
			this.activity = activity;
			this.ao = ao;
			thumbnailSize = w;
			views.put(im, handler);
		}
		
		@Override
		protected Void doInBackground(String... params) {
			Bitmap bmp = ao.getThumbnailOrAlbumArt(activity, thumbnailSize, thumbnailSize);
			if (bmp != null) {
				synchronized (mCache) {
					mCache.put(ao.getAlbumId(), bmp);
				}
				synchronized (views) {
				
					for (ImageView im : views.keySet()) {
						// Message what 1 carrying a BitmapDrawable is the contract each caller's
						// Handler must handle.
						Message msg = views.get(im).obtainMessage(1, new BitmapDrawable(bmp));
						views.get(im).sendMessage(msg);
					}
				}
			} else {
				synchronized (mediaWithoutThumb) {
					// Records the path of the track that started the fetch, not the album id.
					mediaWithoutThumb.add(ao.getFile().getAbsolutePath());
				}
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Removes the entry only if it still points to this fetcher, so a newer fetcher for
			// the same album started after cancelLoadFor or clean is kept.
			if (fetchers.get(ao.getAlbumId()) == this) {
				fetchers.remove(ao.getAlbumId());
			}
		}
	}

	/**
	 * Fetches one non-audio item's thumbnail and sends it to a single handler.
	 */
	static class ThumbnailFetcher extends AsyncTask<String, String, Void> {
		
		private MediaObject cmo;
		private Activity activity;
		private Handler handler;
		private int thumbnailSize;
		
		public ThumbnailFetcher(MediaObject cmo, Activity activity, int w, Handler handler) {
			this.cmo = cmo;
			this.activity = activity;
			this.handler = handler;
			this.thumbnailSize = w;
		}
		
		public MediaObject getCMO() {
			return cmo;
		}
		
		@Override
		protected Void doInBackground(String... params) {
			Bitmap bmp = cmo.getThumbnailOrAlbumArt(activity, thumbnailSize, thumbnailSize);
			if (bmp == null) {
				synchronized (mediaWithoutThumb) {
					mediaWithoutThumb.add(cmo.getFile().getAbsolutePath());
				}
			} else {
				synchronized (mCache) {
					mCache.put(cmo.getFile().getAbsolutePath(), bmp);
				}
				
				Message msg = handler.obtainMessage(1, new BitmapDrawable(bmp));
				handler.sendMessage(msg);
			}
			return null;
		}
	}
}
