/*
 * Callback that receives a single integer progress value.
 */
package play.music.enjoy.lzd.player.playback;

public interface ProgressCallback {
    void onProgress(int progress);
}
