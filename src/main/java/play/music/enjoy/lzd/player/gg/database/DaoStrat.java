/*
 * ORMLite DAO for TabStrat rows keyed by a string key, which turns Strat objects into TabStrat
 * rows on insert and back into Strat on read. insert upserts by key, getId looks up one row by
 * index, compant and type, getStrat lists the rows for an index sorted by level, and delTabStrat
 * empties the table. Each SQL failure is printed and swallowed, so callers get null, an empty list
 * or zero instead of an exception.
 */
package play.music.enjoy.lzd.player.gg.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DaoStrat extends BaseDaoImpl<TabStrat, String> {

    public DaoStrat(Class<TabStrat> dataClass) throws SQLException {
        super(dataClass);
    }

    public DaoStrat(ConnectionSource connectionSource, Class<TabStrat> dataClass)
            throws SQLException {
        super(connectionSource, dataClass);
    }

    public DaoStrat(ConnectionSource connectionSource,
                    DatabaseTableConfig<TabStrat> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

    /**
     * createOrUpdate matches on the key column, so a Strat whose key already exists replaces that
     * row rather than adding a second one; a null Strat is ignored.
     */
    public void insert(Strat data) {
        try {
            if (data != null) {
                TabStrat table = new TabStrat(data);
                createOrUpdate(table);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the id of the first matching row in whatever order the database yields it, or null
     * when nothing matches or the query fails; the loop returns at once, so at most one row is
     * read.
     */
    public String getId(int index, int type, int compant) {
        try {
            QueryBuilder<TabStrat, String> builder = queryBuilder();
            Where<TabStrat, String> where = builder.where();
            where.eq(TabStrat.CO_INDEX, index).and()
                    .eq(TabStrat.CO_COMPANT, compant).and()
                    .eq(TabStrat.CO_TYPE, type);
            PreparedQuery<TabStrat> query = builder.prepare();
            List<TabStrat> list = this.query(query);
            Iterator<TabStrat> iterator = list.iterator();
            while (iterator.hasNext()) {
                TabStrat data = iterator.next();
                return new Strat(data).id;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public ArrayList<Strat> getStrat(int index) {
        ArrayList<Strat> list = new ArrayList<Strat>();
        try {
            // Sorted ascending by level: rows with levels 3, 1, 2 come back as 1, 2, 3.
            QueryBuilder<TabStrat, String> builder = queryBuilder().orderBy(TabStrat.CO_LEVEL, true);
            Where<TabStrat, String> where = builder.where();
            where.eq(TabStrat.CO_INDEX, index);
            PreparedQuery<TabStrat> query = builder.prepare();
            List<TabStrat> rows = this.query(query);
            for (TabStrat row : rows) {
                list.add(new Strat(row));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * A delete builder with no where clause removes every row; the result is the number deleted,
     * or 0 on failure.
     */
    public int delTabStrat() {
        int result = 0;
        try {
            DeleteBuilder<TabStrat, String> deleteBuilder = deleteBuilder();
            result = deleteBuilder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
