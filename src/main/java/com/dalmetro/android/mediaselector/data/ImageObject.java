/*
 * Holds one image item with a title, a date taken and an optional in-memory thumbnail that callers
 * set. When the modified date is missing or zero, the date taken replaces it, which changes date
 * sorting. Thumbnails are fetched from MediaStore by numeric id, with the size class chosen from
 * the requested dimensions.
 */
package com.dalmetro.android.mediaselector.data;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.text.DateFormat;
import java.util.Date;

public class ImageObject extends MediaObject {

	private String mTitle;
	private Date mDateTaken;
	private Bitmap mThumbnail;

	public ImageObject(String id, String path, String displayName,
			Date dateModified, String title, String mimeType, Date dateTaken,
			long size) {
		super(id, path, displayName, dateModified, null, mimeType);
		mTitle = title;
		mDateTaken = dateTaken;
		// The fallback matters because getDateTouched and the date comparator read the modified
		// date. It can still end up null if the date taken is also null.
		if (mDateModified == null || mDateModified.getTime() == 0) {
			// Try using DateTaken
			mDateModified = mDateTaken;
		}
	}

	public String getDateTakenString() {
		if (mDateTaken != null) {
			return DateFormat.getInstance().format(mDateTaken);
		} else {
			return "";
		}
	}

	/**
	 * This stored bitmap is separate from getThumbnailOrAlbumArt, which queries MediaStore on
	 * every call.
	 */
	public Bitmap getThumbnail() {
		return mThumbnail;
	}

	public void setThumbnail(Bitmap thumbnail) {
		this.mThumbnail = thumbnail;
	}

	@Override
	public Bitmap getThumbnailOrAlbumArt(Activity a, int width, int height) {
		Bitmap thumbimg = null;
		int kind = 0;
		// Both sides must be 96 or less for the micro size: 96x96 picks MICRO_KIND, while 96x97
		// picks MINI_KIND.
		if (width <= 96 && height <= 96) {
			kind = MediaStore.Images.Thumbnails.MICRO_KIND;
		} else {
			kind = MediaStore.Images.Thumbnails.MINI_KIND;
		}
		// The id must parse as a long, or new Long throws NumberFormatException. The result may be
		// null when MediaStore has no thumbnail.
		thumbimg = MediaStore.Images.Thumbnails.getThumbnail(a.getContentResolver(),
				new Long(mId).longValue(), kind, new BitmapFactory.Options());
		return thumbimg;
	}

	@Override
	public String getDescription() {
		return super.getDescription();
	}

	@Override
	public String getTypeDesc() {
		return "Image(" + getExtension() + ")";
	}

}
