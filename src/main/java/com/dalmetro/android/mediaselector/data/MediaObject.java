/*
 * Base type for selectable media entries, holding an id, the backing file, display name, dates and
 * MIME type. Subclasses supply the type text and thumbnail lookup, and getDescription joins that
 * type text with the formatted file size. Static factories build comparators for sorting by date
 * (newest first), name, media type and size. Equality and hashing use the id, file, name and both
 * dates, but not the MIME type.
 */
package com.dalmetro.android.mediaselector.data;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import com.dalmetro.android.util.DataUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public abstract class MediaObject {

	protected String mId;
	protected File mFile;
	protected String mDisplayName;
	protected Date mDateModified;
	protected Date mDateAdded;
	protected String mMimeType;

	/**
	 * Leaves every field null, so getExtension and getUri would throw on the null file, while
	 * getSize returns -1.
	 */
	protected MediaObject() {
	}

	public MediaObject(File mf) {
		mFile = mf;
	}

	public MediaObject(String id, String data, String displayName,
			Date dateModified, Date dateAdded, String mimeType) {
		super();
		this.mId = id;
		// The path must not be null, because the File constructor throws on null.
		this.mFile = new File(data);
		this.mDisplayName = displayName;
		this.mDateModified = dateModified;
		this.mDateAdded = dateAdded;
		this.mMimeType = mimeType;
	}

	public File getFile() {
		return mFile;
	}

	/**
	 * Examples: "photo.JPG" gives "jpg", "archive." gives "" since the dot is last, "README" gives
	 * "", and ".bashrc" gives "bashrc".
	 */
	public String getExtension() {
		String f = this.mFile.getName();
		int i = f.lastIndexOf('.');

		if (i < 0 || i >= f.length() - 1) {
			return "";
		} else {
			return f.substring(i + 1).toLowerCase();
		}
	}

	public abstract String getTypeDesc();

	public abstract Bitmap getThumbnailOrAlbumArt(Activity a, int width,
			int height);

	/**
	 * Size is read from the file system on each call, not from the store's size column. A missing
	 * file reports 0, and only a null file gives -1.
	 */
	public long getSize() {
		if (mFile != null) {
			return mFile.length();
		} else {
			return -1;
		}
	}

	public String getName() {
		return mDisplayName;
	}

	/**
	 * Gives text such as "Image(png) - <size>". AudioObject builds on this text.
	 */
	public String getDescription() {
		return getTypeDesc() + " - " + DataUtils.formatFileSize(getSize());
	}

	/**
	 * The absolute path is parsed as-is, so the Uri has no "file" scheme.
	 */
	public Uri getUri() {
		return Uri.parse(mFile.getAbsolutePath());
	}

	public String getMimeType() {
		return mMimeType;
	}

	/**
	 * For images this may be the date taken, set in place of a missing modified date.
	 */
	public Date getDateTouched() {
		return mDateModified;
	}

	/**
	 * Uses the default locale pattern, and the literal text "null" when the date is missing.
	 */
	public String getDateModifiedTimeString() {
		return mDateModified != null ? new SimpleDateFormat().format(mDateModified)
				: "null";
	}

	/**
	 * The arguments are swapped so the order is descending. A null date throws
	 * NullPointerException.
	 */
	public static Comparator<MediaObject> getDateComparator() {
		return new Comparator<MediaObject>() {
			@Override
			public int compare(MediaObject object1, MediaObject object2) {
				// This will cause more recently added items to be sorted first.
				return object2.getDateTouched().compareTo(
						object1.getDateTouched());
			}
		};
	}

	public static Comparator<MediaObject> getNameComparator() {
		return new Comparator<MediaObject>() {
			@Override
			public int compare(MediaObject object1, MediaObject object2) {
				// Case-insensitive, so "b.jpg" and "B.jpg" compare equal. A null name throws.
				return object1.getName().compareToIgnoreCase(object2.getName());
			}
		};
	}

	/**
	 * Among the three subclasses this gives ascending order videos, then audio, then images, each
	 * group by name. Tracing it: image vs anything else gives 1, audio vs video gives 1 and audio
	 * vs image gives -1, and video vs a non-video gives -1.
	 */
	public static Comparator<MediaObject> getTypeComparator() {
		return new Comparator<MediaObject>() {
			// Each type comparator creates its own name comparator once, for ties within a group.
			private Comparator<MediaObject> secComp = getNameComparator();

			@Override
			public int compare(MediaObject o1, MediaObject o2) {
				if (o1 instanceof ImageObject) {
					if (o2 instanceof ImageObject) {
						return secComp.compare(o1, o2);
					} else {
						return 1;
					}
				} else if (o1 instanceof AudioObject) {
					if (o2 instanceof AudioObject) {
						return secComp.compare(o1, o2);
					} else if (o2 instanceof VideoObject) {
						return 1;
					} else {
						return -1;
					}
				} else {
					if (o1 instanceof VideoObject && o2 instanceof VideoObject) {
						return secComp.compare(o1, o2);
					} else {
						return -1;
					}
				}
			}
		};
	}

	public static Comparator<MediaObject> getSizeComparator() {
		return new Comparator<MediaObject>() {
			@Override
			public int compare(MediaObject object1, MediaObject object2) {
				long size1 = object1.getSize();
				long size2 = object2.getSize();
				// The two sizes are compared directly rather than subtracted, so large longs
				// cannot overflow an int result. A null file's -1 sorts first.
				return size1 < size2 ? -1 : (size1 > size2 ? 1 : 0);
			}
		};
	}

	/**
	 * Covers the same five fields that equals checks, so equal objects get equal hashes.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((mDateAdded == null) ? 0 : mDateAdded.hashCode());
		result = prime * result
				+ ((mDateModified == null) ? 0 : mDateModified.hashCode());
		result = prime * result
				+ ((mDisplayName == null) ? 0 : mDisplayName.hashCode());
		result = prime * result + ((mFile == null) ? 0 : mFile.hashCode());
		result = prime * result + ((mId == null) ? 0 : mId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class match is required, so an audio item and an image item with the same
		// fields are never equal.
		if (getClass() != obj.getClass())
			return false;
		MediaObject other = (MediaObject) obj;
		if (mDateAdded == null) {
			if (other.mDateAdded != null)
				return false;
		} else if (!mDateAdded.equals(other.mDateAdded))
			return false;
		if (mDateModified == null) {
			if (other.mDateModified != null)
				return false;
		} else if (!mDateModified.equals(other.mDateModified))
			return false;
		if (mDisplayName == null) {
			if (other.mDisplayName != null)
				return false;
		} else if (!mDisplayName.equals(other.mDisplayName))
			return false;
		if (mFile == null) {
			if (other.mFile != null)
				return false;
		} else if (!mFile.equals(other.mFile))
			return false;
		if (mId == null) {
			if (other.mId != null)
				return false;
		} else if (!mId.equals(other.mId))
			return false;
		return true;
	}

}
