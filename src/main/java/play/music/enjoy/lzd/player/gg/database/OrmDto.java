/*
 * Empty Serializable base class that ORM row types such as TabStrat extend.
 */
package play.music.enjoy.lzd.player.gg.database;

import java.io.Serializable;

public class OrmDto implements Serializable {
	private static final long serialVersionUID = 4535116653920022492L;
}
