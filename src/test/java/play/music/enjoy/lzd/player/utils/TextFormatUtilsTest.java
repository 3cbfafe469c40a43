/*
 * Tests TextFormatUtils.filterLetters, which keeps only letters and lowercases them, so "R&B Soul"
 * becomes "rbsoul"; empty input stays empty and null stays null.
 */
package play.music.enjoy.lzd.player.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class TextFormatUtilsTest {

    @Test
    public void aChannelNameBecomesItsChartTypeOfLowerCaseLetters() {
        assertEquals("hiphoprap", TextFormatUtils.filterLetters("Hip Hop & Rap"));
        assertEquals("deephouse", TextFormatUtils.filterLetters("Deep_House"));
        assertEquals("rbsoul", TextFormatUtils.filterLetters("R&B Soul"));
        assertEquals("", TextFormatUtils.filterLetters(""));
        assertNull(TextFormatUtils.filterLetters(null));
    }
}
