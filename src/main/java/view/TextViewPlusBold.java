/*
 * Each constructor lets TextViewPlus load the standard font first, then reapplies that same
 * typeface with the bold style.
 */
package view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

/**
 * TextViewPlus in the bold style of the standard font.
 */
public class TextViewPlusBold extends TextViewPlus {

    public TextViewPlusBold(Context context) {
        super(context);
        // Runs after super, so bold is applied to the font TextViewPlus has just loaded.
        setTypeface(getTypeface(), Typeface.BOLD);
    }

    public TextViewPlusBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(getTypeface(), Typeface.BOLD);
    }

    public TextViewPlusBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(getTypeface(), Typeface.BOLD);
    }
}
