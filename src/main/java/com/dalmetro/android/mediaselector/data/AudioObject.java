/*
 * Stores one audio item's title, artist, album, album id and duration on top of the shared media
 * fields. Album art comes from the path MediaUtils returns for the album id, and the description
 * adds the formatted duration to the base type-and-size text.
 */
package com.dalmetro.android.mediaselector.data;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalmetro.android.util.MediaUtils;

import java.util.Date;

/**
 * 
 *  This class is to simply store audio file info. like title...
 * 
 */
public class AudioObject extends MediaObject {

	private String mTitle;
	private String mArtist;
	private String mAlbum;
	private String mAlbumId;
	private long mDuration;

	public AudioObject(String id, String path, String displayName,
			Date dateModified, String title, String artist, String album,
			String albumid, String mimeType, long duration, long size) {
		// The date added is passed as null, so it stays null for audio items and counts as null in
		// equals and hashCode.
		super(id, path, displayName, dateModified, null, mimeType);
		this.mId = id;
		this.mDisplayName = displayName;
		this.mDateModified = dateModified;
		this.mTitle = title;
		this.mArtist = artist;
		this.mAlbum = album;
		this.mAlbumId = albumid;
		this.mDuration = duration;
	}

	@Override
	public Bitmap getThumbnailOrAlbumArt(Activity a, int width, int height) {
		String albumArtUri = MediaUtils.getAlbumArtUri(mAlbumId, a);
		// Width and height only act as a guard: if either is zero or negative nothing is returned,
		// and otherwise the art file is decoded at its own size without scaling.
		if (albumArtUri != null && width > 0 && height > 0) {
			return BitmapFactory.decodeFile(albumArtUri);
		}
		return null;
	}

	@Override
	public String getDescription() {
		// An mp3 reads as "Audio(mp3) - <size> - <duration>", with both size and duration
		// formatted by the util classes.
		return super.getDescription() + " - " + getDurationString();
	}

	public String getDurationString() {
		return MediaUtils.formatDuration(mDuration);
	}

	public String getArtist() {
		return mArtist;
	}

	public String getAlbum() {
		return mAlbum;
	}

	public String getAlbumId() {
		return mAlbumId;
	}

	public String getTitle() {
		return mTitle;
	}

	@Override
	public String getTypeDesc() {
		return "Audio(" + getExtension() + ")";
	}
}
