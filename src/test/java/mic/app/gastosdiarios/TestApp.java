package mic.app.gastosdiarios;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Map;

import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.models.ModelSettings;

/**
 * The app as a user reaches it: started from ActivityMain, screens opened from the drawer.
 */
public final class TestApp {

    private TestApp() {
    }

    public static ActivityMain start() {
        // Runs before the activity is built, so its first FileProvider lookup reads this test's
        // roots.
        forgetFileProviderRoots();
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Runs what starting the activity posted to the main looper, so the first screen is
        // settled before the test reads it.
        idle();
        return activity;
    }

    /** Taps drawer entry position (1 home, 2 movements, 3 agenda, 4 accounts, ...). */
    public static void openDrawer(ActivityMain activity, int position) {
        ListView list = activity.findViewById(R.id.listSliderMenu);
        // No row view is needed here; the id passed is the position again.
        list.performItemClick(null, position, position);
        idle();
    }

    /**
     * FileProvider keeps the roots it read in a static cache, while each test gets new app folders;
     * a root cached by an earlier test would reject this test's files.
     */
    private static void forgetFileProviderRoots() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the row with this title on the settings screen (drawer entry 13). */
    public static void tapSetting(ActivityMain activity, int title) {
        ListView list = activity.findViewById(R.id.listSettings);
        for (int i = 0; i < list.getCount(); i++) {
            // Titles are string resource ids, so == compares ints.
            if (((ModelSettings) list.getItemAtPosition(i)).getTitle() == title) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no setting row " + activity.getString(title));
    }

    public static void idle() {
        // Runs the tasks queued on the main looper now; tasks posted with a delay stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
