/*
 * Holds the one application object in a static field set in onCreate, so getInstance returns null
 * until the framework has created the application. The REST helper and the Volley queue are built
 * lazily on first use, under the instance's lock, and then reused. addToRequestQueue tags each
 * request and hands it to that queue. The tracking methods only write debug log lines through
 * Utils.Log.
 */
package utils;

import android.app.Application;
import android.text.TextUtils;

import api.RestHelpers;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application singleton: the REST URL helper, the Volley request queue, the image loader set
 * up at start, and the analytics calls (no analytics library is used, so they only log).
 */
public class ApplicationClass extends Application {

    private static String TAG = "ApplicationClass";
    private static ApplicationClass mInstance;
    private RequestQueue mRequestQueue;
    private RestHelpers restHelpers;

    @Override
    public void onCreate() {
        super.onCreate();
        // Published before anything else in startup; any getInstance call made before this point
        // returns null.
        mInstance = this;
        // The universal image loader must be initialised once before any image is displayed; this
        // uses its default configuration.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static synchronized ApplicationClass getInstance() {
        return mInstance;
    }

    /**
     * Synchronized so that two threads making the first call get the same RestHelpers instead of
     * two.
     */
    public synchronized RestHelpers getRestHelpers() {
        if (restHelpers == null) {
            restHelpers = new RestHelpers(this);
        }
        return restHelpers;
    }

    /**
     * Lazily created with the application context, so the queue outlives any activity and holds
     * none.
     */
    private synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to "ApplicationClass", so every request carries a tag
        // that Volley's cancelAll(tag) can match.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public void trackScreenView(String screenName) {
        Utils.Log(TAG, "trackScreenView " + screenName);
    }

    public void trackEvent(String category, String action, String label) {
        Utils.Log(TAG, "trackEvent " + category + " / " + action + " / " + label);
    }

    public void trackGoogleShareEvent() {
        Utils.Log(TAG, "trackGoogleShareEvent");
    }
}
