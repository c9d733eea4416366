package data;

import api.ApiConfig;

/**
 * A template category; picture is the bare file name of its image on the server.
 */
public class MyHappyCategory {

    private int id;
    private String categoryTitle;
    private String picture;

    public MyHappyCategory(int id, String categoryTitle, String picture) {
        this.id = id;
        this.categoryTitle = categoryTitle;
        this.picture = picture;
    }

    public int getId() {
        return id;
    }

    public String getCategoryTitle() {
        return categoryTitle;
    }

    public String getImageUrl() {
        // Joined with no separator, so the base URL must end where the file name begins. A null
        // picture gives a URL ending in "null".
        return ApiConfig.imageBaseUrlHappyCategories + picture;
    }
}
