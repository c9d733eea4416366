/*
 * Holds one device contact in memory and saves it through the Android contacts provider. Built
 * with an id other than -1, it reads that contact's names, company, note, phones, emails,
 * websites, events, postal addresses and IM handles from ContactsContract rows and probes for a
 * photo URI; built with -1, it starts empty. Callers edit it through setters and through the
 * position-based add, set and remove methods on its lists. createContact then inserts a brand-new
 * raw contact in one batch. For a loaded contact it also deletes the old one and adopts the new
 * contact id, so an edit replaces the contact instead of updating it.
 */
package talrora;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.MediaStore;
import android.util.Log;

import app.android.myhappy.com.CentralActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import utils.FetchContacts;

public class MyHappyContact {

    /**
     * Name, company and note fields start as empty strings, which createContact skips the same way
     * it skips null. profilePhotPath alone starts null; it is read only when neither a bitmap nor
     * photoUri is set at save time.
     */
    private String displayName = "", firstname = "", familyName = "", prefix = "", middle_name = "", sufix = "", company = "", tittle = "",
            notes = "", profilePhotPath = null;

    /**
     * Set at load time to the contact's photo directory URI when getPhotoContactUri finds a
     * readable photo. setProfilePhotPath clears it so that a newly chosen path is used in
     * createContact.
     */
    private Uri photoUri;
    /**
     * The int ids taken by the remove and set methods are positions in these lists, not provider
     * row ids.
     */
    private List<PhoneNumbers> phoneNumberList;
    private List<Emails> emailList;
    private List<IMList> imList;
    private List<WebSite> webSiteList;
    private List<Address> addressList;
    private List<EventDate> eventDate;
    /**
     * Label arrays loaded once in the constructor; the first four come from Android framework
     * resources.
     */
    private String[] phoneTypes, emailTypes, imTypes, postalAddressTypes, eventDateTypes;
    private Context context;
    /**
     * Holds -1 for a contact that has not been stored. After a save of an existing contact it
     * holds the contact id of the new raw contact.
     */
    private long contactID = 0;
    /**
     * When non-null at save time, this bitmap becomes the photo and photoUri and profilePhotPath
     * are not read. When null, createContact may decode one of those sources into it, and it then
     * stays set for later saves.
     */
    private Bitmap profilePictureBitmap = null;
    /**
     * Guard for createContact: while true, a call returns at once without saving. createContact
     * sets it before building the batch and clears it after the batch, even when the batch throws
     * one of the caught exceptions.
     */
    private boolean isUpdateRunning = false;

    public Bitmap getProfilePictureBitmap() {
        return profilePictureBitmap;
    }

    public void setProfilePictureBitmap(Bitmap profilePictureBitmap) {
        this.profilePictureBitmap = profilePictureBitmap;
    }

    /**
     * Pass -1 for a new, empty contact. Any other id makes the constructor run synchronous
     * provider queries for that contact and a photo probe on the calling thread before it returns.
     */
    public MyHappyContact(long contactID, Context context) {
        this.contactID = contactID;
        this.context = context;
        imList = new ArrayList<>();
        phoneTypes = context.getResources().getStringArray(android.R.array.phoneTypes);
        emailTypes = context.getResources().getStringArray(android.R.array.emailAddressTypes);
        imTypes = context.getResources().getStringArray(android.R.array.imProtocols);
        postalAddressTypes = context.getResources().getStringArray(android.R.array.postalAddressTypes);
        // These labels are local and are indexed by Event's type: custom 0, anniversary 1, other 2,
        // birthday 3.
        eventDateTypes = new String[] {"Custom", "Anniversary", "Other", "Birth Day"};
        phoneNumberList = new ArrayList<>();
        emailList = new ArrayList<>();
        webSiteList = new ArrayList<>();
        addressList = new ArrayList<>();
        eventDate = new ArrayList<>();
        isUpdateRunning = false;
        // readContacts appends into the lists created above, so this call must follow their
        // creation. getPhotoContactUri reads the contactID field, which is already set.
        if (contactID != -1) {
            readContacts(context, this.contactID);
            photoUri = getPhotoContactUri();
        }
    }

    /**
     * The getters return the live lists, so changes a caller makes to them go straight into what
     * createContact saves. The setters replace the list object, and the add, set and remove
     * methods then work on the replacement.
     */
    public List<EventDate> getEventDate() {
        return eventDate;
    }

    public void setEventDate(List<EventDate> eventDate) {
        this.eventDate = eventDate;
    }

    public List<IMList> getImList() {
        return imList;
    }


    public List<Address> getAddressList() {
        return addressList;
    }

    public void setAddressList(List<Address> addressList) {
        this.addressList = addressList;
    }

    public List<WebSite> getWebSiteList() {
        return webSiteList;
    }

    public List<PhoneNumbers> getPhoneNumberList() {
        return phoneNumberList;
    }

    public void setPhoneNumberList(List<PhoneNumbers> phoneNumberList) {
        this.phoneNumberList = phoneNumberList;
    }

    /**
     * The id is an int, so List.remove(int) removes by position. An id at or past the size is
     * ignored silently, but a negative id reaches remove and throws IndexOutOfBoundsException.
     * Removing shifts later entries down by one, so any positions a caller still holds now point
     * one entry further along.
     */
    public void removeAddressFromList(int id) {
        if (addressList != null && id < addressList.size())
            addressList.remove(id);
    }

    public void removePhoneNumberFromList(int id) {
        if (phoneNumberList != null && id < phoneNumberList.size())
            phoneNumberList.remove(id);
    }

    public void removeWebSiteFromList(int id) {
        if (webSiteList != null && id < webSiteList.size())
            webSiteList.remove(id);
    }
    public void removeIMFromList(int id) {
        if (imList != null && id < imList.size())
            imList.remove(id);
    }
    public void removeEmailFromList(int id) {
        if (emailList != null && id < emailList.size())
            emailList.remove(id);
    }

    /**
     * Follows the same position rule as the other remove methods. A list replaced with null
     * through its setter is tolerated here as well.
     */
    public void removeEventDateFromList(int id) {
        if (eventDate != null && id < eventDate.size())
            eventDate.remove(id);
    }



    /**
     * wich selects the field: 0 street, 1 city, 2 region, 3 postcode, 4 country; any other value
     * does nothing. An id at or past the list size is only logged. For example, id 2 with two
     * addresses logs "id to large: 2  array size is: 2" and changes nothing.
     */
    public void setAddressListObject(int id, int wich, String text) {
        switch (wich) {
            case 0:  if (addressList.size()> id)
                addressList.get(id).setStreet(text);
            else  Log.e("setAddressListObject", "id to large: "+id +"  array size is: "+addressList.size());
            break;
            case 1: if (addressList.size()> id)
                addressList.get(id).setCity(text);
            else  Log.e("setAddressListObject", "id to large: "+id +"  array size is: "+addressList.size());
                break;
            case 2: if (addressList.size()> id)
                addressList.get(id).setRegion(text);
            else  Log.e("setAddressListObject", "id to large: "+id +"  array size is: "+addressList.size());
                break;
            case 3: if (addressList.size()> id)
                addressList.get(id).setPostcode(text);
            else  Log.e("setAddressListObject", "id to large: "+id +"  array size is: "+addressList.size());
                break;
            case 4:if (addressList.size()> id)
                addressList.get(id).setCountry(text);
            else  Log.e("setAddressListObject", "id to large: "+id +"  array size is: "+addressList.size());
                break;
        }
    }

    /**
     * Replaces the address text of an existing entry in place and keeps its type. It never
     * appends, so a new row must first be added with addNewEmail.
     */
    public void setEmailListObject(int id, String email) {
        if (emailList.size()> id)
            emailList.get(id).setEmail(email);
        else  Log.e("setEmailListObject", "id to large: "+id +"  array size is: "+emailList.size());
    }

    /**
     * Opens the full-size display photo of the given contact id, which need not be this object's
     * contactID. It returns null when opening throws an IOException, for example when the contact
     * has no display photo. A returned stream belongs to the caller, who must close it.
     */
    public InputStream openDisplayPhoto(long contactId) {
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
        FileInputStream fis = null;
        try {
            AssetFileDescriptor fd = context.getContentResolver().openAssetFileDescriptor(photoUri, "r");
            fis = fd.createInputStream();
        } catch (IOException e) {

        }
        return fis;
    }


    /**
     * Changes only the website text; the type the entry was built with is kept.
     */
    public void setWebSiteObject(int id, String webSite) {
        if (webSiteList.size()> id)
            webSiteList.get(id).setWebSite(webSite);
        else  Log.e("setWebSiteObject", "id to large: "+id +"  array size is: "+webSiteList.size());
    }

    /**
     * Same in-place rule as setEmailListObject. The text is stored as given, without the
     * whitespace and bracket stripping that readContacts applies to loaded numbers.
     */
    public void sePhoneListObject(int id, String phone) {
        if (phoneNumberList.size()> id)
            phoneNumberList.get(id).setPhoneNumber(phone);
        else  Log.e("sePhoneListObject", "id to large: "+id +"  array size is: "+phoneNumberList.size());
    }

    /**
     * Changes only the IM handle text; the entry's type stays as it was.
     */
    public void seIMListObject(int id, String im) {
        if (imList.size()> id)
            imList.get(id).setIm(im);
        else  Log.e("seIMListObject", "id to large: "+id +"  array size is: "+imList.size());
    }

    /**
     * The date string is stored as given and later written to the Event START_DATE column; nothing
     * here checks its format.
     */
    public void seEventDateListObject(int id, String date) {
        if (eventDate.size()> id)
            eventDate.get(id).setDate(date);
        else  Log.e("seEventDateListObject", "id to large: "+id +"  array size is: "+eventDate.size());
    }


    /**
     * The getters for the label arrays return the internal arrays, so writing into one changes the
     * labels every later caller of this object sees.
     */
    public String[] getEmailTypes() {
        return emailTypes;
    }

    public String[] getImTypes() {
        return imTypes;
    }

    public String[] getPhoneTypes() {
        return phoneTypes;
    }

    public String[] getPostalAddressTypes() {
        return postalAddressTypes;
    }

    public String[] getEventDateTypes() {
        return eventDateTypes;
    }

    /**
     * The add methods append with no duplicate or emptiness check. Entries with null or empty text
     * are filtered out only when createContact runs, and addresses are saved even when empty.
     */
    public void addNewEventDate(EventDate eventDates) {
        eventDate.add(eventDates);
    }
    public void addNewPhone (PhoneNumbers phone) {
        phoneNumberList.add(phone);
    }

    public void addNewEmail(Emails email) {
        emailList.add(email);
    }

    public void addNewIm(IMList im) {
        imList.add(im);
    }

    public void addNewWebSite(WebSite webSite) {
        webSiteList.add(webSite);
    }

    public void addNewAddress(Address address) {
        addressList.add(address);
    }

    public List<Emails> getEmailList() {
        return emailList;
    }

    public void setEmailList(List<Emails> emailList) {
        this.emailList = emailList;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Saved as StructuredName.DISPLAY_NAME. readContacts fills it from the Contacts row's display
     * name, not from the StructuredName row.
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getFirstName() {
        return firstname;
    }

    public void setFirstName(String firstname) {
        this.firstname = firstname;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getCompany() {
        return company;
    }

    /**
     * An empty or null company makes createContact write no organization row, so a title set
     * without a company is not saved.
     */
    public void setCompany(String company) {
        this.company = company;
    }

    public String getTittle() {
        return tittle;
    }

    public void setTittle(String tittle) {
        this.tittle = tittle;
    }

    /**
     * Read by createContact only when profilePictureBitmap is null; it takes priority over
     * profilePhotPath.
     */
    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
    }


    public Uri getPhotoUri() {
        return photoUri;
    }

    /**
     * Clearing photoUri here makes the save fall through to this path when no bitmap is set. The
     * string is later passed through Uri.parse and opened with the content resolver, so it must be
     * in a form that the resolver can open.
     */
    public void setProfilePhotPath(String profilePhotPath) {
        this.profilePhotPath = profilePhotPath;
        photoUri = null;
    }

    /**
     * Works in two stages. First a Data query confirms that a Photo-mimetype row exists for
     * contactID. Then openContactPhotoInputStream, with preferHighres true, confirms that image
     * bytes can actually be opened. The method returns the contact's photo directory URI only when
     * both stages succeed. It returns null for an empty cursor, a null cursor, an exception in the
     * query, or no stream.
     */
    private Uri getPhotoContactUri() {
        ContentResolver contentResolver = context.getContentResolver();
        try {
            Cursor cursor = contentResolver
                    .query(ContactsContract.Data.CONTENT_URI, null,
                            ContactsContract.Data.CONTACT_ID + "=" + contactID + " AND " + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null, null
                    );

            if (cursor != null) {

                // An empty cursor means the contact has no photo row; it is closed before
                // returning.
                if (!cursor.moveToFirst()) {
                    Log.i("getPhotoUri", "cursor cant move to first");
                    cursor.close();
                    return null; // no photo
                }
            } else {
                Log.i("getPhotoUri", "cursor null");
                return null; // error in cursor process
            }
            Log.i("getPhotoUri", "cursor.close");
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("getPhotoUri", e.getMessage().toString());
            return null;
        }


        // person is the aggregated contact URI. The returned value appends
        // Contacts.Photo.CONTENT_DIRECTORY to it, which addresses the contact's photo.
        Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactID);

        InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, person, true);


        // The stream is opened only as a probe and is closed at once; callers receive a URI, not
        // image data.
        if (is != null) {
            Log.i("getPhotoUri", "This will always succeed when assigned to an ImageView!");
            try {
                Log.i("getPhotoUri", "is.close");

                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        } else
            Log.i("getPhotoUri", "Your contact doesn't have a valid photo");
        return null;
    }


    /**
     * Queries the Contacts table for contactId and, for the matching row, runs one Data query per
     * kind: structured name, organization, phones, emails, websites, events, note, postal
     * addresses, IM handles and organization again. Results are appended, so calling it twice on
     * one object duplicates list entries. Name, company and title keep the values of the last row
     * read, while the note keeps the first. An unknown id leaves every field at its default. It
     * uses the context argument rather than the field.
     */
    public void readContacts(Context context, long contactId) {
        ContentResolver cr = context.getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, ContactsContract.Contacts._ID + " = ?", new String[]{contactId + ""}, null);
        // Contacts._ID is unique, so the outer loop body runs at most once.
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                // NAMES
                Cursor cursor = null;
                // The name query uses the method's contactId argument. The later queries use
                // contactId2, read back from the Contacts row, which for the matching row holds
                // the same id.
                String where = Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?";
                String[] params = new String[]{contactId + "", StructuredName.CONTENT_ITEM_TYPE};
                cursor = cr.query(ContactsContract.Data.CONTENT_URI, null, where, params, null);
                while (cursor.moveToNext()) {
                    // Cursor.getString returns null for a null column value, so these fields can
                    // become null. This is why the save code checks for null before it checks
                    // length.
                    firstname = cursor.getString(cursor.getColumnIndex(StructuredName.GIVEN_NAME));
                    familyName = cursor.getString(cursor.getColumnIndex(StructuredName.FAMILY_NAME));
                    prefix = cursor.getString(cursor.getColumnIndex(StructuredName.PREFIX));
                    middle_name = cursor.getString(cursor.getColumnIndex(StructuredName.MIDDLE_NAME));
                    sufix = cursor.getString(cursor.getColumnIndex(StructuredName.SUFFIX));

                    Log.i("Names", " |prefix: " + prefix + " |firstName: " + firstname + " |middle_name: " + middle_name + " |familyName: " + familyName + " |sufix:  " + sufix);
                }


                // get Organization and Title for contact
                where = ContactsContract.Data.MIMETYPE + " = ? AND " + Data.CONTACT_ID + " = ?";
                params = new String[]{Organization.CONTENT_ITEM_TYPE, contactId + ""};
                // StructuredName.DISPLAY_NAME and Organization.COMPANY both name the data1 column,
                // so the rows come back sorted by company. With several organization rows, the
                // alphabetically last company and its title are the ones left in the fields.
                Cursor companyCur = cr.query(ContactsContract.Data.CONTENT_URI, null, where, params, StructuredName.DISPLAY_NAME);
                while (companyCur.moveToNext()) {
                    tittle = companyCur.
                            getString(companyCur.getColumnIndex(Organization.TITLE));
                    company = companyCur.
                            getString(companyCur.getColumnIndex(Organization.COMPANY));
                    Log.i("COMPANY", "company: " + company + "    tittle: " + tittle);
                }
                companyCur.close();

                final String _ID = ContactsContract.Contacts._ID;
                final String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;
                final String HAS_PHONE_NUMBER = ContactsContract.Contacts.HAS_PHONE_NUMBER;

                String contactId2 = cur.getString(cur.getColumnIndex(_ID));
                String name = cur.getString(cur.getColumnIndex(DISPLAY_NAME));
                // displayName takes the aggregated contact's display name from the Contacts row,
                // which can differ from the given and family names read above.
                displayName = name;
                // This one map is checked for both phones and emails, so a value is added only
                // once across the two kinds, and the first row read keeps its type.
                HashMap<String, String> mapNoDuplicates = new HashMap<>();
                // HAS_PHONE_NUMBER is read as text and parsed; phone rows are queried only when it
                // is above zero.
                if (Integer.parseInt(cur.getString(cur.getColumnIndex(HAS_PHONE_NUMBER))) > 0) {
                    Log.i("All info " + name, "name and id: name : " + name + ", ID : " + contactId2);
                    // get the phone number
                    Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId2}, null);
                    while (pCur.moveToNext()) {
                        String phone = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        int type = pCur.getInt(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                        // Removes whitespace, hyphens and round brackets before the duplicate
                        // check. For example, "555 123-4567" and "(555)1234567" both become
                        // "5551234567", so only the first of them is kept; a leading plus sign is
                        // not removed.
                        phone = phone.replaceAll("[\\s]|[-()]", "");
                        if (!mapNoDuplicates.containsKey(phone)) {
                            mapNoDuplicates.put(phone, phone);
                            phoneNumberList.add(new PhoneNumbers(phone, type));
                        }
                        Log.i("All info " + name, "phone number: phone : " + phone + " phone type: " + type);

                    }
                    pCur.close();
                }
                // get email and type

                Cursor emailCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contactId2}, null);
                while (emailCur.moveToNext()) {
                    String email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

                    int emailType = emailCur.getInt(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                    if (!mapNoDuplicates.containsKey(email)) {
                        mapNoDuplicates.put(email, email);
                        emailList.add(new Emails(email, emailType));
                    }
                    Log.i("All info " + name, "get email and type: Email " + email + " Email Type : " + emailType);
                }
                emailCur.close();
                // GET WEB SITE
                where = ContactsContract.CommonDataKinds.Organization.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?";
                params = new String[]{contactId2, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE};
                cursor = cr.query(ContactsContract.Data.CONTENT_URI, null, where, params, null);
                while (cursor.moveToNext()) {
                    String webSite = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.DATA));
                    int imType = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.TYPE));
                    Log.i("All info " + name, "website type:  website: " + webSite + "  type: " + imType);
                    webSiteList.add(new WebSite(webSite, imType));
                }
                cursor.close();
                // ge event date
                where = ContactsContract.CommonDataKinds.Organization.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?";
                params = new String[]{contactId2, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE};
                cursor = cr.query(ContactsContract.Data.CONTENT_URI, null, where, params, null);
                while (cursor.moveToNext()) {
                    // START_DATE is kept as the provider's raw string; nothing parses it.
                    String eventDateString = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
                    int eventTypeType = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE));
                    Log.i("All info " + name, "event type:  event start date: " + eventDateString + "  type: " + eventTypeType);
                    eventDate.add(new EventDate(eventDateString, eventTypeType));
                }
                cursor.close();
                // get note
                where = ContactsContract.CommonDataKinds.Organization.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?";
                params = new String[]{contactId2, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE};
                cursor = cr.query(ContactsContract.Data.CONTENT_URI, null, where, params, null);
                // Only the first note row is read; any further note rows for the contact are
                // ignored.
                if (cursor.moveToFirst()) {
                    String note = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
                    Log.i("All info " + name, "Get note: Note " + note);

                    notes = note;
                }
                cursor.close();
                //Get Postal Address....
                where = ContactsContract.CommonDataKinds.Organization.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?";
                params = new String[]{contactId2, StructuredPostal.CONTENT_ITEM_TYPE};
                cursor = cr.query(ContactsContract.Data.CONTENT_URI, null, where, params, null);
                while (cursor.moveToNext()) {
                    String poBox = cursor.getString(cursor.getColumnIndex(StructuredPostal.POBOX));
                    String street = cursor.getString(cursor.getColumnIndex(StructuredPostal.STREET));
                    String city = cursor.getString(cursor.getColumnIndex(StructuredPostal.CITY));
                    String state = cursor.getString(cursor.getColumnIndex(StructuredPostal.REGION));
                    String postalCode = cursor.getString(cursor.getColumnIndex(StructuredPostal.POSTCODE));
                    String country = cursor.getString(cursor.getColumnIndex(StructuredPostal.COUNTRY));
                    int type = cursor.getInt(cursor.getColumnIndex(StructuredPostal.TYPE));
                    // The constructor takes type first, then street, city, region, postcode and
                    // country, in that order.
                    addressList.add(new Address(type, street, city, state, postalCode, country));
                    Log.i("PostCode", addressList.get(addressList.size() - 1).toString());
                    Log.i("All info " + name, "Postal Address: poBox: " + poBox + " street: " + street + " city: " + city + " state: " + state + " postalCode: " + postalCode + " country: " + country + " type: " + type);

                }
                cursor.close();
                //Get Instant Messenger....
                where = ContactsContract.CommonDataKinds.Organization.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?";
                params = new String[]{contactId2, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE};
                cursor = cr.query(ContactsContract.Data.CONTENT_URI, null, where, params, null);
                while (cursor.moveToNext()) {
                    String imName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA));
                    int imType = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Im.TYPE));
                    Log.i("All info " + name, "im type:  imName: " + imName + " imType: " + imType);
                    imList.add(new IMList(imName, imType));
                }
                cursor.close();

                //Get Organizations.
                where = ContactsContract.CommonDataKinds.Organization.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?";
                params = new String[]{contactId2, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
                cursor = cr.query(ContactsContract.Data.CONTENT_URI, null, where, params, null);

                if (cursor.moveToFirst()) {
                    String orgName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
                    String title = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
                    Log.i("All info " + name, "Get Organizations:  orgName: " + orgName + " title: " + title);
                }
                cursor.close();
            }
        }
    }

    public boolean isUpdateRunning() {
        return isUpdateRunning;
    }

    public void setIsUpdateRunning(boolean updateRunning) {
        isUpdateRunning = updateRunning;
    }

    /**
     * Saves the in-memory contact as a brand-new raw contact in one applyBatch call. Every data
     * insert back-references the raw contact insert at index 0 of ops, which is why that insert
     * must stay first. When contactID is not -1, the old contact is deleted only after the batch
     * returns without an exception, and contactID moves to the new contact. The shared contact
     * list is then refreshed.
     */
    public void createContact() {
        // A call made while a save is in progress, or after a caller has set the flag through
        // setIsUpdateRunning, returns without doing anything.
        if (!isUpdateRunning) {

            isUpdateRunning = true;
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

            // Null account type and name give a local raw contact. AGGREGATION_MODE_DISABLED keeps
            // the provider from merging it with other raw contacts, so it gets its own contact id
            // and is not part of the old contact deleted later in this method.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                    .withValue(ContactsContract.RawContacts.AGGREGATION_MODE, ContactsContract.RawContacts.AGGREGATION_MODE_DISABLED)
                    .build());


            Log.i("Names", " |prefix: " + prefix + " |firstName: " + firstname + " |middle_name: " + middle_name + " |familyName: " + familyName + " |sufix:  " + sufix);

            // The name parts share one StructuredName row and the note gets its own Note row. Each
            // value is added only when it is non-null and non-empty. Empty strings, the field
            // defaults, therefore add nothing.
            ContentProviderOperation.Builder nameBuilder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            // Without this flag, a name insert carrying only the mimetype would be added. For
            // example, a contact that has only a phone number gets no name row at all.
            boolean hasName = false;
            if (displayName != null && displayName.length() > 0) {
                nameBuilder.withValue(StructuredName.DISPLAY_NAME, displayName);
                hasName = true;
            }

            if (firstname != null && firstname.length() > 0) {
                nameBuilder.withValue(StructuredName.GIVEN_NAME, firstname);
                hasName = true;
            }

            if (familyName != null && familyName.length() > 0) {
                nameBuilder.withValue(StructuredName.FAMILY_NAME, familyName);
                hasName = true;
            }

            if (prefix != null && prefix.length() > 0) {
                nameBuilder.withValue(StructuredName.PREFIX, prefix);
                hasName = true;
            }
            if (middle_name != null && middle_name.length() > 0) {
                nameBuilder.withValue(StructuredName.MIDDLE_NAME, middle_name);
                hasName = true;
            }

            if (sufix != null && sufix.length() > 0) {
                nameBuilder.withValue(StructuredName.SUFFIX, sufix);
                hasName = true;
            }
            if (hasName) {
                ops.add(nameBuilder.build());
            }
            if (notes != null && notes.length() > 0) {

                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, Note.CONTENT_ITEM_TYPE)
                        .withValue(Note.NOTE, notes)

                        .build());
            }
            // ------------------------------------------------------ Phone Number
            for (int index = 0; index < phoneNumberList.size(); index++) {
                Log.i("phoneNumberList", "phone: " + phoneNumberList.get(index).getPhoneNumber());
                // Entries with a null or empty number are skipped. getType() is saved unchanged as
                // the Phone.TYPE code, and the loops below apply the same rule to their own kinds.
                if (phoneNumberList.get(index).getPhoneNumber() != null && phoneNumberList.get(index).getPhoneNumber().length() > 0) {

                    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                            .withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                            .withValue(Phone.NUMBER, phoneNumberList.get(index).getPhoneNumber())
                            .withValue(Phone.TYPE, phoneNumberList.get(index).getType())

                            .build());
                }
            }

            // ------------------------------------------------------ Email
            for (int index = 0; index < emailList.size(); index++) {

                Log.i("emailList", "email: " + emailList.get(index).getEmail());
                if (emailList.get(index).getEmail() != null && emailList.get(index).getEmail().length() > 0) {

                    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                            .withValue(ContactsContract.Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
                            .withValue(Email.ADDRESS, emailList.get(index).getEmail())
                            .withValue(Email.TYPE, emailList.get(index).getType())

                            .build());
                }
            }

            // ------------------------------------------------------ im
            for (int index = 0; index < imList.size(); index++) {

                Log.i("imList", "im: " + imList.get(index).getIm());
                if (imList.get(index).getIm() != null && imList.get(index).getIm().length() > 0) {

                    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Im.DATA, imList.get(index).getIm())
                            .withValue(ContactsContract.CommonDataKinds.Im.TYPE, imList.get(index).getType())

                            .build());
                }
            }
            // ------------------------------------------------------ EventDate
            for (int index = 0; index < eventDate.size(); index++) {

                Log.i("eventDateList", "eventDate: " + eventDate.get(index).getDate());
                // Event rows are written from the date string as stored, with START_DATE and the
                // entry's type code.
                if (eventDate.get(index).getDate() != null && eventDate.get(index).getDate().length() > 0) {

                    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Event.START_DATE, eventDate.get(index).getDate())
                            .withValue(ContactsContract.CommonDataKinds.Event.TYPE, eventDate.get(index).getType())

                            .build());
                }
            }



            // ------------------------------------------------------ Website
            for (int index = 0; index < webSiteList.size(); index++) {


                Log.i("webSiteList", "website: " + webSiteList.get(index).getWebSite());
                if (webSiteList.get(index).getWebSite() != null && webSiteList.get(index).getWebSite().length() > 0) {

                    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Website.DATA, webSiteList.get(index).getWebSite())
                            .withValue(ContactsContract.CommonDataKinds.Website.TYPE, webSiteList.get(index).getType())

                            .build());
                }
            }


            // ------------------------------------------------------ Organization
            if (company != null && tittle != null && !company.equals("")) {
                // Written only when company is non-empty and tittle is non-null; an empty tittle
                // is still written with the company. The row is typed as a work organization.
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE,
                                Organization.CONTENT_ITEM_TYPE)
                        .withValue(Organization.COMPANY, company)
                        .withValue(Organization.TYPE, Organization.TYPE_WORK)
                        .withValue(Organization.TITLE, tittle)
                        .withValue(Organization.TYPE, Organization.TYPE_WORK)
                        .build());
            }

            // ------------------------------------------------------ Address

            for (int index = 0; index < addressList.size(); index++) {
                // Addresses have no emptiness check, so an entry whose parts are all empty still
                // produces a StructuredPostal row.
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                        .withValue(Data.MIMETYPE, ContactsContract
                                .CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, addressList.get(index).getStreet())
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, addressList.get(index).getCity())
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, addressList.get(index).getRegion())
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, addressList.get(index).getPostcode())
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, addressList.get(index).getCountry())
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, addressList.get(index).getType())

                        .build());
            }


            // ------------------------------------------------------ PROFILE PICTURE

            try {
                // The photo source is chosen in order: an existing bitmap first, then photoUri,
                // then profilePhotPath. The first source found is decoded into
                // profilePictureBitmap, which then stays set on this object.
                if (profilePictureBitmap == null) {
                    if (photoUri != null) {

                        profilePictureBitmap = MediaStore.Images.Media.
                                getBitmap(context.getContentResolver(), photoUri);
                        Log.i("PHOTO   1111", "photoUri not null");
                    } else if (profilePhotPath != null) {
                        Log.i("PHOTO   1111", "profilePhotPath not null  " + profilePhotPath);
                        profilePictureBitmap = MediaStore.Images.Media.
                                getBitmap(context.getContentResolver(), Uri.parse(profilePhotPath));
                    }
                }


                if (profilePictureBitmap == null)
                    Log.i("PHOTO   1111", "bitmap null");
                else {
                    Log.i("PHOTO   1111", "bitmap not null");
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // Compressed to JPEG at quality 100 and inserted as Photo.PHOTO bytes in the
                    // same batch, so the photo row is created together with the rest of the
                    // contact.
                    profilePictureBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    byte[] image;
                    image = stream.toByteArray();
                    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                            .withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE)
                            .withValue(Photo.PHOTO, image)
                            .build());
                }

            } catch (IOException e) {
                // A decode failure only skips the photo; the batch below still runs.
                e.printStackTrace();
                Log.i("PHOTO   1111", e.getMessage().toString());
            }


            try {
                // ops always holds the raw contact insert at index 0, so result 0 is that insert
                // and its uri names the new raw contact.
                ContentProviderResult[] contentProviderResult = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                Uri user = contentProviderResult[0].uri;
                // The URI names the new raw contact, so the contact it belongs to is looked up.
                long contactID = -1;
                Cursor rawCursor = context.getContentResolver().query(user, new String[]{ContactsContract.RawContacts.CONTACT_ID}, null, null, null);
                if (rawCursor != null) {
                    // When the query returns no row, the local contactID stays -1.
                    if (rawCursor.moveToFirst())
                        contactID = rawCursor.getLong(0);
                    rawCursor.close();
                }
                // The local contactID shadows the field. When the field is -1, nothing is deleted
                // and the field keeps -1, so a later createContact on the same object inserts yet
                // another contact. Otherwise the old contact is deleted and the field takes the
                // new id; for example, 42 before the save becomes 57 after it.
                if (this.contactID != -1) {
                    deletContact(this.contactID, null);
                    this.contactID = contactID;
                    Log.i("contactID", contactID + "");
                }

            } catch (OperationApplicationException e) {
                e.printStackTrace();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Also reached after the caught batch exceptions, so a failed batch still re-enables
            // saving and still refreshes the shared list.
            isUpdateRunning = false;
            // Replaces the static CentralActivity.contacts with the result of
            // FetchContacts.fetchContacts, called on the calling thread.
            CentralActivity.contacts = FetchContacts.fetchContacts(context);

        }
    }

    /**
     * Reads the contact's LOOKUP_KEY and deletes through CONTENT_LOOKUP_URI, which removes the
     * aggregated contact together with its raw contacts and their data. A contact that cannot be
     * found is only logged. When ops is non-null, it is applied afterwards as a separate batch;
     * createContact passes null.
     */
    private void deletContact(long contactID, ArrayList<ContentProviderOperation> ops) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null,
                ContactsContract.Contacts._ID + " = ?", new String[]{contactID + ""}, null);
        if (cursor != null) {
            if (!cursor.moveToFirst()) {
                Log.i("error delet contact", "cant move to first");
            } else {
                try {

                    String lookUp = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));

                    Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookUp);
                    System.out.println("The uri is " + uri.toString());
                    // deletedRows is only logged; the method reports no result to its caller.
                    int deletedRows = contentResolver.delete(uri, null, null);

                    Log.i("deleting content", "deleted rows: " + deletedRows);
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        }

        if (ops != null) {
            try {
                context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }

        }
    }






    public String getSufix() {
        return sufix;
    }

    /**
     * Saved as StructuredName.SUFFIX when non-null and non-empty.
     */
    public void setSufix(String sufix) {
        this.sufix = sufix;
    }

    public String getMiddle_name() {
        return middle_name;
    }

    /**
     * Saved as StructuredName.MIDDLE_NAME when non-null and non-empty.
     */
    public void setMiddle_name(String middle_name) {
        this.middle_name = middle_name;
    }

    public String getPrefix() {
        return prefix;
    }

    /**
     * Saved as StructuredName.PREFIX when non-null and non-empty.
     */
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }


}
