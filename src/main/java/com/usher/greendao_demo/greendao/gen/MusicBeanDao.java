/*
 * Maps rows of table MUSIC_BEAN to MusicBean objects and back, keyed by a nullable Long in column
 * _id. createTable and dropTable build and remove the table. The bindValues overloads write an
 * entity into a statement, the readEntity methods build or refill one from a cursor, and the key
 * methods let the base DAO find, set and test the primary key. All of them share one column order:
 * ordinal n in Properties is cursor column offset + n and statement parameter n + 1.
 */
package com.usher.greendao_demo.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import play.music.enjoy.lzd.player.models.MusicBean;

/**
 * DAO for table "MUSIC_BEAN", written in the form greenDAO 3.2.2's generator gives.
 */
public class MusicBeanDao extends AbstractDao<MusicBean, Long> {

    public static final String TABLENAME = "MUSIC_BEAN";

    /**
     * Properties of entity MusicBean, for QueryBuilder and for the column names.
     */
    public static class Properties {
        /**
         * The ordinals give the column positions used by every read and bind below; only Id is the
         * primary key, and its column is "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * musicId and isStored are primitives, so their columns are NOT NULL and they are always
         * bound, while the object-typed fields may be null.
         */
        public final static Property MusicId = new Property(1, long.class, "musicId", false, "MUSIC_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Artist = new Property(3, String.class, "artist", false, "ARTIST");
        public final static Property IconUrl = new Property(4, String.class, "iconUrl", false, "ICON_URL");
        public final static Property LisNum = new Property(5, String.class, "lisNum", false, "LIS_NUM");
        public final static Property PlayNum = new Property(6, String.class, "playNum", false, "PLAY_NUM");
        public final static Property IsStored = new Property(7, boolean.class, "isStored", false, "IS_STORED");
        public final static Property Flag = new Property(8, String.class, "flag", false, "FLAG");
        public final static Property TrackJson = new Property(9, String.class, "trackJson", false, "TRACK_JSON");
    }

    public MusicBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"MUSIC_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"MUSIC_ID\" INTEGER NOT NULL ," + // 1: musicId
                "\"TITLE\" TEXT," + // 2: title
                "\"ARTIST\" TEXT," + // 3: artist
                "\"ICON_URL\" TEXT," + // 4: iconUrl
                "\"LIS_NUM\" TEXT," + // 5: lisNum
                "\"PLAY_NUM\" TEXT," + // 6: playNum
                "\"IS_STORED\" INTEGER NOT NULL ," + // 7: isStored
                "\"FLAG\" TEXT," + // 8: flag
                "\"TRACK_JSON\" TEXT);"); // 9: trackJson
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false the drop fails when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MUSIC_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MusicBean entity) {
        // Old bindings are cleared first, so a field skipped below because it is null stays
        // unbound, which SQLite treats as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, so on insert the INTEGER PRIMARY KEY column takes
        // a rowid chosen by SQLite.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMusicId());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String artist = entity.getArtist();
        if (artist != null) {
            stmt.bindString(4, artist);
        }

        String iconUrl = entity.getIconUrl();
        if (iconUrl != null) {
            stmt.bindString(5, iconUrl);
        }

        String lisNum = entity.getLisNum();
        if (lisNum != null) {
            stmt.bindString(6, lisNum);
        }

        String playNum = entity.getPlayNum();
        if (playNum != null) {
            stmt.bindString(7, playNum);
        }
        // The boolean is stored as 1 or 0 in the INTEGER column.
        stmt.bindLong(8, entity.getIsStored() ? 1L : 0L);

        String flag = entity.getFlag();
        if (flag != null) {
            stmt.bindString(9, flag);
        }

        String trackJson = entity.getTrackJson();
        if (trackJson != null) {
            stmt.bindString(10, trackJson);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, parameter for parameter, on an Android
     * SQLiteStatement; the two must be changed together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MusicBean entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMusicId());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String artist = entity.getArtist();
        if (artist != null) {
            stmt.bindString(4, artist);
        }

        String iconUrl = entity.getIconUrl();
        if (iconUrl != null) {
            stmt.bindString(5, iconUrl);
        }

        String lisNum = entity.getLisNum();
        if (lisNum != null) {
            stmt.bindString(6, lisNum);
        }

        String playNum = entity.getPlayNum();
        if (playNum != null) {
            stmt.bindString(7, playNum);
        }
        stmt.bindLong(8, entity.getIsStored() ? 1L : 0L);

        String flag = entity.getFlag();
        if (flag != null) {
            stmt.bindString(9, flag);
        }

        String trackJson = entity.getTrackJson();
        if (trackJson != null) {
            stmt.bindString(10, trackJson);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; the key is column offset
        // + 0 and is null when the row's _id is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MusicBean readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's field order; with offset 3, for example, title comes
        // from cursor column 5 and trackJson from column 12.
        MusicBean entity = new MusicBean( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // musicId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // artist
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // iconUrl
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // lisNum
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // playNum
                cursor.getShort(offset + 7) != 0, // isStored
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // flag
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // trackJson
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MusicBean entity, int offset) {
        // Refills an existing entity field by field with the same column reads as the constructing
        // readEntity above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMusicId(cursor.getLong(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setArtist(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIconUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLisNum(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPlayNum(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // Any non-zero value in IS_STORED reads as true, matching the 1 or 0 written by
        // bindValues.
        entity.setIsStored(cursor.getShort(offset + 7) != 0);
        entity.setFlag(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTrackJson(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }

    @Override
    protected final Long updateKeyAfterInsert(MusicBean entity, long rowId) {
        // Copies the rowid SQLite assigned into the entity, so an entity inserted with a null id
        // carries its new key; rowId 42 sets id to 42 and returns 42.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MusicBean entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MusicBean entity) {
        // Unlike getKey this dereferences the entity, so a null entity throws
        // NullPointerException; an entity whose id is null gives false.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True lets the base DAO run updates against this table.
        return true;
    }
}
