// Stand-in for the kbeanie image chooser library (com.kbeanie.imagechooser.api.ChosenImage):
// the paths of a chosen picture's copy and of its two smaller versions.
package com.kbeanie.imagechooser.api;

public class ChosenImage {

    private String filePathOriginal;
    private String fileThumbnail;
    private String fileThumbnailSmall;

    public ChosenImage(String filePathOriginal, String fileThumbnail, String fileThumbnailSmall) {
        this.filePathOriginal = filePathOriginal;
        this.fileThumbnail = fileThumbnail;
        this.fileThumbnailSmall = fileThumbnailSmall;
    }

    public String getFilePathOriginal() {
        return filePathOriginal;
    }

    public String getFileThumbnail() {
        return fileThumbnail;
    }

    public String getFileThumbnailSmall() {
        return fileThumbnailSmall;
    }
}
