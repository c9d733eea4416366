/*
 * Filters a contact list by a case-insensitive substring match on contact names. The list passed
 * to the constructor is kept by reference and scanned again on each search.
 */
package utils;

import android.util.Log;

import data.Contact;

import java.util.ArrayList;

public class Search {

    private String TAG = getClass().getName().toString();

    private ArrayList<Contact> contactArrayList ;

    public Search (ArrayList<Contact> contactArrayList) {
        this.contactArrayList = contactArrayList ;
    }

    /**
     * Returns a new list in the original order, e.g. "an" matches both "Anna" and "Dan". An empty
     * query matches every contact, because contains("") is true. A null name or a null query
     * throws.
     */
    public ArrayList<Contact> searchInContact(String characters) {

        ArrayList<Contact> foundContacts = new ArrayList<>();

        characters = characters.toLowerCase() ;

        for (int i = 0 ; i < contactArrayList.size() ; i++) {

            String contactName = contactArrayList.get(i).getContactName();
            contactName = contactName.toLowerCase() ;

            if (contactName.contains(characters)) {

                foundContacts.add(contactArrayList.get(i)) ;
                Log.d(TAG, "found contact " + contactArrayList.get(i).getStatus());

            }

        }

        Log.d(TAG, "found contacts size " + foundContacts.size());
        return  foundContacts;

    }

}
