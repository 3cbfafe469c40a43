/*
 * Lists the songs stored in one playlist, named by the "flag" intent extra, and lets the user
 * play, queue, favorite or delete each one. onCreate opens the greenDAO database, loads the stored
 * MusicBean rows with that flag and converts them to a parallel tracks list, so index i in both
 * lists is the same song. Tapping a row binds PlayService and plays from that index. Tapping a
 * row's menu icon records selectedPosition and opens a dialog whose buttons all go through
 * onClick. onDestroy releases the database helper and the current service connection.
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

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.usher.greendao_demo.greendao.gen.DaoMaster;
import com.usher.greendao_demo.greendao.gen.MusicBeanDao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import play.music.enjoy.lzd.player.R;
import play.music.enjoy.lzd.player.common.a.LocationInfo;
import play.music.enjoy.lzd.player.dialog.PlaylistMenuDialog;
import play.music.enjoy.lzd.player.gg.database.PlaylistDBHelper;
import play.music.enjoy.lzd.player.models.MusicBean;
import play.music.enjoy.lzd.player.models.Track;
import play.music.enjoy.lzd.player.models.ViewHolder;
import play.music.enjoy.lzd.player.services.PlayService;
import play.music.enjoy.lzd.player.utils.PlayerManager;

/** 音乐文件Activity */
public class MusicFileActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener{

    private ListView fileListView;
    private ImageView backButton;
    private TextView fileNameView;
    private ArrayList<Track> tracks;
    private ArrayList<MusicBean> musicBeans;
    private TrackAdapter adapter;
    private MusicBeanDao musicBeanDao;
    private DaoMaster.DevOpenHelper helper;
    /**
     * Connection from the latest playAt bind, kept so that the next playAt or onDestroy can unbind
     * it.
     */
    private ServiceConnection conn;
    /**
     * Index into tracks and musicBeans of the row whose menu was opened last; every dialog action
     * reads it.
     */
    private int selectedPosition = 0;
    /**
     * Time in milliseconds of the last accepted row tap; 0 means no tap has been accepted yet.
     */
    private long lastClickTime = 0L;
    /**
     * Scratch references to the views of the row being bound. bindItemView sets them and getView
     * fills them right after, so the two calls must stay paired.
     */
    private ImageView itemIcon;
    private TextView itemTitle;
    private TextView itemArtist;
    private TextView itemLisNum;
    private TextView itemPlayNum;
    private ImageView itemCombine;
    private Dialog dialog;
    private View dialogView;
    private TextView dialogTitle;
    private TextView dialogPlay;
    private TextView dialogAddQueue;
    private TextView dialogAddFavorite;
    private TextView dialogDelete;
    private TextView dialogCancel;
    /**
     * Playlist name from the intent; it filters the query and is shown as the screen title.
     */
    private String flag;

    private LocationInfo regionHelper;

    /**
     * Inflates a new row, or reuses a recycled one through its ViewHolder tag, and points the item
     * fields at that row's views. The menu listener is set again on every bind because a recycled
     * row now shows a different position, and the closure captures this call's position.
     */
    private View bindItemView(View convertView,final int position) {
        if (null == convertView) {
            convertView = View.inflate(PlayerManager.getContext(), R.layout.horizontal_item, null);
            itemIcon = (ImageView) convertView.findViewById(R.id.horizontal_item_icon);
            itemTitle = (TextView) convertView.findViewById(R.id.horizontal_item_title);
            itemArtist = (TextView) convertView.findViewById(R.id.horizontal_item_artist);
            itemLisNum = (TextView) convertView.findViewById(R.id.horizontal_item_lisNum);
            itemPlayNum = (TextView) convertView.findViewById(R.id.horizontal_item_playNum);
            itemCombine = (ImageView) convertView.findViewById(R.id.horizontal_item_combine);
            convertView.setTag(new ViewHolder(itemIcon, itemTitle, itemArtist, itemLisNum, itemPlayNum,itemCombine));
        } else {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            itemIcon = holder.icon;
            itemTitle = holder.title;
            itemArtist = holder.artist;
            itemLisNum = holder.lisNum;
            itemPlayNum = holder.playNum;
            itemCombine = holder.combine;
        }
        itemCombine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                showDialog();
            }
        });
        return convertView;
    }

    /**
     * Row count and contents come from tracks, so tracks must be non-null before the adapter is
     * set. onCreate builds the list only when the query returned rows.
     */
    class TrackAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return tracks.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = bindItemView(convertView,position);
            Track track = tracks.get(position);
            // Picasso loads the artwork asynchronously into the row's icon, so the row can be
            // returned before the image arrives.
            Picasso.with(PlayerManager.getContext()).load(track.getArtwork_url()).into(itemIcon);
            itemTitle.setText(track.getTitle());
            itemArtist.setText(track.getUser().getUsername());
            // A missing or empty count shows as "0" rather than a blank field.
            if (TextUtils.isEmpty(track.getLisNum())) {
                itemLisNum.setText("0");
            } else {
                itemLisNum.setText(track.getLisNum());
            }
            if (TextUtils.isEmpty(track.getPlayNum())) {
                itemPlayNum.setText("0");
            } else {
                itemPlayNum.setText(track.getPlayNum());
            }
            return convertView;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.musicFile_back:
                finish();
                break;
            // Plays from the selected index, and the whole tracks list becomes the service
            // playlist.
            case R.id.file_dialog_play:
                playAt(selectedPosition);
                dialog.dismiss();
                break;
            case R.id.file_dialog_addQueue:
                // Passes the full musicBeans list and the index; PlayerManager decides what gets
                // queued.
                PlayerManager.enqueueTrack(this, musicBeans, selectedPosition);
                dialog.dismiss();
                break;
            case R.id.file_dialog_addFavorite:
                // These setters modify a copy, so the listed row stays the playlist's. The
                // duplicate check then matches on its MusicId and the "favorite" flag, so adding
                // the same song twice inserts one row.
                MusicBean favoriteBean = new Gson().fromJson(new Gson().toJson(musicBeans.get(selectedPosition)), MusicBean.class);
                // Clearing the id lets insert assign a new key instead of reusing the playlist
                // row's key.
                favoriteBean.setId(null);
                favoriteBean.setIsStored(true);
                favoriteBean.setFlag("favorite");
                if (!isFavorite(favoriteBean)) {
                    musicBeanDao.insert(favoriteBean);
                }
                dialog.dismiss();
                break;
            case R.id.file_dialog_delete:
                MusicBean deleteBean = musicBeans.get(selectedPosition);
                // Deletes the row from the database, then lowers the stored count of the playlist
                // named by its flag.
                musicBeanDao.delete(deleteBean);
                PlaylistDBHelper playlistDB = new PlaylistDBHelper(this);
                // The flag is read before the lists shrink. Doing the removals first would read
                // the next song, or run past the end when the last row is selected.
                playlistDB.decrementCount(musicBeans.get(selectedPosition).getFlag());
                dialog.dismiss();
                // Both lists drop the same index so they stay aligned. For example, with 3 songs
                // and selectedPosition 1, the old index 2 becomes index 1 in both lists.
                tracks.remove(selectedPosition);
                musicBeans.remove(selectedPosition);
                adapter.notifyDataSetChanged();
                break;
            case R.id.file_dialog_cancle:
                dialog.dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_file);

        backButton = (ImageView) findViewById(R.id.musicFile_back);
        fileNameView = (TextView) findViewById(R.id.musicFile_fileName);

        // 初始化数据库
        initDatabase();

        flag = getIntent().getStringExtra("flag");
        fileNameView.setText(flag);
        // Only rows marked IsStored that carry this flag belong to the playlist. The favorite
        // copies made in onClick have IsStored true and the flag "favorite", so they appear in the
        // "favorite" list.
        musicBeans = (ArrayList<MusicBean>) musicBeanDao.queryBuilder()
                .where(MusicBeanDao.Properties.IsStored.eq(true)
                        ,MusicBeanDao.Properties.Flag.eq(flag)).list();
        // With no rows, tracks stays null and the list view gets no adapter or item listener.
        if (musicBeans.size() > 0) {
            tracks = PlayerManager.toTracks(musicBeans);
            initList();
        }

        backButton.setOnClickListener(this);
    }

    private void initList() {
        fileListView = (ListView) findViewById(R.id.fileName_list);
        adapter = new TrackAdapter();
        fileListView.setAdapter(adapter);
        fileListView.setOnItemClickListener(this);
    }

    /**
     * Starts playback at currentPosition of tracks through a bound PlayService, then opens the
     * play screen without waiting for the service to connect.
     */
    private void playAt(int currentPosition) {
        Intent intent = new Intent(this, PlayService.class);
        intent.putExtra("currentPosition", currentPosition);
        final int position = currentPosition;
        ServiceConnection oldConn = conn;
        conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                PlayService.LocalBinder binder = (PlayService.LocalBinder) service;
                PlayService musicService = binder.getService();
                musicService.playTrack(position);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        // The playlist is set before binding, so it is in place when playTrack(position) runs in
        // onServiceConnected.
        PlayService.setPlaylist(tracks);
        // BIND_AUTO_CREATE creates the service if it is not running. Each call binds with a new
        // connection, then unbinds the one it replaces.
        bindService(intent, conn, BIND_AUTO_CREATE);
        if (oldConn != null) {
            unbindService(oldConn);
        }
        // PlayActivity starts right away. Playback begins only when onServiceConnected runs, which
        // can be after this method returns.
        startActivity(new Intent(this, PlayActivity.class));
    }


    /**
     * Fills the title from tracks at selectedPosition, so selectedPosition must be set before
     * showDialog runs.
     */
    private void initDialogViews(View dialogView) {
        dialogTitle = (TextView) dialogView.findViewById(R.id.file_dialog_musicTitle);
        dialogTitle.setText(tracks.get(selectedPosition).getTitle());
        dialogPlay = (TextView) dialogView.findViewById(R.id.file_dialog_play);
        dialogAddQueue = (TextView) dialogView.findViewById(R.id.file_dialog_addQueue);
        dialogAddFavorite = (TextView) dialogView.findViewById(R.id.file_dialog_addFavorite);
        dialogDelete = (TextView) dialogView.findViewById(R.id.file_dialog_delete);
        dialogCancel = (TextView) dialogView.findViewById(R.id.file_dialog_cancle);
    }

    /**
     * Returns true when any row has the same MusicId and flag, whatever its IsStored value.
     */
    private boolean isFavorite(MusicBean favoriteBean) {
        ArrayList<MusicBean> favorites = (ArrayList<MusicBean>)musicBeanDao.queryBuilder()
                .where(MusicBeanDao.Properties.MusicId.eq(favoriteBean.getMusicId()),
                        MusicBeanDao.Properties.Flag.eq(favoriteBean.getFlag())).list();
        return favorites.size() > 0;
    }

    private void initDatabase() {
        // Opens or creates "music_db". The helper is kept so onDestroy can close it. This must run
        // before the query in onCreate, which uses musicBeanDao.
        helper = new DaoMaster.DevOpenHelper(this, "music_db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        musicBeanDao = new DaoMaster(db).newSession().getMusicBeanDao();
    }


    /**
     * A new dialog and view are built on every call, so the title and listeners always match the
     * current selection.
     */
    private void showDialog() {
        dialog = new PlaylistMenuDialog(this);
        dialogView = View.inflate(PlayerManager.getContext(), R.layout.file_dialog, null);
        initDialogViews(dialogView);
        bindDialogListeners();
        dialog.setContentView(dialogView);
        dialog.show();
    }

    private void bindDialogListeners() {
        dialogPlay.setOnClickListener(this);
        dialogAddQueue.setOnClickListener(this);
        dialogAddFavorite.setOnClickListener(this);
        dialogDelete.setOnClickListener(this);
        dialogCancel.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ignore repeated clicks within two seconds
        if (lastClickTime == 0L || Calendar.getInstance().getTimeInMillis() - lastClickTime >= 2000L) {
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
        MobclickAgent.onResume(this);

        Map<String, String> map = new HashMap<>();
        // A new LocationInfo on each resume supplies the country for that entry event.
        regionHelper = new LocationInfo(this);
        map.put("country", regionHelper.getCountry());
        map.put("activityName",getClass().getSimpleName());
        MobclickAgent.onEvent(this, "entry_musicFileActivity_count", map);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the helper opened in initDatabase; musicBeanDao must not be used after this.
        helper.close();
        // Only the latest connection is still bound, because playAt unbinds each connection it
        // replaces.
        if (conn != null) {
            unbindService(conn);
        }
    }
}
