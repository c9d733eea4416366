/*
 * Mutable holder for one layer placed over an image, carrying either vector data (vectorPath) or
 * styled text (text, color, realFontName, textType), plus a size and a top/left margin that
 * position it. Each of the two argument constructors fills one of these groups and leaves the
 * other at null or zero. Shadow data, an artwork shadow and a cached bitmap are attached later
 * through setters. No method checks or converts values, so each getter returns exactly what was
 * last stored.
 */
package data;

import android.graphics.Bitmap;

public class MyHappyLayerObject {


    private String text;
    /**
     * Only textType has an explicit initializer, but Java zeroes every int field anyway, so a
     * layer from the no-argument constructor reports 0 for all six.
     */
    private int type, color, size, marginTop, marginLeft, textType = 0;
    private String realFontName;
    private String vectorPath;
    /**
     * Stays null until setArtworkStateBitmap is called; neither constructor sets it.
     */
    private Bitmap artworkStateBitmap = null;

    public Bitmap getArtworkStateBitmap() {
        return artworkStateBitmap;
    }

    public void setArtworkStateBitmap(Bitmap artworkStateBitmap) {
        this.artworkStateBitmap = artworkStateBitmap;
    }

    public MyHappyLayerObject() {

    }

    /**
     * Builds a vector layer: text, realFontName and textType stay null or 0, and color stays 0.
     */
    public MyHappyLayerObject(int type, String vectorPath, int size, int marginTop, int marginLeft) {
        this.type = type;
        this.vectorPath = vectorPath;
        this.size = size;
        this.marginTop = marginTop;
        this.marginLeft = marginLeft;
    }

    /**
     * Builds a text layer and leaves vectorPath null. Both constructors take marginTop and then
     * marginLeft as their last two arguments.
     */
    public MyHappyLayerObject(int type, String text, int color, int size, String realFontName, int textType, int marginTop, int marginLeft) {
        this.type = type;
        this.text = text;
        this.color = color;
        this.size = size;
        this.realFontName = realFontName;
        this.textType = textType;
        this.marginTop = marginTop;
        this.marginLeft = marginLeft;
    }

    public String getVectorPath() {
        return vectorPath;
    }

    public void setVectorPath(String vectorPath) {
        this.vectorPath = vectorPath;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRealFontName() {
        return realFontName;
    }

    public void setRealFontName(String realFontName) {
        this.realFontName = realFontName;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getTextType() {
        return textType;
    }

    public void setTextType(int textType) {
        this.textType = textType;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    /**
     * Null unless set; neither constructor assigns either shadow field.
     */
    private ShadowObject shadowObject;

    public ShadowObject getShadowObject() {
        return shadowObject;
    }

    public void setShadowObject(ShadowObject shadowObject) {
        this.shadowObject = shadowObject;
    }

    public void setArtWorkShadowObject(ArtWorkObject artWorkShadowObject) {
        this.artWorkShadowObject = artWorkShadowObject;
    }

    private ArtWorkObject artWorkShadowObject;

    public ArtWorkObject getArtWorkShadowObject() {
        return artWorkShadowObject;
    }
}
