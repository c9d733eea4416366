package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import data.ChatObject;
import data.Contact;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import static database.SqlUtils.*;

/**
 * Runs contact and chat reads and writes on one shared SQLiteDatabase. open() must be called
 * first, because the database field stays null until then.
 */
public class DatabaseManager {

    private String TAG = getClass().getName().toString();

    private DatabaseHelper databaseHelper;
    private SQLiteDatabase database;

    public DatabaseManager(Context context) {
        databaseHelper = new DatabaseHelper(context);
    }

    public void open() throws SQLException {
        database = databaseHelper.getWritableDatabase();
    }

    public void close() {
        databaseHelper.close();
    }

    /**
     * Inserts one contact at a time. A row that fails its insert is logged and skipped, and the
     * loop carries on with the rest.
     */
    public void addAllContacts(ArrayList<Contact> contacts){
        for (int i = 0; i < contacts.size(); i++) {
            Contact contact = contacts.get(i);
            addContact(contact);
        }
    }

    /**
     * Adding Contacts
     *
     * @param contact contact we want to save to database
     */
    public void addContact(Contact contact) {
        // Null names and photo URL become empty strings so these columns hold "" rather than SQL
        // NULL. Phone, xmpp id, status, cursor id and lookup key are stored as given.
        Log.d(TAG, "addContact " + contact.toString());

        if (contact.getContactName() == null) {
            contact.setContactName("");
        }

        if (contact.getProfilePictureUrl() == null) {
            contact.setProfilePictureUrl("");
        }

        if (contact.getContactName() == null) {
            contact.setContactName("");
        }

        if (contact.getFirstName() == null) {
            contact.setFirstName("");
        }

        if (contact.getLastName() == null) {
            contact.setLastName("");
        }

        ContentValues values = new ContentValues();
        values.put(KEY_FIRST_NAME, contact.getFirstName()); // First Name
        values.put(KEY_LAST_NAME, contact.getLastName()); // Last Name
        values.put(KEY_DISPLAY_NAME, contact.getContactName());
        values.put(KEY_PHONE_NUMBER, contact.getPhoneNumber()); // Contact Phone
        values.put(KEY_XMPP_NAME, contact.getXmppUserName()); // Contact xmpp id
        values.put(KEY_SERVER_ID, contact.getServerId());
        values.put(KEY_IS_FAVORITE, contact.isFavorite()); // Whether contact is favorite or not
        values.put(KEY_PROFILE_PHOTO, contact.getProfilePictureUrl()); // Profile photo
        values.put(KEY_STATUS, contact.getStatus()); // Contact status / line text
        values.put(KEY_IS_BLOCKED, contact.getIsBlocked()); // Whether the user is blocked or not
        // The mute expiration is stored as decimal text, for example 1500 becomes "1500".
        // getAllContacts reads it back with Long.parseLong.
        values.put(KEY_MUTE_EXPIRATION, contact.getMuteExpiration() + ""); // Mute expiration
        values.put(KEY_CURSOR_ID, contact.getCursorId()); // Contacts cursor id
        values.put(KEY_LOOKUP_KEY, contact.getLookUpKey()); // Contacts Lookup Key

        Log.d(TAG, "values " + values.size());

        // Inserting Row
        try {
            // SQLiteDatabase.insert returns -1 on most failures instead of throwing. This catch
            // covers only a constraint exception that gets through.
            database.insert(TABLE_CONTACTS, null, values);
        } catch (SQLiteConstraintException squExcep) {
            Log.e(TAG, "Exception " + squExcep.getMessage());
        }
    }

    /**
     * Get single contact
     *
     * @param id contact id
     * @return the contact
     */
    public Contact getContact(int id) {
        // Looks up the row by primary id. The cursor indexes below follow this projection order,
        // not the table's column order.
        Cursor cursor = database.query(TABLE_CONTACTS,
                                       new String[]{KEY_ID, KEY_XMPP_NAME, KEY_FIRST_NAME, KEY_LAST_NAME, KEY_DISPLAY_NAME, KEY_PHONE_NUMBER, KEY_SERVER_ID, KEY_IS_BLOCKED, KEY_PROFILE_PHOTO, KEY_STATUS, KEY_CURSOR_ID, KEY_MUTE_EXPIRATION, KEY_IS_FAVORITE, KEY_LOOKUP_KEY},
                                       KEY_ID + "=?",
                                       new String[]{String.valueOf(id)}, null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        Contact contact;
        contact = new Contact(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), Integer.parseInt(cursor.getString(6)), "1".equals(cursor.getString(7)), cursor.getString(8));

        return contact;
    }


    /**
     * Get single contact
     *
     * @param xmppId contact xmppId
     * @return the contact as object
     */
    public Contact getContactByXmppId(String xmppId) {
        // When no row matches, an empty Contact is returned, never null.
        Contact returnContact = new Contact();

        // A null id matches no row
        if (xmppId == null) {
            return returnContact;
        }

        String selectQuery = "SELECT  * FROM " +
                TABLE_CONTACTS +
                " WHERE " +
                KEY_XMPP_NAME +
                " = ?";

        // The id is passed as a bound argument, so quotes in it cannot change the query.
        Cursor cursor = database.rawQuery(selectQuery, new String[]{xmppId});

        // looping through all matching rows, the last one is returned
        if (cursor.moveToFirst()) {
            do {
                Contact contact;
                // SELECT * is used here, so indexes 0 to 8 follow the table's own column order.
                contact = new Contact(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), Integer.parseInt(cursor.getString(6)), "1".equals(cursor.getString(7)), cursor.getString(8));
                returnContact = contact;
            } while (cursor.moveToNext());
        }
        return returnContact;
    }

    public void deleteAllContacts(){
        // Removes every row but keeps the table.
        database.execSQL("DELETE FROM " + TABLE_CONTACTS);
    }

    public void deleteContact(String contactXmppId){
        // Deletes all rows with this xmpp id, which may be several.
        database.execSQL("DELETE FROM " +
                TABLE_CONTACTS +
                " WHERE " +
                KEY_XMPP_NAME +
                "=?", new Object[]{contactXmppId});
    }

    /**
     * Get all of the contacts
     *
     * @return List of contacts
     */
    public List<Contact> getAllContacts() {
        List<Contact> contactList = new ArrayList<Contact>();

        String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS;

        // Indexes 0 to 13 assume this column order: id, xmpp id, first name, last name, display
        // name, phone, server id, blocked, photo, status, lookup key, cursor id, mute expiration,
        // favorite. Reordering the table breaks every read below.
        Cursor cursor = database.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Contact contact = new Contact();
                contact.setId(cursor.getInt(0) + "");
                contact.setXmppUserName(cursor.getString(1));
                contact.setFirstName(cursor.getString(2));
                contact.setLastName(cursor.getString(3));
                contact.setContactName(cursor.getString(4));
                contact.setPhoneNumber(cursor.getString(5));
                contact.setServerId(cursor.getInt(6));
                contact.setIsBlocked(cursor.getString(7));
                contact.setProfilePictureUrl(cursor.getString(8));
                contact.setStatus(cursor.getString(9));
                contact.setLookUpKey(cursor.getString(10));
                contact.setCursorId(cursor.getString(11));
                // Long.parseLong throws NumberFormatException on null or non-numeric text, so this
                // column must hold digits, as addContact writes them.
                contact.setMuteExpiration(Long.parseLong(cursor.getString(12)));
                // addContact stores the favorite flag as integer 1 or 0; any non-zero value reads
                // as true.
                contact.setIsFavorite(cursor.getInt(13) != 0);

                // Adding contact to list
                contactList.add(contact);
            } while (cursor.moveToNext());
        }

        // return contact list
        return contactList;
    }

    /**
     * Builds the values for the contact; nothing is written to the database yet.
     *
     * @param contact contact we want to update
     * @return always 0
     */
    public int updateContact(Contact contact) {

        ContentValues values = new ContentValues();
        values.put(KEY_FIRST_NAME, contact.getFirstName()); // First Name
        values.put(KEY_LAST_NAME, contact.getLastName()); // Last Name
        values.put(KEY_DISPLAY_NAME, contact.getContactName());
        values.put(KEY_PHONE_NUMBER, contact.getPhoneNumber()); // Contact Phone
        values.put(KEY_XMPP_NAME, contact.getXmppUserName()); // Contact xmpp id
        values.put(KEY_SERVER_ID, contact.getServerId());
        values.put(KEY_IS_FAVORITE, contact.isFavorite()); // Whether contact is favorite or not
        values.put(KEY_PROFILE_PHOTO, contact.getProfilePictureUrl()); // Profile photo
        values.put(KEY_STATUS, contact.getStatus()); // Contact status / line text
        values.put(KEY_IS_BLOCKED, contact.getIsBlocked()); // Whether the user is blocked or not
        values.put(KEY_MUTE_EXPIRATION, contact.getMuteExpiration() + ""); // Mute expiration
        values.put(KEY_CURSOR_ID, contact.getCursorId()); // Contacts cursor id
        values.put(KEY_LOOKUP_KEY, contact.getLookUpKey()); // Contacts Lookup Key

        return 0;
    }

    /**
     * Delete a contact and close the database
     *
     * @param contact contact we want to delete
     */
    public void deleteContact(Contact contact) {
        // Deletes by primary id and then closes the database. open() must be called again before
        // any further use.
        database.delete(TABLE_CONTACTS, KEY_ID + " = ?", new String[]{String.valueOf(contact.getId())});
        database.close();
    }

    /**
     * Get contact count
     *
     * @return integer number of contacts
     */
    public int getContactsCount() {
        // Counts by loading every row through the cursor.
        String countQuery = "SELECT  * FROM " + TABLE_CONTACTS;

        Cursor cursor = database.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        // return count
        return count;
    }

    /**
     *
     *
     * CHAT OBJECT DATABASE START
     *
     *
     */

    /**
     * Add all chats to the database.
     * @param chats List of chats we want to add
     */
    public void addAllChat(ArrayList<ChatObject> chats){
        // Each chat is inserted separately; a failed insert is logged and the loop continues.
        for (int i = 0; i < chats.size(); i++) {
            ChatObject chat = chats.get(i);
            addChat(chat);
        }
    }

    /**
     * Creates the content values for the database to an specific chatObject
     * @param chatObject The chat object we want to get the content values for
     * @return ContentValues will return the Content values from this chat object
     */
    public ContentValues getContentValuesForChatObject(ChatObject chatObject){
        // No chat id is put here, so on insert the database assigns it. On update the existing id
        // is left unchanged.
        ContentValues values = new ContentValues();

        Log.d(TAG, "chatObject xmppId: " + chatObject.getXmppName());

        values.put(KEY_CHAT_TYPE,chatObject.getType()); // The type of the chat
        values.put(KEY_CHAT_XMPP_NAME,chatObject.getXmppName()); // The xmpp name of the chat
        values.put(KEY_CHAT_SERVER_ID,chatObject.getServerId());
        values.put(KEY_CHAT_PUBLIC_NAME,chatObject.getPublicName()); // The public name for the chat
        values.put(KEY_CHAT_PICTURE,chatObject.getProfilePicture()); // The chat picture
        values.put(KEY_CHAT_OWNER,chatObject.getOwner()); // The chat owner
        values.put(KEY_NEW_MESSAGE,chatObject.getNewMessageCounter()); // The new message counter
        values.put(KEY_CHAT_MUTE_EXPIRATION,chatObject.getMuteExpiration()); // Mute expiration
        values.put(KEY_ALLOW_INVITE,chatObject.getAllowInvitation()); // Invitation allowed

        return values;
    }

    /**
     * Adding a chat
     *
     * @param chatObject chatObject we want to save to database
     */
    public void addChat(ChatObject chatObject) {

        ContentValues values = new ContentValues();

        Log.d(TAG, "chatObject xmppId: " + chatObject.getXmppName());

        // Fill all of the chat objects content to the values object
        values = getContentValuesForChatObject(chatObject);

        // Inserting Row
        try {
            database.insert(TABLE_CHATS, null, values);
        } catch (Exception exce) {
            Log.i(TAG, "Exception " + exce.getMessage());
        }
    }



    /**
     * Get all of the chats
     *
     * @return List of chats
     */
    public List<ChatObject> getAllChats() {
        List<ChatObject> chatObjectList = new ArrayList<ChatObject>();

        String selectQuery = "SELECT * FROM " + TABLE_CHATS;

        Cursor cursor = database.rawQuery(selectQuery, null);

        // Looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {

                String profileImage;

                // Indexes 0 to 9 follow the chats table's column order: id, type, xmpp name,
                // server id, public name, picture, allow invite, counter, mute expiration, owner.
                int idObj = cursor.getInt(0); // Getting the chat id
                int typeObj = cursor.getInt(1); // Getting the chat type
                String xmppIdObj = cursor.getString(2); // Getting xmpp id
                int serverIdObj = cursor.getInt(3); // Getting serverid
                String pulbicNameObj = cursor.getString(4); // Getting public name
                profileImage = cursor.getString(5); // Getting profile image
                String allowInviteObj = cursor.getString(6); // Getting allow invite value
                int newChatMessageCounterObj = cursor.getInt(7); // Getting new chat message counter
                long muteExpirationObj = cursor.getLong(8); // Getting muteExpiration
                String ownerObj = cursor.getString(9); // Getting chat owner


                // Empty string as string value "null"
                if(profileImage.equals("null")){
                    profileImage = "";
                }


                ChatObject chatObject = new ChatObject(idObj,typeObj,xmppIdObj,pulbicNameObj,profileImage, serverIdObj, ownerObj, newChatMessageCounterObj,muteExpirationObj,allowInviteObj);

                // Adding chat to list
                chatObjectList.add(chatObject);
            } while (cursor.moveToNext());
        }

        // return chat list
        return chatObjectList;
    }

    /**
     * Delete all chats
     */
    public void deleteAllChats(){
        database.execSQL("DELETE FROM " + TABLE_CHATS);
    }

    /**
     * Update a chat object
     */
    public void updateChatObject(ChatObject chatObject) {
        Log.d(TAG,"updateChatObject called " + chatObject.toString());
        // Create the ContentValues and give it the chat content
        ContentValues values = getContentValuesForChatObject(chatObject);

        // updating the chat with the same xmpp name
        database.update(TABLE_CHATS, values, KEY_CHAT_XMPP_NAME + " = ?", new String[]{String.valueOf(chatObject.getXmppName())});
    }
}
