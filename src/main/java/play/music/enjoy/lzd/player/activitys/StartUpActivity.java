/*
 * Splash screen that starts services and analytics, seeds the stored channel order when it is
 * empty, and rebuilds the static sortedChanels array. After three seconds it routes to a screen
 * chosen from the "from" and "to" intent extras and finishes. initServices runs in onCreate before
 * the delayed routing and sets fromSource, toSource and countryHelper, which routeToTargetScreen
 * reads. loadSortedChanels is static and is also called by ShiftChanelsActivity, which reads and
 * writes the same "Chanels_delete.sp" preferences. Back presses do nothing, so the splash stays
 * until routing finishes it.
 */
package play.music.enjoy.lzd.player.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import play.marswin89.marsdaemon.service.Service1;
import play.music.enjoy.lzd.player.MainApplacation;
import play.music.enjoy.lzd.player.R;
import play.music.enjoy.lzd.player.common.FreeMusicSupportService;
import play.music.enjoy.lzd.player.common.a.LocationInfo;
import play.music.enjoy.lzd.player.common.c.CommonUtils;
import play.music.enjoy.lzd.player.ads.AdCacheService;
import play.music.enjoy.lzd.player.ads.AdInitializer;
import play.music.enjoy.player.ads.StratLoader;
import play.music.enjoy.player.ads.AdsManager;
import play.music.enjoy.lzd.player.services.PlayService;
import play.music.enjoy.lzd.player.utils.PlayerManager;

public class StartUpActivity extends Activity {
	/**
	 * Serves as both the log tag and the analytics page name in onResume and onPause.
	 */
	private static final String TAG = StartUpActivity.class.getSimpleName();

	private boolean showSplash = true;

    /**
     * The default channel names; the index of each becomes its stored key when seeding.
     */
    public static String[] GENRES = new String[]{"Trending Music", "Alternative Rock", "Ambient", "Classical", "Country", "Dance & EDM", "Dancehall", "Deep_House", "Disco", "Drum & Bass",
            "Dubstep", "Electronic", "Folk & Singer-Songwriter", "Hip Hop & Rap", "House", "Indie", "Jazz & Blues", "Latin", "Metal",
            "Piano", "Pop", "R&B Soul", "Reggae", "Reggaeton", "Rock", "Soundtrack", "Techno", "Trance", "Trap", "Trip_Hop"};

	/**
	 * Read from the "from_notification_fill" extra. It is used only in the app-icon branch of
	 * routing, where it opens PlayActivity instead of MainActivity.
	 */
	private boolean fromNotification;
	private String fromSource;
	private String toSource;

	/**
	 * Set in initServices; each routing branch reads its country for an analytics event.
	 */
	private LocationInfo countryHelper;
	/**
	 * Replaced with a new instance on every onResume.
	 */
	private LocationInfo resumeCountryHelper;

    /**
     * Static, so a process seeds at most once. Keys 0 to 29 get GENRES only when
     * nothing is stored yet, so a saved order and removals last across starts.
     */
    private static boolean needsChanelInit = true;

	@Override
	public void onBackPressed() {
		//nop
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start_up);

		// Defaults to false when the extra is absent.
		fromNotification = this.getIntent().getBooleanExtra("from_notification_fill", false);

		try {
			// A SQLException is printed and startup continues to the ad request, seeding and
			// routing.
			initServices();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		AdCacheService.showAds(8, new ViewGroup[1]);

        StratLoader.forceRefresh = true;

		// The Handler is created on the UI thread, so the runnable runs there after 3000 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.e("onCreate", "启动下一个页面");
				routeToTargetScreen();

                if (CommonUtils.isLockScreenEnabled(StartUpActivity.this)) {
                    // The fail listener resumes playback only when a track is loaded and currently
                    // paused.
                    AdCacheService.showAdsWithListener(8, new ViewGroup[1], new AdsManager.FailListener() {
                        @Override
                        public void onFail(){
                            if(PlayerManager.getPlayService().getCurrentTrack()!=null
                                    &&PlayerManager.getPlayService().isPaused()){
                                PlayerManager.getPlayService().resume();
                            }
                        }
                    });
                }
			}
		}, 3000);

        // seed the stored channel order with the default genres when none is stored
        if (needsChanelInit && getSharedPreferences("Chanels_delete.sp", Context.MODE_PRIVATE).getAll().isEmpty()) {
            // Seeds only when the flag is still set and the preferences hold no entries at all. A
            // partly edited order is therefore never overwritten.
            SharedPreferences.Editor editor = getSharedPreferences("Chanels_delete.sp", Context.MODE_PRIVATE).edit();
            for (int i = 0; i < GENRES.length; i++) {
                editor.putString("" + i, GENRES[i]);
            }

            // apply writes to disk asynchronously but updates the in-memory values at once, so
            // loadSortedChanels below already sees them.
            editor.apply();
            needsChanelInit = false;
        }

        // Runs on every creation, whether or not seeding happened.
        loadSortedChanels();
	}

    /**
     * Replaced by a new array on each load. A caller that kept the old reference keeps the old
     * order.
     */
    public static String[] sortedChanels;

    /**
     * Holds the last name copied during a load.
     */
    private static String currentChanel;
    private static ArrayList<String> chanelList;

    /**
     * Reads every stored entry through the application context, so it needs no activity instance.
     * It sorts the keys as integers and copies the names into sortedChanels. Right after seeding,
     * keys 0 to 29 give GENRES in order. After ShiftChanelsActivity swaps keys 3 and 7, the names
     * at indices 3 and 7 are exchanged. With no entries, the result is an empty array.
     */
    public static void loadSortedChanels() {
        SharedPreferences prefs = MainApplacation.appContext.getSharedPreferences("Chanels_delete.sp", MODE_PRIVATE);

        Map<String, String> chanelMap = (Map<String, String>) prefs.getAll();
        chanelList = new ArrayList<>(chanelMap.size());

        // keys are numeric positions, sort them to get the channel order
        List<String> keys = new ArrayList<>(chanelMap.keySet());
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return Integer.valueOf(lhs) > Integer.valueOf(rhs) ? 1 : -1;
            }
        });

        for (String key : keys) {
            currentChanel = chanelMap.get(key);
            chanelList.add(currentChanel);
        }

        sortedChanels = new String[chanelList.size()];

        for (int i = 0; i < chanelList.size(); i++) {
            sortedChanels[i] = chanelList.get(i);
        }
    }


	/**
	 * The first decision uses fromSource, through null-safe equals calls. "notification" and
	 * "desktop" each match toSource against the simple class names of five activities and fall
	 * back to MainActivity. Any other value, including a missing extra, takes the app-icon branch.
	 * Example: from "desktop" and to "SearchActivity" opens SearchActivity with extra
	 * "from"="desktop" and logs entry_splash_activity_desk_charge_count.
	 */
	private void routeToTargetScreen() {
		if ("notification".equals(fromSource)) {
            if (PlayingListActivity.class.getSimpleName().equals(toSource)) {
                Map<String, String> map = new HashMap<>();
                map.put("country", countryHelper.getCountry());

                // This branch logs tb_charge_count, while the other notification targets log
                // tb_optimize_count.
                MobclickAgent.onEvent(this,"entry_splash_activity_tb_charge_count", map);

                Intent intent = new Intent(this, PlayingListActivity.class);

                // SINGLE_TOP reuses the target when it is already on top, and NEW_TASK lets it
                // start in its own task.
                intent.setFlags(intent.FLAG_ACTIVITY_SINGLE_TOP | intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("from", "notification");

                startActivity(intent);

                finish();
            }else if (PlayListActivity.class.getSimpleName().equals(toSource)) {
				Map<String, String> map = new HashMap<>();
				map.put("country", countryHelper.getCountry());

				MobclickAgent.onEvent(this,"entry_splash_activity_tb_optimize_count", map);

				Intent intent = new Intent(this, PlayListActivity.class);

				intent.setFlags(intent.FLAG_ACTIVITY_SINGLE_TOP | intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("from", "notification");

				startActivity(intent);

				finish();
			} else if (PlayActivity.class.getSimpleName().equals(toSource)) {
				Map<String, String> map = new HashMap<>();
				map.put("country", countryHelper.getCountry());

				MobclickAgent.onEvent(this,"entry_splash_activity_tb_optimize_count", map);

				Intent intent = new Intent(this, PlayActivity.class);

				intent.setFlags(intent.FLAG_ACTIVITY_SINGLE_TOP | intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("from", "notification");

				startActivity(intent);

				finish();
			} else if (SearchActivity.class.getSimpleName().equals(toSource)) {
				Map<String, String> map = new HashMap<>();
				map.put("country", countryHelper.getCountry());

				MobclickAgent.onEvent(this,"entry_splash_activity_tb_optimize_count", map);

				Intent intent = new Intent(this, SearchActivity.class);

				intent.setFlags(intent.FLAG_ACTIVITY_SINGLE_TOP | intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("from", "notification");

				startActivity(intent);

				finish();
			} else if (MusicFileActivity.class.getSimpleName().equals(toSource)) {
				Map<String, String> map = new HashMap<>();
				map.put("country", countryHelper.getCountry());

				MobclickAgent.onEvent(this,"entry_splash_activity_tb_optimize_count", map);

				Intent intent = new Intent(this, MusicFileActivity.class);

				intent.setFlags(intent.FLAG_ACTIVITY_SINGLE_TOP | intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("from", "notification");

				startActivity(intent);

				finish();
			} else {
				// The fallback passes no extras and logs no event.
				startActivity(new Intent(this, MainActivity.class));
				finish();
			}
		} else if ("desktop".equals(fromSource)) {
            if (PlayingListActivity.class.getSimpleName().equals(toSource)) {
                Map<String, String> map = new HashMap<>();
                map.put("country", countryHelper.getCountry());

                // The desktop branches swap the event names: this target logs desk_optimize_count
                // and the others log desk_charge_count.
                MobclickAgent.onEvent(this,"entry_splash_activity_desk_optimize_count", map);

                Intent intent = new Intent(this, PlayingListActivity.class);

                // NEW_TASK together with CLEAR_TASK clears the existing task, so the target
                // becomes its root.
                intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK | intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("from", "desktop");

                startActivity(intent);
                finish();
            }else if (PlayListActivity.class.getSimpleName().equals(toSource)) {
				Map<String, String> map = new HashMap<>();
				map.put("country", countryHelper.getCountry());

				MobclickAgent.onEvent(this,"entry_splash_activity_desk_charge_count", map);

				Intent intent = new Intent(this, PlayListActivity.class);

				intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK | intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("from", "desktop");

				startActivity(intent);
				finish();
			} else if (PlayActivity.class.getSimpleName().equals(toSource)) {
				Map<String, String> map = new HashMap<>();
				map.put("country", countryHelper.getCountry());

				MobclickAgent.onEvent(this,"entry_splash_activity_desk_charge_count", map);

				Intent intent = new Intent(this, PlayActivity.class);

				intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK | intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("from", "desktop");

				startActivity(intent);
				finish();
			} else if (SearchActivity.class.getSimpleName().equals(toSource)) {
				Map<String, String> map = new HashMap<>();
				map.put("country", countryHelper.getCountry());

				MobclickAgent.onEvent(this,"entry_splash_activity_desk_charge_count", map);

				Intent intent = new Intent(this, SearchActivity.class);

				intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK | intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("from", "desktop");

				startActivity(intent);
				finish();
			} else if (MusicFileActivity.class.getSimpleName().equals(toSource)) {
				Map<String, String> map = new HashMap<>();
				map.put("country", countryHelper.getCountry());

				MobclickAgent.onEvent(this,"entry_splash_activity_desk_charge_count", map);

				Intent intent = new Intent(this, MusicFileActivity.class);

				intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK | intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("from", "desktop");

				startActivity(intent);
				finish();
			} else {
				startActivity(new Intent(this, MainActivity.class));
				finish();
			}
		} else {
			Map<String, String> map = new HashMap<>();
			map.put("country", countryHelper.getCountry());

			MobclickAgent.onEvent(this,"entry_splash_activity_appicon_count", map);

			StratLoader.skipNextResumeAd = true;

            // Opens PlayActivity with "fromStartUp" set when the notification flag was passed, and
            // MainActivity otherwise.
            if(fromNotification){
                Intent intent = new Intent(this, PlayActivity.class);
                intent.putExtra("fromStartUp",true);
                startActivity(intent);
            }else{
                startActivity(new Intent(this, MainActivity.class));
            }

			finish();
		}
	}

	/**
	 * Calls run in this order: ad setup, reading the routing extras, starting
	 * FreeMusicSupportService, Service1 and, when needed, PlayService. Between them it creates the
	 * shortcut when that setting is on and logs the entry event with the country.
	 */
	public void initServices() throws SQLException {
		AdInitializer.init(this.getApplication());

		fromSource = this.getIntent().getStringExtra("from");
		toSource = this.getIntent().getStringExtra("to");

		Intent intent = new Intent(StartUpActivity.this, FreeMusicSupportService.class);

		// Set before the service is started.
		MainApplacation.serviceState = 1;
		startService(intent);

		startService(new Intent(this, Service1.class));

		if (CommonUtils.isRemoteScEnabled(this)) {
			CommonUtils.createShortcutOnce(this);
		}

		countryHelper = new LocationInfo(this);
		Map<String, String> map = new HashMap<>();
		map.put("country", countryHelper.getCountry());

		MobclickAgent.onEvent(this,"entry_splash_activity_count", map);

		// PlayService is started only when PlayerManager holds no service instance.
		if (PlayerManager.getPlayService() == null) {
			startService(new Intent(this, PlayService.class));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Releases the same slot number that both ad requests in onCreate used.
		AdCacheService.releaseSlot(8);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Log.e(TAG, "***************************onNewIntent********************************");
	}

	@Override
	public void onPause() {
		super.onPause();

		// Page end and pause here pair with page start and resume in onResume.
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onPageStart(TAG);

		// The service event is logged only when MainApplacation.ready is set. The entry event
		// below is logged on every resume and carries the activity name.
		if (MainApplacation.ready) {
			Map<String, String> map = new HashMap<>();
			resumeCountryHelper = new LocationInfo(this);
			map.put("country", resumeCountryHelper.getCountry());

			MobclickAgent.onEvent(this,"create_freeMusicSupportService_count", map);
		}

		Map<String, String> map = new HashMap<>();
		resumeCountryHelper = new LocationInfo(this);
		map.put("country", resumeCountryHelper.getCountry());
		map.put("activityName", this.getClass().getSimpleName());

		MobclickAgent.onEvent(this,"entry_startUpActivity_count", map);

		MobclickAgent.onResume(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString("hgf[njib", "6t5jf57hd");
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
