/*
 * Holds the table and column names that DatabaseManager imports statically to build its contact
 * and chat inserts, queries, updates and deletes, so each SQL string and ContentValues key there
 * is spelled from one place. It also names a messages table and its columns.
 */
package database;

public class SqlUtils {

    /**
     * getContact and deleteContact(Contact) match contacts rows on this column, and getAllContacts
     * reads it as the first column.
     */
    public static final String KEY_ID = "id";
    public static final String TABLE_CONTACTS = "contacts";

    // Contacts Table Columns names
    public static final String KEY_FIRST_NAME = "first_name";
    public static final String KEY_LAST_NAME = "last_name";
    public static final String KEY_PHONE_NUMBER = "phone_number";
    public static final String KEY_DISPLAY_NAME = "display_name";
    public static final String KEY_XMPP_NAME = "xmpp_id";
    public static final String KEY_SERVER_ID = "server_id";
    /**
     * Written from a boolean and read back with getInt, where any non-zero value means favorite.
     */
    public static final String KEY_IS_FAVORITE = "is_favorite";
    public static final String KEY_PROFILE_PHOTO = "profile_photo";
    public static final String KEY_STATUS = "status";
    public static final String KEY_IS_BLOCKED = "is_blocked";
    /**
     * Stored as text by appending an empty string to the long value, and parsed back with
     * Long.parseLong.
     */
    public static final String KEY_MUTE_EXPIRATION = "mute_expiration";
    public static final String KEY_CURSOR_ID = "cursor_id";
    public static final String KEY_LOOKUP_KEY = "lookup_key";

    // Chats table name
    public static final String TABLE_CHATS = "chats";

    // Chats Table Columns names
    public static final String KEY_CHAT_ID = "chat_id";
    public static final String KEY_CHAT_TYPE = "chat_type";
    /**
     * updateChatObject rewrites every chats row whose value here equals the chat's xmpp name.
     */
    public static final String KEY_CHAT_XMPP_NAME = "chat_xmpp_name";
    public static final String KEY_CHAT_SERVER_ID = "chat_server_id";
    public static final String KEY_CHAT_PUBLIC_NAME = "chat_public_name";
    public static final String KEY_CHAT_PICTURE = "chat_picture";
    public static final String KEY_CHAT_OWNER = "chat_owner";
    public static final String KEY_NEW_MESSAGE = "new_chat_message_counter";
    public static final String KEY_CHAT_MUTE_EXPIRATION = "chat_mute_expiration";
    public static final String KEY_ALLOW_INVITE = "allow_invite";

    // Messages table name
    public static final String TABLE_MESSAGES = "messages";

    // Messages Table Columns names
    public static final String KEY_MESSAGE_ID = "message_id";
    public static final String KEY_MESSAGE_TIMESTAMP = "timestamp";
    public static final String KEY_MESSAGE_TYPE = "message_type";
    public static final String KEY_MESSAGE_TEXT = "message_text";
    public static final String KEY_MESSAGE_IMAGE = "message_image";
    public static final String KEY_MESSAGE_AUDIO = "message_audio";
    public static final String KEY_MESSAGE_VIDEO = "message_video";
    public static final String KEY_MESSAGE_VIDEO_THUMBNAIL = "video_thumbnail";
    public static final String KEY_MESSAGE_ADDRESS = "message_address";
    public static final String KEY_MESSAGE_LOCATION = "message_location";
    public static final String KEY_SENDER_XMPP_ID = "xmpp_user_id";
    public static final String KEY_MESSAGE_XMPP_ID = "message_xmpp_id";

}
