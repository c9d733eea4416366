/*
 * Pairs a font's name with a second, separate real name; both strings are stored as given and
 * neither is checked, so either may be null.
 */
package data;

public class FontObject {

    private String fontName;
    private String fontRealName;

    public FontObject(String fontName, String fontRealName) {
        this.fontName = fontName;
        this.fontRealName = fontRealName;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public String getFontRealName() {
        return fontRealName;
    }

    public void setFontRealName(String fontRealName) {
        this.fontRealName = fontRealName;
    }
}
