package play.music.enjoy.lzd.player;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import play.music.enjoy.lzd.player.activitys.MainActivity;
import play.music.enjoy.lzd.player.activitys.StartUpActivity;
import play.music.enjoy.lzd.player.services.PlayService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The system's part around the app in tests and in the start command: it creates the services
 * the app starts, hands PlayService's binder to those who bind it, runs the main looper and shows
 * what is on screen.
 */
public final class AppHost {
    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Application runningIn;
    private static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();

    /**
     * Creates and starts every service the app asked for, including those they start in turn; a
     * service already running takes the intent as on a device (Robolectric records binds here too).
     */
    public static void runStartedServices() {
        ShadowApplication shadowApp = shadowOf(app());
        if (runningIn != app()) {
            runningIn = app();
            running.clear();
        }
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                continue;
            }
            String name = intent.getComponent().getClassName();
            if (running.containsKey(name)) {
                running.get(name).withIntent(intent).startCommand(0, 1);
                continue;
            }
            try {
                ServiceController<? extends Service> controller =
                        Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().startCommand(0, 1);
                running.put(name, controller);
                if (controller.get() instanceof PlayService) {
                    shadowApp.setComponentNameAndServiceForBindService(
                            new ComponentName(app(), PlayService.class), ((PlayService) controller.get()).new LocalBinder());
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The app's start as the user sees it: the splash, then the main screen it routes to. */
    public static ActivityController<MainActivity> startApp() {
        Robolectric.buildActivity(StartUpActivity.class).setup();
        runStartedServices();
        idle(3000);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup();
        idle(0);
        return main;
    }

    /** Runs what is due on the main looper within the given time, with the services it asks for. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        runStartedServices();
    }

    /**
     * Lets background work (network, player threads) go on while the main looper runs, until the
     * condition holds or ten seconds pass.
     */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle(50);
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return condition.getAsBoolean();
    }

    /** Opens the activity the app last asked for, as the system would. */
    public static Activity openNextActivity() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle(0);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Row position (headers counted) of list, scrolled into view as a user would. */
    public static View row(ListView list, int position) {
        list.setSelection(position);
        idle(50);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The texts of the visible TextViews (and Buttons) under view, in drawing order. */
    public static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, String path) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
