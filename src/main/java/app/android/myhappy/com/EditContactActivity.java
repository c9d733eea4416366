package app.android.myhappy.com;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.myhappy.R;

import fragment_contact.ContactEditorFragment;

import utils.Utils;

/**
 * Hosts ContactEditorFragment for a phone contact: the extra "contact_id" (the contact's cursor id,
 * from the contact profile) edits that contact; without it ("UPDATE_CONTACT" false, from the
 * contacts tab) a new contact is made (-1). The fragment saves and closes this screen itself.
 */
public class EditContactActivity extends FragmentActivity {
    private String TAG = getClass().getName().toString();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_contact);

        // -1 tells the fragment to make a new contact. It is also used when the extra is not a
        // number.
        long contactId = -1;
        String contactIdExtra = getIntent().getStringExtra("contact_id");
        if (contactIdExtra != null) {
            try {
                // Trimmed so that digits with surrounding spaces still parse.
                contactId = Long.parseLong(contactIdExtra.trim());
            } catch (NumberFormatException e) {
                Utils.Log(TAG, "contact_id " + contactIdExtra + " " + e.getMessage());
            }
        }
        Utils.Log(TAG, "contactId " + contactId);

        // Only on first creation. After recreation the FragmentManager restores the fragment, and
        // replacing it would reset the editor.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_layout_edit_contact_activity, ContactEditorFragment.getInstance(contactId),
                            ContactEditorFragment.TAG)
                    .commit();
        }
    }
}
