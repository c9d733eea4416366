/*
 * Holds process-wide constants: integer codes that tag API responses and screen or event results,
 * numbers for chat message kinds and contact item kinds, string keys that name contact fields and
 * labels, and file and storage settings. Most members are compile-time constants. SOCKET_TIMEOUT,
 * DEVICE_ID, FILE_DIR_NAME, MEDIA_FILE_MAX_SIZE, selectedStorageDiretory and NOTIFICATION_ID are
 * not final, so any class can reassign them at run time. BuildMyContact matches contact items
 * against the string keys, so changing their text changes which contact fields it recognises.
 */
package utils;

import android.os.Environment;

import java.io.File;

public class AppConfig {

    /**
     * Equals the value of Android's Activity.RESULT_OK, so it can be compared directly with the
     * result code passed to onActivityResult.
     */
    public static final int RESULT_OK = -1;

    /**
     * Code that handles these responses tells API calls apart only by these integers. A new call
     * needs a value not already used in this class, or its results become indistinguishable from
     * another call's.
     */
    public static final int GET_QUOTES_RESPONSE = 242;
    public static final int SMILE_SOMEBODY_RESPONSE = 243;
    public static final int GET_CHARTS_RESPONSE = 244;
    public static final int SEND_PUSH_NOTIFICATION_RESPONSE = 245;

    /**
     * Not final, so code can change the timeout while the app runs. The unit is whatever the code
     * that reads this field applies to it.
     */
    public static int SOCKET_TIMEOUT = 15000;


    /**
     * The response codes run roughly from 201 to 245 and are not listed in numeric order. Check
     * the whole block before choosing a new number.
     */
    public static final int GET_MY_HAPPIES_BY_USER_ID_RESPONSE = 241;
    public static final int GET_MY_HAPPY_CATEGORY_HAPPIES_RESPONSE = 240;
    public static final int DELETE_A_CHAT_MESSAGE_RESPONSE = 239;
    public static final int GET_CREATED_MY_HAPPIES_RESPONSE = 238;
    public static final int GET_MY_HAPPY_DETAILS_RESPONSE = 237;
    public static final int GET_RECEIVED_MY_HAPPIES_RESPONSE = 236;
    public static final int GET_SENT_MY_HAPPIES_RESPONSE = 235;
    public static final int UPLOAD_MY_HAPPY_RESPONSE = 234;
    public static final int GET_MY_HAPPY_CATEGORIES_RESPONSE = 233;
    public static final int NUDGE_SOMEBODY_RESPONSE = 232;
    public static final int HIDE_OR_SHOW_RECEIPTS_RESPONSE = 231;
    public static final int DELETE_CHAT_RESPONSE = 230;
    public static final int CUSTOM_MUTE_RESPONSE = 229;
    public static final int UN_MUTE_RESPONSE = 228;
    public static final int MUTE_RESPONSE = 227;
    public static final int LEAVED_THE_GROUP = 226;
    public static final int ADD_GROUP_MEMBERS = 225;
    public static final int REMOVE_GROUP_MEMBER = 224;
    public static final int UPDATE_GROUP_NAME = 223;
    public static final int GROUP_CHAT_LIST_RESPONSE = 222;
    public static final int BLOCK_USER_RESPONSE = 220;
    public static final int GROUP_CHAT_MEMBERS_RESPONSE = 221;
    public static final int SEARCH_IN_CHATS_RESPONSE = 219;
    public static final int CREATE_GROUP_CHAT_RESPONSE = 218;
    public static final int SAVE_USER_PROFILE_DETAILS_RESPONSE = 217;
    public static final int GET_CHAT_LIST_RESPONSE = 216;
    public static final int DELETE_MY_ACCOUNT_RESPONSE = 213;
    public static final int CLEAR_ALL_CHATS_RESPONSE = 212;
    public static final int EMAIL_CHAT_ALL_CHATS_RESPONSE = 212;
    public static final int ARCHIVE_ALL_CHATS_RESPONSE = 211;
    public static final int SAVE_USER_PROFILE_STATUS_RESPONSE = 210;
    public static final int GET_USER_PROFILE_DATA_RESPONSE = 209;
    public static final int GET_CONTACT_DETAILS_RESPONSE = 208;
    public static final int SAVE_FAVOURITE_CONTACT_RESPONSE = 207;
    public static final int GET_APPLICATION_SETTINGS_RESPONSE = 206;
    public static final int SAVE_USER_PROFILE_DATA_RESPONSE = 205;
    public static final int GET_CHAT_PARTNERS_RESPONSE = 215;
    public static final int SAVE_USER_PROFILE_NAME_RESPONSE = 214;
    public static final int REGISTER_PHONE_NUMBER_RESPONSE = 201;
    public static final int VERIFIYNG_SMS_CODE_RESPONSE = 202;
    public static final int SAVE_USER_RESPONSE = 203;
    /**
     * These two codes lie outside the 201–245 range used by the other API response codes.
     */
    public static final int SAVE_PUSH_TOKEN_RESPONSE = 444;
    public static final int API_RESPONSE_ERROR = 500;

    public static String DEVICE_ID = "";

    /**
     * Read once, during class initialisation, to build selectedStorageDiretory. Reassigning it
     * later does not change that stored path.
     */
    public static String FILE_DIR_NAME = "MyHappy";

    public static int MEDIA_FILE_MAX_SIZE = 10000000;

    /**
     * Built when the class is initialised, as the external storage root, a separator and then
     * FILE_DIR_NAME. For example, it becomes "<root>/MyHappy". It is declared after FILE_DIR_NAME,
     * so that field is already set when this line runs. Cacher builds all of its paths from this
     * value, so reassigning it moves both the saved profile picture and the cache lookups.
     */
    public static String selectedStorageDiretory = Environment.getExternalStorageDirectory() + File.separator + AppConfig.FILE_DIR_NAME;

    public static final String GOOGLE_CLOUD_ID = "YOUR_GCM_SENDER_ID";

    public static final String PROFILE_IMAGE_PLACE_HOLDER = "drawable://2130903175";

    public static final int PICK_PHOTO = 291;
    public static final int CAMERA_PHOTO = 294;

    public static final String CONTACT_US_EMAIL = "support@app.example";

    public static final String HELP_FAQ_LINK = "http://app.example/help";


    /**
     * Chat message kinds are numbered 1 to 13 with no gaps. Kinds 1–6 name content types, and
     * kinds 7–13 name notification events.
     */
    public static final int MESSAGE_TYPE_TEXT = 1;
    public static final int MESSAGE_TYPE_IMAGE = 2;
    public static final int MESSAGE_TYPE_LOCATION = 3;
    public static final int MESSAGE_TYPE_VIDEO = 4;
    public static final int MESSAGE_TYPE_AUDIO = 5;
    public static final int MESSAGE_TYPE_MY_HAPPY = 6;
    public static final int MESSAGE_TYPE_NOTIFICATION_MESSAGE = 7;
    public static final int MESSAGE_TYPE_NOTIFICATION_USER_ACTION = 8;
    public static final int MESSAGE_TYPE_NOTIFICATION_USER_WRITING = 9;
    public static final int MESSAGE_TYPE_NOTIFICATION_USER_WRITING_PAUSE = 10;
    public static final int MESSAGE_TYPE_NOTIFICATION_USER_LEFT = 11;
    public static final int MESSAGE_TYPE_NOTIFICATION_USER_REMOVED = 12;
    public static final int MESSAGE_TYPE_NOTIFICATION_USER_JOINED = 13;

    /**
     * User action codes for chat messages. They are declared out of numeric order: join is 1001,
     * left is 1002 and removed is 1003.
     */
    public static final int CHAT_MESSAGE_USER_ACTION_JOIN = 1001;
    public static final int CHAT_MESSAGE_USER_ACTION_REMOVED = 1003;
    public static final int CHAT_MESSAGE_USER_ACTION_LEFT = 1002;

    public static final int NO_NETWORK = 90000;

    // Item types for MyContact
    public static final int MY_CONTACT_ITEM_SIMPLE = 700;
    public static final int MY_CONTACT_ITEM_PHONE = 701;
    public static final int MY_CONTACT_ITEM_EMAIL = 702;
    public static final int MY_CONTACT_ITEM_URL = 703;
    public static final int MY_CONTACT_ITEM_ADDRESS = 704;
    public static final int MY_CONTACT_ITEM_BIRTHDAY = 705;
    public static final int MY_CONTACT_ITEM_DATE = 705;
    public static final int MY_CONTACT_ITEM_RELATED_NAME = 706;
    public static final int MY_CONTACT_ITEM_SOCIAL_PROFILE = 707;
    public static final int MY_CONTACT_ITEM_INSTANT_MESSAGE = 708;
    public static final int MY_CONTACT_ITEM_ADD_FIELD = 709;

    public static final String NETWORK_CONNECTION_CHANGE = "network_change";

    public static final String TEST_INTERNET_CONNECTION = "network_connection";

    public static final String addContactFragment = "addContactFragment";

    public static final String field  = "field";

    //Key names fields for ContactItem type
    public static final String parent = "parent";
    public static final String exit = "exit";
    /**
     * The constant is named pause, but its text is "paused". Anything matching this key must use
     * the constant, not a string guessed from its name.
     */
    public static final String pause = "paused";
    /**
     * BuildMyContact uses these strings as case labels in a switch. Java allows only compile-time
     * constants there, so they must stay static final with literal values. No two labels in that
     * switch may hold the same text.
     */
    public static final String firstName = "firstName";
    public static final String lastName = "lastName";
    public static final String phoneticFirstName = "phoneticFirstName";
    public static final String phoneticMiddleName = "phoneticMiddleName";
    public static final String phoneticLastName = "phoneticLastName";

    public static final String prefix = "prefix";
    public static final String middle = "middle";
    public static final String suffix = "suffix";
    public static final String nickName = "nickName";
    public static final String company = "company";
    public static final String jobTitle = "jobTitle";
    public static final String department = "department";
    public static final String notes = "notes";
    public static final String read = "read";
    public static final String composing = "composing";
    public static final String removed = "removed";
    public static final String joined = "joined";


    /**
     * BuildMyContact compares a sub-item's parent key with these strings to decide which MyContact
     * list receives the sub-item. The keys used are phone, email, url, socialProfile, relatedName,
     * date, instantMessage and address.
     */
    public static final String phone = "phone";
    public static final String email = "email";
    public static final String address = "address";
    public static final String instantMessage = "instantMessage";
    public static final String socialProfile = "socialProfile";
    public static final String aim = "aim";
    public static final String qq = "qq";
    public static final String jabber = "jabber";
    public static final String linkedin = "linkedin";
    public static final String mySpace = "mySpace";
    public static final String googleTalk = "googleTalk";
    public static final String gaduGadu = "gaduGadu";
    public static final String facebook = "facebook";
    public static final String facebookMessenger = "facebookMessenger";
    public static final String msnMessenger = "msnMessenger";
    public static final String yahooMessenger = "yahooMessenger";
    public static final String sinaWeibo = "sinaWeibo";
    public static final String url =  "url";
    public static final String relatedName = "relatedName";
    public static final String date = "date";

    public static final String anniversary = "anniversary";
    public static final String assistent = "assistent";
    public static final String brother = "brother";
    public static final String child = "child";
    public static final String main = "main";
    public static final String friend = "friend";
    public static final String father = "father";
    public static final String manager = "manager";
    public static final String mother = "mother";
    public static final String pager = "pager";
    public static final String sister = "sister";
    public static final String spouse = "spouse";
    /**
     * Besides firstName, lastName and company, birthday is the only single-value key that
     * BuildMyContact copies into its own MyContact field.
     */
    public static final String birthday = "birthday";
    public static final String home = "home";
    public static final String mobile = "mobile";
    public static final String work = "work";
    public static final String icq = "icq";
    public static final String skype = "skype";
    public static final String icloud = "icloud";
    public static final String flickr = "flickr";
    public static final String twitter = "twitter";
    public static final String vibration = "vibration";
    public static final String ringtone = "ringtone";
    public static final String textTone = "textTone";


    public static final String other = "other";
    public static final String homeFax = "homeFax";
    public static final String workFax = "workFax";
    public static final String homePage = "homePage";

    public static final String invite = "invite";
    public static final String iphone = "iphone";


    public static final int GPS_ENABELED = 2302;

    public static final int MAX_STATUS_LENGHT = 30;
    /**
     * Integer counterparts of the "composing" and "paused" string keys, kept as separate values.
     */
    public static final int COMPOSE = 1;
    public static final int PAUSE = 2;

    public static final int ADD_PHOTO = 101;
    public static final int REMOVE_PHOTO = 102;
    public static final int CHAT_MESSAGE_SEND_IMAGE = 600;
    public static final int CHAT_MESSAGE_SEND_ERROR = 601;
    public static final int CHAT_MESSAGE_SEND_AUDIO = 602;
    public static final int CHAT_MESSAGE_AUDIO_FILE_SUCCESSFULLY_DOWNLOADED = 603;
    public static final int CHAT_MESSAGE_SEND_VIDEO = 604;
    public static final int CHAT_MESSAGE_VIDEO_FILE_SUCCESSFULLY_DOWNLOADED = 605;
    public static final int VIDEO_FILE_CHOSEN_FROM_GALLERY = 610;
    public static final int VIDEO_FILE_CREATED = 611;

    public static final int CHAT_SIMPLE_MESSAGE_EVENT = 680;
    public static final int CHAT_GROUP_MESSAGE_EVENT = 681;


    public static final int IS_MORE_GROUPE = 780;

    public static final int IS_ONE_GROUP = 791;

    public static final int UPDATE_PROFILE_STATUS = 500;

    public static final int UPDATE_PROFILE_STANDARD = 501;

    public static final int UPDATE_PROFILE_NAME = 502;

    public static final int UPDATE_PROFILE_DETAILS_VISIBILITY = 503;

    public static final int CHANGE_STATUS = 300;

    public static final int CHANGE_NAME = 301;

    public static final int FILL_PROFILE_ACTIVITY = 402;

    /**
     * Not final, so callers can change the id between notifications. Android's NotificationManager
     * replaces a shown notification when another one is posted with the same id.
     */
    public static int NOTIFICATION_ID = 1;

    public static final int UPLOAD_MY_HAPPY_DEFAULT_CATEGORY_ID = 2;

    /**
     * Group permission kinds, numbered consecutively from 810 to 812.
     */
    public static final int GROUP_TYPE_MINE = 810;
    public static final int GROUP_TYPE_CAN_ADD_PEOPLE = 811;
    public static final int GROUP_TYPE_CAN_EDIT_NOTHING = 812;


    public static final int LAYER_TYPE_TEXT = 80;
    public static final int LAYER_TYPE_ART_WORK = 81;


    /**
     * Selector values 0 and 1 that tell the birthday setting apart from the general date setting.
     */
    public static final int SET_BIRTHDAY = 0;
    public static final int SET_DATE = 1;
    /**
     * These font file names differ in case style and extension (.ttf and .otf). Each must be used
     * exactly as written wherever a file is looked up by this name.
     */
    public static final String standardTextFont ="montserrat.regular.ttf";
    public static final String lightStandardTextFont = "Montserrat-Light.otf";
}
