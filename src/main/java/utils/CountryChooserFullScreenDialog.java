/*
 * Shows a full-screen dialog listing the country names from the country_array resource in sorted
 * order. A tapped country is reported through the default EventBus as a CountrySelectedEvent
 * carrying the row's text. The dialog and view references live in static fields that each call
 * overwrites, so only the latest dialog is reachable through them. Cancel and Done only dismiss
 * the dialog and post no event.
 */
package utils;

import adapters.CountryListAdapterWithIndexer;
import adapters.CustomAddContactItemChooserAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.myhappy.R;

import de.greenrobot.event.EventBus;

import events.CountrySelectedEvent;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CountryChooserFullScreenDialog {

    public static Dialog chooserDialog;
    public static ListView listViewCountryChooser;
    public static TextView txtViewCancel;
    public static TextView txtViewDone;
    public static String selectedResourceItem;
    public static int type;
    public static int subItemPosition;
    public static String[] resourceItemsArray;
    public static CustomAddContactItemChooserAdapter customAddContactItemChooserAdapter;

    public static void showFullScreenChooserDialog(final Activity activity, Context context) {
        chooserDialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        chooserDialog.setContentView(R.layout.country_chooser_layout);
        chooserDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The dialog is cancelable, so back closes it. A row tap, Cancel or Done dismisses it in
        // this code.
        chooserDialog.setCancelable(true);

        txtViewCancel = (TextView) chooserDialog.findViewById(R.id.txt_custom_chooser_cancel);
        txtViewDone = (TextView) chooserDialog.findViewById(R.id.txt_custom_chooser_done);
        View.OnClickListener dismissListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooserDialog.dismiss();
            }
        };
        txtViewCancel.setOnClickListener(dismissListener);
        txtViewDone.setOnClickListener(dismissListener);
        listViewCountryChooser = (ListView) chooserDialog.findViewById(R.id.list_view_country_chooser);
        listViewCountryChooser.setFastScrollAlwaysVisible(true);
        listViewCountryChooser.setFastScrollEnabled(true);
        listViewCountryChooser.setScrollingCacheEnabled(true);
        // The country list comes from the activity's resources, while the dialog itself is built
        // on the context argument.
        String[] countries = activity.getResources().getStringArray(R.array.country_array);
        List<String> countryList=Arrays.asList(countries);
        // Arrays.asList gives a fixed-size list backed by the array, and sorting it in place is
        // allowed. The order is String natural order, which is case-sensitive: uppercase letters
        // sort before lowercase, and accented letters sort after plain ASCII.
        Collections.sort(countryList);

        listViewCountryChooser.setAdapter(new CountryListAdapterWithIndexer(activity, countryList));
        listViewCountryChooser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Posting this event is the only way the chosen country leaves this class.
                // Subscribers registered for CountrySelectedEvent on the default bus receive it.
                EventBus.getDefault().post(new CountrySelectedEvent(parent.getItemAtPosition(position).toString()));
                chooserDialog.dismiss();
            }
        });
        chooserDialog.show();
    }

}
