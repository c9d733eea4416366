/*
 * Stores four int shadow settings, each with a getter and a setter. Values are kept exactly as
 * set, with no clamping of blur, distance or opacity.
 */
package data;

/**
 * The shadow of a text layer: blur radius, distance (used for both offsets), colour and opacity.
 */
public class ShadowObject {

    private int blur;
    private int distance;
    private int color;
    private int opacity;

    public ShadowObject(int blur, int distance, int color, int opacity) {
        this.blur = blur;
        this.distance = distance;
        this.color = color;
        this.opacity = opacity;
    }

    public int getBlur() {
        return blur;
    }

    public void setBlur(int blur) {
        this.blur = blur;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    @Override
    public String toString() {
        // Prints all four fields as plain decimals; for example, blur 5 and distance 2 give
        // "ShadowObject{blur=5, distance=2, ...}", with the colour shown as a raw int.
        return "ShadowObject{blur=" + blur + ", distance=" + distance + ", color=" + color + ", opacity=" + opacity + "}";
    }
}
