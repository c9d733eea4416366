/*
 * Backs a searchable list of contact names whose rows use a swipe layout. The rows shown come from
 * filteredData, which starts empty; it is filled by ItemFilter results or by
 * setOriginalContactsList. ItemFilter keeps every name that contains the search text, ignoring
 * case. Filter runs that matching off the UI thread and delivers the result on it. A long press on
 * a row's front part slides its back action panel in or out. The open or closed state of each
 * position lives in the shared Variables.buttonObjectArrayList, so it outlasts individual row
 * views.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.myhappy.R;

import data.ButtonObject;
import data.Contact;

import java.util.ArrayList;
import java.util.List;

import utils.Utils;
import utils.Variables;

public class ContactListAdapterWithFilter extends BaseAdapter implements Filterable {

    private String TAG = getClass().getName().toString();
    private ArrayList<Contact> contacts;
    private TextView contactName;
    private TextView contactFeeling;
    private LayoutInflater inflater;
    private Activity activity;
    private Context mContext;
    private SwipeLayout sample;
    private int maxWidth;
    private ImageView deleteImageView;
    private ImageView chatImageView;
    private ImageView happyImageView;
    private LinearLayout linearLayoutBack;
    private ButtonObject buttonObject;
    private Vibrator vibrator;
    private SwipeLayout swipeLayoutContact;
    private LinearLayout layoutSwipeContactPart;
    private boolean firstLongClick = true;

    /**
     * originalData is the full contactsName list held by reference and searched by the filter.
     * filteredData is what getCount and getItem expose.
     */
    private List<String> originalData = null;
    private List<String> filteredData = null;
    private ItemFilter mFilter = new ItemFilter();

    /**
     * contacts is cast to ArrayList, so passing any other List implementation throws
     * ClassCastException.
     */
    public ContactListAdapterWithFilter(Activity activity, List<Contact> contacts, int maxWidth,
                                        ArrayList<String> contactsName) {
        this.contacts = (ArrayList<Contact>) contacts;
        this.activity = activity;
        this.maxWidth = maxWidth;


        // Starts empty, so getCount returns 0 until a filter publishes results or
        // setOriginalContactsList runs.
        this.filteredData = new ArrayList();
        this.originalData = contactsName;

        Log.d(TAG, "contactsName " + contactsName.size());

        inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        // The count and items come from filteredData, and each item is a name string rather than a
        // Contact.
        return filteredData.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;

            // Every call inflates a new row instead of reusing convertView. The view fields are
            // overwritten each time and hold the most recently built row.
            view = inflater.inflate(R.layout.custom_contact_item_with_swipe, parent, false);

            contactName = (TextView) view.findViewById(R.id.textview_contact_name_in_listview_item);
            contactFeeling = (TextView) view.findViewById(R.id.textview_contact_name_in_listview_item);

            swipeLayoutContact = (SwipeLayout) view.findViewById(R.id.swipe);

            layoutSwipeContactPart = (LinearLayout) view.findViewById(R.id.front);
            linearLayoutBack        = (LinearLayout) view.findViewById(R.id.back);

            // Guards against the layout lacking that id.
            if (null != contactName) {
                contactName.setText(filteredData.get(position));
            }

            vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

            // The shared list holds one ButtonObject per position, so index position in the
            // shared list always matches this row's position.
            while (Variables.buttonObjectArrayList.size() <= position) {
                Variables.buttonObjectArrayList.add(new ButtonObject(Variables.buttonObjectArrayList.size(), false));
            }
            // Index position here holds this row's entry, which was created by the loop if it was
            // missing.
            buttonObject = Variables.buttonObjectArrayList.get(position);

            // Long click toggles the slide-out action panel of the row
            layoutSwipeContactPart.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Vibrator.vibrate takes milliseconds and needs the VIBRATE permission.
                    vibrator.vibrate(200);
                    // State is read from the shared list by position rather than from the
                    // buttonObject field, which later getView calls overwrite.
                    if (Variables.buttonObjectArrayList.get(position).isOpen() == false) {
                        Log.d(TAG, "onLongClick is close ");

                        // The back panel is looked up among v's descendants.
                        LinearLayout lv = (LinearLayout) v.findViewById(R.id.back);
                        lv.setVisibility(View.VISIBLE);

                        Utils.animateViewToSlideFromLeftToRight(activity,v, Variables.buttonObjectArrayList.get(position).getPosition());

                        Variables.buttonObjectArrayList.get(position).setIsOpen(true);

                    } else {
                        Log.d(TAG, "onLongClick is open ");
                        Utils.animateViewToSlideFromRightToLeft(activity, v, Variables.buttonObjectArrayList.get(position).getPosition());

                        Variables.buttonObjectArrayList.get(position).setIsOpen(false);
                    }
                    // Returning false leaves the long press unconsumed, so the view may still
                    // deliver a click afterwards.
                    return false;
                }
            });

        return view;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * filteredData becomes the same list object as originalData, and observers are told the old
     * data is no longer valid.
     */
    public void setOriginalContactsList() {
        filteredData = originalData;

        notifyDataSetInvalidated();
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Example: "an" matches "Anna" and "Joan". An empty constraint matches every name,
            // because contains("") is always true.
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            final List<String> list = originalData;

            int count = list.size();
            final ArrayList<String> nlist = new ArrayList(count);

            String filterableString;

            for (int i = 0; i < count; i++) {
                filterableString = list.get(i);
                if (filterableString.toLowerCase().contains(filterString)) {
                    nlist.add(filterableString);
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            Log.d(TAG, "result " + results.values + "  list:" + list.size());

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread, so filteredData is swapped there before observers are
            // notified.
            filteredData = (ArrayList<String>) results.values;
            notifyDataSetChanged();
        }

    }
}
