// Stand-in for the device's contacts provider (authority ContactsContract.AUTHORITY): the address book
// the app reads and edits. It is never in the manifest; the host (the tests and the start program)
// registers it with Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY).
// Real storage in SQLite: raw_contacts and data tables, one contact per raw contact (same _id), the
// contacts and data columns as views, the typed URIs (phones, emails) as the data view by mimetype.
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Serves contacts, raw contacts and data rows from SQLite views built in onCreate, and target maps
 * each URI to a view to read and a table to change. A contact's name here comes only from data1 of
 * a name, company, phone or email row. The device provider also uses nickname rows, and when a
 * name row has no display name it builds one from the given and family name parts.
 */
public class ContactsProvider extends ContentProvider {

    private static final int CONTACTS = 1, CONTACTS_ID = 2, CONTACTS_LOOKUP = 3, CONTACTS_LOOKUP_ID = 4,
            CONTACTS_PHOTO = 5, CONTACTS_DISPLAY_PHOTO = 6, RAW_CONTACTS = 7, RAW_CONTACTS_ID = 8,
            DATA = 9, DATA_ID = 10, PHONES = 11, EMAILS = 12;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String a = ContactsContract.AUTHORITY;
        MATCHER.addURI(a, "contacts", CONTACTS);
        MATCHER.addURI(a, "contacts/#", CONTACTS_ID);
        MATCHER.addURI(a, "contacts/lookup/*", CONTACTS_LOOKUP);
        MATCHER.addURI(a, "contacts/lookup/*/#", CONTACTS_LOOKUP_ID);
        MATCHER.addURI(a, "contacts/#/photo", CONTACTS_PHOTO);
        MATCHER.addURI(a, "contacts/#/display_photo", CONTACTS_DISPLAY_PHOTO);
        MATCHER.addURI(a, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(a, "raw_contacts/#", RAW_CONTACTS_ID);
        MATCHER.addURI(a, "data", DATA);
        MATCHER.addURI(a, "data/#", DATA_ID);
        MATCHER.addURI(a, "data/phones", PHONES);
        MATCHER.addURI(a, "data/emails", EMAILS);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "contacts2.db", null, 1) {
            @Override
            public void onConfigure(SQLiteDatabase db) {
                db.setForeignKeyConstraintsEnabled(true);
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                        + " account_type TEXT, aggregation_mode INTEGER NOT NULL DEFAULT 0)");
                StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " raw_contact_id INTEGER NOT NULL REFERENCES raw_contacts(_id) ON DELETE CASCADE, mimetype TEXT NOT NULL");
                StringBuilder dataColumns = new StringBuilder();
                for (int i = 1; i <= 15; i++) {
                    data.append(", data").append(i).append(i == 15 ? " BLOB" : " TEXT");
                    dataColumns.append(", d.data").append(i).append(" AS data").append(i);
                }
                db.execSQL(data.append(")").toString());
                db.execSQL("CREATE VIEW view_raw_contacts AS SELECT *, _id AS contact_id FROM raw_contacts");
                // The name a contact shows: its structured name, else its company, else its first number,
                // else its first email.
                db.execSQL("CREATE VIEW view_contacts AS SELECT _id, lookup, display_name, has_phone_number, photo_id,"
                        + " CASE WHEN photo_id IS NULL THEN NULL ELSE 'content://" + ContactsContract.AUTHORITY
                        + "/contacts/' || _id || '/display_photo' END AS photo_uri,"
                        + " CASE WHEN photo_id IS NULL THEN NULL ELSE 'content://" + ContactsContract.AUTHORITY
                        + "/contacts/' || _id || '/photo' END AS photo_thumb_uri FROM (SELECT r._id AS _id,"
                        + " '0r' || r._id AS lookup, COALESCE(" + first("data1", StructuredName.CONTENT_ITEM_TYPE, "data1")
                        + ", " + first("data1", Organization.CONTENT_ITEM_TYPE, "data1") + ", "
                        + first("data1", Phone.CONTENT_ITEM_TYPE, "data1") + ", "
                        + first("data1", Email.CONTENT_ITEM_TYPE, "data1") + ") AS display_name, "
                        + first("_id", Phone.CONTENT_ITEM_TYPE, "data1") + " IS NOT NULL AS has_phone_number, "
                        + first("_id", Photo.CONTENT_ITEM_TYPE, "data15") + " AS photo_id FROM raw_contacts r)");
                // Index 3 is the photo uri: FetchContacts reads it by position.
                db.execSQL("CREATE VIEW view_data AS SELECT d._id AS _id, c._id AS contact_id,"
                        + " c.display_name AS display_name, c.photo_uri AS photo_uri,"
                        + " d.raw_contact_id AS raw_contact_id, d.mimetype AS mimetype" + dataColumns
                        + ", c.lookup AS lookup, c.photo_id AS photo_id, c.photo_thumb_uri AS photo_thumb_uri,"
                        + " c.has_phone_number AS has_phone_number FROM data d JOIN view_contacts c ON c._id = d.raw_contact_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The given column of the raw contact's first data row of a kind whose value column is set. */
    private static String first(String column, String mimetype, String valueColumn) {
        return "(SELECT " + column + " FROM data WHERE raw_contact_id = r._id AND mimetype = "
                + DatabaseUtils.sqlEscapeString(mimetype) + " AND " + valueColumn + " IS NOT NULL ORDER BY _id LIMIT 1)";
    }

    /** The view a URI reads, its table, and the URI's own condition joined to the caller's selection. */
    private static class Target {
        String view, table, where;
        String[] args;

        Target(String view, String table, String condition, String[] conditionArgs, String selection, String[] selectionArgs) {
            this.view = view;
            this.table = table;
            where = condition;
            if (selection != null && selection.length() > 0)
                where = condition == null ? selection : condition + " AND (" + selection + ")";
            int n = conditionArgs == null ? 0 : conditionArgs.length, m = selectionArgs == null ? 0 : selectionArgs.length;
            if (n + m > 0) {
                args = new String[n + m];
                for (int i = 0; i < n; i++) args[i] = conditionArgs[i];
                for (int i = 0; i < m; i++) args[n + i] = selectionArgs[i];
            }
        }
    }

    private static Target target(Uri uri, String selection, String[] selectionArgs) {
        String last = uri.getLastPathSegment();
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return new Target("view_contacts", "raw_contacts", null, null, selection, selectionArgs);
            case CONTACTS_ID:
                return new Target("view_contacts", "raw_contacts", "_id = ?", new String[]{last}, selection, selectionArgs);
            case CONTACTS_LOOKUP:
                return new Target("view_contacts", "raw_contacts", "lookup = ?", new String[]{last}, selection, selectionArgs);
            case CONTACTS_LOOKUP_ID:
                return new Target("view_contacts", "raw_contacts", "lookup = ? AND _id = ?",
                        new String[]{uri.getPathSegments().get(2), last}, selection, selectionArgs);
            case CONTACTS_PHOTO:
                return new Target("view_data", "data", "contact_id = ? AND _id = photo_id",
                        new String[]{uri.getPathSegments().get(1)}, selection, selectionArgs);
            case RAW_CONTACTS:
                return new Target("view_raw_contacts", "raw_contacts", null, null, selection, selectionArgs);
            case RAW_CONTACTS_ID:
                return new Target("view_raw_contacts", "raw_contacts", "_id = ?", new String[]{last}, selection, selectionArgs);
            case DATA:
                return new Target("view_data", "data", null, null, selection, selectionArgs);
            case DATA_ID:
                return new Target("view_data", "data", "_id = ?", new String[]{last}, selection, selectionArgs);
            case PHONES:
                return new Target("view_data", "data", "mimetype = ?", new String[]{Phone.CONTENT_ITEM_TYPE}, selection, selectionArgs);
            case EMAILS:
                return new Target("view_data", "data", "mimetype = ?", new String[]{Email.CONTENT_ITEM_TYPE}, selection, selectionArgs);
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target t = target(uri, selection, selectionArgs);
        return helper.getReadableDatabase().query(t.view, projection, t.where, t.args, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, while the device provider answers with the ContactsContract
        // MIME types such as Contacts.CONTENT_TYPE.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                return ContentUris.withAppendedId(RawContacts.CONTENT_URI,
                        helper.getWritableDatabase().insertOrThrow("raw_contacts", "account_name", values));
            case DATA:
                return ContentUris.withAppendedId(Data.CONTENT_URI,
                        helper.getWritableDatabase().insertOrThrow("data", null, values));
        }
        throw new UnsupportedOperationException("Cannot insert into " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target t = target(uri, selection, selectionArgs);
        // Only data URIs can be updated here, and contact or raw contact URIs throw; the device
        // provider also accepts updates through those, such as setting the starred flag.
        if (!t.table.equals("data")) throw new UnsupportedOperationException("Cannot update " + uri);
        // A data row stays with its raw contact and kind; only its values change.
        values = new ContentValues(values);
        values.remove(Data._ID);
        values.remove(Data.RAW_CONTACT_ID);
        values.remove(Data.MIMETYPE);
        if (values.size() == 0) return 0;
        return helper.getWritableDatabase().update("data", values, inView(t), t.args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target t = target(uri, selection, selectionArgs);
        return helper.getWritableDatabase().delete(t.table, inView(t), t.args);
    }

    private static String inView(Target t) {
        return "_id IN (SELECT _id FROM " + t.view + (t.where == null ? "" : " WHERE " + t.where) + ")";
    }

    /** A batch is applied whole or not at all, as on the device. */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    /** The contact's photo (contacts/#/photo and contacts/#/display_photo), read only. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int match = MATCHER.match(uri);
        if (match != CONTACTS_PHOTO && match != CONTACTS_DISPLAY_PHOTO) throw new FileNotFoundException(uri.toString());
        // Both URIs give the same data15 thumbnail blob, and the mode is ignored. The device
        // provider serves display_photo from a larger photo that it stores apart from that
        // thumbnail.
        Uri photoUri = Uri.withAppendedPath(ContentUris.withAppendedId(Contacts.CONTENT_URI,
                Long.parseLong(uri.getPathSegments().get(1))), Contacts.Photo.CONTENT_DIRECTORY);
        Cursor c = query(photoUri, new String[]{Photo.PHOTO}, null, null, null);
        byte[] photo = c.moveToFirst() ? c.getBlob(0) : null;
        c.close();
        if (photo == null) throw new FileNotFoundException("No photo for " + uri);
        try {
            Context context = getContext();
            File file = File.createTempFile("photo", ".jpg", context.getCacheDir());
            FileOutputStream out = new FileOutputStream(file);
            out.write(photo);
            out.close();
            ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            file.delete();
            return fd;
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }
}
