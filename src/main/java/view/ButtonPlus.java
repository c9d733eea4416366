/*
 * Each of the three constructors applies the font after super has read the XML attributes. The
 * font is looked up through TextViewPlus.getTypeface.
 */
package view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import utils.AppConfig;

/**
 * Button drawn with the standard font from assets/fonts.
 */
public class ButtonPlus extends Button {

    public ButtonPlus(Context context) {
        super(context);
        setStandardFont(context);
    }

    public ButtonPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStandardFont(context);
    }

    public ButtonPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setStandardFont(context);
    }

    private void setStandardFont(Context context) {
        Typeface typeface = TextViewPlus.getTypeface(context, AppConfig.standardTextFont);
        if (typeface != null) {
            // Keeps any bold or italic style already set from the attributes; when the font cannot
            // be loaded, the default typeface stays.
            setTypeface(typeface, getTypeface() == null ? Typeface.NORMAL : getTypeface().getStyle());
        }
    }
}
