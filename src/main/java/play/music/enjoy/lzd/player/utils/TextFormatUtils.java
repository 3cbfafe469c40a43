/*
 * Formats millisecond durations as zero-padded minutes and seconds joined by a full-width colon,
 * and strips text down to lowercase ASCII letters.
 */
package play.music.enjoy.lzd.player.utils;

import android.text.TextUtils;

public class TextFormatUtils {

    public static String formatTime(long time) {
        String min = time / (1000 * 60) + "";
        String sec = time % (1000 * 60) + "";
        // Example: 125000 ms gives 2 minutes and a remainder of 5000 ms, so 5 seconds, printed as
        // 02：05; 100 or more minutes print unpadded.
        long minutes = Long.parseLong(min);
        long seconds = Long.parseLong(sec) / 1000;

        if (minutes < 10) {
            if (seconds < 10) {
                return "0" + minutes + "：0" + seconds;
            } else {
                return "0" + minutes + "：" + seconds;
            }
        } else {
            if (seconds < 10) {
                return minutes + "：0" + seconds;
            } else {
                return minutes + "：" + seconds;
            }
        }
    }

    public static String filterLetters(String text) {
        if (!TextUtils.isEmpty(text)) {
            StringBuilder filteredText = new StringBuilder();
            // Lowercases first, so "Ab-1c" becomes "abc"; null or empty text is returned
            // unchanged.
            text = text.toLowerCase();
            char[] letters = text.toCharArray();

            for(int i = 0; i < letters.length; ++i) {
                if (letters[i] >= 'a' && letters[i] <= 'z') {
                    filteredText.append(letters[i]);
                }
            }
            text = filteredText.toString();
        }
        return text;
    }
}
