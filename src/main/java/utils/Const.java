/*
 * String constants used as fragment tags and as keys for values passed between screens.
 */
package utils;

public class Const {

    public static final String INTENT_PARAM_SENDER_ACTIVITY = "senderActivity";

    public final static String TAG_FRAGMENT_CENTRAL_CONTACTS = "ContactsCentralFragment";
    public final static String TAG_FRAGMENT_CENTRAL_CREATE_HAPPY = "CreateHappyFragment";

    public final static String TAG_FRAGMENT_CENTRAL_MY_HAPPY = "HappiesCentralFragment";

    public final static String TAG_FRAGMENT_CENTRAL_PROFILE = "ProfileCentralFragment";

    public final static String TAG_FRAGMENT_FAV_CONTACTS = "FavouriteFragmentTab";

    public final static String TAG_FRAGMENT_CONTACTS = "ContactsFragmentTab";

    public final static String TAG_FRAGMENT_HAPPY_CONTACTS = "MyHappyFragmentTab";

    public final static String PARAM_HAPPY_ID = "happyId";

    public static final String PARAM_IMAGE_URL  = "image";

    public static final String PARAM_IMAGE_THUMB_URL  = "imageThumb";

    /**
     * This key has the same text, "image", as PARAM_IMAGE_URL. A value stored under either
     * constant is read back under the other.
     */
    public static final String PARAM_HAPPY_IMAGE_URL = "image";

    public static final String PARAM_HAPPY_THUMBNAIL_URL = "thumb";
}
