/*
 * Tracks which ringtone id's preview is playing, and checks it together with ItemCache's player to
 * tell whether a row plays.
 */
package ava.ringtone.nation.Adapter;

/**
 * Keeps the id of the ringtone row whose preview plays.
 */
public class ItemAdapterHelper {

    public static String playingId;

    /**
     * True only while a player exists and the id matches; id must not be null.
     */
    public static boolean isPlaying(String id) {
        return ItemCache.player != null && id.equals(playingId);
    }

    public static void reset() {
        playingId = null;
    }
}
