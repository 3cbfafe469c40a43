/*
 * Listener that a player notifies of track, loading, playback-state, progress and timer changes.
 */
package play.music.enjoy.lzd.player.playback;

import play.music.enjoy.lzd.player.models.Track;

public interface PlayerCallback {
    void onTrackChanged(Track track);

    void onLoading(boolean loading);

    void onPrepared();

    void onTrackStarted(Track track);

    void onPlayStateChanged();

    void onProgressUpdate(int progress);

    void onTimer(long remainingTime);
}
