package mic.app.gastosdiarios.widgets;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Functions;

/**
 * Draws every instance of the balance widget: the selected accounts and their balance (initial
 * balances plus incomes minus expenses, as the agenda sums them); a tap opens the app.
 */
public class WidgetHandler {

    private static final String TAG = "WIDGET_HANDLER";

    private final Context context;
    private final AppWidgetManager appWidgetManager;
    private final int[] widgetIds;

    /**
     * activity is the screen asking for the redraw (ActivityMain on resume); drawing does not need
     * it, and the widget's own provider passes null.
     */
    public WidgetHandler(Context context, Activity activity) {
        this.context = context;
        appWidgetManager = AppWidgetManager.getInstance(context);
        // The ids are read once here. An instance added after construction needs a new
        // WidgetHandler to be drawn.
        widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetBalance.class));
    }

    /**
     * Lets callers skip the database sums in update() when no widget is placed.
     */
    public boolean isPresent() {
        return widgetIds.length > 0;
    }

    public void update() {
        Database database = new Database(context);
        // Example: an initial balance of 500 with 0 incomes and 120 in expenses shows 380.
        double balance = database.getInitialBalance() + database.getSumMultiCurrency("+", "", TAG)
                - database.getSumMultiCurrency("-", "", TAG);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_balance);
        views.setTextViewText(R.id.textAccount, new Functions(context).getSelectedAccounts(database));
        views.setTextViewText(R.id.textBalance, new Currency(context).format(balance));
        Intent intent = new Intent(context, ActivityMain.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes all instances share one PendingIntent.
        // Android 12 and later require the immutability flag.
        views.setOnClickPendingIntent(R.id.layoutWidget, PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // One RemoteViews is sent to all instances, so every instance shows the same accounts and
        // balance.
        appWidgetManager.updateAppWidget(widgetIds, views);
        Log.i(TAG, "Widgets updated: " + widgetIds.length);
    }
}
