package sk.prinelor.messenger;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

/**
 * The application; it holds the one analytics tracker that the screens share.
 */
public class AnalyticsApplication extends Application {
    private Tracker mTracker;

    /**
     * Synchronized so that two first calls cannot each create a tracker.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = new Tracker();
        }
        return mTracker;
    }
}
