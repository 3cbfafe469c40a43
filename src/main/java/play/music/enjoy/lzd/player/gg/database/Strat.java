/*
 * In-memory form of a TabStrat row with the same six fields, copied both ways by DaoStrat.
 */
package play.music.enjoy.lzd.player.gg.database;

/**
 * 存储在数据库中与策略相关的数据结构
 */
public class Strat {

	public String key;
	public String id;
	public int index;
	public int type;
	public int compant;
	public int level;
	
	public Strat() {
		// Both non-copying constructors set key to "0", so objects built this way share one
		// primary key and an upsert of any of them replaces the same row.
		this.key = "0";
		this.id = "";
		this.index = 0;
		this.type = 0;
		this.compant = 0;
		this.level = 0;
	}

	public Strat(int index, int compant, int type) {
		this.key = "0";
		this.id = "";
		this.index = index;
		this.type = type;
		this.compant = compant;
		this.level = 0;
	}
	
	public Strat(TabStrat data) {
		if (data != null) {
			this.key = data.key;
			this.id = data.id;
			this.index = data.index;
			this.type = data.type;
			this.compant = data.compant;
			this.level = data.level;
		}
	}
}
