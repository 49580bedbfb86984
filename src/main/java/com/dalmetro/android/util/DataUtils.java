package com.dalmetro.android.util;

import java.text.DecimalFormat;

/**
 * Utils for various data-related calculations.
 */
public class DataUtils {

    private static DecimalFormat decim = new DecimalFormat("#.##");

	/**
	 * Format the given file size in bytes into a human readable string.
	 *
	 * @param fileSize      the filesize to format
	 * @return              a human-readable filesize string (e.g. "3kB")
	 */
	public static String formatFileSize(long fileSize) {
		// The default threshold is 10000, so values up to 10000 stay in the current unit, e.g.
		// 9000 gives "9000B".
		return formatFileSize(fileSize, 10*1000);
	}

	/**
	 * Format the given file size in bytes into a human readable string.
	 * This will show the given init size, and every size thereafter
	 * will be subsequently divided by 1024 to compensate.
	 *
	 * @param fileSize      the filesize to format
	 * @param initSize      the initial size to cap before dividing by 1024
	 * @return              a human-readable filesize string (e.g. "3kB")
	 */
	public static String formatFileSize(long fileSize, final int initSize) {
		// Negative sizes return an empty string.
		if (fileSize < 0) return "";
		String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };
		// get the largest unit
		int i = 0;
		// Divides by 1024 while the value exceeds initSize, stopping at TB. Integer division
		// truncates, so 5,000,000 with 10000 gives "4882kB".
		while (i+1 < units.length && fileSize > initSize) {
			fileSize /= 1024;
			++i;
		}
		return Long.toString(fileSize) + units[i];
	}
	
	public static String humanReadableByteCount(long bytes) {
		if(bytes < 1024)
		{
			return bytes + " B";
		}
		if(bytes < 1024*1024)
		{
			return decim.format(bytes / 1048576.0) + "MB";
		}
		int exp = (int) (Math.log(bytes) / Math.log(1024));
		String pre = "" + ("KMGTPE").charAt(exp-1);
		return String.format("%.1f %sB", bytes / Math.pow(1024, exp), pre);
	}
	
	public static String formatDuration(int duration) {
		if (duration < 0) return "";
		if (duration < 1000) {
			return duration + "ms";
		}
		// Only the tenths digit of the fraction is shown, e.g. 12345 gives "12.3s". From one
		// minute on the format is m:ss, e.g. 125000 gives "2:05s".
		int fraction = duration % 1000;
		int secs = duration / 1000;
		if (secs < 60) {
			return secs + "." + fraction / 100 + "s";
		} 
		int mins = secs / 60;
		secs %= 60;
		return mins + ":" + String.format("%02d", secs) + "s";
	}
}
