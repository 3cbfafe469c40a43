/*
 * Hosts the main screen: a tab strip tied to a four-page pager, five buttons that each open
 * another activity, and ad slot 1 in a frame at the bottom. onCreate wires the views and shows the
 * ad. onResume reports the page to analytics, retries the ad and rebuilds the whole activity when
 * the channel list has changed. onPause closes the analytics page, and onDestroy gives the ad slot
 * back.
 */
package play.music.enjoy.lzd.player.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import com.umeng.analytics.MobclickAgent;

import play.music.enjoy.lzd.player.R;
import play.music.enjoy.lzd.player.adapter.DeleteChannelAdapter;
import play.music.enjoy.lzd.player.ads.AdCacheService;
import play.music.enjoy.lzd.player.fragments.ChannelFragment;
import play.music.enjoy.lzd.player.fragments.FavoriteFragment;
import play.music.enjoy.lzd.player.fragments.PlaylistFragment;
import play.music.enjoy.lzd.player.fragments.RecentFragment;

/**
 * The main screen: pages for the channels, the favourites, the recent plays and the playlists, a
 * bar that opens search, the player, About, the widget guide and the lock-screen notice, and ad
 * slot 1 at the bottom.
 */
public class MainActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * Also the page name reported to MobclickAgent in onResume and onPause.
     */
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * The same slot number goes to showAd, tryShowAd and releaseSlot, so all three act on this
     * screen's ad.
     */
    private static final int AD_SLOT = 1;
    /**
     * Its length is the page count, and its order must match the cases in getItem, since
     * getPageTitle indexes it by the same position.
     */
    private static final String[] PAGE_TITLES = {"Channels", "Favorites", "Recent", "Playlists"};

    private FrameLayout adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.main_search).setOnClickListener(this);
        findViewById(R.id.main_play).setOnClickListener(this);
        findViewById(R.id.main_about).setOnClickListener(this);
        findViewById(R.id.main_widget).setOnClickListener(this);
        findViewById(R.id.main_lock).setOnClickListener(this);

        // The fragments reload through setUserVisibleHint, which FragmentPagerAdapter calls.
        ViewPager pager = (ViewPager) findViewById(R.id.main_viewpager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only when the fragment manager does not
                // already hold the fragment for a position, so each page is normally created once.
                switch (position) {
                    case 0:
                        return new ChannelFragment();
                    case 1:
                        return new FavoriteFragment();
                    case 2:
                        return new RecentFragment();
                    // Position 3, the last page, falls here.
                    default:
                        return new PlaylistFragment();
                }
            }

            @Override
            public int getCount() {
                return PAGE_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return PAGE_TITLES[position];
            }
        });
        ((TabLayout) findViewById(R.id.main_tabs)).setupWithViewPager(pager);

        adContainer = (FrameLayout) findViewById(R.id.main_ad);
        // The first attempt at the ad; onResume tries again each time the screen comes back.
        AdCacheService.showAd(AD_SLOT, adContainer);
    }

    @Override
    public void onClick(View v) {
        // Each button opens its own activity; any other id is ignored.
        switch (v.getId()) {
            case R.id.main_search:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            case R.id.main_play:
                startActivity(new Intent(this, PlayActivity.class));
                break;
            case R.id.main_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.main_widget:
                startActivity(new Intent(this, WidgetGuideActivity.class));
                break;
            case R.id.main_lock:
                startActivity(new Intent(this, LockNoticeActivity.class));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
        AdCacheService.tryShowAd(AD_SLOT, adContainer);
        // Channels were removed, added back or swapped (ShiftChanelsActivity): the screen is built
        // again, so the channel tabs follow the stored order.
        if (DeleteChannelAdapter.channelsChanged) {
            // Cleared before the restart so the new instance, which runs this same check in its
            // onResume, does not restart again.
            DeleteChannelAdapter.channelsChanged = false;
            // The fresh instance is started before this one finishes, so the user lands on a newly
            // built main screen.
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees slot 1 when this screen goes away; a restarted instance shows the ad again from
        // its own onCreate.
        AdCacheService.releaseSlot(AD_SLOT);
    }
}
