/*
 * Lists the songs stored with flag "recent" in the greenDAO "music_db" database. Tapping a row
 * plays from that index through PlayService. Each row's menu button opens a dialog to play,
 * delete, queue, favorite, or add the song to a playlist. musicBeans and tracks are parallel lists
 * sharing indices, and every reload (onCreateView, onResume, becoming visible) rebuilds both. The
 * position field is set by the row's menu button and read by every dialog handler. The database is
 * opened in onCreateView and closed in onDestroyView, and firstLoad keeps setUserVisibleHint from
 * running outside that span.
 */
package play.music.enjoy.lzd.player.fragments;

import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.usher.greendao_demo.greendao.gen.DaoMaster;
import com.usher.greendao_demo.greendao.gen.MusicBeanDao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import play.music.enjoy.lzd.player.R;
import play.music.enjoy.lzd.player.activitys.PlayActivity;
import play.music.enjoy.lzd.player.activitys.PlayListActivity;
import play.music.enjoy.lzd.player.dialog.PlaylistMenuDialog;
import play.music.enjoy.lzd.player.models.MusicBean;
import play.music.enjoy.lzd.player.models.Track;
import play.music.enjoy.lzd.player.models.ViewHolder;
import play.music.enjoy.lzd.player.services.PlayService;
import play.music.enjoy.lzd.player.utils.PlayerManager;

public class RecentFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private RecentAdapter adapter;
    private ImageView background;
    private ListView recentList;
    private MusicBeanDao musicBeanDao;
    private DaoMaster.DevOpenHelper helper;
    private ArrayList<MusicBean> musicBeans;
    private View dialogView;
    /**
     * These dialog views are re-found each time showMenuDialog inflates a new dialog layout.
     */
    private TextView dialogTitleView, playView, deleteView, addQueueView, addFavoriteView, addPlaylistView, cancelView;
    private ImageView itemIcon, itemCombine;
    /**
     * These hold the views of the row last passed through getItemView, so getView must fill them
     * right after that call, before another row is bound.
     */
    private TextView itemTitle, itemArtist, itemLisNum, itemPlayNum;
    private Dialog menuDialog;
    /**
     * Index into musicBeans and tracks of the row whose menu was opened last.
     */
    private int position;
    private ServiceConnection serviceConnection;
    private PlayService playService;
    /**
     * Zero means no tap has been accepted yet, so the first tap always plays.
     */
    private long lastClickTime = 0;
    private ArrayList<Track> tracks = new ArrayList<>();
    private boolean firstLoad = true;

    /**
     * A recycled row reuses the ViewHolder stored in its tag. The menu listener is set again on
     * every call, so a recycled row opens the menu for the index it shows now, not the one it was
     * first made for.
     */
    private View getItemView(View convertView, final int position) {
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.horizontal_item, null);
            itemIcon = (ImageView) convertView.findViewById(R.id.horizontal_item_icon);
            itemTitle = (TextView) convertView.findViewById(R.id.horizontal_item_title);
            itemArtist = (TextView) convertView.findViewById(R.id.horizontal_item_artist);
            itemLisNum = (TextView) convertView.findViewById(R.id.horizontal_item_lisNum);
            itemPlayNum = (TextView) convertView.findViewById(R.id.horizontal_item_playNum);
            itemCombine = (ImageView) convertView.findViewById(R.id.horizontal_item_combine);
            convertView.setTag(new ViewHolder(itemIcon, itemTitle, itemArtist, itemLisNum, itemPlayNum, itemCombine));
        } else {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            itemIcon = viewHolder.icon;
            itemTitle = viewHolder.title;
            itemArtist = viewHolder.artist;
            itemLisNum = viewHolder.lisNum;
            itemPlayNum = viewHolder.playNum;
            itemCombine = viewHolder.combine;
        }

        itemCombine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecentFragment.this.position = position;
                showMenuDialog();
            }
        });
        return convertView;
    }

    /**
     * A new dialog and layout are built on each call. bindDialogViews reads position, so position
     * must already be set.
     */
    private void showMenuDialog() {
        menuDialog = new PlaylistMenuDialog(getActivity());
        dialogView = View.inflate(getContext(), R.layout.recent_dialog, null);
        bindDialogViews(dialogView);
        bindDialogListeners();
        menuDialog.setContentView(dialogView);
        menuDialog.show();
    }

    /**
     * The service gets the playlist through a static setter, so it must be set before binding.
     * Then playTrack(position) in onServiceConnected picks from the same list the user saw. The
     * connection it replaces is unbound once the new one is bound.
     */
    private void playFrom(final int position) {
        Intent intent = new Intent(getActivity(), PlayService.class);
        intent.putExtra("currentPosition", position);
        ServiceConnection oldConnection = serviceConnection;
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                PlayService.LocalBinder binder = (PlayService.LocalBinder) iBinder;
                playService = binder.getService();
                playService.playTrack(position);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {

            }
        };
        PlayService.setPlaylist(tracks);
        getActivity().bindService(intent, serviceConnection, Service.BIND_AUTO_CREATE);
        if (oldConnection != null) {
            getActivity().unbindService(oldConnection);
        }
        // playTrack runs only when the bind completes in onServiceConnected, so PlayActivity can
        // open before playback starts.
        startActivity(new Intent(getActivity(), PlayActivity.class));
    }

    private void bindDialogViews(View dialogView) {
        dialogTitleView = (TextView) dialogView.findViewById(R.id.recent_dialog_musicTitle);
        dialogTitleView.setText(musicBeans.get(position).getTitle());
        playView = (TextView) dialogView.findViewById(R.id.recent_dialog_play);
        deleteView = (TextView) dialogView.findViewById(R.id.recent_dialog_delete);
        addQueueView = (TextView) dialogView.findViewById(R.id.recent_dialog_addQueue);
        addFavoriteView = (TextView) dialogView.findViewById(R.id.recent_dialog_addFavorite);
        addPlaylistView = (TextView) dialogView.findViewById(R.id.recent_dialog_addPlayList);
        cancelView = (TextView) dialogView.findViewById(R.id.recent_dialog_cancle);
    }

    //判断当前音乐是否存在于favorite表中，如果存在着返回true，此时不能再插入数据，否则会有重复项。
    private boolean isFavorite(MusicBean musicBean) {
        // The match needs both musicId and flag, so the same song stored under "recent" does not
        // count as a favorite.
        List<MusicBean> mList = musicBeanDao.queryBuilder().where(MusicBeanDao.Properties.MusicId.eq(musicBean.getMusicId()), MusicBeanDao.Properties.Flag.eq(musicBean.getFlag())).list();
        if (mList.size() > 0) {
            return true;
        }
        return false;
    }

    private void bindDialogListeners() {
        playView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        addQueueView.setOnClickListener(this);
        addFavoriteView.setOnClickListener(this);
        addPlaylistView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    private void initDatabase() {
        // The helper is kept so onDestroyView can close it. The DAO is used by every query and
        // write in this fragment.
        helper = new DaoMaster.DevOpenHelper(getActivity(), "music_db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        musicBeanDao = daoMaster.newSession().getMusicBeanDao();
    }

    private ArrayList<MusicBean> loadRecentBeans() {
        List<MusicBean> musicLists = musicBeanDao.queryBuilder().where(MusicBeanDao.Properties.Flag.eq("recent")).list();
        // The cast assumes the query result is an ArrayList; any other List type throws
        // ClassCastException here.
        return (ArrayList<MusicBean>) musicLists;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.recent_dialog_play:
                playFrom(position);
                menuDialog.dismiss();
                break;
            case R.id.recent_dialog_delete:
                // The database row is removed first, then the in-memory entry, then tracks is
                // rebuilt so the row indices still match it, and the list is redrawn.
                MusicBean delBean = musicBeans.get(position);
                musicBeanDao.delete(delBean);
                musicBeans.remove(position);
                tracks = PlayerManager.toTracks(musicBeans);
                adapter.notifyDataSetChanged();
                if (musicBeans.size() == 0) {
                    background.setVisibility(View.VISIBLE);
                }
                menuDialog.dismiss();
                break;
            case R.id.recent_dialog_addQueue:
                // The whole list and the index are passed, so the queued song is the one at
                // position.
                PlayerManager.enqueueTrack(getActivity(), musicBeans, position);
                menuDialog.dismiss();
                break;
            case R.id.recent_dialog_addFavorite:
                // Serializing to JSON and back gives a separate MusicBean with the same field
                // values.
                MusicBean addtoFav = new Gson().fromJson(new Gson().toJson(musicBeans.get(position)), MusicBean.class);
                // A null id makes insert create a new row instead of reusing the recent row's key.
                // These setters change a copy, so the listed row stays the recent one.
                addtoFav.setId(null);
                addtoFav.setIsStored(true);
                addtoFav.setFlag("favorite");
                if (!isFavorite(addtoFav)) {
                    musicBeanDao.insert(addtoFav);
                }
                menuDialog.dismiss();
                break;
            case R.id.recent_dialog_addPlayList: {
                Intent intent = new Intent(getActivity(), PlayListActivity.class);
                // The whole tracks list plus the index are sent, matching the indices the user
                // saw.
                intent.putExtra("teackList", tracks);
                intent.putExtra("position", position);
                startActivity(intent);
                menuDialog.dismiss();
            }
            break;
            case R.id.recent_dialog_cancle:
                menuDialog.dismiss();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recent_play_list, container, false);
        recentList = (ListView) rootView.findViewById(R.id.recent_list);
        background = (ImageView) rootView.findViewById(R.id.bg);
        background.setImageResource(R.drawable.recnet_empty);
        initDatabase();
        musicBeans = loadRecentBeans();
        tracks = PlayerManager.toTracks(musicBeans);
        // The adapter is kept on the fragment instance and reused when the view is recreated. It
        // reads musicBeans itself, so it picks up the newly loaded list.
        if (adapter == null) {
            adapter = new RecentAdapter();
        }
        recentList.setAdapter(adapter);
        recentList.setOnItemClickListener(this);
        // The empty-state image is hidden here; only deleting the last row shows it again.
        if (musicBeans.size() > 0) {
            background.setVisibility(View.GONE);
        }
        firstLoad = false;
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Ignore taps that come within two seconds of the previous one
        if (lastClickTime == 0L || (Calendar.getInstance().getTimeInMillis() - lastClickTime) >= 2000L) {
            playFrom(i);
            // The time is recorded only when a tap is accepted. For example, after a play at 10000
            // ms, a tap at 11500 ms is ignored (1500 < 2000) and one at 12000 ms plays.
            lastClickTime = Calendar.getInstance().getTimeInMillis();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here brings in songs recorded while another screen was in front.
        musicBeans = loadRecentBeans();
        tracks = PlayerManager.toTracks(musicBeans);
        if (adapter == null) {
            adapter = new RecentAdapter();
        }
        adapter.notifyDataSetChanged();
        if (musicBeans.size() > 0) {
            background.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before onCreateView and after onDestroyView, firstLoad is true, so this skips the views
        // and the closed database.
        if (!firstLoad) {
            if (isVisibleToUser) {
                musicBeans = loadRecentBeans();
                tracks = PlayerManager.toTracks(musicBeans);
                if (adapter == null) {
                    adapter = new RecentAdapter();
                }
                adapter.notifyDataSetChanged();
                if (musicBeans.size() > 0) {
                    background.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The database closes with the view; setUserVisibleHint waits for the next onCreateView.
        helper.close();
        firstLoad = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (serviceConnection != null) {
            // Only the latest connection is still bound; playFrom unbinds each earlier one as it
            // replaces it.
            getActivity().unbindService(serviceConnection);
        }
    }

    /**
     * Every count and row comes straight from the musicBeans field, so notifyDataSetChanged after
     * that field is reassigned shows the new list. getItem and getItemId return fixed
     * placeholders, and clicks use the row index instead.
     */
    class RecentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return musicBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = getItemView(convertView, position);
            MusicBean musicBean = musicBeans.get(position);
            // Picasso loads the icon asynchronously into the ImageView of the row being bound.
            Picasso.with(getContext()).load(musicBean.getIconUrl()).into(itemIcon);
            itemTitle.setText(musicBean.getTitle());
            itemArtist.setText(musicBean.getArtist());
            // A null or empty count is shown as "0". The play count below is handled the same way.
            if (TextUtils.isEmpty(musicBean.getLisNum())) {
                itemLisNum.setText("0");
            } else {
                itemLisNum.setText(musicBean.getLisNum());
            }
            if (TextUtils.isEmpty(musicBean.getPlayNum())) {
                itemPlayNum.setText("0");
            } else {
                itemPlayNum.setText(musicBean.getPlayNum());
            }
            return itemView;
        }
    }
}
