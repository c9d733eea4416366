/*
 * Keeps one message table per xmppName inside the shared my_happy_chats database file. The CREATE
 * statement is built once in the constructor and runs both when the file is first created and on
 * every writable open.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ChatMessageDatabaseHelper extends SQLiteOpenHelper {

    private String CREATE_MESSAGE_TABLE;
    private static final String DATABASE_NAME = "my_happy_chats";
    private static final int DATABASE_VERSION = 1;
    private String xmppName;

    public ChatMessageDatabaseHelper(Context context, String xmppName) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);


        this.xmppName = xmppName;
        CREATE_MESSAGE_TABLE = "CREATE TABLE IF NOT EXISTS " + quoteIdentifier(xmppName) + " (message_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "message_type INTEGER," +
                "message_xmpp_id TEXT UNIQUE," +
                "xmpp_user_id TEXT," +
                "timestamp TEXT," +
                "message_text TEXT," +
                "message_image TEXT," +
                "message_audio TEXT," +
                "message_video TEXT," +
                "video_thumbnail TEXT," +
                "message_location TEXT," +
                "message_address TEXT)";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_MESSAGE_TABLE);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // onCreate runs once per file, so tables for later xmppNames are created only here; IF NOT
        // EXISTS makes repeat runs do nothing.
        if (!db.isReadOnly()) {
            db.execSQL(CREATE_MESSAGE_TABLE);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops only this name's table; onOpen runs after an upgrade and recreates it empty.
        db.execSQL("DROP TABLE IF EXISTS " + quoteIdentifier(xmppName));
    }

    /**
     * Doubles inner quotes, so a"b becomes "a""b"; a null name becomes the table "null".
     */
    private static String quoteIdentifier(String name) {
        return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
    }
}
