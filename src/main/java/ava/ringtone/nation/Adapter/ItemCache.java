/*
 * Owns the single MediaPlayer used for previews: play releases any previous player, then prepares
 * the new URL asynchronously and starts it once prepared.
 */
package ava.ringtone.nation.Adapter;

import android.media.MediaPlayer;

import java.io.IOException;

import timber.log.Timber;

/**
 * Holds the one ringtone preview player.
 */
public class ItemCache {

    public static MediaPlayer player;

    public static void play(String url) {
        // Releasing first keeps at most one player alive.
        release();
        player = new MediaPlayer();
        try {
            player.setDataSource(url);
            player.setOnPreparedListener(MediaPlayer::start);
            player.prepareAsync();
        } catch (IOException e) {
            // On failure the unstarted player stays assigned to the field.
            Timber.e(e);
        }
    }

    public static void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
