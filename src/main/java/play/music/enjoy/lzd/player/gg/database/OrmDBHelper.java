/*
 * Shared, reference-counted SQLite helper for the TabStrat table. getHelper builds one static
 * instance on first use and counts each call, and close (reached through release) lowers the
 * count, only truly closing the database and dropping the cached DAO and static instance at zero.
 * Each getHelper should be matched by one release, while forceRelease closes no matter how many
 * users remain.
 */
package play.music.enjoy.lzd.player.gg.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

import play.music.enjoy.lzd.player.MainApplacation;

public class OrmDBHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = "loaddatabase";
    private static final String DATABASE_NAME = "easiest_clean_phone.db";
    private static final int DATABASE_VERSION = 1;
    private static final String AUTHORITY = "com.easiest.clean.phone";
    private DaoStrat strategyDao = null;
    private static OrmDBHelper helper = null;
    private static final AtomicInteger usageCounter = new AtomicInteger(0);

    private OrmDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static OrmDBHelper getHelper() {
        return getHelper(MainApplacation.appContext);
    }

    /**
     * Synchronized so two threads cannot both see null and build two helpers; the context matters
     * only on the call that creates the instance, and three calls leave the counter at 3.
     */
    public static synchronized OrmDBHelper getHelper(Context context) {
        if (helper == null) {
            helper = new OrmDBHelper(context);
        }
        usageCounter.incrementAndGet();
        return helper;
    }

    /**
     * Gives back one counted use; close drops the static reference once the last use is gone.
     */
    public static synchronized void release() {
        if (helper != null) {
            helper.close();
        }
    }

    /**
     * Setting the counter to 1 makes the following close reach 0, so the database closes even with
     * other users outstanding.
     */
    public static synchronized void forceRelease() {
        if (helper != null) {
            usageCounter.set(1);
            helper.close();
        }
    }

    @Override
    public void close() {
        // With two users the first close leaves 1 and keeps the database open; the second reaches
        // 0 and closes it.
        if (usageCounter.decrementAndGet() == 0) {
            super.close();
            strategyDao = null;
            helper = null;
        }
    }

    /**
     * Created lazily once per helper and cleared on the final close; if getDao fails, null is
     * returned and the next call tries again.
     */
    public DaoStrat getStratDao() {
        if (strategyDao == null) {
            try {
                strategyDao = getDao(TabStrat.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return strategyDao;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, TabStrat.class);
        } catch (SQLException e) {
            Log.e(TAG, "create table", e);
        }
    }

    /**
     * Any version change drops and recreates the table, so stored rows are lost on upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
                          int oldVersion, int newVersion) {
        try {
            TableUtils.dropTable(this.connectionSource, TabStrat.class, true);
            onCreate(database, connectionSource);
        } catch (Exception e) {
            Log.e(TAG, "create table", e);
        }
    }

}
