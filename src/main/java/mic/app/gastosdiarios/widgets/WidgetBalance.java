package mic.app.gastosdiarios.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * The home-screen widget with the balance of the selected accounts. The system asks for it when an
 * instance is added; the app redraws it on every resume (WidgetHandler).
 */
public class WidgetBalance extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // appWidgetIds is ignored: update() redraws every instance of this provider. No activity
        // is involved here.
        new WidgetHandler(context, null).update();
    }
}
