/*
 * Full-screen player screen that mirrors the shared playback service. It shows the current track's
 * title, artist, artwork and blurred background, or the first queued track if nothing is current,
 * and keeps a 0 to 1000 seek bar and time labels in step. Button clicks become service calls.
 * Listener binding runs in onCreate and again in onResume, and each run starts a thread that waits
 * for the service and then installs a callback whose events are drawn on the UI thread. Ad slot 3
 * is filled on create and resume, slid into view two seconds after an ad shows, slid back by the
 * close button and released on destroy.
 */
package play.music.enjoy.lzd.player.activitys;

import com.umeng.analytics.MobclickAgent;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.wingjay.blurimageviewlib.BlurImageView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import play.music.enjoy.lzd.player.R;
import play.music.enjoy.lzd.player.ads.AdCacheService;
import play.music.enjoy.player.ads.AdsManager;
import play.music.enjoy.lzd.player.playback.PlayerCallback;
import play.music.enjoy.lzd.player.common.a.LocationInfo;
import play.music.enjoy.lzd.player.common.c.CommonUtils;
import play.music.enjoy.lzd.player.dialog.PlaylistMenuDialog;
import play.music.enjoy.lzd.player.models.PlayModeEnum;
import play.music.enjoy.lzd.player.models.Track;
import play.music.enjoy.lzd.player.services.PlayService;
import play.music.enjoy.lzd.player.utils.PlayerManager;
import play.music.enjoy.lzd.player.utils.PreferenceStore;
import play.music.enjoy.lzd.player.utils.StatusBarTintHelper;
import play.music.enjoy.lzd.player.utils.TextFormatUtils;
import play.music.enjoy.lzd.player.views.CircleImagview;

/**
 * Acts as its own listener for the pager, clicks, the seek bar and the service's track events. Of
 * the pager callbacks, only onPageScrolled does anything.
 */
public class PlayActivity extends BaseActivity2 implements ViewPager.OnPageChangeListener,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener, PlayService.TrackListener {
    private final static String TAG = PlayActivity.class.getSimpleName();
    private ImageView backButton;
    private TextView titleView;
    private TextView artistView;
    private SeekBar progressBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private ImageView modeButton;
    private ImageView playButton;
    private ImageView nextButton;
    private ImageView prevButton;
    private CircleImagview albumView;
    public Track lastTrack;
    private Track currentTrack;
    private Dialog menuDialog;
    private ImageView playingListButton;
    private ImageView combineButton;
    private BlurImageView blurBackground;
    private View dialogView;
    private TextView dialogTitleView;
    private TextView dialogPlayView;
    private TextView dialogAddQueueView;
    private TextView dialogAddFavoriteView;
    private TextView dialogAddPlaylistView;
    private TextView dialogCancelView;
    private ValueAnimator slideInAnimator;
    private ValueAnimator slideOutAnimator;
    private RelativeLayout adLayout;
    private FrameLayout adContainer;
    private ImageView adCloseButton;
    /**
     * Display width in pixels, measured in onCreate. The ad animators move adLayout between 0 and
     * minus this value.
     */
    private int screenWidth;
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Time in millis of the last next click that was acted on. A value of 0 means no click yet, so
     * the first click always passes the one-second check.
     */
    private long lastNextClickTime = 0;
    private long lastPrevClickTime = 0;
    /**
     * Set only by restorePlayback when there is no current track but the static playlist has
     * entries. It lets the play button start track 0.
     */
    private boolean playlistLoaded = false;
    private TextView bufferingView;
    private TextView musicUrlView;
    private boolean fromStartUp;
    /**
     * Rebuilt on every resume and every prepared track, just before its country is read for an
     * analytics event.
     */
    private LocationInfo countryProvider;
    // 0: slide the ad layout out and show the ad, 1: slide it back and hide the ad
    private Handler animationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Old update listeners are removed before the new one is added, so repeated
                    // messages leave at most one listener on each animator.
                    slideOutAnimator.start();
                    slideOutAnimator.removeAllUpdateListeners();
                    slideOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (float) animation.getAnimatedValue();
                            adLayout.setTranslationX(value);
                            // Close button and container are revealed only on the frame whose
                            // value equals the end point, -screenWidth, meaning the layout has
                            // fully slid out.
                            if (value == -screenWidth) {
                                adCloseButton.setVisibility(View.VISIBLE);
                                adContainer.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    break;
                case 1:
                    slideInAnimator.start();
                    slideInAnimator.removeAllUpdateListeners();
                    slideInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (float) animation.getAnimatedValue();
                            adLayout.setTranslationX(value);
                        }
                    });
                    // Unlike case 0, the ad is hidden as soon as the slide back starts, not when
                    // it ends.
                    adCloseButton.setVisibility(View.INVISIBLE);
                    adContainer.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    };


    /**
     * Fills the shared recent_dialog layout for this screen. The title is copied from the
     * on-screen title label, and the play, delete and add-to-queue rows are hidden. That leaves
     * favorite, playlist and cancel, which are the dialog ids onClick handles.
     */
    private void initDialogViews(View view) {
        dialogTitleView = (TextView) view.findViewById(R.id.recent_dialog_musicTitle);
        dialogTitleView.setText(titleView.getText());
        dialogPlayView = (TextView) view.findViewById(R.id.recent_dialog_play);
        dialogPlayView.setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.recent_dialog_delete)).setVisibility(View.GONE);
        dialogAddQueueView = (TextView) view.findViewById(R.id.recent_dialog_addQueue);
        dialogAddQueueView.setVisibility(View.GONE);
        dialogAddFavoriteView = (TextView) view.findViewById(R.id.recent_dialog_addFavorite);
        dialogAddPlaylistView = (TextView) view.findViewById(R.id.recent_dialog_addPlayList);
        dialogCancelView = (TextView) view.findViewById(R.id.recent_dialog_cancle);
    }

    /**
     * Shows what the ad cache holds for slot 3 in adContainer. The same slot number is loaded in
     * onResume and released in onDestroy.
     */
    private void initAds() throws SQLException {
        AdCacheService.showAd(3, adContainer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: findViews must run before initAds, restorePlayback and bindListeners,
        // since all three use the view fields it assigns.
        super.onCreate(savedInstanceState);
        setTranslucentStatusBar();
        setContentView(R.layout.activity_play);
        findViews();
        try {
            initAds();
        } catch (SQLException e) {
            // An ad failure is only printed, so the rest of setup still runs.
            e.printStackTrace();
        }
        restorePlayback();
        bindListeners();
        // The animator ranges depend on the screen width, so they are built only after it is
        // measured. Each slide lasts 1000 ms.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        slideInAnimator = ValueAnimator.ofFloat(-screenWidth, 0);
        slideOutAnimator = ValueAnimator.ofFloat(0, -screenWidth);
        slideInAnimator.setDuration(1000);
        slideOutAnimator.setDuration(1000);
        // Defaults to false when the intent has no such extra. It decides whether back and close
        // open MainActivity before finishing.
        fromStartUp = getIntent().getBooleanExtra("fromStartUp", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the ad slot that initAds and onResume filled.
        AdCacheService.releaseSlot(3);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Any pager scroll marks the play button as selected.
        playButton.setSelected(true);
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        Integer curPosition = null;

        // The position is stored only when both the service and its media player exist. Otherwise
        // nothing is written, and any earlier "sb_position" value stays.
        if (PlayerManager.getPlayService() == null || PlayerManager.getPlayService().getMediaPlayer() == null) {
            curPosition = null;
        } else {
            curPosition = PlayerManager.getPlayService().getMediaPlayer().getCurrentPosition();
        }
        if (curPosition != null) {
            CommonUtils.putPreference(this, "config", "sb_position", curPosition);
        }
        MobclickAgent.onPause(this);

    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only touches by the user seek. setProgress calls from the progress callback report
        // fromUser false, so they don't loop back into a seek.
        if (fromUser && PlayerManager.getPlayService() != null
                && PlayerManager.getPlayService().getCurrentTrack() != null) {
            // Pending progress messages are cleared before seeking, and message 0 is sent again
            // after 100 ms, so progress updates resume from the new position.
            PlayerManager.getPlayService().getProgressHandler().removeCallbacksAndMessages(null);
            // The bar is per-mille of the duration. For example, progress 250 of a 240000 ms track
            // seeks to 240000 * 250 / 1000 = 60000 ms. The long cast keeps duration * progress
            // from overflowing int on long tracks.
            PlayerManager.getPlayService().getMediaPlayer()
                    .seekTo((int) ((long) PlayerManager.getPlayService().getDuration() * progress / 1000));
            PlayerManager.getPlayService().getProgressHandler().sendEmptyMessageDelayed(0, 100);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        // Loads slot 3 into adContainer. When an ad is shown, message 0 is sent after 2000 ms to
        // slide the ad layout out.
        AdCacheService.loadAndShow(3, new ViewGroup[]{adContainer}, true, null, new AdsManager.ShowListener() {
            @Override
            public void onShow() {
                animationHandler.sendEmptyMessageDelayed(0, 2000);
            }
        });
        // Binding again on every resume also starts another registration thread through
        // registerPlayerListener.
        bindListeners();
        // The track listener, used for onTrackPrepared analytics, is set only if the service
        // already exists at resume time.
        if(PlayerManager.getPlayService() != null)
            PlayerManager.getPlayService().setTrackListener(this);
        Map<String, String> value = new HashMap<>();
        countryProvider = new LocationInfo(this);
        value.put("country", countryProvider.getCountry());
        value.put("activityName", this.getClass().getSimpleName());
        MobclickAgent.onEvent(this, "entry_playActivity_count", value);
        // The icon is refreshed from the stored mode on every resume.
        updatePlayModeIcon();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private void findViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        artistView = (TextView) findViewById(R.id.tv_artist);
        progressBar = (SeekBar) findViewById(R.id.sb_progress);
        currentTimeView = (TextView) findViewById(R.id.tv_current_time);
        totalTimeView = (TextView) findViewById(R.id.tv_total_time);
        modeButton = (ImageView) findViewById(R.id.iv_mode);
        playButton = (ImageView) findViewById(R.id.iv_play);
        nextButton = (ImageView) findViewById(R.id.iv_next);
        prevButton = (ImageView) findViewById(R.id.iv_prev);
        albumView = (CircleImagview) findViewById(R.id.album);
        playingListButton = (ImageView) findViewById(R.id.tv_playing_list);
        combineButton = (ImageView) findViewById(R.id.iv_combine);
        blurBackground = (BlurImageView) findViewById(R.id.iv_play_page_blurbg);
        adLayout = (RelativeLayout) findViewById(R.id.ad1);
        adContainer = (FrameLayout) findViewById(R.id.ad2);
        adCloseButton = (ImageView) findViewById(R.id.ad_close);
        bufferingView = (TextView) findViewById(R.id.tv_buffering);
        musicUrlView = (TextView) findViewById(R.id.tv_music_url);
        // The buffering label starts hidden until onLoading reports true.
        bufferingView.setVisibility(View.INVISIBLE);
        // The blur view's first child is given FIT_XY scaling, then removed and re-added at index
        // 0, so the child order is unchanged.
        ImageView img = (ImageView) blurBackground.getChildAt(0);
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        blurBackground.removeViewAt(0);
        blurBackground.addView(img, 0);
    }

    private void restorePlayback() {
        // Two cases. If the service has a current track, its full state is drawn. Otherwise, if
        // the static playlist has entries, only the first one's labels and artwork are shown,
        // without starting playback. If neither holds, the views keep their layout defaults.
        if (PlayerManager.getPlayService() != null && PlayerManager.getPlayService().getCurrentTrack() != null) {
            showCurrentTrack();
        } else if (PlayService.getPlaylist().size() > 0) {
            Track track = PlayService.getPlaylist().get(0);
            titleView.setText(track.getTitle());
            artistView.setText(track.getUser().getUsername());
            progressBar.setMax(1000);
            String artworkUrl = track.getArtwork_url();
            // Artwork loads only when the URL contains "large". The album view gets the URL with
            // every "large" replaced by "t500x500", while the blur view gets the original URL. A
            // null URL, or one without "large", leaves both images as they were.
            if (artworkUrl != null && artworkUrl.contains("large")) {
                String replacedStr = artworkUrl.replaceAll("large", "t500x500");
                Picasso.with(getApplicationContext()).load(replacedStr).into(albumView);
                blurBackground.setBlurImageByUrl(artworkUrl);
            }
            // Lets a later play click start track 0, since nothing is current yet.
            playlistLoaded = true;
        }
    }

    /**
     * Assumes the service and its current track are non-null, which restorePlayback checks before
     * calling it.
     */
    private void showCurrentTrack() {
        currentTrack = PlayerManager.getPlayService().getCurrentTrack();
        titleView.setText(currentTrack.getTitle());
        artistView.setText(currentTrack.getUser().getUsername());
        musicUrlView.setText(currentTrack.getPermalink_url());
        String artworkUrl = currentTrack.getArtwork_url();
        if (artworkUrl != null && artworkUrl.contains("large")) {
            String replacedStr = artworkUrl.replaceAll("large", "t500x500");
            Picasso.with(getApplicationContext()).load(replacedStr).into(albumView);
            blurBackground.setBlurImageByUrl(artworkUrl);
        }

        if (PlayerManager.getPlayService().isPlaying()) {
            playButton.setSelected(true);
        } else {
            playButton.setSelected(false);
        }
        // The maximum of 1000 matches the per-mille arithmetic in onProgressChanged and the
        // progress callback.
        progressBar.setMax(1000);

        // Progress and times are filled in only while playing. For example, at 90000 ms of a
        // 180000 ms track, 90000 * 1000 / 180000 gives progress 500. The 1000L keeps the product
        // in long.
        if (PlayerManager.getPlayService().getCurrentTrack() != null && PlayerManager.getPlayService().isPlaying()) {
            progressBar.setProgress((int) (PlayerManager.getPlayService().getMediaPlayer().getCurrentPosition() * 1000L
                    / PlayerManager.getPlayService().getDuration()));
            totalTimeView.setText(TextFormatUtils.formatTime(PlayerManager.getPlayService().getDuration()));
            currentTimeView.setText(TextFormatUtils.formatTime(PlayerManager.getPlayService()
                    .getMediaPlayer().getCurrentPosition()));
            // On the player's next prepare, the duration, position and progress are recomputed the
            // same way from the new source.
            PlayerManager.getPlayService().getMediaPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    totalTimeView.setText(TextFormatUtils.formatTime(PlayerManager
                            .getPlayService().getDuration()));
                    currentTimeView.setText(TextFormatUtils.formatTime(PlayerManager
                            .getPlayService().getMediaPlayer().getCurrentPosition()));
                    progressBar.setProgress((int) (PlayerManager.getPlayService().getMediaPlayer().getCurrentPosition() * 1000L
                            / PlayerManager.getPlayService().getDuration()));
                }
            });
        }

    }

    private void updatePlayModeIcon() {
        int mode = PreferenceStore.getPlayMode();
        // The stored mode integer becomes the image level, so the mode icon's drawable selects its
        // picture by level.
        modeButton.setImageLevel(mode);
    }

    // cycles LOOP -> SHUFFLE -> ONE -> LOOP
    private void switchPlayMode() {
        // valueOf reads a stored value outside 0 to 2 as LOOP, so it is saved back as SHUFFLE.
        PlayModeEnum mode = PlayModeEnum.valueOf(PreferenceStore.getPlayMode());
        switch (mode) {
            case LOOP:
                mode = PlayModeEnum.SHUFFLE;
                break;
            case SHUFFLE:
                mode = PlayModeEnum.ONE;
                break;
            case ONE:
                mode = PlayModeEnum.LOOP;
                break;
        }
        // Saved first so updatePlayModeIcon, which reads the store, shows the new mode.
        PreferenceStore.setPlayMode(mode.value());
        updatePlayModeIcon();
    }

    /**
     * The button is set from the state before the toggle: playing becomes unselected and paused
     * becomes selected. It therefore shows the state the service is about to enter.
     */
    private void togglePlayPause() {
        if (PlayerManager.getPlayService().isPlaying()) {
            playButton.setSelected(false);
        } else {
            playButton.setSelected(true);
        }
        PlayerManager.getPlayService().togglePlayback();
    }

    private void playNext() {
        // The button is cleared right away. onTrackStarted and onPlayStateChanged select it again
        // once the service reports playing.
        PlayerManager.getPlayService().playNext();
        playButton.setSelected(false);
    }

    private void playPrevious() {
        PlayerManager.getPlayService().playPrevious();
        playButton.setSelected(false);
    }

    /**
     * Runs from both onCreate and onResume. Setting the same click listeners again is harmless,
     * but each call also starts a new registration thread.
     */
    private void bindListeners() {
        backButton.setOnClickListener(this);
        modeButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        progressBar.setOnSeekBarChangeListener(this);
        playingListButton.setOnClickListener(this);
        combineButton.setOnClickListener(this);
        adCloseButton.setOnClickListener(this);
        registerPlayerListener();
    }

    /**
     * Track whose labels the progress callback last drew. It is compared by reference, so any
     * different Track object causes a redraw.
     */
    private Track displayedTrack;

    private void registerPlayerListener() {

        // The service may not exist yet, so a separate thread waits for it before handing over the
        // callback. The UI-affecting callback work is posted with runOnUiThread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // busy-wait until the play service is available
                while (PlayerManager.getPlayService() == null) {

                }
                PlayerManager.getPlayService().setCallback(new PlayerCallback() {
                    @Override
                    public void onProgressUpdate(final int progress) {

                        // A duration of 0 or less, for example before the track is prepared, skips
                        // the update, which avoids dividing by zero. For example, progress 30000
                        // of a 120000 ms track gives 30000 * 1000 / 120000 = 250.
                        if (PlayerManager.getPlayService().getDuration() > 0) {
                            progressBar.setProgress((int) (progress * 1000L
                                    / PlayerManager.getPlayService().getDuration()));
                            PlayActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Redraws title, artist and artwork only when the service's
                                    // current track differs from the last one drawn here, so a
                                    // track change is caught even without onTrackStarted.
                                    if (PlayerManager.getPlayService().getCurrentTrack() != displayedTrack) {
                                        titleView.setText(PlayerManager.getPlayService().getCurrentTrack().getTitle());
                                        artistView.setText(PlayerManager.getPlayService().getCurrentTrack().getUser().getUsername());
                                        String artworkUrl = PlayerManager.getPlayService().getCurrentTrack().getArtwork_url();
                                        if (artworkUrl != null && artworkUrl.contains("large")) {
                                            String replacedStr = artworkUrl.replaceAll("large", "t500x500");
                                            Picasso.with(getApplicationContext()).load(replacedStr).into(albumView);
                                            blurBackground.setBlurImageByUrl(artworkUrl);
                                        }
                                        displayedTrack = PlayerManager.getPlayService().getCurrentTrack();
                                    }
                                    totalTimeView.setText(TextFormatUtils
                                            .formatTime(PlayerManager.getPlayService()
                                                    .getDuration()));
                                    currentTimeView.setText(TextFormatUtils
                                            .formatTime(progress));
                                }
                            });
                        }
                    }

                    @Override
                    public void onTimer(long remainingTime) {

                    }

                    @Override
                    public void onTrackChanged(Track track) {
                        PlayActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On a track change, the blurred background falls back to the
                                // default image until the new track's artwork is set by
                                // onTrackStarted or the progress callback.
                                blurBackground.setOriginImageByRes(R.drawable.play_page_default_bg);
                            }
                        });
                    }

                    @Override
                    public void onLoading(final boolean loading) {
                        PlayActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // While loading is reported, the buffering label is shown and the
                                // play button is cleared. Otherwise the label is hidden and the
                                // button is left as it is.
                                if (loading) {
                                    bufferingView.setVisibility(View.VISIBLE);
                                    playButton.setSelected(false);
                                } else {
                                    bufferingView.setVisibility(View.INVISIBLE);
                                }
                            }
                        });
                    }

                    @Override
                    public void onPrepared() {
                    }

                    @Override
                    public void onTrackStarted(final Track track) {
                        PlayActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Only ever selects the button here. A track that is not yet
                                // playing leaves the button as it is.
                                if (PlayerManager.getPlayService().isPlaying()) {
                                    playButton.setSelected(true);
                                }
                                // lastTrack is never assigned, so it stays null and every
                                // started track resets the labels, progress and times to zero.
                                if (track != lastTrack) {
                                    titleView.setText(track.getTitle());
                                    artistView.setText(track.getUser().getUsername());
                                    musicUrlView.setText(track.getPermalink_url());
                                    // The progress bar and both time labels are reset to zero for
                                    // the new track. Progress updates then fill them in.
                                    progressBar.setProgress(0);
                                    String artworkUrl = track.getArtwork_url();
                                    if (artworkUrl != null && artworkUrl.contains("large")) {
                                        String replacedStr = artworkUrl.replaceAll("large", "t500x500");
                                        Picasso.with(getApplicationContext()).load(replacedStr).into(albumView);
                                        blurBackground.setBlurImageByUrl(artworkUrl);
                                    }
                                    totalTimeView.setText(TextFormatUtils.formatTime(0));
                                    currentTimeView.setText(TextFormatUtils.formatTime(0));
                                }
                            }
                        });
                    }

                    @Override
                    public void onPlayStateChanged() {
                        PlayActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // The play button follows the service's state on every reported
                                // change.
                                if (PlayerManager.getPlayService().isPlaying()) {
                                    playButton.setSelected(true);
                                } else {
                                    playButton.setSelected(false);
                                }
                            }
                        });
                    }
                });
            }
        }.start();
    }

    /**
     * A new dialog and view are built on each call. menuDialog holds the latest one, and the
     * dialog rows in onClick dismiss it.
     */
    private void showMoreDialog() {
        menuDialog = new PlaylistMenuDialog(this);
        dialogView = View.inflate(this, R.layout.recent_dialog, null);
        initDialogViews(dialogView);
        bindDialogListeners();
        menuDialog.setContentView(dialogView);
        menuDialog.show();
    }

    /**
     * Routes the dialog rows to onClick, which tells them apart by view id.
     */
    private void bindDialogListeners() {
        dialogAddQueueView.setOnClickListener(this);
        dialogAddFavoriteView.setOnClickListener(this);
        dialogAddPlaylistView.setOnClickListener(this);
        dialogCancelView.setOnClickListener(this);
    }

    private void setTranslucentStatusBar() {
        // Applies only on API 19 and above. Status and navigation bars turn translucent with a
        // white_gray tint, and fitsSystemWindows keeps content from being laid out under them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            StatusBarTintHelper tintHelper = new StatusBarTintHelper(this);
            tintHelper.setTranslucent(true);
            tintHelper.setColor(R.color.white_gray);
            getWindow().getDecorView().setFitsSystemWindows(true);
        }
    }

    @Override
    public void onTrackPrepared(Track track) {
        Map<String, String> value = new HashMap<String, String>();
        countryProvider = new LocationInfo(this);
        value.put("country", countryProvider.getCountry());
        value.put("musicType", track.getKind());
        MobclickAgent.onEvent(this, "music_play_count", value);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back button is disabled for 300 ms after a back press.
        backButton.setEnabled(false);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                backButton.setEnabled(true);
            }
        }, 300);
        // When launched from start-up, MainActivity is started before this screen finishes.
        // Otherwise the screen just finishes.
        if (fromStartUp) {
            startActivity(new Intent(PlayActivity.this, MainActivity.class));
            PlayActivity.this.finish();
        } else {
            PlayActivity.this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Handles both the screen's controls and the rows of the menu dialog, since all of them
        // use this listener.
        switch (v.getId()) {
            case R.id.iv_back:
                // Same routing as onBackPressed, but without disabling the button.
                if (fromStartUp) {
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                } else {
                    finish();
                }
                break;
            case R.id.tv_playing_list:
                Intent in = new Intent(this, PlayingListActivity.class);
                startActivity(in);
                break;
            case R.id.ad_close:
                animationHandler.sendEmptyMessage(1);
                break;
            case R.id.iv_mode:
                switchPlayMode();
                // After the mode changes, an app-widget update broadcast is sent so widgets can
                // redraw.
                Intent widgetIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                sendBroadcast(widgetIntent);
                break;
            case R.id.iv_prev:
                // ignore clicks within one second of the last one
                if (lastPrevClickTime == 0 || Calendar.getInstance().getTimeInMillis() - lastPrevClickTime >= 1000) {
                    if (PlayerManager.getPlayService() != null) {
                        // Acts only while playing, paused or loading. The time is recorded only
                        // when the click is acted on. For example, accepted clicks at 5000 and
                        // 5600 ms: the second is ignored because 600 < 1000, and the window still
                        // runs from 5000.
                        if (PlayerManager.getPlayService().isPlaying()
                                || PlayerManager.getPlayService().isPaused()
                                || PlayerManager.getPlayService().loading) {
                            lastPrevClickTime = Calendar.getInstance().getTimeInMillis();
                            playPrevious();
                        }
                    }
                }
                break;
            case R.id.iv_play:
                if (PlayerManager.getPlayService() != null) {
                    // Toggles when playing or paused. Otherwise, if restorePlayback showed a
                    // queued track, track 0 is started. If neither holds, or there is no service,
                    // the click does nothing.
                    if (PlayerManager.getPlayService().isPlaying()
                            || PlayerManager.getPlayService().isPaused()
                    ) {
                        togglePlayPause();
                    } else if (playlistLoaded) {
                        PlayerManager.getPlayService().playTrack(0);
                    }
                }
                break;
            case R.id.iv_next:
                // ignore clicks within one second of the last one
                if (lastNextClickTime == 0 || Calendar.getInstance().getTimeInMillis() - lastNextClickTime >= 1000) {
                    if (PlayerManager.getPlayService() != null) {
                        // Same one-second gate and state check as the previous button, using its
                        // own timestamp.
                        if (PlayerManager.getPlayService().isPlaying()
                                || PlayerManager.getPlayService().isPaused()
                                || PlayerManager.getPlayService().loading) {
                            lastNextClickTime = Calendar.getInstance().getTimeInMillis();
                            playNext();
                        }
                    }
                }
                break;
            case R.id.iv_combine:
                showMoreDialog();
                break;
            case R.id.recent_dialog_addFavorite:
                // Adds the current track to favorites only if there is one. The dialog is
                // dismissed either way.
                if (PlayerManager.getPlayService() != null && PlayerManager.getPlayService().getCurrentTrack() != null) {
                    PlayerManager.addFavorite(this, PlayerManager.getPlayService().getCurrentTrack());
                }
                menuDialog.dismiss();
                break;
            case R.id.recent_dialog_addPlayList:
                // Opens the playlist screen only when the static playlist is non-empty. The list
                // goes under the key "teackList" and the current index under "position". The
                // dialog is dismissed in every case.
                if ((ArrayList<Track>) PlayService.getPlaylist() != null) {
                    Intent listIntent = new Intent(PlayActivity.this, PlayListActivity.class);
                    if (PlayService.getPlaylist().size() > 0) {
                        listIntent.putExtra("teackList", (ArrayList<Track>) PlayService.getPlaylist());
                        listIntent.putExtra("position", PlayerManager.getPlayService().getCurrentIndex());
                        startActivity(listIntent);
                    }
                }
                menuDialog.dismiss();
                break;
            case R.id.recent_dialog_cancle:
                menuDialog.dismiss();
                break;
        }

    }
}
