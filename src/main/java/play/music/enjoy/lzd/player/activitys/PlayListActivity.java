/*
 * Lets the user file one track into a named playlist. The track list and index arrive as intent
 * extras, and the playlists come from PlaylistDBHelper. A greenDAO MusicBean table holds
 * membership, one row per track id and playlist name, with the name in the Flag column. Tapping a
 * playlist inserts that row if it is missing, raises the playlist's stored count and closes the
 * screen. The add icon creates a new playlist and refreshes the list through the handler.
 */
package play.music.enjoy.lzd.player.activitys;

import com.umeng.analytics.MobclickAgent;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.usher.greendao_demo.greendao.gen.DaoMaster;
import com.usher.greendao_demo.greendao.gen.DaoSession;
import com.usher.greendao_demo.greendao.gen.MusicBeanDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import play.music.enjoy.lzd.player.R;
import play.music.enjoy.lzd.player.common.a.LocationInfo;
import play.music.enjoy.lzd.player.dialog.PlaylistEditDialog;
import play.music.enjoy.lzd.player.gg.database.PlaylistDBHelper;
import play.music.enjoy.lzd.player.models.MusicBean;
import play.music.enjoy.lzd.player.models.Track;

public class PlayListActivity extends BaseActivity1 implements AdapterView.OnItemClickListener {
    private ArrayList<Track> trackList;
    private ImageView addIcon;
    private Track currentTrack;
    private MusicBeanDao musicBeanDao;
    private DaoMaster.DevOpenHelper helper;
    private ListView listView;
    private PlaylistAdapter adapter;
    private List<PlaylistDBHelper.PlayListBean> playLists = new ArrayList();
    private LocationInfo countryHelper;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the activity, the main thread. The playlist dialog sends message 998 here so the adapter
     * refresh happens on that thread. Other codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 998:
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    /**
     * Reads the list under "teackList" and the index under "position", the keys
     * PlayingListActivity sends. currentTrack is set only when the list has entries. With no
     * "position" extra, index 0 is used.
     */
    private void loadTracks() {
        trackList = (ArrayList<Track>) getIntent().getSerializableExtra("teackList");
        if (trackList.size() > 0) {
            int position = getIntent().getIntExtra("position", 0);
            currentTrack = trackList.get(position);
        }
    }
    private void initViews() {
        listView = (ListView) findViewById(R.id.lv_playlist);
        addIcon = (ImageView) findViewById(R.id.iv_add);
        final PlaylistDBHelper dbHelper = new PlaylistDBHelper(this);
        playLists = dbHelper.findAll();
        adapter = new PlaylistAdapter();
        listView.setAdapter(adapter);
        addIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PlaylistEditDialog dialog = new PlaylistEditDialog(PlayListActivity.this);
                dialog.setSubmitListener(new PlaylistEditDialog.SubmitListener() {
                    public void onSubmit(String name) {
                        // Names are compared exactly with equals, so "Rock" and "rock" count as
                        // different. A match shows a toast and leaves the database untouched.
                        for (int i = 0; i < playLists.size(); i++) {
                            if (playLists.get(i).getName().equals(name)) {
                                Toast.makeText(PlayListActivity.this, "existed", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        // A new playlist starts with a count of 0. The list is then read back from
                        // the database rather than patched, so the adapter shows the stored rows.
                        dbHelper.addPlaylist(name, 0);
                        playLists = dbHelper.findAll();
                        handler.sendEmptyMessage(998);
                    }
                })
                .show();
            }
        });
        listView.setOnItemClickListener(this);
    }
    private void initDatabase() {
        helper = new DaoMaster.DevOpenHelper(this, "music_db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        musicBeanDao = daoSession.getMusicBeanDao();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_playlist);
        // Opened before initViews because the item click handler depends on musicBeanDao.
        initDatabase();
        loadTracks();
        initViews();
    }
    /**
     * Membership is keyed by track id plus the playlist name in Flag. The same track can sit in
     * several playlists but only once in each. The screen closes whether or not a row was added.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String playListName = playLists.get(position).getName();
        ArrayList<MusicBean> existingRows = (ArrayList<MusicBean>) musicBeanDao.queryBuilder()
                .where(MusicBeanDao.Properties.MusicId.eq(currentTrack.getId()),MusicBeanDao.Properties.Flag.eq(playListName))
                .list();
        if (existingRows.size() <= 0) {
            // The row gets a null id so the DAO assigns a key. It is marked true, carries the
            // playlist name as its Flag and keeps the whole track as JSON.
            MusicBean musicBean = new MusicBean(null, currentTrack.getId(), currentTrack.getTitle(), currentTrack.getUser().getUsername(),currentTrack.getArtwork_url(),currentTrack.getLisNum(),
                    currentTrack.getPlayNum(),true, playListName
                    ,new Gson().toJson(currentTrack));
            musicBeanDao.insert(musicBean);
            PlaylistDBHelper dbHelper = new PlaylistDBHelper(this);
            // The count shown as "N songs" is stored apart from the rows, so it is raised only
            // when a row was really inserted.
            dbHelper.incrementCount(playListName);
        }
        finish();
    }
    private class PlaylistAdapter extends BaseAdapter {
        PlaylistViewHolder holder = null;
        @Override
        public int getCount() {
            return playLists.size();
        }
        @Override
        public Object getItem(int position) {
            return playLists.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                holder = new PlaylistViewHolder();
                view = View.inflate(PlayListActivity.this, R.layout.adapter_playlist, null);
                holder.titleView = (TextView) view.findViewById(R.id.tv_name);
                holder.countView = (TextView) view.findViewById(R.id.tv_count);
                holder.rightIcon = (ImageView) view.findViewById(R.id.iv_right);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (PlaylistViewHolder) view.getTag();
            }
            holder.rightIcon.setVisibility(View.GONE);
            holder.titleView.setText(playLists.get(position).getName());
            holder.countView.setText(playLists.get(position).getCount() + " songs");
            return view;
        }
    }
    static class PlaylistViewHolder {
        ImageView rightIcon;
        TextView titleView;
        TextView countView;
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    /**
     * Sends an entry event with the country from LocationInfo and the class's simple name. onPause
     * closes the matching analytics session.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        Map<String, String> mapEvent = new HashMap<>();
        countryHelper = new LocationInfo(this);
        mapEvent.put("country", countryHelper.getCountry());
        mapEvent.put("activityName", this.getClass().getSimpleName());
        MobclickAgent.onEvent(this, "entry_playListActivity_count", mapEvent);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        helper.close();
    }
}
