package play.music.enjoy.lzd.player.playback;

import play.music.enjoy.lzd.player.models.Track;

public interface PlayerCallback {
    void onTrackChanged(Track track);

    void onPlayingChanged(boolean playing);

    void onPrepared();

    void onTrackStarted(Track track);

    void onCompletion();

    void onBufferProgress(int progress);

    void onPositionChanged(long position);
}
