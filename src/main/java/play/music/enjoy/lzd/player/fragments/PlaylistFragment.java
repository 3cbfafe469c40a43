/*
 * Lists the named playlists kept by PlaylistDBHelper and lets the user add, open, rename or delete
 * them. A song belongs to a playlist when its row in the music_db MusicBean table has a Flag equal
 * to that playlist's name. Renaming or deleting a playlist therefore also rewrites or removes
 * those song rows through musicDao. Each change re-reads playlists with findAll and sends message
 * 998 to handler, which redraws the list; onResume and setUserVisibleHint re-read the same way. On
 * the first open, as recorded in a stored preference, two default playlists are created.
 */
package play.music.enjoy.lzd.player.fragments;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.usher.greendao_demo.greendao.gen.DaoMaster;
import com.usher.greendao_demo.greendao.gen.MusicBeanDao;

import java.util.ArrayList;
import java.util.List;

import play.music.enjoy.lzd.player.R;
import play.music.enjoy.lzd.player.activitys.MusicFileActivity;
import play.music.enjoy.lzd.player.common.c.CommonUtils;
import play.music.enjoy.lzd.player.dialog.DeleteConfirmDialog;
import play.music.enjoy.lzd.player.dialog.PlaylistEditDialog;
import play.music.enjoy.lzd.player.dialog.PlaylistMenuDialog;
import play.music.enjoy.lzd.player.gg.database.PlaylistDBHelper;
import play.music.enjoy.lzd.player.models.MusicBean;

/**
 * 歌单标签.
 */
public class PlaylistFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * The adapter reads this by position; after each change it is replaced by a fresh findAll
     * result rather than edited.
     */
    private List<PlaylistDBHelper.PlayListBean> playlists;
    private PlaylistAdapter adapter;
    private PlaylistDBHelper dbHelper;
    private MusicBeanDao musicDao;
    /**
     * Opened in onCreateView and closed in onDestroyView.
     */
    private DaoMaster.DevOpenHelper helper;
    /**
     * lv歌单
     */
    private ListView listView;
    /**
     * 添加歌单
     */
    private ImageView addButton;
    /**
     * Keeps setUserVisibleHint from using dbHelper and adapter, which stay null until onCreateView
     * has run.
     */
    private boolean firstLoad = true;

    {
         // Starting with an empty list means playlists is never null, even before the database is
         // read.
         playlists = new ArrayList<>();
    }
    /**
     * 初始化数据库
     */
    private void initDatabase() {
        helper = new DaoMaster.DevOpenHelper(getActivity(),"music_db",null);
        SQLiteDatabase database = helper.getWritableDatabase();
        musicDao = new DaoMaster(database).newSession().getMusicBeanDao();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlist, container, false);
        initDatabase();
        listView = (ListView) view.findViewById(R.id.lv_playlist);
        addButton = (ImageView) view.findViewById(R.id.iv_add);
        dbHelper = new PlaylistDBHelper(getContext());
       //第一次打开歌单，自动初始化两个歌单
       boolean isFirst = (Boolean) CommonUtils.getPreference(getActivity(),"config","is_frist_open_playlist",Boolean.class,true);
        // The preference reads as true when it has never been written; it is set to false right
        // after the defaults are added, so they are created only once.
        if(isFirst) {
            dbHelper.addPlaylist("default1", 0);
            dbHelper.addPlaylist("default2",0);
            CommonUtils.putPreference(getActivity(),"config","is_frist_open_playlist",false);
        }
        // Read after any defaults are added, so they appear on the first open.
        playlists = dbHelper.findAll();
        adapter = new PlaylistAdapter();
        listView.setAdapter(adapter);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //添加新歌单
                new PlaylistEditDialog(getActivity()).setTitleText("New Playlist").setSubmitListener(new PlaylistEditDialog.SubmitListener() {
                    @Override
                    public void onSubmit(String name) {
                        //添加到数据库
                        for(int i=0;i<playlists.size();i++) {
                            // Names are compared exactly against the in-memory list; on a match a
                            // toast is shown and nothing is written.
                            if(playlists.get(i).getName().equals(name)) {
                                Toast.makeText(getActivity(),"already existed",Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        // A new playlist starts with a count of 0.
                        dbHelper.addPlaylist(name,0);
                        playlists = dbHelper.findAll();
                        // The list has already been replaced; the message only makes the handler
                        // redraw.
                        handler.sendEmptyMessage(998);
                    }
                }).show();
            }
        });
        listView.setOnItemClickListener(this);
        firstLoad = false;
        return view;
    }

    /**
     * 点击歌单，进入歌单歌曲列表界面
     * 这里传一个flag给列表页面
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The playlist name is the flag handed to MusicFileActivity; it is the value stored in the
        // Flag column of that playlist's songs.
        String flag = playlists.get(position).getName();
        Intent intent = new Intent(getActivity(),MusicFileActivity.class);
        intent.putExtra("flag",flag);
        startActivity(intent);
    }
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment. 998 is the only code it handles, and it only redraws.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 998:
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // dbHelper is set in onCreateView, which runs before onResume.
        playlists = dbHelper.findAll();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Same guard as FavoriteFragment: it skips before the views exist and when the page is
        // being hidden.
        if(!firstLoad && isVisibleToUser) {
            playlists = dbHelper.findAll();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the greenDAO helper opened in onCreateView; a recreated view opens a new one.
        helper.close();
    }

    /**
     * Cached child views of one row, stored in that row's tag.
     */
    static class PlaylistViewHolder {
        TextView nameView;
        TextView countView;
        ImageView arrowView;
    }
    private class PlaylistAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return playlists.size();
        }

        @Override
        public Object getItem(int i) {
            return playlists.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position itself is used as the id.
            return i;
        }
        /**
         * Shared by all rows and only meaningful during a single getView call.
         */
        PlaylistViewHolder holder;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if(convertView==null) {
                holder = new PlaylistViewHolder();
                convertView = View.inflate(getActivity(),R.layout.adapter_playlist,null);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.countView = (TextView) convertView.findViewById(R.id.tv_count);
                holder.arrowView = (ImageView) convertView.findViewById(R.id.iv_right);
                convertView.setTag(holder);
            }else {
                holder = (PlaylistViewHolder) convertView.getTag();
            }
            holder.nameView.setText(playlists.get(position).getName());
            // The count is shown with a suffix, so 3 becomes "3 songs".
            holder.countView.setText(playlists.get(position).getCount()+" songs");
            // Replaced on every bind so that position matches the row's current entry.
            holder.arrowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //弹出dialog对歌单修改、删除
                    new PlaylistMenuDialog(getActivity()).setTitleText(playlists.get(position).getName()).setDeleteListener(new PlaylistMenuDialog.DeleteListener() {
                        @Override
                        public void onDelete() {
                                //提醒用户是否删除
                            new DeleteConfirmDialog(getActivity()).setDescription("Delete playlist \"" + playlists.get(position).getName()+" \"?").setDeleteListener(new DeleteConfirmDialog.DeleteListener() {
                                @Override
                                public void onConfirm() {
                                    //删除数据库操作
                                    ArrayList<MusicBean> list = (ArrayList<MusicBean>) musicDao.queryBuilder().where(MusicBeanDao.Properties.Flag.eq(playlists.get(position).getName())).list();
                                    if(list.size()>0) {
                                        for(MusicBean musicBean : list) {
                                            musicDao.delete(musicBean);
                                        }
                                    }
                                    dbHelper.deletePlaylist(playlists.get(position).getName());
                                    playlists = dbHelper.findAll();
                                    handler.sendEmptyMessage(998);
                                }
                            }).show();
                        }
                    }).setRenameListener(new PlaylistMenuDialog.RenameListener() {
                        @Override
                        public void onRename() {
                            //弹出dialog提醒用户改名
                            new PlaylistEditDialog(getActivity()).setTitleText("Rename Playlist").setSubmitText("Rename").setSubmitListener(new PlaylistEditDialog.SubmitListener() {
                                @Override
                                public void onSubmit(String name) {
                                    // The check includes this playlist's own current name, so
                                    // renaming it to the same name is refused with the toast.
                                    for(int i=0;i<playlists.size();i++) {
                                        if(playlists.get(i).getName().equals(name)) {
                                            Toast.makeText(getActivity(),"already existed",Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                    }
                                    //增加到数据库，修改完毕后，更新flag,重新添加到表中
                                    ArrayList<MusicBean> list = (ArrayList<MusicBean>) musicDao.queryBuilder().where(MusicBeanDao.Properties.Flag.eq(playlists.get(position).getName())).list();
                                    if(list.size()>0) {
                                        for(MusicBean musicBean : list) {
                                            musicDao.delete(musicBean);
                                            musicBean.setFlag(name);
                                            musicDao.insert(musicBean);
                                        }
                                        //更新数据库，将旧的flag全部更新为指定数据
                                    }
                                    // playlists isn't reloaded until the next line, so this still
                                    // reads the old name to pass to updateName.
                                    dbHelper.updateName(playlists.get(position).getName(),name);
                                    playlists = dbHelper.findAll();
                                    handler.sendEmptyMessage(998);
                                }
                            }).show();
                        }
                    }).show();
                }
            });
            return convertView;
        }
    }
}
