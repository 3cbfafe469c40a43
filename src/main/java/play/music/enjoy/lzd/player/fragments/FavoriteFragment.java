/*
 * Shows the songs whose Flag column equals "favorite" in the local music_db database and lets the
 * user play, delete, enqueue or add one to a playlist. onCreateView opens the database, loads the
 * rows into favorites and converts them into tracks. onResume and setUserVisibleHint reload both
 * lists the same way, and the adapter draws rows straight from favorites. A row click, or Play in
 * the per-row menu dialog, hands tracks to PlayService and binds to it, and the new connection
 * starts the chosen index. The other menu actions act on selectedPosition, which each row's
 * combine button sets just before it opens the dialog.
 */
package play.music.enjoy.lzd.player.fragments;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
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

/**
 * 喜欢音乐fragment.
 */
public class FavoriteFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener {
    /**
     * Whenever favorites is replaced or edited, tracks is rebuilt from it right away, so a
     * position taken from the list is used against current data when playback starts.
     */
    private ArrayList<MusicBean> favorites;
    private ListView listView;
    private FavoriteAdapter adapter;
    private ImageView emptyBackground;
    private Dialog dialog;
    private MusicBeanDao musicDao;
    private DaoMaster.DevOpenHelper helper;
    /**
     * Index into favorites of the row whose menu button was pressed last; bindDialogViews and
     * every dialog action read it, so it must be set before showFavoriteDialog runs.
     */
    private int selectedPosition = 0;
    private TextView dialogTitle;
    private View dialogView;

    private TextView playButton;
    private TextView deleteButton;
    private TextView addQueueButton;
    private TextView addPlayListButton;
    private TextView cancelButton;
    private ArrayList<Track> tracks;
    /**
     * Time in milliseconds of the last accepted row click; 0 means no click has been accepted yet.
     */
    private long lastClickTime;
    /**
     * The binding made by the latest startPlayback; each new playback replaces it, and onDestroy
     * unbinds it.
     */
    private ServiceConnection serviceConnection;
    private PlayService playService;
    /**
     * True until onCreateView has built the views, and again after onDestroyView.
     */
    private boolean firstLoad = true;
    /**
     * 初始化数据库
     */
    private void initDatabase() {
        // A new helper is made on each call, and onDestroyView closes the one made here; the DAO
        // works on this helper's writable database.
        helper = new DaoMaster.DevOpenHelper(getActivity(),"music_db",null);
        SQLiteDatabase database = helper.getWritableDatabase();
        musicDao = new DaoMaster(database).newSession().getMusicBeanDao();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initDatabase();
        // Data is loaded before the list is built, so the adapter already has rows on its first
        // layout pass.
        favorites = loadFavorites();
        tracks = PlayerManager.toTracks(favorites);
        View view = inflater.inflate(R.layout.fragment_recent_play_list,container,false);
        listView = (ListView) view.findViewById(R.id.recent_list);
        emptyBackground = (ImageView) view.findViewById(R.id.bg);
        emptyBackground.setImageResource(R.drawable.favorite_empty);
        // The adapter is a fragment field, so it outlives a destroyed view and the same instance
        // is attached to the new ListView.
        if(adapter==null) {
            adapter = new FavoriteAdapter();
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The empty-state image is only hidden here; with zero favorites it keeps the visibility
        // the layout gives it.
        if(favorites.size()>0) {
            emptyBackground.setVisibility(View.GONE);
        }
        // Cleared only after the views exist, so setUserVisibleHint, which can be called earlier,
        // leaves the views alone until now.
        firstLoad = false;
        return view;
    }
    /**
     * Item 点击，启动PlayService并显示PlayActivity.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Debounce: a click at 10000 ms is accepted, one at 11500 is ignored (1500 < 2000), and
        // one at 12000 is accepted again. Without it, quick taps would start several binds and
        // several PlayActivity screens.
        if (lastClickTime == 0 || (Calendar.getInstance().getTimeInMillis() - lastClickTime) >= 2000) {
            startPlayback(position);
            //重新设置时间
            lastClickTime = Calendar.getInstance().getTimeInMillis();
        }
    }

    /**
     * 绑定Server并播放音乐.
     */
    private void startPlayback(final int position) {
        Intent intent = new Intent(getActivity(),play.music.enjoy.lzd.player.services.PlayService.class);
        intent.putExtra("currentPosition",position);
        // A new connection is made for each playback. It captures position, so playTrack runs with
        // the index that was clicked once the bind completes. The one it replaces is unbound once
        // it is bound.
        ServiceConnection oldConnection = serviceConnection;
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                PlayService.LocalBinder localBinder = (PlayService.LocalBinder) service;
                playService = localBinder.getService();
                // Runs only once the bind has completed, after startPlayback has returned, so
                // setPlaylist has already been given this fragment's tracks.
                playService.playTrack(position);
            }
            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // Must come before bindService so that the index passed to playTrack refers to this list
        // of tracks.
        PlayService.setPlaylist(tracks);
        getActivity().bindService(intent,serviceConnection, Context.BIND_AUTO_CREATE);
        // The new binding is made before the old one is dropped, so the service always has at
        // least one bound client between the two calls and isn't torn down in between.
        if (oldConnection != null) {
            getActivity().unbindService(oldConnection);
        }
        // PlayActivity opens at once, without waiting for the bind to finish.
        startActivity(new Intent(getActivity(),PlayActivity.class));
    }


    /**
     * 绑dialog视图并给dialog标题作出相应变化.
     */
    private void bindDialogViews(View view) {
        dialogTitle = (TextView) view.findViewById(R.id.favorite_dialog_musicTitle);
        // selectedPosition must be a valid index into favorites here; the combine button sets it
        // just before this call.
        dialogTitle.setText(favorites.get(selectedPosition).getTitle());
        playButton = (TextView) view.findViewById(R.id.favorite_dialog_play);
        deleteButton = (TextView) view.findViewById(R.id.favorite_dialog_delete);
        addQueueButton = (TextView) view.findViewById(R.id.favorite_dialog_addQueue);
        addPlayListButton = (TextView) view.findViewById(R.id.favorite_dialog_addPlayList);
        cancelButton = (TextView) view.findViewById(R.id.favorite_dialog_cancle);
    }

    /**
     * 从数据库获取喜欢的文件.
     */
    private ArrayList<MusicBean> loadFavorites() {
        List<MusicBean> list = musicDao.queryBuilder().where(MusicBeanDao.Properties.Flag.eq("favorite")).list();
        return (ArrayList<MusicBean>) list;
    }

    /**
     * 显示收藏dialog
     */
    private void showFavoriteDialog() {
        // A new dialog and view are built each time, so the button fields always point at the
        // dialog on screen.
        dialog = new PlaylistMenuDialog(getActivity());
        dialogView = View.inflate(getContext(),R.layout.favorite_dialog,null);
        bindDialogViews(dialogView);
        // Must follow bindDialogViews, because it uses the button fields that call fills.
        setDialogListeners();
        dialog.setContentView(dialogView);
        dialog.show();
    }

    /**
     * 设置dialog的监听事件.
     */
    private void setDialogListeners() {
        playButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        addQueueButton.setOnClickListener(this);
        addPlayListButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }
    /**
     * 设置view的点击事件.
     */
    @Override
    public void onClick(View v) {
        // Each of the five dialog buttons is routed here, and each branch dismisses the dialog.
        switch (v.getId()) {
            case R.id.favorite_dialog_play://点击播放
                startPlayback(selectedPosition);
                dialog.dismiss();
                break;
            case R.id.favorite_dialog_delete://删除选定位置音乐
                // The database row goes first, then the in-memory entry, then tracks is rebuilt
                // and the list redrawn. With 3 favorites, deleting index 1 leaves 2, and the old
                // index 2 becomes index 1 in both lists.
                MusicBean music = favorites.get(selectedPosition);
                musicDao.delete(music);
                favorites.remove(selectedPosition);
                tracks = PlayerManager.toTracks(favorites);
                adapter.notifyDataSetChanged();
                // Shows the empty image again once the last favorite is removed.
                if (favorites.size() == 0) {
                    emptyBackground.setVisibility(View.VISIBLE);
                }
                dialog.dismiss();
                break;
            case R.id.favorite_dialog_addQueue:
                // Enqueues from favorites by index, not from tracks.
                PlayerManager.enqueueTrack(getActivity(),favorites,selectedPosition);
                dialog.dismiss();
                break;
            case R.id.favorite_dialog_addPlayList:
                Intent intent = new Intent(getActivity(),PlayListActivity.class);
                // Passes the whole track list and the selected index, not just the one track.
                intent.putExtra("teackList",tracks);
                intent.putExtra("position",selectedPosition);
                startActivity(intent);
                dialog.dismiss();
                break;
            case R.id.favorite_dialog_cancle:
                dialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Draws one row per entry in favorites, by position.
     */
    class FavoriteAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return favorites.size();
        }
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        /**
         * These fields hold the child views of the row being bound right now: getItemView fills
         * them and getView writes into them straight after, so they only hold for that one call.
         */
        ImageView coverIcon;
        TextView titleView;
        TextView artistView ;
        TextView listCountView;
        TextView playCountView;
        ImageView combineButton ;
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            convertView = getItemView(convertView, position);
            MusicBean music = favorites.get(position);
            // Picasso loads the cover into this row's icon asynchronously.
            Picasso.with(getContext()).load(music.getIconUrl()).into(coverIcon);
            titleView.setText(music.getTitle());
            artistView.setText(music.getArtist());
            // An empty or null count is shown as "0"; the same rule is used for the play count
            // below.
            if(TextUtils.isEmpty(music.getLisNum())) {
                listCountView.setText("0");
            }else {
                listCountView.setText(music.getLisNum());
            }
            if(TextUtils.isEmpty(music.getPlayNum())) {
                playCountView.setText("0");
            }else {
                playCountView.setText(music.getPlayNum());
            }
            return convertView;
        }

        /**
         * 更新缓存
         */

        private View getItemView(View convertView,final int position) {
            // A new row is inflated and its child views are cached in a ViewHolder tag; a recycled
            // row reads them back from that tag.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.horizontal_item, null);
                coverIcon = (ImageView) convertView.findViewById(R.id.horizontal_item_icon);
                titleView = (TextView) convertView.findViewById(R.id.horizontal_item_title);
                artistView = (TextView) convertView.findViewById(R.id.horizontal_item_artist);
                listCountView = (TextView) convertView.findViewById(R.id.horizontal_item_lisNum);
                playCountView = (TextView) convertView.findViewById(R.id.horizontal_item_playNum);
                combineButton = (ImageView) convertView.findViewById(R.id.horizontal_item_combine);
                ViewHolder holder = new ViewHolder(coverIcon, titleView, artistView, listCountView, playCountView, combineButton);
                convertView.setTag(holder);
            }else {
                ViewHolder holder = (ViewHolder) convertView.getTag();
                coverIcon = holder.icon;
                titleView = holder.title;
                artistView = holder.artist;
                listCountView = holder.lisNum;
                playCountView = holder.playNum;
                combineButton = holder.combine;
            }
            // The listener is set again on every bind, so a recycled row opens the menu for its
            // current position and not the one it was first built for.
            combineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = position;
                    showFavoriteDialog();
                }
            });
            return convertView;
        }
    }


    /**
     * 页面对用户可见时重新加载数据
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Does nothing while the view doesn't exist (firstLoad true) or when the page is being
        // hidden.
        if(!firstLoad && isVisibleToUser) {
            favorites = loadFavorites();
            tracks = PlayerManager.toTracks(favorites);
            if(adapter==null) {
                adapter = new FavoriteAdapter();
            }
            adapter.notifyDataSetChanged();
            // As in onCreateView, this only hides the empty image and never shows it.
            if(favorites.size()>0) {
                emptyBackground.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same reload as setUserVisibleHint, so the list matches the database whenever the
        // fragment resumes.
        favorites = loadFavorites();
        tracks = PlayerManager.toTracks(favorites);
        if(adapter==null) {
            adapter = new FavoriteAdapter();
        }
        adapter.notifyDataSetChanged();
        if(favorites.size()>0) {
            emptyBackground.setVisibility(View.GONE);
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
        // Only the latest connection is still bound, because startPlayback unbinds each earlier
        // one.
        if (serviceConnection != null) {
            getActivity().unbindService(serviceConnection);
        }
    }
}
