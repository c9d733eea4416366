/*
 * Writes and reads ChatMessage rows in the per-name table that ChatMessageDatabaseHelper creates,
 * quoting the name the same way so both address that table. open() must run before addChatMessage,
 * addChatMessages or getAllChatMessages, because they use the database field it assigns. Writes
 * map each ChatMessage getter to its column. Reads rebuild messages by column position and fill
 * media fields according to the stored message type.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import data.ChatMessage;

import java.sql.SQLException;
import java.util.ArrayList;

import utils.AppConfig;

public class ChatMessageDatabaseManager {
    private String xmppName;
    /**
     * Null until open() is called. A read before that throws NullPointerException, while
     * addChatMessage's catch only logs it.
     */
    private SQLiteDatabase database;
    private ChatMessageDatabaseHelper databaseHelper;
    private String TAG=this.getClass().getName().toString();

    public ChatMessageDatabaseManager(Context context, String xmppName) {
        databaseHelper = new ChatMessageDatabaseHelper(context,xmppName);
        this.xmppName=xmppName;
    }
    public void open() throws SQLException {
        database = databaseHelper.getWritableDatabase();
    }

    public void close() {
        databaseHelper.close();
    }

    /**
     * Must match ChatMessageDatabaseHelper's quoting exactly, or reads and writes would target a
     * different table than the one created.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
    }

    /**
     * message_id is left out so AUTOINCREMENT assigns it. Every key must match a column name in
     * the helper's CREATE statement.
     */
    private ContentValues getContentValuesForChatMessage(ChatMessage message) {
        ContentValues values = new ContentValues();

        values.put("message_type", message.getMessageType());
        values.put("xmpp_user_id", message.getSenderId());
        values.put("message_xmpp_id", message.getId());
        values.put("timestamp", message.getSentTime());
        values.put("message_text", message.getMessage());
        values.put("message_image", message.getMessageImageURL());
        values.put("message_audio", message.getAudioUrl());
        values.put("message_video", message.getVideoUrl());
        values.put("video_thumbnail", message.getVideoThumbnail());
        values.put("message_location", message.getMessageLocation());
        values.put("message_address", message.getMessageAddress());

        return values;
    }

    /**
     * SQLiteDatabase.insert returns -1 instead of throwing when a row breaks a constraint. A
     * repeated message_xmpp_id, which is UNIQUE, is therefore skipped without an exception, and
     * the return value is ignored.
     */
    public void addChatMessage(ChatMessage chatMessage) {

        ContentValues initialValues = new ContentValues();
        initialValues = getContentValuesForChatMessage(chatMessage);
        try {
            database.insert(quoteIdentifier(xmppName), null, initialValues);
        } catch (Exception e) {
            Log.i(TAG, "Exception " + e.getMessage());
        }

    }

    /**
     * Inserts rows one at a time without a transaction, so one failed row does not stop the
     * others; a null list throws.
     */
    public void addChatMessages(ArrayList<ChatMessage> chatMessageArrayList) {
        for (int i = 0; i < chatMessageArrayList.size(); i++) {
            addChatMessage(chatMessageArrayList.get(i));
        }
    }

    public ArrayList<ChatMessage> getAllChatMessages() {
        ArrayList<ChatMessage> chatMessageArrayList = new ArrayList<>();

        String selectQuery = "SELECT * FROM " + quoteIdentifier(xmppName);

        Cursor cursor = database.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                ChatMessage chatMessage = new ChatMessage();

                // SELECT * returns columns in table order, so these positions follow the CREATE
                // statement: 0 message_id, 1 message_type, 2 message_xmpp_id, 3 xmpp_user_id, 4
                // timestamp, then 5 text through 11 address. The autoincrement id is read but not
                // stored on the message.
                int id = cursor.getInt(0);
                int messageType = cursor.getInt(1);
                String xmppMessageId = cursor.getString(2);
                String xmppSenderId = cursor.getString(3);
                String timestamp = cursor.getString(4);

                chatMessage.setMessageType(messageType);
                chatMessage.setId(xmppMessageId);
                chatMessage.setSenderId(xmppSenderId);
                chatMessage.setSentTime(timestamp);

                // Only the columns for the stored type are read. For example, a MESSAGE_TYPE_VIDEO
                // row gets columns 8 and 9 and leaves its text unset. A type matching no case
                // keeps only the common fields.
                switch (messageType) {
                    case AppConfig.MESSAGE_TYPE_TEXT:
                        String textMessage = cursor.getString(5);
                        chatMessage.setMessage(textMessage);
                        break;
                    case AppConfig.MESSAGE_TYPE_IMAGE:
                        String imageUrl = cursor.getString(6);
                        chatMessage.setMessageImageURL(imageUrl);
                        break;
                    case AppConfig.MESSAGE_TYPE_LOCATION:
                        String messageLocation = cursor.getString(10);
                        String messageAddress = cursor.getString(11);
                        chatMessage.setMessageAddress(messageAddress);
                        chatMessage.setMessageLocation(messageLocation);
                        break;
                    case AppConfig.MESSAGE_TYPE_VIDEO:
                        String videoUrl = cursor.getString(8);
                        String videoThumbnail = cursor.getString(9);
                        chatMessage.setVideoUrl(videoUrl);
                        chatMessage.setVideoThumbnail(videoThumbnail);
                        break;
                    case AppConfig.MESSAGE_TYPE_AUDIO:
                        String audioUrl = cursor.getString(7);
                        chatMessage.setAudioUrl(audioUrl);
                        break;
                }


                chatMessageArrayList.add(chatMessage);
            } while (cursor.moveToNext());
        }
        // The query has no ORDER BY, so rows come back in SQLite's order; an empty table yields an
        // empty list.
        return chatMessageArrayList;
    }
}
