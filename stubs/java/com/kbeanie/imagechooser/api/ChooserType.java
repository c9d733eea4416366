// Stand-in for the kbeanie image chooser library (com.kbeanie.imagechooser.api.ChooserType):
// the request codes of the two ways to get a picture.
package com.kbeanie.imagechooser.api;

public class ChooserType {

    /** Pick a picture from the gallery. */
    public static final int REQUEST_PICK_PICTURE = 291;

    /** Shoot a picture with the camera. */
    public static final int REQUEST_CAPTURE_PICTURE = 294;
}
