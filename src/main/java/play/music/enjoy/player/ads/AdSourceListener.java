/*
 * Callbacks an AdSource uses to report loads, failures, clicks, shows and finishing.
 */
package play.music.enjoy.player.ads;

public interface AdSourceListener {
    public void onLoaded();

    public void onFailed(String error);

    public void onClicked();

    public void onShown();

    public void onFinished();
}
