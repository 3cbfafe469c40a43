/*
 * Lists the channels stored in "Chanels_add.sp", whose keys are numbers kept as strings, in
 * numeric key order. Tapping a row's delete icon moves that channel into "Chanels_delete.sp" and
 * into DeleteChannelAdapter.channels. It then drops the channel from this list and from its own
 * store, flags channelsChanged and tells the listener. The static channelNames list is shared, and
 * DeleteChannelAdapter appends to it, so both adapters change the same list.
 */
package play.music.enjoy.lzd.player.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import play.music.enjoy.lzd.player.R;

public class AddChannelAdapter extends BaseAdapter
{
	/**
	 * Rebuilt by each new adapter, so the most recently built AddChannelAdapter owns what every
	 * reader sees.
	 */
	public static List<String> channelNames;

	private Context context;

	public interface OnChannelChangedListener
	{
		void onChannelChanged();
	}

	private OnChannelChangedListener listener;

	public AddChannelAdapter(Context context)
	{
		this.context = context;
		loadChannels();
	}

	/**
	 * Returns the key the channel was stored under when it was removed (its key in
	 * "Chanels_add.sp"), or -1 when no key holds it.
	 */
	private int indexInDefaults(int position)
	{
		return DeleteChannelAdapter.storedKey(context.getSharedPreferences("Chanels_add.sp", Context.MODE_PRIVATE),
				channelNames.get(position));
	}

	private void loadChannels()
	{
		SharedPreferences preferences = context.getSharedPreferences("Chanels_add.sp", Context.MODE_PRIVATE);

		Map<String, ?> maps = preferences.getAll();

		// Values are cast to String, so every entry in this preferences file must hold a string.
		channelNames = new ArrayList<>(maps.size());

		List<String> keys = new ArrayList<>(maps.keySet());

		// Keys are compared as integers, not as text. For example, keys "10", "2" and "7" sort to
		// 2, 7, 10, where a string sort would give 10, 2, 7.
		Collections.sort(keys, new Comparator(){

			public int compareNumeric(String s1, String s2)
    		{
				return (Integer.valueOf(s1) > Integer.valueOf(s2)) ? 1 : -1;
    		}

			@Override
			public int compare(Object o1, Object o2)
			{
				return compareNumeric((String) o1, (String) o2);
			}
		});

		for (String key : keys) {
			channelNames.add((String) maps.get(key));
		}
	}

	public void setOnChannelChangedListener(OnChannelChangedListener listener)
	{
		this.listener = listener;
	}

	@Override
	public int getCount()
	{
		return channelNames.size();
	}

	@Override
	public Object getItem(int position)
	{
		// No item object or stable id is provided; rows are read straight from channelNames by
		// position.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent)
	{
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.add_chanel_item, null);
		}

		TextView name = (TextView) convertView.findViewById(R.id.add_chanel_name);
		name.setText(channelNames.get(position));

		ImageView deleteButton = (ImageView) convertView.findViewById(R.id.add_chanel_delete);
		deleteButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The name goes into the other adapter's list before any preferences change, so
				// its in-memory list updates at once.
				DeleteChannelAdapter.channels.add(channelNames.get(position));
				SharedPreferences deleteChannelSP = parent.getContext().getSharedPreferences("Chanels_delete.sp",
						Context.MODE_PRIVATE);

				SharedPreferences.Editor deleteChannelEditor = deleteChannelSP.edit();

				// A channel goes back under the key it was removed from; one stored under no key
				// goes after the largest key, e.g. keys 0, 3, 7 give 8.
				int defaultPosition = indexInDefaults(position);

				// 当前频道不是默认频道, 添加到已添加的频道列表末尾
				if (defaultPosition == -1) {
					Map<String, ?> maps = deleteChannelSP.getAll();
					List<Integer> keys = new ArrayList<>();
					for (String key : maps.keySet()) {
						keys.add(Integer.valueOf(key));
					}
					defaultPosition = Collections.max(keys) + 1;
				}

				deleteChannelEditor.putString(defaultPosition + "", channelNames.get(position));
				deleteChannelEditor.commit();

				SharedPreferences addChannelSP = parent.getContext().getSharedPreferences("Chanels_add.sp",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor addChannelEditor = addChannelSP.edit();

				Log.e("onClick", "onClick1");
				// 当前频道是默认频道
				if (indexInDefaults(position) != -1) {
					Log.e("onClick", "onClick2");
					// defaultPosition is the key the channel held in this file, so removing that
					// key drops exactly this entry.
					addChannelEditor.remove(defaultPosition + "");
				}
				else {
					Log.e("onClick", "onClick3");
					Map<String, ?> maps = addChannelSP.getAll();
					for (String key : maps.keySet()) {
						if (((String) maps.get(key)).equals(channelNames.get(position))) {
							addChannelEditor.remove(key);
						}
					}
				}

				// The list is shrunk before commit and the listener call, so a refresh triggered
				// by the listener sees the shorter list.
				channelNames.remove(position);
				addChannelEditor.commit();
				// This tells the channel screens that the stored lists differ from what they last
				// loaded.
				DeleteChannelAdapter.channelsChanged = true;
				if (listener != null)
					listener.onChannelChanged();
			}
		});

		return convertView;
	}
}
