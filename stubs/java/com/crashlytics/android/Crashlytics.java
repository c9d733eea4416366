// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics): the crash-report kit handed to
// Fabric.with; it reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
