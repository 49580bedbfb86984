package com.dalmetro.android.videoservices;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.TimeToSampleBox;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.List;
import java.util.LinkedList;

/**
 * All configuration is static, so every call reads whatever config() last set, from any thread.
 */
public class MP4Tool {
	static String l_inURL = "";
	static String l_outURL = "";
	static double startTime = 0d, endTime = 0d;
	static FileLog logger = null;
	
	String status = "Not started";
	Activity activity = null;



	/**
	 * The first instance opens the static logger, truncating camera.log on external storage; later
	 * ones keep it.
	 */
	public MP4Tool(Activity act) {
		activity = act;
		try {
			if (logger == null) {
				logger = new FileLog(Environment.getExternalStorageDirectory()+"/camera.log");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns sync-sample times in ms, joined by ", " without brackets. On any error it returns
	 * the message plus the stack trace instead, so the caller gets a string either way.
	 */
	public static String getKeyFrames() {
		long time_begin = System.currentTimeMillis();
		String ret = "";
		try {
			log("getKeyFrames() started on "+l_inURL);
			RandomAccessFile ra = new RandomAccessFile(new File(l_inURL), "r");
			RandomAccessFile ra_keyframes = new RandomAccessFile(new File(l_inURL), "r");
			FileChannel fc = ra.getChannel();
			FileChannel fc_keyframes = ra_keyframes.getChannel();
			Movie m = MovieCreator.build(fc);
			IsoFile isoFile = new IsoFile(fc_keyframes);
			List<Track> tracks = m.getTracks();
			
			// Duration in seconds is the header duration over its timescale, so 90000 / 1000 =
			// 90.0.
			double duration = isoFile.getMovieBox().getMovieHeaderBox().getDuration() / (double) isoFile.getMovieBox().getMovieHeaderBox().getTimescale();
			log("Length in seconds: " + duration);
			long[] syncFrames = null;
			long nrOfSamples = 0;
			// If several tracks have sync samples, the last one in the list wins.
			for (Track t : tracks) {
				if (t.getSyncSamples() != null && t.getSyncSamples().length > 0) {
					syncFrames = t.getSyncSamples();
					nrOfSamples = t.getSamples().size();
				}
			}
			// Assumes a constant frame rate. 2700 samples over 90 s gives 30 fps, and sync sample
			// 31, numbered from 1, then maps to 1000 / 30 * 30 = 1000 ms.
			double fps = nrOfSamples / duration; //  # of frames / sec
			log("FPS: " + fps);
			// If no track has sync samples, syncFrames is null here and the exception comes back
			// as the returned text.
			long[] timesOfSyncSamples = new long[syncFrames.length];
			for (int i = 0; i < syncFrames.length; i++) {
				timesOfSyncSamples[i] = (long)(1000.0 / fps*(syncFrames[i] - 1));
			}
			
			ret = Arrays.toString(timesOfSyncSamples);
			// Strips the brackets, so "[0, 1000]" becomes "0, 1000".
			ret = ret.substring(1, ret.length()-1);
			
			
			log("Returned values in "+String.valueOf(System.currentTimeMillis() - time_begin));
			fc.close();
			fc_keyframes.close();
		} catch (Throwable e) {
			ret = e.getMessage()+Arrays.asList(e.getStackTrace()).toString();
			Log.e("MP4Tool", e.toString());
			Log.e("MP4Tool", Arrays.asList(e.getStackTrace()).toString());
			Log.e("MP4Tool", ret != null ? ret : "Nothing" );
		}
		return ret;
	}
	
	/**
	 * Trims l_inURL into l_outURL between startTime and endTime in seconds. Both times are first
	 * moved to a sync sample, and the corrected values are written back to the static fields.
	 * Returns a summary or the error message.
	 */
	public String run() {
		log("run() started (hopefully in a thread :))");
		long time_begin = System.currentTimeMillis();
		String ret = "";
		status = "Nothing";
		
		log("startTime = "+String.valueOf(startTime));
		log("endTime = "+String.valueOf(endTime));
		try {
			RandomAccessFile ra = new RandomAccessFile(new File(l_inURL), "r");
			FileChannel fc = ra.getChannel();
			Movie m = MovieCreator.build(fc);
			status = "read infile";
			List<Track> tracks = m.getTracks();
			// Emptied because every track is added back below as a cropped track.
			m.setTracks(new LinkedList<Track>());
			
			// This code snippet handles the trimming
			status = "before for";
			boolean timeCorrected = false;
			
			// Here we try to find a track that has sync samples. Since we can only start decoding
			// at such a sample we SHOULD make sure that the start of the new fragment is exactly
			// such a frame
			for (Track track : tracks) {
				if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
					// Only one track may move the cut times. A second track with sync samples
					// aborts the trim.
					if (timeCorrected) {
						// This exception here could be a false positive in case we have multiple tracks
						// with sync samples at exactly the same positions. E.g. a single movie containing
						// multiple qualities of the same video (Microsoft Smooth Streaming file)
						
						throw new RuntimeException("The startTime has already been corrected by another track with SyncSample. Not Supported.");
					}
					startTime = correctTimeToNextSyncSample(track, startTime);
					log("startTime corrected = "+String.valueOf(startTime));
					endTime = correctTimeToNextSyncSample(track, endTime);
					log("endTime corrected = "+String.valueOf(endTime));
					timeCorrected = true;
				}
			}
			status = "corrected times";
			log("Corrected times in "+String.valueOf(System.currentTimeMillis() - time_begin));
			for (Track track : tracks) {
				long currentSample = 0;
				double currentTime = 0;
				long startSample = -1;
				long endSample = -1;
				
				// startSample ends as the last sample starting at or before startTime, and
				// endSample likewise for endTime. At 30 fps with times 1.0 and 2.0 this gives 30
				// and 60.
				for (int i = 0; i < track.getDecodingTimeEntries().size(); i++) {
					TimeToSampleBox.Entry entry = track.getDecodingTimeEntries().get(i);
					for (int j = 0; j < entry.getCount(); j++) {
						// entry.getDelta() is the amount of time the current sample covers.
						
						if (currentTime <= startTime) {
							// current sample is still before the new starttime
							startSample = currentSample;
						}
						if (currentTime <= endTime) {
							// current sample is after the new start time and still before the new endtime
							endSample = currentSample;
						} else {
							// current sample is after the end of the cropped video
							break;
						}
						currentTime += (double)entry.getDelta() / (double)track.getTrackMetaData().getTimescale();
						currentSample++;
					}
				}
				m.addTrack(new CroppedTrack(track, startSample, endSample));
			}
			
			long start1 = System.currentTimeMillis();
			IsoFile out = new DefaultMp4Builder().build(m);
			long start2 = System.currentTimeMillis();
			
			FileOutputStream fos = new FileOutputStream(String.format(l_outURL));
			FileChannel thefc = fos.getChannel();
			out.getBox(thefc);
			thefc.close();
			fos.close();
			fc.close();
			long start3 = System.currentTimeMillis();
			log("Building IsoFile took : " + (start2 - start1) + "ms");
			log("Writing IsoFile took  : " + (start3 - start2) + "ms");
			// Bytes over ms over 1000 gives MB/s, and max(1) avoids dividing by zero. 50000000
			// bytes in 500 ms gives 100 MB/s.
			log("Writing IsoFile speed : " +(new File(String.format(l_outURL)).length() / Math.max(1L, start3 - start2) / 1000L) + "MB/s");
			status = "built outfile";
			ret = l_outURL+" Cut approx "+String.valueOf(endTime - startTime)+" seconds in "+String.valueOf(System.currentTimeMillis() - time_begin);
		} catch (Throwable e) {
			ret = e.getMessage();
			Log.e("MP4Tool", e.toString());
			Log.e("MP4Tool", Arrays.asList(e.getStackTrace()).toString());
			Log.e("MP4Tool", ret != null ? ret : "Nothing" );
		}
		log("Cut approx "+String.valueOf(endTime - startTime)+" seconds in "+String.valueOf(System.currentTimeMillis() - time_begin));
		return ret;
	}
	
	public static Bitmap getFrameAt(String l_inURL, long timeUs) {
		log("getFrameAt() called with "+ l_inURL + " at " + timeUs);
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		mmr.setDataSource(l_inURL);
		return mmr.getFrameAtTime(timeUs);
	}
	
	// Helper
	private static double correctTimeToNextSyncSample(Track track, double cutHere) {
		log("correctTimeToNextSyncSample() started with cutHere = "+cutHere);
		double[] timeOfSyncSamples = new double[track.getSyncSamples().length];
		long currentSample = 0;
		double currentTime = 0;
		for (int i = 0; i < track.getDecodingTimeEntries().size(); i++) {
			TimeToSampleBox.Entry entry = track.getDecodingTimeEntries().get(i);
			for (int j = 0; j < entry.getCount(); j++) {
				// Sync sample numbers start at 1 and must be sorted for binarySearch. The found
				// index places the time at the same position as its sample number.
				if (Arrays.binarySearch(track.getSyncSamples(), currentSample + 1) >= 0) {
					// samples always start with 1 but we start with zero therefore +1
					timeOfSyncSamples[Arrays.binarySearch(track.getSyncSamples(), currentSample + 1)] = currentTime;
				}
				currentTime += (double)entry.getDelta() / (double)track.getTrackMetaData().getTimescale();
				currentSample++;
				
			}
		}
		log("timeOfSyncSamples = "+Arrays.toString(timeOfSyncSamples));
		for (double timeOfSyncSample : timeOfSyncSamples) {
			if (timeOfSyncSample >= cutHere) {
				return timeOfSyncSample;
			}
		}
		return timeOfSyncSamples[timeOfSyncSamples.length - 1];
	}

	/**
	 * Sets the shared static state read by run and getKeyFrames.
	 */
	public static void config(String l_inURL, String l_outURL, double startTime, double endTime) {
		MP4Tool.l_inURL = l_inURL;
		MP4Tool.l_outURL = l_outURL;
		MP4Tool.startTime = startTime;
		MP4Tool.endTime = endTime;
	}
	
	public static void main(String[] args) {
		config("/home/user/Desktop/00000.mp4", "", 0d, 0d);
		System.out.println(MP4Tool.getKeyFrames());
	}
	
	private static void log(String msg) {
		Log.i("MP4Tool", msg);
	}
	
	public String getStatus() {
		return status;
	}
	
	public String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

}
