/*
 * Follows each ad slot, from a launched app, into the screen that shows it. It checks whether the
 * ad is visible, which ad is placed, and what closing or tapping it does. showsAd walks a view
 * tree looking for a TextView that reads "Ad", which is how an ad's presence is detected. Slot
 * managers are read from AdCacheService. Time is advanced on the main looper through AppHost to
 * reach delays such as the splash, the player's slide-in and the resume screen.
 */
package play.music.enjoy.lzd.player.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import play.music.enjoy.lzd.player.AppHost;
import play.music.enjoy.lzd.player.R;
import play.music.enjoy.lzd.player.activitys.LockScreenActivity;
import play.music.enjoy.lzd.player.activitys.MainActivity;
import play.music.enjoy.lzd.player.activitys.ResumeActivity;
import play.music.enjoy.lzd.player.activitys.StartUpActivity;
import play.music.enjoy.lzd.player.ads.display.act.AdActivity;
import play.music.enjoy.lzd.player.ads.display.view.SlideShineButton;
import play.music.enjoy.lzd.player.common.c.CommonUtils;
import play.music.enjoy.lzd.player.gg.database.OrmDBHelper;
import play.music.enjoy.lzd.player.gg.database.Strat;
import play.music.enjoy.lzd.player.models.Track;
import play.music.enjoy.lzd.player.services.PlayService;
import play.music.enjoy.lzd.player.utils.PlayerManager;
import play.music.enjoy.player.ads.AdsManager;
import play.music.enjoy.player.ads.StratLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each ad slot where the app shows it, from the app's start; the stand-in ads are boxes with the
 * word "Ad".
 */
@RunWith(RobolectricTestRunner.class)
public class AdCacheServiceTest {

    /**
     * Searches depth first: a TextView answers by its own text, a ViewGroup answers true if any
     * child does, and any other view is false. contentEquals also matches styled text.
     */
    static boolean showsAd(View view) {
        if (view instanceof TextView) {
            return "Ad".contentEquals(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsAd(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void splashAdAfterTheDelayResumesAPausedTrackWhenItEnds() {
        AppHost.startApp();
        PlayService service = PlayerManager.getPlayService();
        // Queues one track parsed from JSON, plays it and then pauses it, so the splash ad has a
        // paused track to resume.
        PlayService.setPlaylist(new ArrayList<>(Collections.singletonList(new Gson().fromJson(
                "{\"id\":1001,\"title\":\"Morning Light\",\"user\":{\"username\":\"Ada Lane\"}}", Track.class))));
        service.playTrack(0);
        assertTrue(AppHost.waitFor(service::isPlaying));
        service.pause();
        // the lock screen is on (LockStateMonitor turns it on at screen-on under the stored mode)
        CommonUtils.setKeyguardEnabled(AppHost.app(), true);
        // A second splash is built. At 2.9 s the track is still paused, and 100 ms later it plays
        // again.
        Robolectric.buildActivity(StartUpActivity.class).setup();
        AppHost.idle(2900);
        assertFalse(service.isPlaying());
        AppHost.idle(100);
        assertTrue(service.isPlaying());
    }

    @Test
    public void mainScreenShowsSlot1OnceTheRemoteConfigGivesItsUnit() throws InterruptedException {
        // as on any launch after the first: the config the app asks for 2 s after its start is
        // stored before the ad service builds the slots (only the config names slot 1's unit)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Polls for up to 10 s of wall time until slot 1 has stored strats. Sleeping lets the
        // config request finish before the main screen builds its slots.
        long end = System.currentTimeMillis() + 10000;
        while (OrmDBHelper.getHelper().getStratDao().getStrat(1).isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Activity main = AppHost.startApp().get();
        View ad = main.findViewById(R.id.main_ad);
        assertTrue(ad.isShown() && showsAd(ad));
    }

    @Test
    public void searchShowsSlot2() {
        AppHost.startApp().get().findViewById(R.id.main_search).performClick();
        View ad = AppHost.openNextActivity().findViewById(R.id.search_ad);
        assertTrue(ad.isShown() && showsAd(ad));
    }

    @Test
    public void searchShowsTheFirstOfTwoReadyAdsInItsOneView() {
        Activity main = AppHost.startApp().get();
        // a slot whose sources load together, so both of its ads are ready at once
        AdsManager two = new AdsManager.Builder(AppHost.app(), 2).build();
        two.resortAds(new ArrayList<>(Arrays.asList(new Strat(2, 8, 3), new Strat(2, 3, 3))), false);
        two.restart();
        AdCacheService.adSlots.put(2, two);
        AppHost.idle(0);
        // A second ready ad at index 1 must exist before the screen opens, yet the one ad view
        // still shows an ad.
        assertTrue(two.getReadyAd(1) != null);
        main.findViewById(R.id.main_search).performClick();
        View ad = AppHost.openNextActivity().findViewById(R.id.search_ad);
        assertTrue(ad.isShown() && showsAd(ad));
    }

    @Test
    public void shineButtonRunsOneThreadAfterADetachAndReattach() {
        ViewGroup content = AppHost.startApp().get().findViewById(android.R.id.content);
        SlideShineButton button = new SlideShineButton(content.getContext());
        // Attaching, detaching and reattaching the button must leave exactly one ShineThread alive
        // among all live threads, matched by class name.
        content.addView(button);
        content.removeView(button);
        content.addView(button);
        try {
            assertTrue(AppHost.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                    .filter(t -> t.getClass().getName().endsWith("SlideShineButton$ShineThread")).count() == 1));
        } finally {
            // Detaching in finally runs even when the wait fails.
            content.removeView(button);
        }
    }

    @Test
    public void chartsShowSlots50To54ByTabPosition() {
        Activity main = AppHost.startApp().get();
        ViewPager channels = main.findViewById(R.id.main_pager);
        // Jumping to tab 7 makes the pager build it and its neighbour 6, so both fragments have
        // views.
        channels.setCurrentItem(7, false);
        AppHost.idle(0);
        for (int position : new int[]{6, 7}) {
            ListView chart = ((FragmentPagerAdapter) channels.getAdapter())
                    .getItem(position).getView().findViewById(R.id.thrending_lv);
            View header = ((HeaderViewListAdapter) chart.getAdapter()).getView(0, null, chart);
            assertTrue(showsAd(header));
            // Tabs map onto five slots by 50 + position % 5, so tab 6 uses slot 51 and tab 7 uses
            // slot 52. The header's tag must be the first item of that slot's ready ad.
            assertSame(AdCacheService.getSlot(50 + position % 5).getReadyAd(0).getItems().get(0),
                    header.getTag(R.integer.ad_view_tag));
        }
    }

    @Test
    public void playerSlidesSlot3InAfterItShowsAndItsButtonClosesIt() {
        AppHost.startApp().get().findViewById(R.id.main_play).performClick();
        Activity player = AppHost.openNextActivity();
        View ad = player.findViewById(R.id.ad2);
        View close = player.findViewById(R.id.ad_close);
        assertTrue(showsAd(ad));
        // The player's ad is filled but hidden at first. After 3.1 s it slides in with its close
        // button, and 1.1 s after a close both are hidden again.
        assertFalse(ad.isShown() || close.isShown());
        AppHost.idle(3100);
        assertTrue(ad.isShown() && close.isShown());
        close.performClick();
        AppHost.idle(1100);
        assertFalse(ad.isShown() || close.isShown());
    }

    @Test
    public void lockScreenShowsSlot7AndATapOnItDismissesTheOverlay() {
        AppHost.startApp();
        // The lock screen is added as a window through the window manager rather than as an
        // activity, so the most recently added view is taken as the overlay.
        LockScreenActivity.show(AppHost.app(), Intent.ACTION_SCREEN_ON);
        AppHost.idle(0);
        ShadowWindowManagerImpl windows = Shadow.extract(AppHost.app().getSystemService(Context.WINDOW_SERVICE));
        View overlay = windows.getViews().get(windows.getViews().size() - 1);
        View ad = overlay.findViewById(R.id.lock_ad);
        assertTrue(showsAd(ad));
        ad.findViewById(R.id.ad_container).performClick();
        AppHost.idle(0);
        // Clicking the ad container must remove the overlay window itself.
        assertFalse(windows.getViews().contains(overlay));
    }

    @Test
    public void anUnlockOpensSlot4sReadyAdInTheAdScreenAndItsCloseEndsIt() {
        AppHost.startApp();
        // Waits until slot 4 has an ad ready, then records through a show listener that it was
        // shown. ACTION_USER_PRESENT is the broadcast sent on unlock.
        assertTrue(AppHost.waitFor(() -> AdCacheService.getSlot(4).getReadyAd(0) != null));
        boolean[] shown = {false};
        AdCacheService.getSlot(4).setShowListener(() -> shown[0] = true);
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        AppHost.idle(0);
        Activity ad = AppHost.openNextActivity();
        assertTrue(ad instanceof AdActivity && shown[0]);
        ad.findViewById(R.id.close).performClick();
        assertTrue(ad.isFinishing());
    }

    @Test
    public void resumeScreenShowsSlot9WhenTheAppComesBack() {
        ActivityController<MainActivity> main = AppHost.startApp();
        CommonUtils.setKeyguardEnabled(AppHost.app(), true);
        // the first return after a launch from the app icon shows nothing
        main.pause().stop().restart().resume();
        assertEquals(null, shadowOf(AppHost.app()).getNextStartedActivity());
        // The second return must start ResumeActivity, which is then built from that same intent
        // and has finished after 1.5 s.
        main.pause().stop().restart().resume();
        Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(ResumeActivity.class.getName(), next.getComponent().getClassName());
        ResumeActivity resume = Robolectric.buildActivity(ResumeActivity.class, next).setup().get();
        AppHost.idle(1500);
        // the ad was shown and its end reported: the next return shows no resume screen
        assertTrue(resume.isFinishing());
        assertFalse(StratLoader.enabled);
    }
}
