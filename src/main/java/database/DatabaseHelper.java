/*
 * Opens the my_happy database and, on first creation, builds a contacts table keyed by a UNIQUE
 * xmpp_id and a chats table keyed by a UNIQUE chat_xmpp_name, each with an autoincrement id.
 * Unlike ChatMessageDatabaseHelper, this helper has no onOpen that reruns the CREATE statements,
 * so both tables come only from onCreate.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "my_happy";
    private static final int DATABASE_VERSION = 1;
    private static final String CREATE_CHATS = "CREATE TABLE chats (" +
            "chat_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "chat_type INTEGER," +
            "chat_xmpp_name TEXT UNIQUE," +
            "chat_server_id INTEGER," +
            "chat_public_name TEXT," +
            "chat_picture TEXT," +
            "chat_owner TEXT," +
            "new_chat_message_counter INTEGER," +
            "chat_mute_expiration TEXT," +
            "allow_invite TEXT)";

    /**
     * SQLite has no separate boolean storage class, so is_favorite gets numeric affinity.
     */
    private String CREATE_CONTACTS_TABLE = "CREATE TABLE contacts(id INTEGER PRIMARY KEY AUTOINCREMENT," +
            " xmpp_id TEXT UNIQUE," +
            "first_name TEXT," +
            "last_name TEXT," +
            "display_name TEXT," +
            "phone_number TEXT," +
            "server_id INTEGER," +
            "is_blocked TEXT," +
            "profile_photo TEXT," +
            "status TEXT," +
            "lookup_key TEXT," +
            "cursor_id TEXT," +
            "mute_expiration TEXT," +
            "is_favorite BOOLEAN)";

    public DatabaseHelper(Context context) {

        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Plain CREATE TABLE without IF NOT EXISTS fits here, because onCreate runs only while the
        // file has no schema yet.
        db.execSQL(CREATE_CONTACTS_TABLE);
        db.execSQL(CREATE_CHATS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS contacts");

        db.execSQL("DROP TABLE IF EXISTS contacts");
    }


}
