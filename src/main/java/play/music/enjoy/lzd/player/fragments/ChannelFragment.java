/*
 * Builds a tabbed pager with one TrendingFragment page per channel name, read from a private
 * SharedPreferences file whose keys are numeric strings. onCreateView runs initViews, loadChannels
 * and setupPager in that order, because setupPager needs both the loaded names and the tab and
 * pager views. Once the first view exists, each time the fragment becomes visible again the
 * current page's refresh layout is told to begin refreshing. The manage button opens
 * ShiftChanelsActivity.
 */
package play.music.enjoy.lzd.player.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import play.music.enjoy.lzd.player.R;
import play.music.enjoy.lzd.player.activitys.ShiftChanelsActivity;
import play.music.enjoy.lzd.player.adapter.ChannelPagerAdapter;

public class ChannelFragment extends Fragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView manageButton;
    private String name;
    private int channelId;
    private List<TrendingFragment> fragments;
    private List<String> channelNames;
    private boolean firstLoad = true;

    /**
     * Each page gets its channel name twice, as the "commonStr" argument and through setCategory,
     * plus its index as "position". With an offscreen limit of 1, only the pages next to the
     * current one are kept alive.
     */
    private void setupPager() {
        fragments = new ArrayList<>();
        for (int i = 0; i < channelNames.size(); i++) {
            TrendingFragment fragment = new TrendingFragment();
            Bundle bundle = new Bundle();
            String name = channelNames.get(i);
            bundle.putString("commonStr", name);
            bundle.putInt("position",i);
            fragment.setCategory(name);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        ChannelPagerAdapter adapter = new ChannelPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(1);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initViews(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.tab);
        viewPager = (ViewPager) view.findViewById(R.id.main_pager);
        manageButton = (ImageView) view.findViewById(R.id.chanel_manage);
        manageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ShiftChanelsActivity.class));
            }
        });
    }

    /**
     * Keys are sorted by their integer value, so "2" comes before "10", unlike string order. A key
     * that is not a number throws NumberFormatException. The comparator never returns 0, so equal
     * values just return -1. Empty preferences give an empty list and a pager with no tabs.
     */
    private void loadChannels() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Chanels_delete.sp", Context.MODE_PRIVATE);
        Map<String, ?> all = sharedPreferences.getAll();
        channelNames = new ArrayList(all.size());
        ArrayList<String> keys = new ArrayList<>(all.keySet());
        Collections.sort(keys, new Comparator() {
            @Override
            public int compare(Object o, Object o1) {
                if (Integer.valueOf((String) o) > Integer.valueOf((String) o1)) {
                    return 1;
                }
                return -1;
            }
        });
        for (String key : keys) {
            // These fields are overwritten on each pass, so afterwards they hold the entry with
            // the largest key. A value that is not a String throws ClassCastException.
            channelId = Integer.valueOf(key);
            name = (String) all.get(key);
            channelNames.add(name);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_try, container, false);
        initViews(rootView);
        loadChannels();
        setupPager();
        // Until this point setUserVisibleHint must skip its work, because viewPager and fragments
        // are still null.
        firstLoad = false;
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!firstLoad) {
            if (isVisibleToUser) {
                int i = viewPager.getCurrentItem();
                // The current item indexes fragments directly, since the adapter was built from
                // this same list in setupPager.
                TrendingFragment fragment = fragments.get(i);
                if (fragment.getRefreshLayout() != null) {
                    fragment.getRefreshLayout().beginRefreshing();
                }
            }
        }
    }
}
