/*
 * Keeps the last loaded image, audio and video lists in static fields shared by the whole process,
 * each with the time it was stored. Callers check freshness with a hasCached method and a maximum
 * age, read the list with the matching getter, and refill it with the matching update method,
 * which resets that list's timestamp.
 */
package com.dalmetro.android.mediaselector.data;

import java.util.List;

/**
 *
 * This class stores media objects in memory cache.
 */
public class Cache {

    /** audio cache */
    private static List<AudioObject> sCachedAudios = null;
    /** video cache */
    private static List<VideoObject> sCachedVideos = null;
    /** image cache */
    private static List<ImageObject> sCachedImgs = null;

    /**
     * Milliseconds since the epoch of the last update for each list; they stay 0 until the first
     * update.
     */
    private static long sImgsUpdated = 0;
    private static long sAudiosUpdated = 0;
    private static long sVideosUpdated = 0;


    /**
     * A null list is never fresh. An age limit of zero or less accepts a list of any age.
     * Otherwise the list is fresh until the limit passes: stored at 10000 with a limit of 5000, it
     * is fresh at 14999 and stale at 15000.
     */
    public static boolean hasCachedImgs(long ms) {
    	if(sCachedImgs != null){
    		if(ms > 0){
    			return (sImgsUpdated + ms > System.currentTimeMillis());
    		}else{
    			return true;
    		}
    	}else{
    		return false;
    	}
    }

    public static List<ImageObject> getCachedImgs() {
        return sCachedImgs;
    }

    /**
     * The caller's list is kept by reference, so later changes to it show up in the cache. Storing
     * null makes hasCachedImgs return false again.
     */
    public static void updateCachedImgs(List<ImageObject> imgs) {
        sCachedImgs = imgs;
        sImgsUpdated = System.currentTimeMillis();
    }

    /**
     * Same freshness rule as for images, applied to the audio list and its timestamp.
     */
    public static boolean hasCachedAudios(long ms) {
    	if(sCachedAudios != null){
    		if(ms > 0){
    			return (sAudiosUpdated + ms > System.currentTimeMillis());
    		}else{
    			return true;
    		}
    	}else{
    		return false;
    	}
    }

    public static List<AudioObject> getCachedAudios() {
        return sCachedAudios;
    }

    public static void updateCachedAudios(List<AudioObject> audios) {
        sCachedAudios = audios;
        sAudiosUpdated = System.currentTimeMillis();
    }

    /**
     * Same freshness rule as for images, applied to the video list and its timestamp.
     */
    public static boolean hasCachedVideos(long ms) {
    	if(sCachedVideos != null){
    		if(ms > 0){
    			return (sVideosUpdated + ms > System.currentTimeMillis());
    		}else{
    			return true;
    		}
    	}else{
    		return false;
    	}
    }

    public static List<VideoObject> getCachedVideos() {
        return sCachedVideos;
    }

    public static void updateCachedVideos(List<VideoObject> videos) {
        sCachedVideos = videos;
        sVideosUpdated = System.currentTimeMillis();
    }

}
