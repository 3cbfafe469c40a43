/*
 * Runs DatabaseConfigUtil's main in a separate JVM whose working folder is a new temp folder. It
 * then reads the ORMLite config that main writes to res/raw/ormlite_config.txt there and checks
 * the TabStrat table and its string id column key, stored as co_key.
 */
package play.music.enjoy.lzd.player.gg.database;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DatabaseConfigUtilTest {

    @Test
    public void mainWritesTheTableConfigIntoResRawOfTheCurrentFolder() throws Exception {
        File folder = Files.createTempDirectory("project").toFile();
        File raw = new File(folder, "res/raw");
        // The test creates res/raw itself before the run.
        assertTrue(raw.mkdirs());
        // The child JVM uses the test's own Java home and class path so the class resolves;
        // directory() sets the working folder, which decides where the file lands.
        Process run = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), DatabaseConfigUtil.class.getName())
                .directory(folder).inheritIO().start();
        assertEquals(0, run.waitFor());
        File file = new File(raw, "ormlite_config.txt");
        String config = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // Deletion goes file, raw, res, then the temp folder, since each folder must be empty
        // first; && stops at the first failure.
        assertTrue(file.delete() && raw.delete() && raw.getParentFile().delete() && folder.delete());
        assertTrue(config.contains("dataClass=" + TabStrat.class.getName()));
        assertTrue(config.contains("tableName=table_strat"));
        assertTrue(config.contains("fieldName=key\ncolumnName=co_key\ndataPersister=STRING\nid=true"));
    }
}
