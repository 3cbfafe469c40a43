package play.music.enjoy.lzd.player;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;


/**
 * The start command (see README): launches the app as the system does, lets the splash route,
 * then prints the screen's activity and visible texts and writes a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class AppStart {
    @Test
    public void start() throws Exception {
        Activity screen = AppHost.startApp().get();
        AppHost.waitFor(() -> {
            ListView chart = screen.findViewById(R.id.thrending_lv);
            return chart != null && chart.isShown() && chart.getCount() > chart.getHeaderViewsCount();
        });
        List<String> texts = new ArrayList<>();
        AppHost.collectTexts(screen.getWindow().getDecorView(), texts);
        String path = System.getProperty("screenshot", "target/screen.png");
        AppHost.screenshot(screen, path);
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : texts) {
            System.out.println("  " + text);
        }
        System.out.println("Screenshot: " + path);
    }
}
