/*
 * Tracks a button's position, open state and separator, optionally paired with the LinearLayout it
 * belongs to, as a plain mutable holder.
 */
package data;

import android.widget.LinearLayout;

public class ButtonObject {
    private boolean isOpen;
    private int position;
    private int separator;
    private LinearLayout linearLayout;


    /**
     * Leaves separator at 0 and linearLayout null, so getLinearLayout must be null-checked for
     * objects built this way.
     */
    public ButtonObject(int position, boolean isOpen) {
        this.isOpen = isOpen;
        this.position = position;
    }

    public ButtonObject(int position, boolean isOpen, int separator, LinearLayout linearLayout) {
        this.isOpen = isOpen;
        this.position = position;
        this.separator = separator;
        this.linearLayout = linearLayout;
    }

    public LinearLayout getLinearLayout() {
        return linearLayout;
    }

    public void setLinearLayout(LinearLayout linearLayout) {
        this.linearLayout = linearLayout;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getSeparator() {
        return separator;
    }

    public void setSeparator(int separator) {
        this.separator = separator;
    }

    /**
     * Leaves out linearLayout, so two objects printing the same text can still hold different
     * layouts.
     */
    @Override
    public String toString() {
        return "ButtonObject{" +
                "isOpen=" + isOpen +
                ", position=" + position +
                ", separator=" + separator +
                '}';
    }
}
