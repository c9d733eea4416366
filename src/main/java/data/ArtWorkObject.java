/*
 * Keeps slider positions for an artwork's fill and shadow (color, opacity, blur, distance, size)
 * and turns a color position plus an opacity into an Android ARGB int. The constructor resets
 * every field to the class defaults through init, and the setters then change them one at a time.
 * The two ColorState getters each combine a color field with its opacity field through the shared
 * static getColorState.
 */
package data;

import android.graphics.Color;
import android.util.Log;

public class ArtWorkObject {
    /**
     * These defaults are static but not final, so assigning one changes what init gives every
     * instance created afterwards.
     */
    private static int DEFAULT_OPACITY=255;
    private static int DEFAULT_DISTANCE=1;
    private static int DEFAULT_BLUR=1;
    private static int DEFAULT_COLOR=0;


    public static int DEFAULT_ARTWORK_ORIGINAL_SIZE=100;

    private static int DEFAULT_SIZE_PROGRESS = 0;

    private int opacityProgress;
    private int colorProgress;
    private int shadowDistance;
    private  int shadowBlurProgress;
    private int shadowColorProgress;
    private int shadowOpacityProgress;
    private int sizeProgress;

    public ArtWorkObject() {
        init();
    }

    /**
     * Fill and shadow start with the same color and opacity defaults, so a new object yields
     * opaque black for both: color 0 maps to RGB 0,0,0 with alpha 255.
     */
    private void init() {

        colorProgress=DEFAULT_COLOR;

        shadowBlurProgress=DEFAULT_BLUR;

        opacityProgress=DEFAULT_OPACITY;
        shadowColorProgress = DEFAULT_COLOR;
        shadowOpacityProgress= DEFAULT_OPACITY;
        shadowDistance= DEFAULT_DISTANCE;
        sizeProgress = DEFAULT_SIZE_PROGRESS;
    }

    public int getSizeProgress() {
        return sizeProgress;
    }

    public void setSizeProgress(int sizeProgress) {
        this.sizeProgress = sizeProgress;
    }

    public int getShadowColorProgress() {
        return shadowColorProgress;
    }

    public void setShadowColorProgress(int shadowColorProgress) {
        this.shadowColorProgress = shadowColorProgress;
    }

    public int getShadowOpacityProgress() {
        return shadowOpacityProgress;
    }

    public void setShadowOpacityProgress(int shadowOpacityProgress) {
        this.shadowOpacityProgress = shadowOpacityProgress;
    }

    public int getShadowBlurProgress() {
        return shadowBlurProgress;
    }

    public void setShadowBlurProgress(int shadowBlurProgress) {
        this.shadowBlurProgress = shadowBlurProgress;
    }

    public int getOpacityProgress() {
        return opacityProgress;
    }

    public void setOpacityProgress(int opacityProgress) {
        this.opacityProgress = opacityProgress;
    }

    public int getColorProgress() {
        return colorProgress;
    }

    public void setColorProgress(int colorProgress) {
        this.colorProgress = colorProgress;
    }

    public int getShadowDistance() {
        return shadowDistance;
    }

    public void setShadowDistance(int shadowDistance) {
        this.shadowDistance = shadowDistance;
    }

    /**
     * Pairs the shadow color with the shadow opacity, not with the fill opacity.
     */
    public int getShadowColorStateProgress() {
        int color = getShadowColorProgress();
        int opacity = getShadowOpacityProgress();
        return getColorState(color,opacity);
    }

    public int getColorStateProgress(){
        int color = getColorProgress();
        int opacity = getOpacityProgress();
        return getColorState(color,opacity);
    }

    /**
     * Maps a color position to RGB in bands of 256, using color % 256 inside each band, and passes
     * opacity straight through as alpha. For example 300 falls in the 256 to 511 band, so G is 44
     * and B is 212; 600 falls in the 512 to 767 band, giving G 255 and B 88.
     */
    public static int getColorState(int color,int opacity){
        int R = 0;
        int G = 0;
        int B = 0;
        int alpha = opacity;
        // Below 256 only blue is set, so R and G stay 0.
        if (color < 256) {
            B = color;
        } else {
            if (color < 512) {
                G = (color%256);
                B = (256 - (color % 256));
            } else {
                if (color < 512 + 256) {
                    G = 255;
                    B = (color%256);
                } else {
                    if (color < 512 + 512) {
                        R = color % 256;
                        G = 256 - (color%256);
                        B = 256 - (color%256);
                    } else {
                        if (color < 512 + 768) {
                            R = 255;
                            G = 0;
                            B = color%256;
                        } else {
                            if ((color < 512 + 1024)) {
                                R = 255;
                                G = color%256;
                                B = 256 - (color%256);
                            } else {
                                // The last band ends at 1791; a color of 1792 or more matches no
                                // branch and leaves R, G and B at 0, so only alpha carries
                                // through.
                                if ((color < 512 + 1280)) {
                                    R = 255;
                                    G = 255;
                                    B = color%256;
                                }
                            }
                        }

                    }

                }
            }

        }
        // Runs on every conversion, so a caller in a loop writes one debug log line per call.
        Log.d("Color state ","alpha"+alpha+"RGB"+R+" "+G+" "+B);
        return Color.argb(alpha, R, G, B);
    }

    @Override
    public String toString() {
        return "ArtWorkObject{" +
                "opacityProgress=" + opacityProgress +
                ", colorProgress=" + colorProgress +
                ", shadowDistance=" + shadowDistance +
                ", shadowBlurProgress=" + shadowBlurProgress +
                ", shadowColorProgress=" + shadowColorProgress +
                ", shadowOpacityProgress=" + shadowOpacityProgress +
                ", sizeProgress=" + sizeProgress +
                '}';
    }
}
