/*
 * Shows the queue held by PlayService and lets the user play, drop, enqueue, favourite or file any
 * entry. onCreate takes the service's playlist as tracks and builds a parallel MusicBean list with
 * PlayerManager.toMusicBeans, so both lists share indexes. Tapping a row plays it. Tapping a row's
 * combine icon stores its index in selectedIndex and opens a menu dialog whose buttons all route
 * to onClick, which acts on that index. Each play binds PlayService with a fresh connection, and
 * onDestroy unbinds the last one.
 */
package play.music.enjoy.lzd.player.activitys;

import com.umeng.analytics.MobclickAgent;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.usher.greendao_demo.greendao.gen.DaoMaster;
import com.usher.greendao_demo.greendao.gen.DaoSession;
import com.usher.greendao_demo.greendao.gen.MusicBeanDao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import play.music.enjoy.lzd.player.R;
import play.music.enjoy.lzd.player.common.a.LocationInfo;
import play.music.enjoy.lzd.player.dialog.PlaylistMenuDialog;
import play.music.enjoy.lzd.player.models.MusicBean;
import play.music.enjoy.lzd.player.models.Track;
import play.music.enjoy.lzd.player.models.ViewHolder;
import play.music.enjoy.lzd.player.services.PlayService;
import play.music.enjoy.lzd.player.utils.PlayerManager;

public class PlayingListActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ArrayList<Track> tracks;
    private PlayingAdapter adapter;
    /**
     * Index of the row whose menu is open. The combine icon's listener sets it, and
     * bindDialogViews and every onClick case read it.
     */
    private int selectedIndex = 0;
    private Dialog dialog;
    private View dialogView;

    private ImageView backView;
    private ListView listView;
    private MusicBeanDao musicBeanDao;
    private DaoMaster.DevOpenHelper helper;
    private ServiceConnection conn;
    private ArrayList<MusicBean> beans;
    private LocationInfo countryHelper;

    private TextView dialogTitleView;
    private TextView playView;
    private TextView deleteView;
    private TextView addQueueView;
    private TextView addFavoriteView;
    private TextView addPlayListView;
    private TextView cancelView;

    /**
     * These fields point at the views of the row being bound. getItemView reassigns them on each
     * call and PlayingAdapter.getView fills them right after, so that order must hold.
     */
    private ImageView artworkView;
    private TextView titleView;
    private TextView artistView;
    private TextView lisNumView;
    private TextView playNumView;
    private ImageView combineView;

    class PlayingAdapter extends BaseAdapter {
        public int getCount() {
            return tracks.size();
        }
        public Object getItem(int position) {
            return null;
        }
        public long getItemId(int position) {
            return 0;
        }
        /**
         * Row data comes straight from tracks by position, not through getItem. An empty listen or
         * play count is shown as "0".
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            convertView = getItemView(convertView, position);
            final Track track = tracks.get(position);
            Picasso.with(PlayerManager.getContext()).load(track.getArtwork_url()).into(artworkView);
            titleView.setText(track.getTitle());
            artistView.setText(track.getUser().getUsername());
            if (TextUtils.isEmpty(track.getLisNum())) {
                lisNumView.setText("0");
            } else {
                lisNumView.setText(track.getLisNum());
            }
            if (TextUtils.isEmpty(track.getPlayNum())) {
                playNumView.setText("0");
            } else {
                playNumView.setText(track.getPlayNum());
            }
            return convertView;
        }
    }
    /**
     * A new row is inflated and its views are saved in a ViewHolder tag. A recycled row gets its
     * views back from that tag, so each row looks up its children only once.
     */
    private View getItemView(View convertView, final int position) {
        if (convertView == null) {
            convertView = View.inflate(PlayerManager.getContext(), R.layout.horizontal_item, null);
            artworkView = (ImageView) convertView.findViewById(R.id.horizontal_item_icon);
            titleView = (TextView) convertView.findViewById(R.id.horizontal_item_title);
            artistView = (TextView) convertView.findViewById(R.id.horizontal_item_artist);
            lisNumView = (TextView) convertView.findViewById(R.id.horizontal_item_lisNum);
            playNumView = (TextView) convertView.findViewById(R.id.horizontal_item_playNum);
            combineView = (ImageView) convertView.findViewById(R.id.horizontal_item_combine);
            convertView.setTag(new ViewHolder(artworkView,titleView,artistView,lisNumView,playNumView,combineView));
        } else {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            artworkView = holder.icon;
            titleView = holder.title;
            artistView = holder.artist;
            lisNumView = holder.lisNum;
            playNumView = holder.playNum;
            combineView = holder.combine;
        }
        // Set again on every bind, because a recycled row must open the menu for its new position,
        // not the one it was built for.
        combineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = position;
                showDialog();
            }
        });
        return convertView;
    }
    /**
     * The playlist is handed to the service before binding, so playTrack(position) indexes the
     * same list. The player screen opens at once and does not wait for the connection. The
     * connection it replaces is unbound once the new one is bound.
     */
    private void playAt(int position) {
        Intent intent = new Intent(this, PlayService.class);
        intent.putExtra("currentPosition", position);
        ServiceConnection oldConn = conn;
        conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, final IBinder service) {
                final PlayService playService = ((PlayService.LocalBinder) service).getService();
                playService.playTrack(position);
            }
            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        PlayService.setPlaylist(tracks);
        bindService(intent, conn, BIND_AUTO_CREATE);
        if (oldConn != null) {
            unbindService(oldConn);
        }
        startActivity(new Intent(PlayingListActivity.this, PlayActivity.class));
    }
    /**
     * Must run after selectedIndex is set, since the dialog title comes from that track.
     */
    private void bindDialogViews(View view) {
        dialogTitleView = (TextView) view.findViewById(R.id.recent_dialog_musicTitle);
        dialogTitleView.setText(tracks.get(selectedIndex).getTitle());
        playView = (TextView) view.findViewById(R.id.recent_dialog_play);
        deleteView = (TextView) view.findViewById(R.id.recent_dialog_delete);
        addQueueView = (TextView) view.findViewById(R.id.recent_dialog_addQueue);
        addFavoriteView = (TextView) view.findViewById(R.id.recent_dialog_addFavorite);
        addPlayListView = (TextView) view.findViewById(R.id.recent_dialog_addPlayList);
        cancelView = (TextView) view.findViewById(R.id.recent_dialog_cancle);
    }
    /**
     * True when any row has the same musicId and Flag, so a track is stored at most once per flag.
     * A second favourite of the same track finds the first row.
     */
    private boolean isFavorited(MusicBean bean) {
        ArrayList<MusicBean> matches = (ArrayList<MusicBean>) musicBeanDao.queryBuilder()
                .where(MusicBeanDao.Properties.MusicId.eq(bean.getMusicId()),
                        MusicBeanDao.Properties.Flag.eq(bean.getFlag()))
                .list();
        if (matches.size()>0) {
            return true;
        } else {
            return false;
        }
    }
    private void initViews() {
        backView = (ImageView) findViewById(R.id.palying_list_back);
        listView = (ListView) findViewById(R.id.playing_list);
        // With an empty queue no adapter is attached and only a toast shows. The click listeners
        // are still set.
        if (tracks.size() > 0) {
            adapter = new PlayingAdapter();
            listView.setAdapter(adapter);
        } else {
            Toast.makeText(this, "There is no playing list", Toast.LENGTH_SHORT).show();
        }
        listView.setOnItemClickListener(this);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayingListActivity.this.finish();
            }
        });
    }
    /**
     * A new dialog and view are built on each call, so the button fields always refer to the
     * dialog now on screen.
     */
    private void showDialog() {
        dialog = new PlaylistMenuDialog(PlayingListActivity.this);
        dialogView = View.inflate(PlayerManager.getContext(), R.layout.recent_dialog, null);
        bindDialogViews(dialogView);
        // set listeners to be clicked
        setDialogListeners();
        dialog.setContentView(dialogView);
        dialog.show();
    }
    private void setDialogListeners() {
        playView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        addQueueView.setOnClickListener(this);
        addFavoriteView.setOnClickListener(this);
        addPlayListView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }
    private void initDatabase() {
        helper = new DaoMaster.DevOpenHelper(this, "music_db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        musicBeanDao = daoSession.getMusicBeanDao();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recent_dialog_play:
                playAt(selectedIndex);
                dialog.dismiss();
                break;
            // The same index is removed from beans and tracks so the two lists stay aligned for
            // later menu actions.
            case R.id.recent_dialog_delete:
                beans.remove(selectedIndex);
                tracks.remove(selectedIndex);
                adapter.notifyDataSetChanged();
                dialog.dismiss();
                break;
            case R.id.recent_dialog_addQueue:
                PlayerManager.enqueueTrack(this, beans, selectedIndex);
                dialog.dismiss();
                break;
            case R.id.recent_dialog_addFavorite:
                // The bean in the list is changed in place. Its id is cleared so the insert gets a
                // new key, and its Flag becomes "favorite", the value isFavorited then matches on.
                MusicBean musicBean = beans.get(selectedIndex);
                musicBean.setId(null);
                musicBean.setIsStored(true);
                musicBean.setFlag("favorite");
                if (!isFavorited(musicBean)) {
                    musicBeanDao.insert(musicBean);
                }
                dialog.dismiss();
                break;
            case R.id.recent_dialog_addPlayList:
                // Sends the whole list and the index under "teackList" and "position", the keys
                // PlayListActivity reads to find the track to file.
                Intent intent = new Intent(this, PlayListActivity.class);
                intent.putExtra("teackList", tracks);
                intent.putExtra("position", selectedIndex);
                startActivity(intent);
                dialog.dismiss();
                break;
            case R.id.recent_dialog_cancle:
                dialog.dismiss();
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playing_list);
        initDatabase();
        // Loaded before initViews, which needs the list size to choose between the adapter and the
        // empty toast.
        tracks = (ArrayList<Track>) PlayService.getPlaylist();
        beans = PlayerManager.toMusicBeans(tracks);
        initViews();
    }
    private long lastClickTime = 0;
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ignore taps that follow the previous one within two seconds
        if (lastClickTime == 0 || Calendar.getInstance().getTimeInMillis()-lastClickTime >= 2000) {
            playAt(position);
            lastClickTime = Calendar.getInstance().getTimeInMillis();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Sends the entry event with country and class name. onPause closes this analytics
        // session.
        MobclickAgent.onResume(this);
        Map<String, String> mapEvent = new HashMap<>();
        countryHelper = new LocationInfo(this);
        mapEvent.put("country", countryHelper.getCountry());
        mapEvent.put("activityName", this.getClass().getSimpleName());
        MobclickAgent.onEvent(this, "entry_plaingListActivity_count", mapEvent);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        helper.close();
        // Only the latest connection is still bound, because playAt unbinds each older one. conn
        // stays null when nothing was played.
        if (conn != null) {
            unbindService(conn);
        }
    }
}
