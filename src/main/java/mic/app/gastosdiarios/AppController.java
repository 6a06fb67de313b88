package mic.app.gastosdiarios;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.yariksoffice.lingver.Lingver;

import java.io.File;

/**
 * The application object. It holds the single Volley queue every server request goes through and
 * the base URL of the app's server.
 */
public class AppController extends Application {

    /**
     * One tag for every request, set in addToRequestQueue, so cancelling by this tag cancels all
     * queued server requests at once.
     */
    private static final String TAG = "APP_CONTROLLER";

    // The same preferences file Functions.getSharedPreferences() opens
    private static final String PREFERENCES = "store_values";
    private static final String KEY_SERVER_URL = "server_url";

    private static AppController mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance() returns null until this line runs. Android creates the Application before
        // any activity, so screens always find it set.
        mInstance = this;
        // ActivityMain.setLocale() needs Lingver set up before any activity starts
        Lingver.init(this);
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * Created on first use, so a run without server requests starts no network threads. Built by
     * hand on HurlStack, because Volley.newRequestQueue also names AndroidHttpClient, which newer
     * Android (and Robolectric's) no longer ship.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Volley's disk cache lives under the app's cache directory, which the system may
            // clear at any time.
            File cacheDir = new File(getCacheDir(), "volley");
            mRequestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
            mRequestQueue.start();
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        Log.i(TAG, "addToRequestQueue(): " + request.getUrl());
        // Every request gets the same tag, so requests cannot be cancelled one caller at a time by
        // tag.
        request.setTag(TAG);
        getRequestQueue().add(request);
    }

    /**
     * Base URL of the server, ending in "/". The preference wins over the string resource.
     */
    public String getServerUrl() {
        // If the preference was never written, the string resource is used.
        return getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getString(KEY_SERVER_URL, getString(R.string.server_url));
    }
}
