// Stand-in for the support library's RenderScript (android.support.v8.renderscript.RenderScript):
// the context the blur classes of this folder are created with; the work itself runs in Java.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    private RenderScript() {
    }

    /**
     * Ignores the context; the library creates a RenderScript context here.
     */
    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /** Nothing native is held here, so there is nothing to release. */
    public void destroy() {
    }
}
