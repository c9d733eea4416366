// Stand-in for Google App Indexing (com.google.android.gms.appindexing.AppIndex): starting and
// ending a view is only logged.
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class AppIndex {

    public static final Object API = new Object();

    public static final AppIndex AppIndexApi = new AppIndex();

    public void start(GoogleApiClient client, Action action) {
        Log.d("AppIndex", "start " + action);
    }

    public void end(GoogleApiClient client, Action action) {
        Log.d("AppIndex", "end " + action);
    }
}
