/*
 * Lists the file names found directly in the app's "vectors" assets folder, using the AssetManager
 * of the stored Context. If listing throws IOException, the stack trace is printed and an empty
 * list is returned. A null listing also gives an empty list.
 */
package utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.IOException;
import java.util.ArrayList;

public class ArtWorkVectors {

    private Context context;

    private String TAG = this.getClass().getName().toString();

    public ArtWorkVectors(Context context) {

        this.context = context;

    }

    public ArrayList<String> getArtWorkVectors() {

        ArrayList<String> vectorArray = new ArrayList<String>();
        Resources res = context.getResources();
        AssetManager am = res.getAssets();

        String[] fileList = new String[0];
        try {
            fileList = am.list("vectors");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (fileList != null) {
            for( int i=0;i<fileList.length;i++ ) {

                vectorArray.add(fileList[i]);
            }
        }

        return vectorArray;
    }
}
