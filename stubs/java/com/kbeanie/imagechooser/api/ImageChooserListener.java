// Stand-in for the kbeanie image chooser library (com.kbeanie.imagechooser.api.ImageChooserListener):
// told by ImageChooserManager.submit about the picture it stored, or why it could not.
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {

    void onImageChosen(ChosenImage image);

    void onError(String reason);
}
