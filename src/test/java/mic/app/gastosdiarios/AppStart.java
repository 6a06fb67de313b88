/*
 * Renders one screen of the app to a PNG. It starts the main activity and, if the drawer system
 * property is set, opens that drawer entry. It then measures, lays out and draws the window's root
 * view into a bitmap and writes it to the path in the screen property, or target/screen.png by
 * default.
 */
package mic.app.gastosdiarios;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import mic.app.gastosdiarios.activities.ActivityMain;

/**
 * The start command (see README): launches ActivityMain under Robolectric with the local replacement
 * server, opens the drawer entry given as -Ddrawer=N, and saves the screen as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Rule
    public ServerRule server = new ServerRule("Monterrey", "MX");

    @Test
    public void start() throws Exception {
        ActivityMain activity = TestApp.start();
        String drawer = System.getProperty("drawer");
        if (drawer != null) {
            // The property must be a whole number, or parseInt throws and the run fails.
            TestApp.openDrawer(activity, Integer.parseInt(drawer));
        }
        View root = activity.getWindow().getDecorView();
        // 720 by 1280 pixels equals 360 by 640 dp at xhdpi's density of 2, matching the configured
        // qualifiers. The root is measured and laid out at that exact size by hand before it is
        // drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("screen", "target/screen.png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
