/*
 * ORMLite row class for table_strat: six public fields map to the columns named by the CO_
 * constants, which DaoStrat also uses to build its queries, and key is the primary key.
 */
package play.music.enjoy.lzd.player.gg.database;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 该注解指定对应表名和Dao类
 */
@DatabaseTable(daoClass = DaoStrat.class, tableName = TabStrat.TABLE_NAME)
public class TabStrat extends OrmDto {

	protected static final String TABLE_NAME = "table_strat";

	public static final String CO_KEY = "co_key";
	public static final String CO_ID = "co_id";
	public static final String CO_INDEX = "co_index";
	public static final String CO_TYPE = "co_type";
	public static final String CO_COMPANT = "co_compant";
	public static final String CO_LEVEL = "co_level";

	private static final long serialVersionUID = 6473931919349655291L;
    
	/**
	 * As the id column, key decides whether createOrUpdate inserts a new row or replaces an
	 * existing one; the field named id is an ordinary column.
	 */
	@DatabaseField(columnName = CO_KEY, dataType = DataType.STRING, id = true)
	public String key;
    
	@DatabaseField(columnName = CO_ID, dataType = DataType.STRING)
	public String id;
    
	@DatabaseField(columnName = CO_INDEX, dataType = DataType.INTEGER)
	public int index;
    
	@DatabaseField(columnName = CO_TYPE, dataType = DataType.INTEGER)
	public int type;
    
	@DatabaseField(columnName = CO_COMPANT, dataType = DataType.INTEGER)
	public int compant;
    
	@DatabaseField(columnName = CO_LEVEL, dataType = DataType.INTEGER)
	public int level;
	
	/**
	 * ORMLite needs a no-argument constructor to build rows from query results.
	 */
	public TabStrat() {
	}

    /**
     * 将策略对象转成数据库存储对象
     * @param strat，策略对象
     * 
     */
	public TabStrat(Strat strat) {
		// A null Strat leaves every field at its default: null key and id, zero ints.
		this();
		if (strat != null) {
			this.key = strat.key;
			this.id = strat.id;
			this.index = strat.index;
			this.type = strat.type;
			this.compant = strat.compant;
			this.level = strat.level;
		}
	}
    
}
