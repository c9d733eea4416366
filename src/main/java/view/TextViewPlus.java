package view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;

import utils.AppConfig;
import utils.Utils;

/**
 * TextView drawn with a font from assets/fonts. It starts with AppConfig.standardTextFont;
 * setCustomFont switches to another file of that folder.
 */
public class TextViewPlus extends TextView {

    private static final String TAG = "TextViewPlus";
    /** Fonts already read, by file name, so each file is opened once. */
    private static HashMap<String, Typeface> typefaces = new HashMap<>();

    public TextViewPlus(Context context) {
        super(context);
        // The font is set after super has applied the XML attributes, so a textStyle given there
        // is kept.
        setCustomFont(context, AppConfig.standardTextFont);
    }

    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, AppConfig.standardTextFont);
    }

    public TextViewPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, AppConfig.standardTextFont);
    }

    /**
     * Opens fonts/assetFontFile. The style (bold, italic) of the view is kept; a file that cannot
     * be read leaves the current font.
     */
    public void setCustomFont(Context context, String assetFontFile) {
        Typeface typeface = getTypeface(context, assetFontFile);
        if (typeface != null) {
            // A view still on the default font may report a null typeface; the new font then gets
            // the normal style.
            setTypeface(typeface, getTypeface() == null ? Typeface.NORMAL : getTypeface().getStyle());
        }
    }

    static Typeface getTypeface(Context context, String assetFontFile) {
        // Static: shared by all views for the life of the process and never emptied.
        Typeface typeface = typefaces.get(assetFontFile);
        if (typeface == null) {
            try {
                // A missing or unreadable file throws here; it is logged, nothing is cached, and
                // null is returned.
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + assetFontFile);
                typefaces.put(assetFontFile, typeface);
            } catch (RuntimeException e) {
                Utils.Log(TAG, "Could not get typeface " + assetFontFile + ": " + e.getMessage());
            }
        }
        return typeface;
    }
}
