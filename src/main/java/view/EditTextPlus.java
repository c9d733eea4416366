/*
 * Every constructor calls setCustomFont with the standard font after super has applied the
 * attributes. setCustomFont can be called again later with another file name from the same folder.
 */
package view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import utils.AppConfig;

/**
 * EditText drawn with a font from assets/fonts. It starts with AppConfig.standardTextFont;
 * setCustomFont switches to another file of that folder.
 */
public class EditTextPlus extends EditText {

    public EditTextPlus(Context context) {
        super(context);
        setCustomFont(context, AppConfig.standardTextFont);
    }

    public EditTextPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, AppConfig.standardTextFont);
    }

    public EditTextPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, AppConfig.standardTextFont);
    }

    public void setCustomFont(Context context, String assetFontFile) {
        Typeface typeface = TextViewPlus.getTypeface(context, assetFontFile);
        if (typeface != null) {
            // Keeps the current bold or italic style; a font that cannot be loaded leaves the
            // typeface unchanged.
            setTypeface(typeface, getTypeface() == null ? Typeface.NORMAL : getTypeface().getStyle());
        }
    }
}
