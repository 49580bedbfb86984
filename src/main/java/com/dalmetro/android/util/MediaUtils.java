/*
 * Builds lists of image, audio and video records from the device's external MediaStore tables, and
 * formats media data for display. The cache-aware getMediaFiles chooses, for each media kind,
 * either a recent list held by Cache or a fresh query through a private getter. Each getter
 * refreshes Cache with what it read, and the combined list can then be sorted. The list-filling
 * getMediaFiles variant queries all three kinds directly and never touches Cache. The static
 * projection arrays fix which columns each query returns, and every column a row reader looks up
 * must be listed there.
 */
package com.dalmetro.android.util;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.dalmetro.android.mediaselector.data.AudioObject;
import com.dalmetro.android.mediaselector.data.Cache;
import com.dalmetro.android.mediaselector.data.ImageObject;
import com.dalmetro.android.mediaselector.data.MediaObject;
import com.dalmetro.android.mediaselector.data.VideoObject;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MediaUtils {
	
	private static String TAG = "MediaUtils";

	/**
	 * Columns requested for audio rows; the readers look each one up with getColumnIndexOrThrow,
	 * so a column read there but dropped from this array makes the lookup throw
	 * IllegalArgumentException.
	 */
	private static String[] audioproj = new String[] {
			MediaStore.Audio.Media._ID,
			MediaStore.Audio.Media.DATA,
			MediaStore.Audio.Media.DISPLAY_NAME,
			MediaStore.Audio.Media.DATE_MODIFIED,
			MediaStore.Audio.Media.TITLE,
			MediaStore.Audio.Media.ARTIST,
			MediaStore.Audio.Media.ALBUM,
			MediaStore.Audio.Media.ALBUM_ID,
			MediaStore.Audio.Media.ALBUM_KEY,
			MediaStore.Audio.Media.MIME_TYPE,
			MediaStore.Audio.Media.DURATION,
			MediaStore.Audio.Media.SIZE,
	};

	/**
	 * Image columns, including DATE_TAKEN, which audio rows lack.
	 */
	private static String[] imgproj = new String[] {
			MediaStore.Images.Media._ID,
			MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.DISPLAY_NAME,
			MediaStore.Images.Media.DATE_MODIFIED,
			MediaStore.Images.Media.TITLE,
			MediaStore.Images.Media.MIME_TYPE,
			MediaStore.Images.Media.DATE_TAKEN,
			MediaStore.Images.Media.SIZE
	};

	/**
	 * Video columns: the audio-style ARTIST and DURATION plus the image-style DATE_TAKEN.
	 */
	private static String[] videoproj = new String[] {
			MediaStore.Video.Media._ID,
			MediaStore.Video.Media.DATA,
			MediaStore.Video.Media.DISPLAY_NAME,
			MediaStore.Video.Media.DATE_MODIFIED,
			MediaStore.Video.Media.TITLE,
			MediaStore.Video.Media.ARTIST,
			MediaStore.Video.Media.MIME_TYPE,
			MediaStore.Video.Media.DATE_TAKEN,
			MediaStore.Video.Media.DURATION,
			MediaStore.Video.Media.SIZE
	};
	
	/**
	 * getAlbumArtUri matches on the key and returns only the art column, so these two columns are
	 * all it needs.
	 */
	private static String[] albumproj = new String[] {
			MediaStore.Audio.Albums.ALBUM_KEY,
			MediaStore.Audio.Albums.ALBUM_ART
	};
	
	/**
	 * The ? placeholder is bound to the album key in getAlbumArtUri, so the key travels as a
	 * selection argument rather than being spliced into the SQL text.
	 */
	private static String albumwhere = MediaStore.Audio.Albums.ALBUM_KEY + "= ?";

	/**
	 * Return a list of MediaObjects for all of the audio, video, and image media
	 * found on this device.  This operation may take several seconds and should
	 * be run in an asynchronous task.
	 * 
	 * The list is sorted with the given comparator, if one is supplied.
	 * 
	 * @param activity Requesting activity
	 */
	public static List<MediaObject> getMediaFiles(Activity activity, boolean useCache, boolean includeImgs, boolean includeAudios, boolean includeVideos, Comparator<MediaObject> sorter) {
		Log.d(TAG, "getMediaFiles(context, "+useCache+", "+includeImgs+", "+includeAudios+", "+includeVideos+", "+(sorter!=null)+")");
		// Results are appended images first, then audio, then video, and that is the final order
		// when no sorter is given.
		List<MediaObject> mos = new ArrayList<MediaObject>();
		if (includeImgs) {
			// A cached list is used only when useCache is set and Cache reports one within the age
			// bound 1000*60*30 = 1,800,000; otherwise the MediaStore is queried, and the getter
			// stores its result in Cache for later calls.
			if (useCache && Cache.hasCachedImgs(1000*60*30)) {
				Log.v(TAG, "Using image list from cache");
				mos.addAll(Cache.getCachedImgs());
			} else {
				Log.v(TAG, "Getting image list from MediaStore");
				mos.addAll(getImages(activity));
			}
		}
		// Audio follows the same cache-or-query choice with the same age bound.
		if (includeAudios) {
			if (useCache && Cache.hasCachedAudios(1000*60*30)) {
				Log.v(TAG, "Using audio list from cache");
				mos.addAll(Cache.getCachedAudios());
			} else {			
				Log.v(TAG, "Getting audio list from MediaStore");
				mos.addAll(getAudios(activity));
			}
		}
		// Video follows the same cache-or-query choice with the same age bound.
		if (includeVideos) {
			if (useCache && Cache.hasCachedVideos(1000*60*30)) {
				Log.v(TAG, "Using video list from cache");
				mos.addAll(Cache.getCachedVideos());
			} else {
				Log.v(TAG, "Getting video list from MediaStore");
				mos.addAll(getVideos(activity));
			}
		}
		// Collections.sort is stable, so items the comparator ranks equal keep the image, audio,
		// video order built above.
		if (sorter != null) Collections.sort(mos, sorter);
		return mos;
	}
	
	/**
	 * Reads every image row into an ImageObject and hands the list to Cache. Any exception is
	 * logged and swallowed, so the caller gets the rows read before the failure, and Cache is not
	 * updated in that case.
	 */
	@SuppressWarnings("deprecation")
	private static List<ImageObject> getImages(Activity activity) {
		List<ImageObject> images = new ArrayList<ImageObject>();
		try {
			// managedQuery ties the cursor to the activity's lifecycle, so it is not closed here;
			// the null selection and sort order return all rows in the provider's default order.
			final Cursor imgcursor = activity
					.managedQuery(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							imgproj, null, null, null);

			// test to make sure there are results
			if (imgcursor != null && imgcursor.getCount() > 0) {
				// A fresh cursor sits before the first row, so it must be moved before reading;
				// the getCount check guarantees that a first row exists.
				imgcursor.moveToFirst();  // Put the cursor in the proper position
				while (!imgcursor.isAfterLast()) { // While still elements...
					// MediaStore keeps DATE_MODIFIED in seconds, so it is scaled for Date:
					// 1,500,000,000 s becomes 1,500,000,000,000 ms. DATE_TAKEN on the next line is
					// already in milliseconds and is used as is.
					final Date modified = new Date(imgcursor.getLong(imgcursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED))*1000);
					final Date taken = new Date(imgcursor.getLong(imgcursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN)));
					
					images.add(new ImageObject(
									imgcursor.getString(imgcursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)),
									imgcursor.getString(imgcursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)),
									imgcursor.getString(imgcursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)),
									modified,
									imgcursor.getString(imgcursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE)),
									imgcursor.getString(imgcursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE)),
									taken,
									imgcursor.getLong(imgcursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE))
									));
					// Advancing past the last row makes isAfterLast true, which ends the loop.
					imgcursor.moveToNext();
				}  // Done looping to the next result.
			}
			// Also runs when the cursor was null or empty, in which case Cache is given an empty
			// list.
			Cache.updateCachedImgs(images);
		} catch (Exception e) {
			Log.e(TAG, "Error getting images", e);
		}
		return images;
	}

	/**
	 * Same flow as getImages for audio rows, adding artist, album, album key and duration; there
	 * is no taken date.
	 */
	@SuppressWarnings("deprecation")
	private static List<AudioObject> getAudios(Activity activity) {
		List<AudioObject> audios = new ArrayList<AudioObject>();
		try {
			final Cursor audiocursor = activity
					.managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioproj, null, null,
							null);
				// With a null cursor or zero rows, the loop is skipped and an empty list is cached
				// and returned.
				if ((audiocursor != null) && (audiocursor.getCount() > 0)) {
					audiocursor.moveToFirst();
					while (!audiocursor.isAfterLast()) {
						// Scaled from seconds to milliseconds for the same reason as in getImages.
						long lastmod = audiocursor.getLong(audiocursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED))*1000;
						Date modified = new Date(lastmod);
						audios.add(new AudioObject(
								audiocursor.getString(audiocursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)),
								audiocursor.getString(audiocursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)),
								audiocursor.getString(audiocursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)),
								modified,
								audiocursor.getString(audiocursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)),
								audiocursor.getString(audiocursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)),
								audiocursor.getString(audiocursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM)),
								audiocursor.getString(audiocursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_KEY)),
								audiocursor.getString(audiocursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE)),
								audiocursor.getLong(audiocursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)),
								audiocursor.getLong(audiocursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE))
						));
						// Without this step the loop would never reach isAfterLast.
						audiocursor.moveToNext();
					}
				}
			Cache.updateCachedAudios(audios);
		} catch (Exception e) {
			Log.e(TAG, "Error getting audio", e);
		}
		return audios;
	}

	/**
	 * Same flow as getImages for video rows, carrying both dates plus artist and duration.
	 */
	@SuppressWarnings("deprecation")
	private static List<VideoObject> getVideos(Activity activity) {
		List<VideoObject> videos = new ArrayList<VideoObject>();
		try {
			final Cursor videocursor = activity
					.managedQuery(
							MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
							videoproj, null, null, null);

			if ((videocursor != null) && (videocursor.getCount() > 0)) {
				videocursor.moveToFirst();
				while (!videocursor.isAfterLast()) {
					// Seconds scaled to milliseconds; DATE_TAKEN on the next line is already in
					// milliseconds.
					final Date modified = new Date(videocursor.getLong(videocursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED))*1000);
					final Date taken = new Date(videocursor.getLong(videocursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_TAKEN)));
					videos.add(new VideoObject(
							videocursor.getString(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)),
							videocursor.getString(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)),
							videocursor.getString(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)),
							modified,
							videocursor.getString(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE)),
							videocursor.getString(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST)),
							videocursor.getString(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE)),
							taken,
							videocursor.getLong(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)),
							videocursor.getLong(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE))
					));
					videocursor.moveToNext();
				}
			}
			// Reached only when no exception was thrown, so a partial list is returned but never
			// cached.
			Cache.updateCachedVideos(videos);
		} catch (Exception e) {
			Log.e(TAG, "Error getting video", e);
		}
		return videos;
	}
	
	/**
	 * Appends image, audio and video rows to the caller's list in that order and returns that same
	 * list. Nothing is read from or written to Cache, and nothing is sorted. There is no try
	 * block, so a failed column lookup or parse propagates to the caller.
	 */
	@SuppressWarnings("deprecation")
	public static List<MediaObject> getMediaFiles(Activity activity,
			List<MediaObject> list) {
		Cursor imgcursor = activity.managedQuery(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imgproj, null,
				null, null);

		// With zero rows no images are added and the method moves on to audio.
		if (imgcursor.getCount() > 0) {
			imgcursor.moveToFirst();
			while (!imgcursor.isAfterLast()) {
				// Seconds scaled to milliseconds, as in getImages.
				final Date modified = new Date(imgcursor.getLong(imgcursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED))*1000);
				final Date taken = new Date(imgcursor.getLong(imgcursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN)));
				list.add(new ImageObject(
								imgcursor.getString(imgcursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)), 
								imgcursor.getString(imgcursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)),
								imgcursor.getString(imgcursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)),
								modified, 
								imgcursor.getString(imgcursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE)), 
								imgcursor.getString(imgcursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE)),
								taken,
								imgcursor.getLong(imgcursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE))
								));
				imgcursor.moveToNext();
			}
		}
		Cursor audiocursor = activity.managedQuery(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioproj, null,
				null, null);
		if (audiocursor.getCount() > 0) {
			audiocursor.moveToFirst();
			while (!audiocursor.isAfterLast()) {
				final Date modified = new Date(audiocursor.getLong(audiocursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED))*1000);
				// Duration and size are read here as strings and parsed with Long.parseLong, which
				// throws NumberFormatException on a null or non-numeric value; nothing in this
				// method catches it.
				list.add(new AudioObject(
						audiocursor.getString(audiocursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)),
						audiocursor.getString(audiocursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)),
						audiocursor.getString(audiocursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)),
						modified,
						audiocursor.getString(audiocursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)),
						audiocursor.getString(audiocursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)),
						audiocursor.getString(audiocursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM)),
						audiocursor.getString(audiocursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_KEY)),
						audiocursor.getString(audiocursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE)),
						Long.parseLong(audiocursor.getString(audiocursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION))),
						Long.parseLong(audiocursor.getString(audiocursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)))
				));
				audiocursor.moveToNext();
			}
		}

		Cursor videocursor = activity.managedQuery(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoproj, null,
				null, null);

		// Video duration is read with getLong, while size is parsed from its string form.
		if (videocursor.getCount() > 0) {
			videocursor.moveToFirst();
			while (!videocursor.isAfterLast()) {
				final Date modified = new Date(videocursor.getLong(videocursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED))*1000);
				final Date taken = new Date(videocursor.getLong(videocursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_TAKEN)));
				list.add(new VideoObject(
						videocursor.getString(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)),
						videocursor.getString(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)),
						videocursor.getString(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)),
						modified,
						videocursor.getString(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE)),
						videocursor.getString(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST)),
						videocursor.getString(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE)),
						taken,
						videocursor.getLong(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)),
						Long.parseLong(videocursor.getString(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)))
				));
				videocursor.moveToNext();
			}
		}
		// The returned list is the same instance passed in, now extended.
		return list;
	}
		
	/**
	 * Format the length of a video or audio file into a human readable string.
	 * 
	 * @param msDuration the millisecond duration to format
	 * @return a human-readable string (e.g. "10:32")
	 */
	public static String formatDuration(long msDuration) {
		// Truncates to whole seconds, then splits the value into hours, minutes and seconds, each
		// padded to two digits; hours appear only from one hour on. For example, 3,725,000 ms
		// gives 3725 s, then 62 min 5 s, then 1 h 2 min, so the result is "01:02:05"; 45,900 ms
		// gives "00:45".
		StringBuilder sb = new StringBuilder();
		final NumberFormat twoDigits = NumberFormat.getIntegerInstance();
		// A minimum of two integer digits pads 5 to "05" while 12 stays "12"; the formatter
		// follows the default locale.
		twoDigits.setMinimumIntegerDigits(2);
		// Integer division drops the remainder, so 59,999 ms becomes 59 s rather than rounding up
		// to a minute.
		msDuration/=1000;  // Convert to full seconds
		// Now take the least-significant 60 seconds and make a number...
		if (msDuration >= 60) {
			long minutes = msDuration/60;
			msDuration = msDuration % 60;
			// Minutes of 60 or more are folded into hours, so 62 min becomes 1 h plus 2 min.
			if (minutes >= 60) {
				long hours = minutes/60;
				minutes = minutes%60;
				sb.append(twoDigits.format(hours)).append(":");
			}
			sb.append(twoDigits.format(minutes));
		} else {
			// Under a minute, the minutes field is a literal "00".
			sb.append("00");
		}
		sb.append(":").append(twoDigits.format(msDuration));
		return sb.toString();
	}
	
	/**
	 * Return a string describing the uri to a file (if any) of the album
	 * art for the album specified.
	 * 
	 * @param albumKey the id of the album to get the art for
	 * @param activity the activity that will query for the art
	 *
	 * @return the uri to the artwork, or null if not found
	 */
	public static String getAlbumArtUri(String albumKey, Activity activity) {
		// Queries through the content resolver rather than managedQuery, so this method owns the
		// cursor and must close it in the finally block.
		final Cursor albumcursor = activity.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, 
				albumproj,
				albumwhere, 
				new String[] {albumKey}, 
				null);
		String albumart = null;
		try {
			// moveToFirst returns false on zero rows, which leaves albumart null; if several rows
			// match, only the first is read.
			if (albumcursor.moveToFirst()) {
				// There should be only one
				albumart = albumcursor.getString(albumcursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM_ART));
			}
		} finally {
			// The finally block closes the cursor even if the column lookup throws.
			albumcursor.close();
		}
		return albumart;
	}

	/**
	 * Given a URI get the absolute path for that location.
	 * 
	 * @param activity the activity that will run the query
	 * @param contentUri the content uri to resolve
	 * @return the file path stored in the uri's data column
	 */
	public static String getRealPathFromURI(Activity activity, Uri contentUri) {
		// Only the DATA column, which holds the file path, is requested.
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = activity.managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		// The uri must resolve to at least one row, because getString on a cursor with no rows
		// fails.
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
}
