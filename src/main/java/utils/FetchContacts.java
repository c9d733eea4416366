/*
 * Reads the device address book through the Android Contacts provider and turns its rows into
 * Contact objects. It also maintains a letter-indexed contact map and name lists held as static
 * fields of ContactsFragmentTab. fetchContacts reads every phone row, normalizes and deduplicates
 * numbers, resets the shared map, merges in email rows via getNameEmailDetails and assigns
 * time-based ids. addToContactList then fills the shared map one contact at a time, and the two
 * build methods return the shared structures themselves. getContacts and getAllContactWithDetails
 * are separate per-contact readers, and deleteContactByKey removes a contact by its lookup key.
 */
package utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import app.android.myhappy.com.AddNewMemberToGroupChatActivity;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.myhappy.R;

import data.Contact;

import fragments.contact_fragments.ContactsFragmentTab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FetchContacts {

    private static Map<String, Contact> contactMap = new HashMap<>();
    private static String TAG = "FetchContacts.class";

    /**
     * Builds one Contact per contacts row: id, cleaned name, lookup key, the first phone number
     * converted to E.164, and the first email address. It issues one phone query and one email
     * query per contact, so cost grows with the size of the address book.
     */
    public static ArrayList<Contact> getContacts(Context context) {
        ArrayList<Contact> arrayList = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        final Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        // Offset added to the current time so that ids created in one pass differ, e.g. 1000,
        // 1001, 1002 when the clock reads 1000.
        int i=0;
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                Contact contact = new Contact();

                String id = cur.getString(cur.getColumnIndex(ContactsContract.Data._ID));
                String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String lookupkey= cur.getString(cur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                if(name == null)
                    name = "";
                // Removes real carriage returns and line feeds. The following steps also remove
                // the literal two-character texts %n, backslash-r and backslash-n that can appear
                // in stored names.
                name = name.replaceAll("(\\r|\\n)", "");
                name = name.replaceAll("\r", "");
                name = name.replaceAll("\n", "");
                name = name.replaceAll("%n", "");
                name = name.replaceAll("%%n", "");
                name = name.replaceAll("\\\\r", "");
                name = name.replaceAll("\\\\n", "");

                name = name.replaceAll("#(/\\*([^*]|[\\r\\n]|(\\*+([^*/]|[\\r\\n])))*\\*+/)|([\\s\\t]//.*)|(^//.*)#", "");
                contact.setCursorId(id);
                contact.setContactName(name);
                contact.setLookUpKey(lookupkey);


                // HAS_PHONE_NUMBER is read as text and parsed; any positive value means at least
                // one phone row exists.
                if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    Log.i("All info " + name, "name and id: name : " + name + ", ID : " + id+"  lookupKey:"+lookupkey);
                    Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                    TelephonyManager mTelephonyMgr;
                    mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                    // The upper-cased SIM country ISO code is the default region, so a number
                    // written without a leading + is parsed as a number of that country.
                    String countryCode = mTelephonyMgr.getSimCountryIso().toUpperCase();
                    Log.i("countryCode",countryCode);
                    // Only the first phone row of the contact is used; any further numbers are
                    // ignored here.
                    if (pCur.moveToFirst()) {
                        String phone = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        // Strips whitespace, hyphens and parentheses, e.g. (044) 123-45 becomes
                        // 04412345.
                        String formattedPhoneNumber = phone.replaceAll("[\\s]|[-()]", "");
                        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

                        try {
                            Phonenumber.PhoneNumber swissNumberProto = phoneUtil.parse(formattedPhoneNumber, countryCode);
                            contact.setPhoneNumber(phoneUtil.format(swissNumberProto, PhoneNumberUtil.PhoneNumberFormat.E164));
                            Log.i("PhoneNumber", "BEFORE: " + formattedPhoneNumber + "   AFTER: " + swissNumberProto.toString());
                        } catch (NumberParseException e) {
                            System.err.println("NumberParseException was thrown: " + e.toString());
                        }

                        Log.i("All info " + name, "phone number: phone : " + phone);
                    }
                    pCur.close();
                }

                Cursor emailCur = cr.query(
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);
                if (emailCur.moveToFirst()) {
                    String email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    contact.setEmailAddress(email);
                    Log.i("All info " + name, "get email and type: Email " + email);
                }
                emailCur.close();
                contact.setServerId(0);
                // Ids are the current milliseconds plus the row index, and the server id 0 marks
                // the contact as not yet known to the server.
                Long tsLong = System.currentTimeMillis()  ;
                Long ts = tsLong+i;
                contact.setId(""+ts);
                i++;

                arrayList.add(contact);

            }
        }
        return arrayList;
    }

    /**
     * Builds the main contact list from phone rows, then adds email data; each phone row becomes
     * one Contact named after its trimmed display name.
     */
    public static ArrayList<Contact> fetchContacts(Context context) {

        String phoneNumber=null;
        String lookupKey=null;
        String photoUri=null;

        Uri CONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        String DISPLAY_NAME = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;
        String PHONE_NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;
        String LOOKUP_KEY = ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY;
        String PHONE_CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;

        // With a null projection, the photo URI is read from column position 3; it is only logged.
        final int PHOTO_URI_INDEX = 3;

        ArrayList<Contact> phoneArray=new ArrayList<>();

        // Replaces the shared letter map with an empty one. This method does not fill it;
        // addToContactList does.
        ContactsFragmentTab.contactsMapWithIndexes = new HashMap<>();

        Cursor phones = context.getContentResolver().query(CONTENT_URI, null, null, null, null);

        if (phones != null) {
            while (phones.moveToNext())
            {
                String name=phones.getString(phones.getColumnIndex(DISPLAY_NAME)).toString().trim();
                 phoneNumber = phones.getString(phones.getColumnIndex(PHONE_NUMBER));
                String formattedPhoneNumber = phoneNumber.replaceAll("[\\s]|[-()]", "");
                lookupKey = phones.getString(phones.getColumnIndex(LOOKUP_KEY));
                String contactId = phones.getString(phones.getColumnIndex(PHONE_CONTACT_ID));
                photoUri = phones.getString(PHOTO_URI_INDEX);

                Log.d(TAG,"lookupKey "+ lookupKey +" photoUri "+ photoUri+" "+ contactId +" "+ name+" "+ phoneNumber);

                name = name.replaceAll("(\\r|\\n)", "");
                name = name.replaceAll("\r", "");
                name = name.replaceAll("\n", "");
                name = name.replaceAll("%n", "");
                name = name.replaceAll("%%n", "");
                name = name.replaceAll("\\\\r", "");
                name = name.replaceAll("\\\\n", "");

                name = name.replaceAll("#(/\\*([^*]|[\\r\\n]|(\\*+([^*/]|[\\r\\n])))*\\*+/)|([\\s\\t]//.*)|(^//.*)#", "");

                Contact contact;
                contact = new Contact(name,formattedPhoneNumber);
                contact.setLookUpKey(lookupKey);
                contact.setCursorId(contactId);
                contact.setEmailArray(new ArrayList<String>());
                // The raw number decides inclusion, so rows whose number is empty are dropped
                // before deduplication.
                if(phoneNumber.length()>0)
                    phoneArray.add(contact);
                Log.d("Contact in ", " -- "+contact.toString());
            }
            phones.close();
        }

        Log.d(TAG,"phoneArray size -" + phoneArray.size());

        // Keyed by the trimmed formatted number, so a later row with the same number replaces an
        // earlier one. For example, 555-1234 and (555) 1234 both become 5551234, and only the
        // later row survives. The list order then follows the HashMap's iteration order.
        Map<String, Contact> map = new HashMap<>();
        for(Contact c : phoneArray) {
            map.put(c.getPhoneNumber().trim(), c); // put removes any duplicate
        }
        phoneArray = new ArrayList<>(map.values()); // turn the map values back into a list

        Log.d(TAG,"phoneArray size -" + phoneArray.size());




        // Email-only contacts may be appended here, so ids are assigned afterwards to cover them
        // too.
        phoneArray = getNameEmailDetails( context ,phoneArray);
        int i=0;
        for (Contact c:  phoneArray){
            // Incremented before use, so the first id is the current time plus one.
            i++;
            Long ts = System.currentTimeMillis()+i;
            c.setId(""+ts);
            c.setServerId(0);
            Log.d(TAG, "contact -" + c.toString());
        }
        Log.d(TAG,"phoneArray size ---" + phoneArray.size());
        Utils.Log("CCCONTACT","Map"+ContactsFragmentTab.contactsMapWithIndexes.toString());
        return phoneArray;
    }

    /**
     * Files a contact under the upper-cased first character of its name in the shared map; null or
     * empty names are ignored. If that letter exists, the contact is appended only when no entry
     * has the same name. If the letter is new, a list is created and the name is also added to
     * AddNewMemberToGroupChatActivity.contactsNameList and to the passed list. Names filed under
     * an existing letter reach neither name list.
     */
    public static void addToContactList(Contact contact, ArrayList<String> contactsNameList) {
        if (contact.getContactName() != null) {
            if (contact.getContactName().length() > 0) {
                String contactLetter = contact.getContactName().substring(0, 1);
                contactLetter = contactLetter.toUpperCase();

//                Check If Contact Exists in the List if not add him to ArrayList
                boolean addTo = true;
                if (contactLetter != null) {
                    if (ContactsFragmentTab.contactsMapWithIndexes.containsKey(contactLetter)) {
                        for (int i = 0; i < ContactsFragmentTab.contactsMapWithIndexes.get(contactLetter).size(); i++) {
                            if (ContactsFragmentTab.contactsMapWithIndexes.get(contactLetter).get(i).getContactName().equals(contact.getContactName())) {
                                addTo = false;
                            }
                        }
                        if (addTo) {
                            ContactsFragmentTab.contactsMapWithIndexes.get(contactLetter).add(contact);
                        }
                    } else {
                        ArrayList<Contact> contactList = new ArrayList<>();
                        contactList.add(contact);
                        ContactsFragmentTab.contactsMapWithIndexes.put(contactLetter, contactList);
                        AddNewMemberToGroupChatActivity.contactsNameList.add(contact.getContactName());
                        contactsNameList.add(contact.getContactName());
                    }
                }
            }
        }
    }

    /**
     * Returns the shared map itself, so later changes made by addToContactList or fetchContacts
     * are visible through it.
     */
    public static Map<String, ArrayList<Contact>> buildContactListWithIndexes() {
        return ContactsFragmentTab.contactsMapWithIndexes;
    }

    /**
     * Returns the shared list itself, not a copy.
     */
    public static ArrayList<String> buildContactNameList() {
        Log.d("INDEX","name list "+ ContactsFragmentTab.contactsNameList.size()+"   "+ ContactsFragmentTab.contactsNameList.toString());
        return ContactsFragmentTab.contactsNameList;
    }


    /**
     * Walks every email row with a non-empty address and attaches each address to the first
     * contact with exactly the same trimmed name. Rows with no match become email-only contacts
     * with an empty phone number. It mutates the given list and returns it, so each entry needs a
     * non-null name and email list, which fetchContacts provides.
     */
    public static ArrayList<Contact> getNameEmailDetails(Context activity, ArrayList<Contact> contactArrayList) {
        final Context context = activity;
        ContentResolver cr = context.getContentResolver();
        String[] PROJECTION = new String[]{
                ContactsContract.CommonDataKinds.Email._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Email.PHOTO_ID,
                ContactsContract.CommonDataKinds.Email.DATA,
                ContactsContract.CommonDataKinds.Email.LOOKUP_KEY,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID
        };
        // Rows whose display name contains no @ sort first (key 1), then those containing @ (key
        // 2); within each group the order is by name, then by address ignoring case.
        String order = "CASE WHEN "
                + ContactsContract.Contacts.DISPLAY_NAME
                + " NOT LIKE '%@%' THEN 1 ELSE 2 END, "
                + ContactsContract.Contacts.DISPLAY_NAME
                + ", "
                + ContactsContract.CommonDataKinds.Email.DATA
                + " COLLATE NOCASE";

        String filter = ContactsContract.CommonDataKinds.Email.DATA + " NOT LIKE ''";

        final Cursor cur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, PROJECTION, filter, null, order);

        if (cur.moveToFirst()) {
            do {
                // Indexes refer to PROJECTION positions: 1 is the name, 3 the address, 4 the
                // lookup key and 5 the contact id.
                String name = cur.getString(1).trim();
                String emlAddr = cur.getString(3);
                String lookupKey=cur.getString(4);
                String id=cur.getString(5);

                boolean addTo = true;
                for(Contact c: contactArrayList){

                    if(c.getContactName().equals(name)){
                        Log.d(TAG,"phoneArray --"+name+" "+ emlAddr +" "+lookupKey+" "+id);
                        c.getEmailArray().add(emlAddr);
                        addTo = false;
                        break;
                    }}

                // The new contact joins the list being searched, so later rows with the same name
                // add their addresses to it instead of creating another.
                if(addTo){
                    Log.d(TAG,"phoneArray -2 "+name+" "+ emlAddr +" ");
                    Contact contact = new Contact();
                    contact.setPhoneNumber("");
                    contact.setContactName(name);
                    contact.setEmailArray(new ArrayList<String>());
                    contact.getEmailArray().add(emlAddr);
                    contact.setLookUpKey(lookupKey);
                    contact.setCursorId(id);
                    contactArrayList.add(contact);
                }
            } while (cur.moveToNext());
        }

        cur.close();
        return contactArrayList;
    }

    /**
     * Builds one Contact per phone number and skips contacts without numbers. Every Contact built
     * for one address-book entry shares the same emailList object, which is filled once per phone
     * row with duplicates skipped. Ids and server ids are not set here.
     */
    public static ArrayList<Contact> getAllContactWithDetails(Activity activity){
        String name;
        ContentResolver cr;
        String id;
        Contact contact;
        ArrayList<Contact> contactArrayList = new ArrayList<>();


        cr = activity.getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                contact = new Contact();
                ArrayList<String> emailList = new ArrayList<>();
                String phoneNo;
                id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                    while (pCur.moveToNext()) {
                        contact = new Contact();
                        phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        contact.setContactName(name);
                        contact.setPhoneNumber(phoneNo);

                        Cursor emailCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);
                        while (emailCur.moveToNext()) {
                            String email = emailCur.getString(
                                    emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

                            // Check if the email address is already added to the list if not add it
                            boolean addTo = true;
                            // Linear scan of the addresses already collected for this contact; an
                            // equal address is not added again.
                            for (String e : emailList) {
                                if (e.equals(email)) {
                                    addTo = false;
                                }
                            }

                            // If email address is not matching any email address, add to list
                            if (addTo) {
                                emailList.add(email);
                            }
                        }
                        contact.setEmailArray(emailList);
                        emailCur.close();
                        contactArrayList.add(contact);
                    }
                    pCur.close();
                }
            }
        }
        return contactArrayList;
    }

    /**
     * Deletes through a lookup URI built from the contact's lookup key. It returns true whenever
     * delete() does not throw, even if no row matched, and shows the success toast in that case. A
     * null activity returns false without any toast.
     */
    public static boolean deleteContactByKey(Activity activity, Contact contact){

        boolean deleted = false;
        if(activity!=null){
            ContentResolver cr = activity.getContentResolver();
            Uri uri = Uri.withAppendedPath(
                    ContactsContract.Contacts.CONTENT_LOOKUP_URI,
                    contact.getLookUpKey());
            System.out.println("The uri is " + uri.getUserInfo());
            try {
                cr.delete(uri, null, null);
                Toast.makeText(activity, activity.getString(R.string.alert_contact_deleted), Toast.LENGTH_SHORT).show();
                Log.d(TAG, " contact deleted ");
                deleted = true;
            } catch (Exception e) {
                Toast.makeText(activity, activity.getString(R.string.alert_contact_failed_to_delete), Toast.LENGTH_SHORT).show();
            }
        }
        return deleted;
    }

}
