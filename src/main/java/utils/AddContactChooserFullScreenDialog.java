/*
 * Builds a full-screen list chooser for the add-contact form and hands the picked string back
 * through the default EventBus instead of returning it. showFullScreenChooserDialog fills the
 * static fields first, and the click handlers read them later when a row or button is tapped.
 * Picking a row, or tapping Done with non-blank text, posts one AddContactSubItemSelectedEvent and
 * closes the dialog. Cancel, or Done with blank text, closes it without posting anything.
 */
package utils;

import adapters.CustomAddContactItemChooserAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.myhappy.R;

import data.ContactItem;

import de.greenrobot.event.EventBus;

import events.AddContactSubItemSelectedEvent;

/**
 * Full-screen chooser of the add-contact form: a label for a sub item (type 2, labels from the
 * item's group array) or a new field to show (type 4, R.array.add_field_item). The choice is sent
 * as an AddContactSubItemSelectedEvent over the default EventBus. All state is held in static
 * fields, as in CountryChooserFullScreenDialog.
 */
public class AddContactChooserFullScreenDialog {

    public static Dialog chooserDialog;
    public static ListView listViewChooser;
    public static TextView txtViewCancel;
    public static TextView txtViewDone;
    /**
     * Copied from the clicked ContactItem and echoed in every posted event, together with
     * subItemPosition; postSelection reads both when the user taps, not when the dialog is shown.
     */
    public static int type;
    public static int subItemPosition;
    /**
     * Row clicks look up their label here by list position, so adapter row i must match array
     * index i.
     */
    public static String[] resourceItemsArray;
    public static CustomAddContactItemChooserAdapter customAddContactItemChooserAdapter;

    public static void showFullScreenChooserDialog(final Activity activity, Activity context, ContactItem item, int position) {
        type = item.getType();
        subItemPosition = position;
        // Type 4 always lists the fixed field names. Any other type uses the array resource id
        // that the item carries as its group.
        int resourceArray = type == 4 ? R.array.add_field_item : item.getGroup();
        resourceItemsArray = activity.getResources().getStringArray(resourceArray);

        // The dialog is themed on context, while resources and the adapter come from activity. The
        // layout is the country chooser's, which is why the view ids say "country".
        chooserDialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        chooserDialog.setContentView(R.layout.country_chooser_layout);
        chooserDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        txtViewCancel = (TextView) chooserDialog.findViewById(R.id.txt_custom_chooser_cancel);
        txtViewDone = (TextView) chooserDialog.findViewById(R.id.txt_custom_chooser_done);
        listViewChooser = (ListView) chooserDialog.findViewById(R.id.list_view_country_chooser);
        customAddContactItemChooserAdapter = new CustomAddContactItemChooserAdapter(activity, resourceArray);
        listViewChooser.setAdapter(customAddContactItemChooserAdapter);
        listViewChooser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes resourceItemsArray directly.
                postSelection(resourceItemsArray[position]);
            }
        });
        txtViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooserDialog.dismiss();
            }
        });
        // Done takes the text typed into the editable last row.
        txtViewDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done posts nothing for null or whitespace-only text and just closes the dialog.
                // Posted text is trimmed, so "  Work " is sent as "Work".
                String customValue = customAddContactItemChooserAdapter.getCustomItemValue();
                if (customValue != null && customValue.trim().length() > 0) {
                    postSelection(customValue.trim());
                } else {
                    chooserDialog.dismiss();
                }
            }
        });
        chooserDialog.show();
    }

    private static void postSelection(String selectedResourceItem) {
        // The event is posted before the dialog closes. The dialog closes on every path, so the
        // user makes one choice per showing.
        EventBus.getDefault().post(new AddContactSubItemSelectedEvent(selectedResourceItem, subItemPosition, type));
        chooserDialog.dismiss();
    }
}
