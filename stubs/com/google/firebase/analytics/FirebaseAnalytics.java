package com.google.firebase.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics service: it only keeps whether collection is enabled.
 */
public class FirebaseAnalytics {

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public boolean collectionEnabled = true;

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Only keeps the flag; Firebase also starts or stops collection.
     */
    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }
}
