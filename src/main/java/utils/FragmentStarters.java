/*
 * Shows the contacts screen by placing a new ContactsCentralFragment in the central frame layout
 * and adding the change to the back stack, so pressing Back returns to the previous fragment.
 */
package utils;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.myhappy.R;

import data.Contact;

import fragments.contact_fragments.ContactsCentralFragment;

import java.util.ArrayList;

public class FragmentStarters {
    public static void startContactsFragment(FragmentManager fragmentManager, ArrayList<Contact> contactList) {
        FragmentTransaction fragmentTransaction;
        ContactsCentralFragment contactsFragment;
        fragmentTransaction = fragmentManager.beginTransaction();
        if (contactList != null) {
            contactsFragment = new ContactsCentralFragment();
        } else
            contactsFragment = new ContactsCentralFragment();

        // replace removes any fragment currently in that container before adding the new one.
        fragmentTransaction.replace(R.id.frame_layout_central_activity, contactsFragment);
        fragmentTransaction.addToBackStack(null);
        // commit only schedules the transaction, and it throws if called after the activity has
        // saved its state.
        fragmentTransaction.commit();
        Log.d("STARRARATAT", "FB");
    }
}
