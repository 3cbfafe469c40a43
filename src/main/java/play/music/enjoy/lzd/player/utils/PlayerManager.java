/*
 * Holds a single lazily created PlayerManager that keeps the application context and the running
 * PlayService, plus static helpers that convert between Track and MusicBean through Gson JSON.
 * init sets the context once and passes it to PreferenceStore and ContextHolder; getContext
 * returns null until then. enqueueTrack appends to the PlayService playlist only when a queue
 * exists and no queued track has the same id. addFavorite and removeFavorite open the database
 * through openDatabase, query rows flagged "favorite" by music id, insert or delete, then close
 * the helper.
 */
package play.music.enjoy.lzd.player.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.google.gson.Gson;
import com.usher.greendao_demo.greendao.gen.DaoMaster;
import com.usher.greendao_demo.greendao.gen.MusicBeanDao;

import java.util.ArrayList;
import java.util.List;

import play.music.enjoy.lzd.player.models.MusicBean;
import play.music.enjoy.lzd.player.models.Track;
import play.music.enjoy.lzd.player.services.PlayService;

public class PlayerManager {
    /**
     * Application context; null until init has run.
     */
    private Context context;
    /**
     * Volatile: threads of the app spin until it is set, and must see it when it is.
     */
    private volatile PlayService playService;
    private static MusicBeanDao musicBeanDao;
    private static DaoMaster.DevOpenHelper helper;

    public static Context getContext() {
        return getInstance().context;
    }

    /**
     * Each bean's stored trackJson is parsed back into a Track, keeping the input order.
     */
    public static ArrayList<Track> toTracks(ArrayList<MusicBean> src){
        ArrayList<Track> result=new ArrayList<>();
        for (MusicBean musicBean : src) {
            String trackJson=musicBean.getTrackJson();
            Track track=new Gson().fromJson(trackJson,Track.class);
            result.add(track);
        }
        return result;
    }
    public static void init(Context context) {
        // getContext is null only before the first setUp, so later calls with another context are
        // ignored.
        if(getContext()==null){
            getInstance().setUp(context);
        }
    }
    public static void enqueueTrack(Context context, ArrayList<MusicBean> datas , final int pos){
        List<Track> playlist=PlayService.getPlaylist();

        // With a null or empty queue there is nothing to append to, so only a toast is shown.
        if(playlist!=null&&playlist.size()>0){
            // pos must be a valid index into datas.
            MusicBean musicBean =datas.get(pos);
            String trackJson= musicBean.getTrackJson();
            Track track=new Gson().fromJson(trackJson,Track.class);
            boolean isHad=false;
            for (Track queued : playlist) {
                // Duplicates are matched by getId alone: if the queue already holds a track with
                // id 42, a bean whose JSON has id 42 is not appended.
                if(queued.getId()==track.getId()){
                    isHad=true;
                    break;
                }
            }
            if(!isHad){
                playlist.add(track);
                // The changed list is handed back to PlayService; the cast requires getPlaylist to
                // have returned an ArrayList.
                PlayService.setPlaylist((ArrayList<Track>) playlist);
            }
        }else{
            Toast.makeText(context, "There is no playing queue", Toast.LENGTH_SHORT).show();
        }
    }
    public static void addFavorite(Context context, final Track track){
        openDatabase(context);
        String trackJson=new Gson().toJson(track);
        // Looks for an existing favorite row with this music id, so a second call for the same
        // track inserts nothing.
        ArrayList<MusicBean> datas=(ArrayList<MusicBean>) musicBeanDao.queryBuilder().where(MusicBeanDao.Properties.MusicId
                .eq(track.getId()), MusicBeanDao.Properties.Flag.eq("favorite")).list();
        if(datas.size()<=0){
            // The full track JSON is stored with the row so toTracks can rebuild the Track later;
            // getUser must be non-null.
            musicBeanDao.insert(new MusicBean(null,track.getId(),track.getTitle(),track.getUser().getUsername(),
                    track.getArtwork_url(),track.getLisNum(),track.getPlayNum(),true,"favorite",trackJson));
        }
        helper.close();
    }
    public static void setPlayService(PlayService playService) {
        getInstance().playService = playService;
    }

    /**
     * Builds unsaved beans flagged false and "default", each carrying the whole track as JSON so
     * toTracks can reverse it; synchronized only serialises calls to this method with each other.
     */
    public static synchronized ArrayList<MusicBean> toMusicBeans(final ArrayList<Track> datas){
        ArrayList<MusicBean> result=new ArrayList<>();
        for (Track track : datas) {
            MusicBean musicBean =new MusicBean(null,track.getId(),track.getTitle()
                    ,track.getUser().getUsername(),track.getArtwork_url(),
                    track.getLisNum(),track.getPlayNum(),false,"default",
                    new Gson().toJson(track));
            result.add(musicBean);
        }
        return result;
    }

    public static PlayService getPlayService() {
        return getInstance().playService;
    }

    public static void removeFavorite(Context context, final Track track){
        openDatabase(context);
        ArrayList<MusicBean> datas=(ArrayList<MusicBean>) musicBeanDao.queryBuilder().where(MusicBeanDao.Properties.MusicId
                .eq(track.getId()), MusicBeanDao.Properties.Flag.eq("favorite")).list();
        // Every matching row is deleted, so duplicate favorites all go; with none, nothing
        // changes.
        if(datas.size()>0){
            for (MusicBean musicBean : datas) {
                musicBeanDao.delete(musicBean);
            }
        }
        helper.close();
    }
    /**
     * Stores the application context and passes it to PreferenceStore and ContextHolder, which
     * need it before they are used.
     */
    private void setUp(Context context) {
        this.context = context.getApplicationContext();
        PreferenceStore.init(this.context);
        ContextHolder.init(this.context);
    }
    private static PlayerManager getInstance() {
        return PlayerManager.InstanceHolder.instance;
    }

    /**
     * Each call opens a fresh helper and replaces the shared dao; the caller closes the helper when
     * done.
     */
    private static void openDatabase(Context context){
        helper=new DaoMaster.DevOpenHelper(context,"music_db",null);
        SQLiteDatabase db=helper.getWritableDatabase();
        musicBeanDao=new DaoMaster(db).newSession().getMusicBeanDao();
    }
    private PlayerManager() {
    }

    /**
     * The JVM runs this initialiser once, when getInstance first touches the class.
     */
    private static class InstanceHolder {
        private static PlayerManager instance = new PlayerManager();

        private InstanceHolder() {
        }
    }
}
