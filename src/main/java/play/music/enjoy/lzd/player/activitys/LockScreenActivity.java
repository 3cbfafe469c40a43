/*
 * Shows a full-screen music-control overlay that is added straight to the WindowManager and drawn
 * above other windows, with an ad slot, a clock, a charging indicator and a favorite toggle. show
 * creates one shared instance and, while enabled, calls addToWindow, which attaches the view and
 * then opens the database, binds widgets, shows the ad, fills in the track, registers listeners
 * and the battery receiver. Player events reach the overlay through a PlayerCallback that posts
 * numbered messages to the handler, and the handler updates the widgets. removeFromWindow detaches
 * the view and clears the static instance, so the next show builds everything again.
 */
package play.music.enjoy.lzd.player.activitys;

import com.umeng.analytics.MobclickAgent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.usher.greendao_demo.greendao.gen.DaoMaster;
import com.usher.greendao_demo.greendao.gen.DaoSession;
import com.usher.greendao_demo.greendao.gen.MusicBeanDao;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import play.music.enjoy.lzd.player.R;
import play.music.enjoy.lzd.player.ads.AdCacheService;
import play.music.enjoy.player.ads.AdsManager;
import play.music.enjoy.lzd.player.playback.PlayerCallback;
import play.music.enjoy.lzd.player.common.a.LocationInfo;
import play.music.enjoy.lzd.player.common.c.CommonUtils;
import play.music.enjoy.lzd.player.lockmodle.view.SildingFinishLayout;
import play.music.enjoy.lzd.player.models.MusicBean;
import play.music.enjoy.lzd.player.models.PlayModeEnum;
import play.music.enjoy.lzd.player.models.Track;
import play.music.enjoy.lzd.player.services.PlayService;
import play.music.enjoy.lzd.player.utils.PlayerManager;
import play.music.enjoy.lzd.player.utils.TextFormatUtils;
import play.music.enjoy.lzd.player.utils.PreferenceStore;
import play.music.enjoy.lzd.player.views.CircleImagview;

public class LockScreenActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, PlayService.TrackListener {
    private LocationInfo countryProvider;
    public static LockScreenActivity instance;
    private static boolean enabled = true;
    private WindowManager.LayoutParams layoutParams;
    private View lockView;
    private FrameLayout rootView;
    private WindowManager windowManager;
    private ImageView hidingActionView;
    private TextView turnOffView;
    private View closeDialogView;
    private TextView tvDisable;
    private TextView tvNotNow;

    private FrameLayout adContainer;
    private TextView titleView;
    private TextView artistView;

    private SeekBar progressBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView hourMinuteView;
    private TextView weekDateView;

    private ImageView modeView;
    private ImageView playButton;
    private ImageView nextButton;
    private ImageView prevButton;
    private CircleImagview albumView;
    private CheckBox storedCheck;
    private TextView bufferingView;
    private MusicBeanDao musicDao;

    public Track currentTrack;
    private Track lastTrack;
    private TextView tvTurnOff;

    private AnimationDrawable batteryAnimation;
    private ImageView batteryIcon;
    private LinearLayout lightContainer;
    private TextView lightPercentView;

    private final Context context;
    private long lastNextTime = 0;
    private long lastPrevTime = 0;
    private boolean trackLoaded = false;
    /**
     * Created with no Looper argument, so it is bound to the Looper of the thread that constructs
     * the instance, which is the thread calling show. Message 0 is the clock tick, 1001 a progress
     * update, 1002 a play-state change, 1003 a started track and 1004 a buffering change; all
     * except 0 are posted by the callback set in registerPlayerListener.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Copies the service's playing state into the play button, whose selected state
                // draws the pause image.
                case 1002:
                    if (PlayerManager.getPlayService().isPlaying()) {
                        playButton.setSelected(true);
                    } else {
                        playButton.setSelected(false);
                    }
                    break;
                // The clock re-posts itself every 10 seconds. createView starts the loop and
                // clearHandler stops it.
                case 0:
                    updateTime();
                    handler.sendEmptyMessageDelayed(0, 10 * 1000);
                    break;
                // arg1 carries the position passed to onProgressUpdate. The title, artist and
                // artwork are refreshed only when the service's current track is a different
                // object from lastTrack, so repeated ticks for one track only update the two time
                // labels.
                case 1001:
                    int position = msg.arg1;
                    if (PlayerManager.getPlayService().getCurrentTrack() != lastTrack) {
                        titleView.setText(PlayerManager.getPlayService()
                                .getCurrentTrack().getTitle());
                        artistView.setText(PlayerManager.getPlayService()
                                .getCurrentTrack().getUser().getUsername());
                        String url = PlayerManager.getPlayService()
                                .getCurrentTrack().getArtwork_url();
                        // The artwork URL is upgraded to a bigger size by text replacement, e.g.
                        // "…-large.jpg" becomes "…-t500x500.jpg"; every occurrence is replaced. A
                        // URL without "large" loads nothing and leaves the previous image in
                        // place.
                        if (url != null && url.contains("large")) {
                            url = url.replaceAll("large", "t500x500");
                            Picasso.with(FacebookSdk.getApplicationContext())
                                    .load(url)
                                    .into(albumView);
                        }
                        // Remembered by reference so later ticks for the same track skip the label
                        // and artwork work.
                        lastTrack = PlayerManager.getPlayService().getCurrentTrack();
                    }

                    totalTimeView.setText(TextFormatUtils
                            .formatTime(PlayerManager.getPlayService()
                                    .getDuration()));
                    currentTimeView.setText(TextFormatUtils
                            .formatTime(position));
                    break;

                // Runs when a track starts. Progress and both time labels reset to zero until the
                // next 1001 tick fills them in, and the favorite box is re-read from the database.
                case 1003:
                    Track track = (Track) msg.obj;
                    // Only ever sets the button to selected here; clearing it is left to message
                    // 1002.
                    if (PlayerManager.getPlayService().isPlaying()) {
                        playButton.setSelected(true);
                    }
                    if (track != currentTrack) {
                        titleView.setText(track.getTitle());
                        artistView.setText(track.getUser().getUsername());
                        progressBar.setProgress(0);
                        String url = track.getArtwork_url();
                        if (url != null && url.contains("large")) {
                            url = url.replaceAll("large", "t500x500");
                            Picasso.with(FacebookSdk.getApplicationContext())
                                    .load(url)
                                    .into(albumView);
                        }

                        totalTimeView.setText(TextFormatUtils.formatTime(0));
                        currentTimeView.setText(TextFormatUtils.formatTime(0));
                        // A row counts as a favorite when its MusicId equals the track id and
                        // IsStored is true; any match checks the box.
                        ArrayList<MusicBean> stored = (ArrayList<MusicBean>) musicDao.queryBuilder()
                                .where(MusicBeanDao.Properties.MusicId.eq(track.getId()),
                                        MusicBeanDao.Properties.IsStored.eq(true)).list();
                        storedCheck.setChecked(stored.size() > 0);

                        // Updating the public currentTrack makes a second 1003 for the same object
                        // a no-op apart from the play button.
                        currentTrack = track;
                    }
                    break;
                case 1004:
                    // Unboxes the Boolean posted by onLoading.
                    if ((boolean) msg.obj) {
                        Log.e("buffer", "true");
                        bufferingView.setVisibility(View.VISIBLE);
                    } else {
                        Log.e("buffer", "false");
                        bufferingView.setVisibility(View.INVISIBLE);
                    }
                    break;
            }

        }

    };

    /**
     * Shows the charging animation and level while the device charges and hides both otherwise.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // The filter also delivers the time tick and a boost action, which match no branch
            // here and change nothing.
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {

                // A missing status gives -1, which counts as not charging and hides the indicator.
                int status = intent.getIntExtra("status", -1);

                // A full battery still plugged in is treated as charging.
                boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                        || status == BatteryManager.BATTERY_STATUS_FULL;

                if (isCharging) {
                    // The raw level extra is shown with a percent sign and no scaling, e.g. 80
                    // becomes "80%".
                    int current = intent.getIntExtra("level", 0);
                    lightPercentView.setText(current + "%");
                    batteryIcon.setVisibility(View.VISIBLE);
                    lightContainer.setVisibility(View.VISIBLE);
                    // The animation drawable is reset and restarted on every charging broadcast.
                    batteryIcon
                            .setImageResource(R.drawable.battery_charge);
                    batteryAnimation = (AnimationDrawable) batteryIcon
                            .getDrawable();
                    batteryAnimation.start();
                } else {
                    batteryIcon.setVisibility(View.GONE);
                    lightContainer.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * The instance is created and inflated even when the overlay is disabled, so its clock loop
     * runs without widgets. While enabled, each call runs addToWindow; if the view is already
     * attached, addView throws, the catch in addToWindow swallows it, and nothing else is re-run.
     */
    public static void show(Context context, String source) {
        if (instance == null) {
            instance = new LockScreenActivity(context);
            instance.createView();
        }
        if (enabled) {
            instance.addToWindow();
        }
    }

    /**
     * Called on each addToWindow after the view is attached. It binds widgets from lockView and
     * inflates the close dialog separately; that dialog is only placed on screen by the turn-off
     * tap.
     */
    private void initViews(View view) {
        adContainer = (FrameLayout) view.findViewById(R.id.lock_ad);
        titleView = (TextView) view.findViewById(R.id.lock_title);
        artistView = (TextView) view.findViewById(R.id.lock_artist);
        progressBar = (SeekBar) view.findViewById(R.id.lock_progress);
        currentTimeView = (TextView) view.findViewById(R.id.lock_current_time);
        totalTimeView = (TextView) view.findViewById(R.id.lock_total_time);
        modeView = (ImageView) view.findViewById(R.id.lock_mode);
        playButton = (ImageView) view.findViewById(R.id.lock_play);
        nextButton = (ImageView) view.findViewById(R.id.lock_next);
        prevButton = (ImageView) view.findViewById(R.id.lock_prev);
        albumView = (CircleImagview) view.findViewById(R.id.lock_album);
        storedCheck = (CheckBox) view.findViewById(R.id.lock_stored);
        hourMinuteView = (TextView) view.findViewById(R.id.lock_hour_minute);
        weekDateView = (TextView) view
                .findViewById(R.id.lock_week_month_day);
        bufferingView = (TextView) view.findViewById(R.id.tv_lock_buffering);
        // Hidden until a 1004 message reports loading.
        bufferingView.setVisibility(View.INVISIBLE);
        hidingActionView = (ImageView) view.findViewById(R.id.hiding_action);
        turnOffView = (TextView) view.findViewById(R.id.tv_turnoff);
        // Same id as turnOffView, so both fields hold one TextView; one is used for visibility,
        // the other for the click listener.
        tvTurnOff = (TextView) view.findViewById(R.id.tv_turnoff);
        batteryIcon = (ImageView) view.findViewById(R.id.battery_drawable);
        lightContainer = (LinearLayout) view.findViewById(R.id.light_container);
        lightPercentView = (TextView) view.findViewById(R.id.light_pencent);
        // The layout is its own touch listener and reports a finished slide, which removes the
        // overlay.
        SildingFinishLayout rootLayout = (SildingFinishLayout) view
                .findViewById(R.id.background);
        rootLayout
                .setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {
                    @Override
                    public void onSildingFinish() {
                        removeFromWindow();
                    }

                });
        rootLayout.setOnTouchListener(rootLayout);
        // Inflated with no parent so it can be added to and removed from rootView on demand.
        closeDialogView = LayoutInflater.from(context).inflate(
                R.layout.activity_boostcharge_close, null);
        tvDisable = (TextView) closeDialogView
                .findViewById(R.id.tv_disable);
        tvNotNow = (TextView) closeDialogView
                .findViewById(R.id.ll_not_now);

    }

    /**
     * Only prepares the window parameters and the country lookup; widgets are inflated later by
     * createView.
     */
    public LockScreenActivity(Context context) {
        this.context = context;
        countryProvider = new LocationInfo(context);
        layoutParams = new WindowManager.LayoutParams();
        // The system-error window type places the overlay above the lock screen and other apps,
        // which needs the system alert window permission; without it addView throws and
        // addToWindow stops silently.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;

        // Not focusable, so key events such as Back pass to the window beneath; dismissing the
        // keyguard lets the controls be used without unlocking first.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        // Translucent status and navigation bars exist only from KitKat, so they are set only
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        }
        // Marks the window secure, which keeps it out of screenshots and non-secure displays.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_SECURE;
        //透明度设置
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        // Anchored at the top-left and sized to match the screen, with a translucent format so
        // transparent parts of the layout show through.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
    }

    /**
     * Disabling also takes down a shown overlay. With no instance, the NullPointerException is
     * swallowed. Enabling shows nothing until the next show.
     */
    public static void setEnabled(boolean enabled) {
        LockScreenActivity.enabled = enabled;
        if (!LockScreenActivity.enabled) {
            try {
                getInstance().removeFromWindow();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Null before the first show and after a successful removeFromWindow.
     */
    public static LockScreenActivity getInstance() {
        return instance;
    }

    /**
     * Every click routes to onClick and seek-bar drags to onProgressChanged. This runs from
     * addToWindow and again from registerBatteryReceiver; each call sets the same listeners and
     * starts one more thread that installs a new player callback.
     */
    private void registerListeners() {
        modeView.setOnClickListener(this);
        playButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        progressBar.setOnSeekBarChangeListener(this);
        storedCheck.setOnClickListener(this);
        hidingActionView.setOnClickListener(this);
        tvTurnOff.setOnClickListener(this);
        tvDisable.setOnClickListener(this);
        tvNotNow.setOnClickListener(this);
        registerPlayerListener();
    }

    /**
     * With a current track the full state is copied in. Otherwise the first playlist entry is
     * shown and trackLoaded is set, which lets the play button start playlist index 0. With an
     * empty playlist nothing is shown and trackLoaded stays false.
     */
    private void syncPlayingTrack() {
        if (PlayerManager.getPlayService().getCurrentTrack() != null) {
            updateTrackInfo();
        } else if (PlayService.getPlaylist().size() > 0) {
            Track track = PlayService.getPlaylist().get(0);
            titleView.setText(track.getTitle());
            artistView.setText(track.getUser().getUsername());
            // The seek bar works in thousandths of the track, so 1000 means the end.
            progressBar.setMax(1000);
            String url = track.getArtwork_url();
            if (url != null && url.contains("large")) {
                url = url.replaceAll("large", "t500x500");
                Picasso.with(FacebookSdk.getApplicationContext())
                        .load(url)
                        .into(albumView);
            }
            trackLoaded = true;
        }
    }

    /**
     * Slot 7 is the same slot used by registerBatteryReceiver and released in removeFromWindow. Tapping
     * the ad dismisses the overlay.
     */
    private void registerAds() throws SQLException {
        AdCacheService.showAd(7, adContainer);
        AdCacheService.getSlot(7).setClickListener(
                new AdsManager.ClickListener() {
                    @Override
                    public void onClick() {
                        removeFromWindow();
                    }
                });
    }

    /**
     * Expects the service to have a current track; syncPlayingTrack checks this before calling.
     */
    private void updateTrackInfo() {
        Track track = PlayerManager.getPlayService().getCurrentTrack();
        titleView.setText(track.getTitle());
        artistView.setText(track.getUser().getUsername());
        String url = track.getArtwork_url();
        if (url != null && url.contains("large")) {
            url = url.replaceAll("large", "t500x500");
            Picasso.with(FacebookSdk.getApplicationContext())
                    .load(url)
                    .into(albumView);
        }
        // Reads the MediaPlayer directly instead of the service's own isPlaying.
        if (PlayerManager.getPlayService().getMediaPlayer().isPlaying()) {
            playButton.setSelected(true);
        } else {
            playButton.setSelected(false);
        }
        // The position is turned into thousandths of the duration, e.g. 30000 of 120000 gives
        // 30000 * 1000 / 120000 = 250. The 1000L keeps the product in long, since a position above
        // about 2.1 million times 1000 would overflow int.
        progressBar.setMax(1000);
        if (PlayerManager.getPlayService().getCurrentTrack() != null) {
            progressBar.setProgress((int) (PlayerManager.getPlayService()
                    .getMediaPlayer().getCurrentPosition() * 1000L
                    / PlayerManager.getPlayService().getDuration()));
            totalTimeView.setText(TextFormatUtils
                    .formatTime(PlayerManager.getPlayService().getDuration()));
            currentTimeView
                    .setText(TextFormatUtils.formatTime(PlayerManager
                            .getPlayService().getMediaPlayer()
                            .getCurrentPosition()));
            // Installs a prepared listener on the shared MediaPlayer so times and progress refresh
            // when the next source is ready. Setting it replaces any prepared listener the player
            // already had.
            PlayerManager.getPlayService().getMediaPlayer()
                    .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            totalTimeView.setText(TextFormatUtils
                                    .formatTime(PlayerManager.getPlayService()
                                            .getDuration()));
                            currentTimeView.setText(TextFormatUtils
                                    .formatTime(PlayerManager.getPlayService()
                                            .getMediaPlayer()
                                            .getCurrentPosition()));
                            progressBar.setProgress((int) (PlayerManager
                                    .getPlayService().getMediaPlayer()
                                    .getCurrentPosition() * 1000L
                                    / PlayerManager.getPlayService()
                                    .getDuration()));
                        }
                    });
        }
        // Same favorite lookup as message 1003, so the box matches the database when the overlay
        // appears.
        ArrayList<MusicBean> stored = (ArrayList<MusicBean>) musicDao.queryBuilder()
                .where(MusicBeanDao.Properties.MusicId.eq(track.getId()),
                        MusicBeanDao.Properties.IsStored.eq(true)).list();
        storedCheck.setChecked(stored.size() > 0);
    }

    /**
     * The stored mode number is used directly as the image level, so the mode drawable must list a
     * level for each mode value.
     */
    private void updateMode() {
        int mode = PreferenceStore.getPlayMode();
        modeView.setImageLevel(mode);
    }

    /**
     * Cycles LOOP to SHUFFLE to ONE and back to LOOP, saves the new value, then redraws the icon
     * from the saved value.
     */
    private void switchPlayMode() {
        PlayModeEnum mode = PlayModeEnum.valueOf(PreferenceStore
                .getPlayMode());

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

        PreferenceStore.setPlayMode(mode.value());
        updateMode();
    }

    /**
     * The button is flipped to the opposite state before the toggle, so it shows the expected
     * state at once; a later 1002 message corrects it from the real state.
     */
    private void togglePlay() {
        if (PlayerManager.getPlayService().isPlaying()) {
            playButton.setSelected(false);
        } else {
            playButton.setSelected(true);
        }
        PlayerManager.getPlayService().togglePlayback();
    }

    /**
     * The button is cleared while the next track loads; message 1002 or 1003 sets it again once
     * playback reports in.
     */
    private void playNext() {

        PlayerManager.getPlayService().playNext();
        playButton.setSelected(false);
    }

    private void playPrev() {

        PlayerManager.getPlayService().playPrevious();
        playButton.setSelected(false);
    }

    /**
     * The callback is installed from a new thread that polls until PlayerManager has a service.
     * Callbacks post messages to the handler for their view work, except onProgressUpdate, which
     * sets the seek bar directly before posting.
     */
    private void registerPlayerListener() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // wait until the player is available
                while (PlayerManager.getPlayService() == null) {

                }
                PlayerManager.getPlayService().setCallback(new PlayerCallback() {
                    @Override
                    public void onPrepared() {
                    }

                    @Override
                    public void onPlayStateChanged() {
                        Message msg = new Message();
                        msg.what = 1002;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onProgressUpdate(int progress) {
                        // Same thousandths scaling as updateTrackInfo, using the service's
                        // duration.
                        progressBar.setProgress((int) (progress * 1000L
                                / PlayerManager.getPlayService().getDuration()));
                        Message msg = new Message();
                        msg.what = 1001;
                        // Carries the raw position; the handler formats it for currentTimeView.
                        msg.arg1 = progress;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onTimer(long remainingTime) {

                    }

                    @Override
                    public void onTrackStarted(Track track) {
                        Message msg = new Message();
                        msg.what = 1003;
                        msg.obj = track;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onTrackChanged(Track newTrack) {

                    }

                    @Override
                    public void onLoading(boolean loading) {
                        Message msg = new Message();
                        msg.what = 1004;
                        msg.obj = loading;
                        handler.sendMessage(msg);
                    }
                });
            }
        }.start();

    }

    /**
     * Opens the "music_db" database through the greenDAO dev helper on every addToWindow and keeps
     * only the MusicBean DAO. All favorite reads and writes go through musicDao, so this must run
     * before syncPlayingTrack.
     */
    private void initDatabase() {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context,
                "music_db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoSession daoSession = new DaoMaster(db).newSession();
        musicDao = daoSession.getMusicBeanDao();
    }

    /**
     * The order matters: the view is attached first, the database must exist before the track sync
     * queries favorites, and widgets must be bound before anything touches them. Any exception,
     * such as addView failing, skips every later step without notice.
     */
    public void addToWindow() {
        windowManager = (WindowManager) context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        try {
            windowManager.addView(rootView, layoutParams);
            initDatabase();
            initViews(lockView);
            try {
                // An ad failure is caught on its own so the track, listeners, clock and receiver
                // still get set up.
                registerAds();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            syncPlayingTrack();
            registerListeners();
            updateTime();
            registerBatteryReceiver();
        } catch (Exception e) {
        }
    }

    /**
     * Logs a play event tagged with the device country and the track's kind.
     */
    @Override
    public void onTrackPrepared(Track track) {

        Map<String, String> musicCountMap = new HashMap<String, String>();
        musicCountMap.put("country", countryProvider.getCountry());
        musicCountMap.put("musicType", track.getKind());

        MobclickAgent.onEvent(this.context,
                "music_play_count",
                musicCountMap);

    }

    /**
     * Registering for the sticky battery broadcast delivers the current state at once, so the
     * charging indicator is correct as soon as the overlay shows. It also shows ad slot 7 again,
     * logs an entry event with the country, and calls registerListeners a second time.
     */
    protected void registerBatteryReceiver() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        iFilter.addAction(Intent.ACTION_TIME_TICK);
        iFilter.addAction("com.deep.clean.lite.ACTION_SCREEN_BOOST");
        context.registerReceiver(batteryReceiver, iFilter);
        AdCacheService.tryShowAd(7, adContainer);
        Map<String, String> musicCountMap = new HashMap<String, String>();
        countryProvider = new LocationInfo(context);
        musicCountMap.put("country", countryProvider.getCountry());
        MobclickAgent.onEvent(
                context,
                "entry_lockActivity_count",
                musicCountMap);
        registerListeners();
    }

    /**
     * Drops every pending message, including the self-repeating clock tick, so the removed
     * instance stops updating.
     */
    protected void clearHandler() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * instance is cleared, the clock loop stopped and the battery receiver unregistered only when
     * removeView succeeds, so the next show builds a fresh object, and a kept instance shows a
     * running clock. Ad slot 7 is released even if removal failed.
     */
    public void removeFromWindow() {
        try {
            windowManager.removeView(rootView);
            instance = null;
            this.clearHandler();
            context.unregisterReceiver(batteryReceiver);
        } catch (Exception ignore) {
        }
        AdCacheService.releaseSlot(7);
    }

    /**
     * Must run before addToWindow, which adds rootView. lockView is wrapped in a FrameLayout root
     * so the close dialog can be stacked on top of it later.
     */
    public void createView() {

        lockView = LayoutInflater.from(context).inflate(R.layout.activity_lock,
                null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lockView.setLayoutParams(layoutParams);
        rootView = new FrameLayout(context);
        rootView.addView(lockView);
        // The first scheduled tick comes after 10 seconds; addToWindow draws the clock right away
        // through updateTime.
        handler.sendEmptyMessageDelayed(0, 10 * 1000);
    }

    /**
     * Draws the 24-hour time and the short weekday, two spaces and month/day in the default
     * locale. The null checks cover ticks that arrive before initViews has bound the labels, as
     * happens when the overlay is disabled.
     */
    public void updateTime() {
        Locale locale = Locale.getDefault();
        if (locale == null) {
            locale = Locale.ENGLISH;
        }
        Date now = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", locale);
        if (hourMinuteView != null) {
            hourMinuteView.setText(format.format(now));
        }
        format = new SimpleDateFormat("E  MM/dd", locale);
        if (weekDateView != null) {
            weekDateView.setText(format.format(now));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Removes the overlay, turns the feature off through CommonUtils, and logs the disable
            // event with the country.
            case R.id.tv_disable:
                removeFromWindow();
                CommonUtils.setBoostCharging(context, false);
                HashMap<String, String> closeMap = new HashMap<String, String>();
                closeMap.put("country",
                        countryProvider.getCountry());
                MobclickAgent.onEvent(
                        context,
                        "entry_lockclose_activity_disable_count",
                        closeMap);
                break;
            // Closes only the confirmation dialog and leaves the overlay in place.
            case R.id.ll_not_now:
                rootView.removeView(closeDialogView);
                break;
            // The small action icon toggles the turn-off label between shown and gone.
            case R.id.hiding_action:
                if (turnOffView.getVisibility() == View.GONE) {
                    turnOffView.setVisibility(View.VISIBLE);
                } else {
                    turnOffView.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_turnoff:
                // The dialog is removed first because adding a view that already has a parent
                // throws; this way repeated taps show exactly one copy.
                rootView.removeView(closeDialogView);
                rootView.addView(closeDialogView);
                turnOffView.setVisibility(View.GONE);
                break;
            case R.id.lock_mode:
                switchPlayMode();
                break;

            // Toggles when the service is playing or paused. When neither is true and
            // syncPlayingTrack showed a playlist entry, it starts playlist index 0 instead.
            case R.id.lock_play:
                if (PlayerManager.getPlayService() != null) {
                    if (PlayerManager.getPlayService().isPlaying() || PlayerManager
                            .getPlayService().isPaused()) {
                        togglePlay();
                    } else if (trackLoaded) {
                        PlayerManager.getPlayService().playTrack(0);
                    }
                }
                break;

            case R.id.lock_next:
                // Taps within 1500 ms of the last accepted skip are dropped, e.g. a second tap 900
                // ms later does nothing. The time is recorded only when the skip goes ahead, and
                // only while the service is playing or paused.
                if (lastNextTime != 0
                        && Calendar.getInstance().getTimeInMillis()
                        - lastNextTime < 1500) {
                    return;
                }
                if (PlayerManager.getPlayService() != null
                        && (PlayerManager.getPlayService().isPlaying() || PlayerManager
                        .getPlayService().isPaused())) {
                    lastNextTime = Calendar.getInstance().getTimeInMillis();
                    playNext();
                }
                break;

            case R.id.lock_prev:
                // Same 1500 ms debounce as next, tracked with its own timestamp so next and
                // previous do not block each other.
                if (lastPrevTime != 0
                        && Calendar.getInstance().getTimeInMillis()
                        - lastPrevTime < 1500) {
                    return;
                }
                if (PlayerManager.getPlayService() != null
                        && (PlayerManager.getPlayService().isPlaying() || PlayerManager
                        .getPlayService().isPaused())) {
                    lastPrevTime = Calendar.getInstance().getTimeInMillis();
                    playPrev();
                }
                break;

            case R.id.lock_stored:
                // Toggles the favorite in the database to match the click. A matching row is
                // deleted, otherwise one is inserted with stored true, the "favorite" tag and the
                // track as JSON. The only guard is a non-empty playlist. Before any track has
                // started, the first entry is the one shown, so it is the one stored.
                if (PlayService.getPlaylist().size() > 0) {
                    Track track = PlayerManager.getPlayService()
                            .getCurrentTrack();
                    if (track == null) {
                        track = PlayService.getPlaylist().get(0);
                    }
                    ArrayList<MusicBean> stored = (ArrayList<MusicBean>) musicDao.queryBuilder()
                            .where(MusicBeanDao.Properties.MusicId.eq(track.getId()),
                                    MusicBeanDao.Properties.IsStored.eq(true)).list();
                    if (stored.size() > 0) {
                        MusicBean musicBean = stored.get(0);
                        musicDao.delete(musicBean);
                    } else {
                        Gson gson = new Gson();
                        MusicBean musicBean = new MusicBean(null,
                                track.getId(), track.getTitle(),
                                track.getUser().getUsername(),
                                track.getArtwork_url(), track.getLisNum(),
                                track.getPlayNum(), true, "favorite",
                                gson.toJson(track));
                        musicDao.insert(musicBean);
                    }
                }
                break;

        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Only drags by the user seek; setProgress calls from code also land here with fromUser
        // false.
        if (fromUser) {
            // Pauses the service's progress updates so they do not move the bar back during the
            // seek, then restarts them 100 ms later.
            PlayerManager.getPlayService().getProgressHandler()
                    .removeCallbacksAndMessages(null);
            // Converts thousandths back to a position, e.g. 250 of a 200000 duration gives 200000
            // * 250 / 1000 = 50000. The long cast keeps the product from overflowing int.
            PlayerManager
                    .getPlayService()
                    .getMediaPlayer()
                    .seekTo((int) ((long) PlayerManager.getPlayService().getDuration()
                            * progress / 1000));
            PlayerManager.getPlayService().getProgressHandler()
                    .sendEmptyMessageDelayed(0, 100);
        }
    }

}
