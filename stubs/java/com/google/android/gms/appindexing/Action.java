// Stand-in for Google App Indexing's Action (com.google.android.gms.appindexing.Action): the
// description of a screen view reported to AppIndex.
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Action {

    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    private String type;
    private String title;

    private Action(String type, String title) {
        this.type = type;
        this.title = title;
    }

    /**
     * Both Uris are ignored here; the library's Action keeps them.
     */
    public static Action newAction(String type, String title, Uri webUrl, Uri appUri) {
        return new Action(type, title);
    }

    @Override
    public String toString() {
        return type + " " + title;
    }
}
