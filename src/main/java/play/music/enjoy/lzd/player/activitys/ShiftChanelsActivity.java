/*
 * Lets the user reorder and manage channels in two grids: a draggable grid backed by
 * DeleteChannelAdapter and a plain grid backed by AddChannelAdapter. The channel order lives in
 * the "Chanels_delete.sp" preferences, where numeric keys give positions and values give channel
 * names. A drag-and-drop swap exchanges the names stored under two keys, then rebuilds
 * StartUpActivity's static sorted array. The adapters report deletions and additions through
 * listener callbacks, which redraw both grids and scroll to the end of one of them.
 */
package play.music.enjoy.lzd.player.activitys;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import play.music.enjoy.lzd.player.MainApplacation;
import play.music.enjoy.lzd.player.R;
import play.music.enjoy.lzd.player.adapter.AddChannelAdapter;
import play.music.enjoy.lzd.player.adapter.DeleteChannelAdapter;
import play.music.enjoy.lzd.player.views.DragGridView;

public class ShiftChanelsActivity extends BaseActivity1 implements AddChannelAdapter.OnChannelChangedListener,
        DeleteChannelAdapter.OnChannelDeleteListener, DragGridView.OnItemExchangedListener {

    /**
     * Channel names in stored key order, rebuilt on each loadChanels call; onItemExchanged treats
     * grid positions as indices into it.
     */
    private ArrayList<String> chanelNames;

    private DragGridView deleteGrid;
    private GridView addGrid;

    private DeleteChannelAdapter deleteAdapter;
    private AddChannelAdapter addAdapter;

    private SharedPreferences prefs;
    private Map<String, String> chanelMap;

    /**
     * Names found at the drag and drop positions of the latest exchange.
     */
    private String fromChanel;
    private String toChanel;

    /**
     * Reads every stored entry, sorts the keys as integers and collects the names in that order.
     * For example keys "10", "2", "0" sort to 0, 2, 10, where string order would give 0, 10, 2. A
     * key that is not an integer makes Integer.valueOf throw NumberFormatException.
     */
    private void loadChanels() {
        prefs = MainApplacation.appContext.getSharedPreferences("Chanels_delete.sp", MODE_PRIVATE);

        // Unchecked cast: every stored value is expected to be a String.
        chanelMap = (Map<String, String>) prefs.getAll();
        chanelNames = new ArrayList<>(chanelMap.size());

        // keys are numeric positions, sort them to get the channel order
        List<String> keys = new ArrayList<>(chanelMap.keySet());
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return Integer.valueOf(lhs) > Integer.valueOf(rhs) ? 1 : -1;
            }
        });

        for (String key : keys) {
            chanelNames.add(chanelMap.get(key));
        }

        // Also rebuilds StartUpActivity.sortedChanels from the same preferences, so that copy
        // matches this list.
        StartUpActivity.loadSortedChanels();
    }

    @Override
    public void onChannelDeleted() {
        // The add grid then scrolls to its last item, with the size read from the adapter's static
        // list.
        deleteAdapter.notifyDataSetChanged();
        addAdapter.notifyDataSetChanged();
        addGrid.smoothScrollToPosition(AddChannelAdapter.channelNames.size()-1);
    }

    @Override
    public void onItemExchanged(int dragPosition, int dropPosition) {
        // Reloads first so the positions index the current stored order rather than an older list.
        loadChanels();

        fromChanel = chanelNames.get(dragPosition);
        toChanel = chanelNames.get(dropPosition);

        int fromKey = DeleteChannelAdapter.storedKey(prefs, fromChanel);
        int toKey = DeleteChannelAdapter.storedKey(prefs, toChanel);

        // swap the two channels' stored positions
        if (fromKey != -1 && toKey != -1) {
            // Example: if key 3 holds "Jazz" and key 7 holds "Rock", key 3 ends with "Rock" and
            // key 7 with "Jazz". Each commit writes synchronously, so the reload below sees the
            // new values.
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(fromKey + "").commit();
            editor.remove(toKey + "").commit();
            editor.putString(fromKey + "", toChanel).commit();
            editor.putString(toKey + "", fromChanel).commit();

            StartUpActivity.loadSortedChanels();
            // Sets the adapter's static flag so the change is visible outside this callback.
            DeleteChannelAdapter.channelsChanged = true;
        }
    }

    @Override
    public void onChannelChanged() {
        // The grid follows the stored order, where a default channel is back at its place.
        deleteAdapter.loadChannels();
        addAdapter.notifyDataSetChanged();
        deleteAdapter.notifyDataSetChanged();
        // The delete grid then scrolls to its last item, with the size read from the adapter's
        // static channels list.
        deleteGrid.smoothScrollToPosition(DeleteChannelAdapter.channels.size()-1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shift_chanels);

        deleteGrid = (DragGridView) findViewById(R.id.tc_shift_delete);
        addGrid = (GridView) findViewById(R.id.tc_shift_add);

        ImageView chanelBack = (ImageView) findViewById(R.id.chanel_back);
        chanelBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        deleteAdapter = new DeleteChannelAdapter(this);
        deleteGrid.setAdapter(deleteAdapter);
        deleteAdapter.setOnChannelDeleteListener(this);

        addAdapter = new AddChannelAdapter(this);
        addGrid.setAdapter(addAdapter);
        addAdapter.setOnChannelChangedListener(this);

        // Drag exchanges in the delete grid arrive at onItemExchanged.
        deleteGrid.setOnItemExchangedListener(this);
    }
}
