/*
 * Feeds a ViewPager from a fixed list of TrendingFragment pages, using each fragment's category as
 * its tab title.
 */
package play.music.enjoy.lzd.player.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

import play.music.enjoy.lzd.player.fragments.TrendingFragment;

public class ChannelPagerAdapter extends FragmentPagerAdapter
{

	private List<TrendingFragment> pages;

	public ChannelPagerAdapter(FragmentManager fragmentManager, List<TrendingFragment> pages)
	{
		super(fragmentManager);
		this.pages = pages;
	}

	@Override
	public int getCount()
	{
		// A null list gives zero pages instead of failing.
		return pages != null ? pages.size() : 0;
	}

	@Override
	public Fragment getItem(int position)
	{
		// It returns the same fragment instance that the caller supplied for this position;
		// FragmentPagerAdapter only asks for it when the manager has no fragment for the position
		// yet.
		return pages.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		return pages.get(position).getCategory();
	}
}
