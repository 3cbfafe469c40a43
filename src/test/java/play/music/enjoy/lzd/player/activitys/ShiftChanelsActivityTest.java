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

import play.music.enjoy.lzd.player.AppHost;
import play.music.enjoy.lzd.player.R;
import play.music.enjoy.lzd.player.views.DragGridView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShiftChanelsActivityTest {

    private static SharedPreferences stored(String name) {
        return AppHost.app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static String nameAt(GridView grid, int cell, int nameId) {
        return ((TextView) grid.getChildAt(cell).findViewById(nameId)).getText().toString();
    }

    private static void click(GridView grid, int cell, int buttonId) {
        grid.getChildAt(cell).findViewById(buttonId).performClick();
        AppHost.idle(100);
    }

    private static void touch(View grid, int action, View cell) {
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f, 0));
    }

    private static ShiftChanelsActivity openManager(MainActivity main) {
        main.findViewById(R.id.chanel_manage).performClick();
        return (ShiftChanelsActivity) AppHost.openNextActivity();
    }

    @Test
    public void removeAddBackAndSwapChannelsKeepTheOrderAndTheTabsFollow() {
        ActivityController<MainActivity> main = AppHost.startApp();
        ShiftChanelsActivity shift = openManager(main.get());
        main.pause().stop();
        DragGridView kept = shift.findViewById(R.id.tc_shift_delete);
        GridView removed = shift.findViewById(R.id.tc_shift_add);

        click(kept, 2, R.id.delete_chanel_delete);
        click(kept, 2, R.id.delete_chanel_delete);
        assertEquals("Ambient", nameAt(removed, 0, R.id.add_chanel_name));
        assertEquals("Classical", nameAt(removed, 1, R.id.add_chanel_name));
        assertFalse(stored("Chanels_delete.sp").contains("2"));
        click(removed, 0, R.id.add_chanel_delete);
        assertEquals("Ambient", stored("Chanels_delete.sp").getString("2", null));
        assertEquals(1, removed.getCount());

        AppHost.idle(1000);
        kept.setSelection(0);
        AppHost.idle(100);
        touch(kept, MotionEvent.ACTION_DOWN, kept.getChildAt(0));
        AppHost.idle(ViewConfiguration.getLongPressTimeout() + 200);
        touch(kept, MotionEvent.ACTION_MOVE, kept.getChildAt(1));
        touch(kept, MotionEvent.ACTION_UP, kept.getChildAt(1));
        AppHost.idle(100);
        assertEquals("Alternative Rock", nameAt(kept, 0, R.id.delete_chanel_name));
        assertEquals("Trending Music", nameAt(kept, 1, R.id.delete_chanel_name));
        assertEquals("Alternative Rock", stored("Chanels_delete.sp").getString("0", null));
        assertEquals("Trending Music", stored("Chanels_delete.sp").getString("1", null));

        shift.findViewById(R.id.chanel_back).performClick();
        main.restart().start().resume();
        assertTrue(main.get().isFinishing());
        TabLayout tabs = AppHost.openNextActivity().findViewById(R.id.tab);
        String[] expected = {"Alternative Rock", "Trending Music", "Ambient", "Country"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], tabs.getTabAt(i).getText().toString());
        }
        assertEquals(StartUpActivity.GENRES.length - 1, tabs.getTabCount());
    }

    @Test
    public void theLastChannelCannotBeRemoved() {
        ShiftChanelsActivity shift = openManager(AppHost.startApp().get());
        DragGridView kept = shift.findViewById(R.id.tc_shift_delete);
        for (int i = 0; i < StartUpActivity.GENRES.length; i++) {
            click(kept, 0, R.id.delete_chanel_delete);
        }
        assertEquals(1, kept.getCount());
        assertEquals(1, stored("Chanels_delete.sp").getAll().size());
        assertEquals(StartUpActivity.GENRES.length - 1, stored("Chanels_add.sp").getAll().size());
    }
}
