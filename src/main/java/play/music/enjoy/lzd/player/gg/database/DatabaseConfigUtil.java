/*
 * Build-time tool run through main: it finds the raw resource directory starting from the working
 * directory and writes an ORMLite table config file for the listed entity classes.
 */
package play.music.enjoy.lzd.player.gg.database;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

public class DatabaseConfigUtil extends OrmLiteConfigUtil {

    /**
     * Every class in this array gets its table config written; TabStrat is the only entry.
     */
    private static final Class<?>[] classes = new Class[]{
            TabStrat.class
    };

    private static final String PATH = ".";
    private static final String CONFIG_NAME = "ormlite_config.txt";

    public static void main(String[] args) throws SQLException, IOException {
        try {
            File file = findRawDir(new File(PATH));
            writeConfigFile(new File(file, CONFIG_NAME), classes);
        } catch (Exception e) {
            throw e;
        }
    }

}
