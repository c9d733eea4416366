/*
 * Stores the four channel values exactly as passed, with no range check, so values outside 0 to
 * 255 are kept.
 */
package data;

/**
 * An RGBA colour.
 */
public class ColorObject {

    private int red;
    private int green;
    private int blue;
    private int alpha;

    public ColorObject(int red, int green, int blue, int alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }
}
