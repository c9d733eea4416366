/*
 * Pairs an image path with the list of layers drawn over it. The constructor and setter store the
 * caller's list reference, so a change made through either reference shows in both.
 */
package data;

import java.util.ArrayList;

public class MyHappyObject {
    private String imagePath;

    public MyHappyObject(String imagePath, ArrayList<MyHappyLayerObject> textObjectArrayList) {
        this.imagePath = imagePath;
        this.textObjectArrayList = textObjectArrayList;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public ArrayList<MyHappyLayerObject> getTextObjectArrayList() {
        return textObjectArrayList;
    }

    public void setTextObjectArrayList(ArrayList<MyHappyLayerObject> textObjectArrayList) {
        this.textObjectArrayList = textObjectArrayList;
    }

    private ArrayList<MyHappyLayerObject> textObjectArrayList;

}
