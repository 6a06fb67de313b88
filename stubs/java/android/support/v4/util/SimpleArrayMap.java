/*
 * Stand-in for the old support library's SimpleArrayMap, which no registry here serves: the font cache of
 * com.wdullaer:materialdatetimepicker 2.5.0 uses it. AndroidX's SimpleArrayMap does the work.
 */
package android.support.v4.util;

public class SimpleArrayMap<K, V> extends androidx.collection.SimpleArrayMap<K, V> {
}
