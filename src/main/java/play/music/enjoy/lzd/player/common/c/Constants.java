package play.music.enjoy.lzd.player.common.c;

/**
 * Small shared checks.
 */
public class Constants {

    /**
     * True for null and "".
     */
    public static boolean isEmptyString(String str) {
        return str == null || str.length() == 0;
    }
}
