package app.android.myhappy.com;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Spinners as on a device: setSelection goes through the framework, which tells the listener only when the selection
 * changes (Robolectric's own shadow calls it on every setSelection, so a listener that selects again loops forever).
 */
@Implements(AbsSpinner.class)
public class DeviceSpinnerShadow extends ShadowAbsSpinner {
    /**
     * The framework object behind this shadow; the reflector below calls into its real code.
     */
    @RealObject private AbsSpinner realSpinner;

    @Implementation
    protected void setSelection(int position) {
        reflector(Framework.class, realSpinner).setSelection(position);
    }

    @ForType(AbsSpinner.class)
    interface Framework {
        @Direct
        void setSelection(int position);
    }
}
