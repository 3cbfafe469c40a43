/*
 * Lists the channels stored in "Chanels_delete.sp" in numeric key order and supports moving and
 * selecting rows. Tapping a row's delete icon moves that channel back to "Chanels_add.sp" under
 * the same key and into AddChannelAdapter.channelNames. It then removes the channel from this list
 * and this store, flags channelsChanged and notifies the listener. storedKey is shared with
 * AddChannelAdapter to find the numeric key that holds a channel name.
 */
package play.music.enjoy.lzd.player.adapter;

import android.content.Context;
import android.content.SharedPreferences;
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

public class DeleteChannelAdapter extends BaseAdapter
{
	public static List<String> channels;

	private Context context;
	/**
	 * -1 means no row is selected. The selected row is drawn with empty text.
	 */
	private int selectedPosition = -1;
	/**
	 * Static flag that either adapter sets after moving a channel between the two stores.
	 */
	public static boolean channelsChanged = false;

	public interface OnChannelDeleteListener
	{
		void onChannelDeleted();
	}

	private OnChannelDeleteListener listener;

	public DeleteChannelAdapter(Context context)
	{
		this.context = context;
		loadChannels();
	}

	public void loadChannels()
	{
		SharedPreferences preferences = context.getSharedPreferences("Chanels_delete.sp", Context.MODE_PRIVATE);

		Map<String, ?> maps = preferences.getAll();

		channels = new ArrayList<>(maps.size());

		List<String> keys = new ArrayList<>(maps.keySet());

		Collections.sort(keys, new Comparator(){

			public int compareNumeric(String s1, String s2)
    		{
				// Keys are compared as integers, e.g. "10", "2", "7" order as 2, 7, 10.
				return (Integer.valueOf(s1) > Integer.valueOf(s2)) ? 1 : -1;
    		}

			@Override
			public int compare(Object o1, Object o2)
			{
				return compareNumeric((String) o1, (String) o2);
			}
		});

		for (String key : keys) {
			channels.add((String) maps.get(key));
		}
	}

	/**
	 * Returns the key the channel is stored under in "Chanels_delete.sp", found by its name.
	 */
	private int indexInDefaults(int position)
	{
		return storedKey(context.getSharedPreferences("Chanels_delete.sp", Context.MODE_PRIVATE), channels.get(position));
	}

	/**
	 * Returns the numeric key that holds the name in preferences, or -1 when none does.
	 */
	public static int storedKey(SharedPreferences preferences, String name)
	{
		// It returns the first match in the map's iteration order. Keys are parsed with
		// Integer.valueOf, so a matching key that is not a number throws NumberFormatException.
		for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
			if (entry.getValue().equals(name)) {
				return Integer.valueOf(entry.getKey());
			}
		}

		return -1;
	}

	public String getChannel(int position)
	{
		return channels.get(position);
	}

	public void clearSelection()
	{
		selectedPosition = -1;
		notifyDataSetChanged();
	}

	public void moveChannel(int startIndex, int endIndex)
	{
		// Moving down inserts after the target first, then removes the old slot. For example, with
		// [A,B,C,D,E] and moveChannel(1,3), B is added at 4, giving [A,B,C,D,B,E]. Removing index
		// 1 then gives [A,C,D,B,E], so B ends at index 3.
		if (startIndex < endIndex) {
			channels.add(endIndex + 1, getChannel(startIndex));
			channels.remove(startIndex);
		} else if (startIndex > endIndex) {
			channels.add(endIndex, getChannel(startIndex));
			channels.remove(startIndex + 1);
		}

		// The moved channel's new slot becomes the selection, so it is drawn blank until
		// clearSelection.
		selectedPosition = endIndex;
		notifyDataSetChanged();
	}

	public void setOnChannelDeleteListener(OnChannelDeleteListener listener)
	{
		this.listener = listener;
	}

	public void setSelectedPosition(int position)
	{
		selectedPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return channels.size();
	}

	@Override
	public Object getItem(int position)
	{
		return getChannel(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent)
	{

		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.delete_chanel_item, null);
		}

		TextView name = (TextView) convertView.findViewById(R.id.delete_chanel_name);
		ImageView deleteButton = (ImageView) convertView.findViewById(R.id.delete_chanel_delete);
		deleteButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The tap is ignored when one channel or none is left, so this list never loses
				// its last channel.
				if (channels.size() < 2) {
					return;
				}
				AddChannelAdapter.channelNames.add(channels.get(position));
				SharedPreferences addChannelSP = parent.getContext().getSharedPreferences("Chanels_add.sp",
						Context.MODE_PRIVATE);

				SharedPreferences.Editor addChannelEditor = addChannelSP.edit();

				// The key is read before channels.remove, while position still points at this
				// channel.
				int defaultPosition = indexInDefaults(position);

				// 当前频道是默认频道, 添加到指定位置
				if (defaultPosition != -1) {
					addChannelEditor.putString(defaultPosition + "", channels.get(position));
				}

				addChannelEditor.commit();

				channels.remove(position);
				SharedPreferences deleteChannelSP = parent.getContext().getSharedPreferences("Chanels_delete.sp",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor deleteChannelEditor = deleteChannelSP.edit();
				// The same key is removed here that was written to "Chanels_add.sp" above, so the
				// channel sits under one key in one file.
				if (defaultPosition != -1) {
					deleteChannelEditor.remove(defaultPosition + "");
				}
				deleteChannelEditor.commit();

				channelsChanged = true;

				if (listener != null)
					listener.onChannelDeleted();
			}
		});

		if (position != selectedPosition) {
			name.setText(channels.get(position));
		} else {
			name.setText("");
		}

		// The row view's id is set to its position, so code holding only the view can tell which
		// row it is.
		convertView.setId(position);
		return convertView;
	}
}
