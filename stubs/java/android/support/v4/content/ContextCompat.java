/*
 * Stand-in for the old support library's ContextCompat, which no registry here serves: the time picker of
 * com.wdullaer:materialdatetimepicker 2.5.0 calls getColor only. It hands on to AndroidX.
 */
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    public static int getColor(Context context, int id) {
        return androidx.core.content.ContextCompat.getColor(context, id);
    }
}
