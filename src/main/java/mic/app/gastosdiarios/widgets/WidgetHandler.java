package mic.app.gastosdiarios.widgets;

import android.app.Activity;
import android.content.Context;

public class WidgetHandler {

    public WidgetHandler(Context context, Activity activity) {
    }

    public boolean isPresent() {
        return false;
    }

    public void update() {
    }
}
