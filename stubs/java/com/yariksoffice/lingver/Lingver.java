/*
 * A stand-in for the Lingver app-language library, which no registry here serves. It keeps the
 * language the user chose (or "follow the system") in its own preferences and applies it to the
 * configuration of the application and of every activity created after init.
 */
package com.yariksoffice.lingver;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.Locale;

public class Lingver {

    private static final String TAG = "LINGVER";
    private static final String PREFERENCES = "app_language";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_FOLLOW_SYSTEM = "follow_system";

    private static Lingver instance;

    private final Application application;
    private final SharedPreferences preferences;

    private Lingver(Application application) {
        this.application = application;
        preferences = application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Called once by the Application: applies the stored language to the application and to each
     * activity as it is created, and again after a configuration change (which resets it). A new
     * Application object (as each test run makes) starts over with its own preferences.
     */
    public static Lingver init(@NonNull Application application) {
        // Calling init again with the same Application returns the kept instance; the library's
        // init throws once it has been initialised.
        if (instance == null || instance.application != application) {
            instance = new Lingver(application);
            application.registerActivityLifecycleCallbacks(instance.new ActivityCallbacks());
            application.registerComponentCallbacks(instance.new ConfigurationCallbacks());
            if (!instance.isFollowingSystemLocale())
                apply(application, instance.getStoredLocale());
        }
        return instance;
    }

    public static Lingver getInstance() {
        if (instance == null)
            throw new IllegalStateException("Lingver.init(Application) must be called first");
        return instance;
    }

    /**
     * Stores the language ("es", "pt_BR", "pt-BR"...) and applies it at once to this context and to
     * the application.
     */
    public void setLocale(@NonNull Context context, @NonNull String language) {
        preferences.edit()
                .putString(KEY_LANGUAGE, language)
                .putBoolean(KEY_FOLLOW_SYSTEM, false)
                .apply();
        Log.i(TAG, "Language: " + language);
        apply(context, toLocale(language));
    }

    /**
     * Forgets the chosen language and goes back to the language of the device.
     */
    public void setFollowSystemLocale(@NonNull Context context) {
        preferences.edit()
                .remove(KEY_LANGUAGE)
                .putBoolean(KEY_FOLLOW_SYSTEM, true)
                .apply();
        Log.i(TAG, "Language: system");
        apply(context, getSystemLocale());
    }

    private boolean isFollowingSystemLocale() {
        return preferences.getBoolean(KEY_FOLLOW_SYSTEM, true);
    }

    private Locale getStoredLocale() {
        String language = preferences.getString(KEY_LANGUAGE, "");
        return language.isEmpty() ? getSystemLocale() : toLocale(language);
    }

    private static Locale toLocale(String language) {
        String[] parts = language.split("[-_]");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    private static Locale getSystemLocale() {
        Configuration configuration = Resources.getSystem().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return configuration.getLocales().get(0);
        return configuration.locale;
    }

    private static void apply(Context context, Locale locale) {
        Locale.setDefault(locale);
        updateResources(context, locale);
        Context appContext = context.getApplicationContext();
        if (appContext != null && appContext != context)
            updateResources(appContext, locale);
    }

    @SuppressWarnings("deprecation")
    private static void updateResources(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    private final class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
            if (!isFollowingSystemLocale())
                updateResources(activity, getStoredLocale());
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
        }
    }

    private final class ConfigurationCallbacks implements ComponentCallbacks {
        @Override
        public void onConfigurationChanged(@NonNull Configuration newConfig) {
            // A rotation or a system change resets the application's locale to the system one.
            if (!isFollowingSystemLocale())
                updateResources(application, getStoredLocale());
        }

        @Override
        public void onLowMemory() {
        }
    }
}
