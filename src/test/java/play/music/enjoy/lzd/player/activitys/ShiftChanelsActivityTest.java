/*
 * Tests the channel manager, where a drag grid holds the kept channels and a second grid holds the
 * removed ones. The app stores the kept order in the "Chanels_delete.sp" preferences under numeric
 * string keys holding channel names, and the removed channels in "Chanels_add.sp". Going back
 * restarts the stopped main screen, which finishes and opens a fresh one whose tabs are compared
 * with the stored order. One test also reruns the application's onCreate to check that
 * StartUpActivity.sortedChanels reloads the same list.
 */
package play.music.enjoy.lzd.player.activitys;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import play.music.enjoy.lzd.player.AppHost;
import play.music.enjoy.lzd.player.R;
import play.music.enjoy.lzd.player.adapter.DeleteChannelAdapter;
import play.music.enjoy.lzd.player.views.DragGridView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShiftChanelsActivityTest {

    /**
     * Reads the same private preferences file the manager writes, so each check sees what the app
     * stored.
     */
    private static SharedPreferences stored(String name) {
        return AppHost.app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static String nameAt(GridView grid, int cell, int nameId) {
        return ((TextView) grid.getChildAt(cell).findViewById(nameId)).getText().toString();
    }

    /**
     * Idling after the click lets the grid and the stored order update before the next check.
     */
    private static void click(GridView grid, int cell, int buttonId) {
        grid.getChildAt(cell).findViewById(buttonId).performClick();
        AppHost.idle(100);
    }

    /**
     * Sends a single-pointer event at the cell's centre in the grid's coordinates; the cell's left
     * and top are already relative to the grid.
     */
    private static void touch(View grid, int action, View cell) {
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f, 0));
    }

    /** Opens the manager from the main screen, which stops behind it. */
    private static ShiftChanelsActivity openManager(ActivityController<MainActivity> main) {
        // Pausing and stopping main leaves it as it would be behind the manager, so the later
        // restart in tabsAfterBack runs its return path.
        main.get().findViewById(R.id.chanel_manage).performClick();
        ShiftChanelsActivity shift = (ShiftChanelsActivity) AppHost.openNextActivity();
        main.pause().stop();
        return shift;
    }

    /** Long-presses a kept channel's cell and drops it on another cell. */
    private static void drag(DragGridView kept, int from, int to) {
        // Waits out start-up work, then scrolls to the top so that child indices equal adapter
        // positions; getChildAt counts only laid-out cells.
        AppHost.idle(1000);
        kept.setSelection(0);
        AppHost.idle(100);
        touch(kept, MotionEvent.ACTION_DOWN, kept.getChildAt(from));
        // Holding past the long-press timeout, plus a margin, starts the drag; a shorter hold
        // would be handled as a plain tap.
        AppHost.idle(ViewConfiguration.getLongPressTimeout() + 200);
        touch(kept, MotionEvent.ACTION_MOVE, kept.getChildAt(to));
        // A move followed by an up over the target cell drops the dragged channel there.
        touch(kept, MotionEvent.ACTION_UP, kept.getChildAt(to));
        AppHost.idle(100);
    }

    /** Goes back from the manager and returns the tabs of the main screen, which is built anew. */
    private static List<String> tabsAfterBack(ShiftChanelsActivity shift, ActivityController<MainActivity> main) {
        shift.findViewById(R.id.chanel_back).performClick();
        // Restarting main after the manager closes makes it finish and start a new MainActivity,
        // whose tab texts are then collected.
        main.restart().start().resume();
        assertTrue(main.get().isFinishing());
        TabLayout tabs = AppHost.openNextActivity().findViewById(R.id.tab);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(tabs.getTabAt(i).getText().toString());
        }
        return names;
    }

    @Test
    public void aRemovalAfterASwapRemovesTheTappedChannelAndItsAddBackKeepsTheOthers() {
        ActivityController<MainActivity> main = AppHost.startApp();
        ShiftChanelsActivity shift = openManager(main);
        DragGridView kept = shift.findViewById(R.id.tc_shift_delete);
        GridView removed = shift.findViewById(R.id.tc_shift_add);

        click(kept, 2, R.id.delete_chanel_delete);
        // The removal comes first, so the drag acts on the shortened grid; the stored names under
        // keys 0 and 1 show the first two cells swapped.
        drag(kept, 1, 0);
        assertEquals("Alternative Rock", stored("Chanels_delete.sp").getString("0", null));
        assertEquals("Trending Music", stored("Chanels_delete.sp").getString("1", null));
        // Cell 3 now shows Country. Removing it must drop Country rather than the channel first at
        // cell 3, leaving Classical under key 3 and no key 4.
        assertEquals("Country", nameAt(kept, 3, R.id.delete_chanel_name));
        click(kept, 3, R.id.delete_chanel_delete);
        assertEquals("Classical", stored("Chanels_delete.sp").getString("3", null));
        assertFalse(stored("Chanels_delete.sp").contains("4"));

        // Country is the second cell of the removed grid, after the channel removed at cell 2.
        assertEquals("Country", nameAt(removed, 1, R.id.add_chanel_name));
        // Adding Country back puts it before Dance & EDM, so it shows as the fourth tab.
        click(removed, 1, R.id.add_chanel_delete);
        List<String> tabs = tabsAfterBack(shift, main);
        assertEquals(Arrays.asList("Alternative Rock", "Trending Music", "Classical", "Country", "Dance & EDM"),
                tabs.subList(0, 5));

        // the app starts again in a new process
        AppHost.app().onCreate();
        AppHost.startApp();
        // The reloaded static order must equal the tabs shown before onCreate ran, so the stored
        // order outlives the restart.
        assertEquals(tabs, Arrays.asList(StartUpActivity.sortedChanels));
    }

    @Test
    public void anAddedBackChannelIsAtItsPlaceAndADragSwapsTheDraggedChannels() {
        ActivityController<MainActivity> main = AppHost.startApp();
        ShiftChanelsActivity shift = openManager(main);
        DragGridView kept = shift.findViewById(R.id.tc_shift_delete);
        GridView removed = shift.findViewById(R.id.tc_shift_add);

        click(kept, 2, R.id.delete_chanel_delete);
        // A removed cell's key disappears. Adding back removed cell 0 ("Ambient") fills key 2
        // again and empties the removed grid.
        assertFalse(stored("Chanels_delete.sp").contains("2"));
        click(removed, 0, R.id.add_chanel_delete);
        assertEquals("Ambient", stored("Chanels_delete.sp").getString("2", null));
        assertEquals(0, removed.getCount());

        drag(kept, 3, 5);
        // The order is copied from the adapter's static list after the drag, and the tabs built
        // after going back must follow it exactly.
        List<String> grid = new ArrayList<>(DeleteChannelAdapter.channels);
        assertEquals(Arrays.asList("Ambient", "Country", "Dance & EDM", "Classical"), grid.subList(2, 6));
        assertEquals(grid, tabsAfterBack(shift, main));
    }

    @Test
    public void theLastChannelCannotBeRemoved() {
        ShiftChanelsActivity shift = openManager(AppHost.startApp());
        DragGridView kept = shift.findViewById(R.id.tc_shift_delete);
        // Removing cell 0 once per genre tries to remove every channel. The manager keeps one kept
        // entry, and all the others go to the add list.
        for (int i = 0; i < StartUpActivity.GENRES.length; i++) {
            click(kept, 0, R.id.delete_chanel_delete);
        }
        assertEquals(1, kept.getCount());
        assertEquals(1, stored("Chanels_delete.sp").getAll().size());
        assertEquals(StartUpActivity.GENRES.length - 1, stored("Chanels_add.sp").getAll().size());
    }
}
