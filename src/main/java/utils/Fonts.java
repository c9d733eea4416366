/*
 * Lists the font files bundled in the assets folder fonts and pairs each file name with a readable
 * display name.
 */
package utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import data.FontObject;

import java.io.IOException;
import java.util.ArrayList;

public class Fonts {

    private Context context;

    public Fonts(Context context) {
        this.context = context;
    }

    /**
     * An I/O error keeps the empty array, so the result is an empty list. Every .ttf is removed,
     * then hyphens and dots become spaces, e.g. Open-Sans.Bold.ttf becomes Open Sans Bold.
     */
    public ArrayList<FontObject> getFontList() {
        ArrayList<FontObject> fontObjects = new ArrayList<>();
        Resources res = context.getResources();
        AssetManager am = res.getAssets();
        String fileList[] = new String[0];
        try {
            fileList = am.list("fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (fileList != null)
            for (int i = 0; i < fileList.length; i++) {
                String fontName = fileList[i].replace(".ttf", "");
                fontName = fontName.replace("-", " ");
                fontName = fontName.replace(".", " ");
                fontObjects.add(new FontObject(fontName, fileList[i]));
            }
        return fontObjects;
    }
}
