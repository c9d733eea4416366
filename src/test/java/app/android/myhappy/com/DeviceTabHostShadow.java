package app.android.myhappy.com;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Tab hosts as on a device: the framework's own TabHost and TabSpec run (Robolectric's shadows keep the tabs and the
 * current tab in a list of their own, so the framework's getCurrentTabView() and TabWidget never see them).
 */
@Implements(TabHost.class)
public class DeviceTabHostShadow extends ShadowViewGroup {

    /**
     * An empty shadow adds nothing, so the framework's own TabSpec methods run instead of
     * Robolectric's.
     */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
