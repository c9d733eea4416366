/*
 * Signals which image source was chosen, taking a photo or picking from the camera roll; with no
 * setter, the choice is fixed once constructed.
 */
package data;

public class ImageChooserEvent {

    public static final int CHOOSE_PHOTO_EVENT_TAKE_PHOTO = 90;
    public static final int CHOOSE_PHOTO_EVENT_CAMERA_ROLL = 91;
    private int chooserEvent;

    public ImageChooserEvent(int chooserEvent) {
        this.chooserEvent = chooserEvent;
    }

    public int getChooserEvent() {
        return chooserEvent;
    }
}
