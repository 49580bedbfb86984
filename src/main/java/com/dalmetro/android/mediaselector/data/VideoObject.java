/*
 * Holds one video item's title, artist, date taken, duration and an optional thumbnail field.
 * Thumbnails come from MediaStore video thumbnails, sized by the requested dimensions. Unlike
 * images there is no modified-date fallback, and the description is not overridden, so it holds no
 * duration.
 */
package com.dalmetro.android.mediaselector.data;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.dalmetro.android.util.MediaUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoObject extends MediaObject {

	private String mTitle;
	private Date mDateTaken;
	private long mDuration;
	private String mArtist;
	private Bitmap mThumbnail;

	public VideoObject(String id, String path, String displayName,
			Date dateModified, String title, String artist, String mimeType,
			Date dateTaken, long duration, long size) {
		// The date added is passed as null and stays null.
		super(id, path, displayName, dateModified, null, mimeType);
		mTitle = title;
		mArtist = artist;
		mDateTaken = dateTaken;
		mDuration = duration;
	}

	public String getDateTakenString() {
		if (mDateTaken != null) {
			// Formats with the default locale pattern, and gives an empty string when the date
			// taken is unknown.
			return new SimpleDateFormat().format(mDateTaken);
		} else {
			return "";
		}
	}

	public String getDurationString() {
		return MediaUtils.formatDuration(mDuration);
	}

	@Override
	public Bitmap getThumbnailOrAlbumArt(Activity a, int width, int height) {
		Bitmap thumbimg = null;
		int kind = 0;
		// Same threshold as for images: 96x96 picks MICRO_KIND, while 97x50 picks MINI_KIND.
		if (width <= 96 && height <= 96) {
			kind = MediaStore.Video.Thumbnails.MICRO_KIND;
		} else {
			kind = MediaStore.Video.Thumbnails.MINI_KIND;
		}
		// The id must parse as a long, or NumberFormatException is thrown. The result may be null
		// when no thumbnail exists.
		thumbimg = MediaStore.Video.Thumbnails.getThumbnail(
				a.getContentResolver(), new Long(mId).longValue(), kind,
				new BitmapFactory.Options());
		return thumbimg;
	}

	@Override
	public String getTypeDesc() {
		// An mp4 file gives "Video(mp4)", and a name with no extension gives "Video()".
		return "Video(" + getExtension() + ")";
	}

}
