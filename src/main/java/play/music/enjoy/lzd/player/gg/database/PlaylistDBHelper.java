/*
 * Plain SQLite helper for playlist records in one table of id, name, play count and creation time.
 * Each write method opens the writable database, runs one parameterized statement and closes it
 * again, and findAll reads every row into PlayListBean objects. Rows are matched by name, so
 * playlists sharing a name are renamed, counted or deleted together.
 */
package play.music.enjoy.lzd.player.gg.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class PlaylistDBHelper extends SQLiteOpenHelper {


    private static final String DB_NAME = "playlist.db";   //数据库名称
    private static final int DB_VERSION = 1;
    /**
     * The table name is joined into every SQL string; only the values are bound as parameters.
     */
    private static String Table_Name = "playlist_h";
    private SQLiteDatabase db;


    public PlaylistDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // Opening the database here runs onCreate on first use, so the table exists before any
        // other method is called.
        db = getReadableDatabase();
    }



    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is assigned by SQLite; createTime is text, filled by addPlaylist with the
        // millisecond timestamp as a string.
        db.execSQL("create table " + Table_Name + "(_id integer primary key autoincrement," +
                "name varchar(50)," +
                "count integer," +
                "createTime varchar(50))"
        );
    }

    /**
     * There are no upgrade steps, so raising DB_VERSION on its own leaves the schema unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 数据库的增、删、改功能都要使用 db.execSQL(sql, objects) 而不是 db.rawQuery(sql, objects)
     */

    //增加数据
    public void addPlaylist(String name, int count){
        db = getWritableDatabase();  //写数据库
        // The leading null lets SQLite assign _id; the bound values must follow the column order
        // name, count, createTime.
        String sql = "insert into " + Table_Name + " values(null,?,? ,?)";
        db.execSQL(sql, new Object[]{ name ,  count , System.currentTimeMillis()+"" });
        db.close();
    }

    //删除数据
    public void deletePlaylist(String name){
        db = getWritableDatabase();  //写数据库
        String sql = "delete from "+ Table_Name + " WHERE name=?";
        db.execSQL(sql, new String[]{ name });
        db.close();
    }

    //修改名称
    public void updateName(String before, String now){
        db = getWritableDatabase();  //写数据库
        // Renames every row whose name equals before; nothing changes when before does not exist.
        String sql = "UPDATE "+ Table_Name + " SET name=? WHERE name= ?";
        db.execSQL(sql, new String[]{now,before });
        db.close();
    }

    //更新数据
    public void incrementCount(String name) {
        db = getWritableDatabase();  //写数据库
        String sql = "UPDATE "+ Table_Name + " SET count=count + 1 WHERE name=?";
        db.execSQL(sql, new String[]{ name });
        db.close();
    }

    public void decrementCount(String name) {
        db = getWritableDatabase();  //写数据库
        // The count > 0 guard keeps the count from going negative: a playlist at 0 matches no row
        // and stays at 0.
        String sql = "UPDATE "+ Table_Name + " SET count=count - 1 WHERE name= ? and count > 0";
        db.execSQL(sql, new String[]{ name });
        db.close();
    }

    //查找
    public List<PlayListBean> findAll(){
        db = getReadableDatabase();
        String sql = "select * from "+Table_Name;
        Cursor cursor =db.rawQuery(sql,null); //参一： 语句  参二： 查询条件
        List<PlayListBean> playListBeans = new ArrayList<>();
        // Rows come back in the table's natural order and an empty table gives an empty list;
        // createTime is not read.
        while (cursor.moveToNext()){
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            int count = cursor.getInt(cursor.getColumnIndex("count"));
            playListBeans.add(new PlayListBean(id, name, count));
        }
        cursor.close();
        db.close();
        return playListBeans;
    }

    /**
     * Non-static inner class, so each bean is built from a PlaylistDBHelper instance and keeps a
     * reference to it.
     */
    public class PlayListBean {

        private int id;
        private String name;
        private int count;

        public PlayListBean(int id, String name, int count) {
            this.id = id;
            this.name = name;
            this.count = count;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

    }
}
