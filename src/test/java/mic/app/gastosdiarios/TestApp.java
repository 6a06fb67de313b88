package mic.app.gastosdiarios;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import org.robolectric.Robolectric;

import mic.app.gastosdiarios.activities.ActivityMain;

/**
 * The app as a user reaches it: started from ActivityMain, screens opened from the drawer.
 */
public final class TestApp {

    private TestApp() {
    }

    public static ActivityMain start() {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        idle();
        return activity;
    }

    /** Taps drawer entry position (1 home, 2 movements, 3 agenda, 4 accounts, ...). */
    public static void openDrawer(ActivityMain activity, int position) {
        ListView list = activity.findViewById(R.id.listSliderMenu);
        list.performItemClick(null, position, position);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
