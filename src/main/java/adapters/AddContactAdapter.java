/*
 * Backs the add-contact form list, keeping every row in contactItemList and the rows on screen in
 * visibleContactItemList, which getCount and getView read by position. Each row has an int type: 0
 * an editable field, 1 a main item that spawns sub items, 2 a sub item, 3 a ringtone spinner and 4
 * an add-field row. Text watchers and the spinner write straight into the bound ContactItem
 * objects, so getContactItems returns edited items with no save step. Choices made in dialogs come
 * back as EventBus events to the onEvent methods. Those methods depend on dateContactItem or
 * addressContactItem having been set by the click that opened the dialog.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.myhappy.R;

import data.ContactItem;
import data.DateSelected;

import de.greenrobot.event.EventBus;

import events.AddContactSubItemSelectedEvent;
import events.CountrySelectedEvent;

import fragments.DatePickerFragment;

import java.util.ArrayList;
import java.util.HashMap;

import utils.AddContactChooserFullScreenDialog;
import utils.CountryChooserFullScreenDialog;

public class AddContactAdapter extends BaseAdapter {

    /**
     * Every row in form order, hidden ones included; rebuilVisibleContactItem derives the visible
     * list from it.
     */
    private ArrayList<ContactItem> contactItemList = new ArrayList<ContactItem>();
    /**
     * Rows currently shown; positions used by getView, the click handlers and the events index
     * into this list, not into contactItemList.
     */
    private ArrayList<ContactItem> visibleContactItemList = new ArrayList<>();
    private Activity mActivity;
    private LayoutInflater inflater;
    private TextView txtMainItemTitle;
    private EditText etxtEditableItem;
    private TextView txtSubItemTitle;
    private EditText etxtSubItem;
    private ImageView imgDeleteSubItem;
    private TextView txtChoosableItemTitle;
    private Spinner spinner;
    private LinearLayout layoutAddMainItem;
    /**
     * Editable items keyed by field key, held by reference from the caller; a type 4 event makes
     * one visible by its key.
     */
    private HashMap<String, ContactItem> editableContactItemsMap = new HashMap<String, ContactItem>();
    /**
     * Maps a displayed add-field label to the key used in editableContactItemsMap; filled by
     * buildNewfieldItems.
     */
    private HashMap<String, String> newFieldItemsMap = new HashMap<String, String>();
    private FragmentManager fragmentManager;
    /**
     * Item that the next DateSelected event writes into; set by the click that opens the date
     * picker.
     */
    private ContactItem dateContactItem;
    /**
     * Address sub item that the next CountrySelectedEvent writes into; set when its country field
     * is tapped.
     */
    private ContactItem addressContactItem;
    private TextView txtSubItem;
    private EditText etxtSubItemStreet;
    private EditText etxtSubItemCity;
    private EditText etxtSubItemPostalCode;
    private TextView txtSubItemCountry;


    public AddContactAdapter(Activity activity,
                             HashMap<String,ContactItem> editableContactItemsMap,
                             FragmentManager fragmentManager
    ) {
        this.mActivity = activity;
        this.editableContactItemsMap = editableContactItemsMap;
        this.fragmentManager = fragmentManager;
        inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Registering is what lets the onEvent methods receive dialog results; buildNewfieldItems
        // needs mActivity, which is assigned above.
        EventBus.getDefault().register(this);
        buildNewfieldItems();
    }

    @Override
    public int getCount() {
        return visibleContactItemList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the item's hint text rather than the ContactItem itself.
        return visibleContactItemList.get(position).getMainItemHintText();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Every known row type inflates a new view, so convertView is returned unchanged only for
        // an unknown type.
        View itemView = convertView;
        int itemType = visibleContactItemList.get(position).getType();
        Log.d("CONTACT LIST", visibleContactItemList.toString());
        final ContactItem contactItem = visibleContactItemList.get(position);
        Log.d("SETPOStooooo", contactItem.getItemKeyValue() + "  " + contactItem.getValue());
        switch (itemType) {
            /** Editable Item View */
            case 0:
                itemView = inflater.inflate(R.layout.add_contact_layout_editable_item, parent, false);
                etxtEditableItem = (EditText) itemView.findViewById(R.id.etxt_editable_item);
                etxtEditableItem.setHint(contactItem.getMainItemHintText());
                etxtEditableItem.setId(position);
                Log.d("SETPOS", contactItem.getItemKeyValue() + " id: " + position);
                etxtEditableItem.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                        etxtEditableItem.setFocusable(true);
                    }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}
                    @Override
                    public void afterTextChanged(Editable s) {
                        // Writes the trimmed text straight into the bound item, so the value
                        // survives the row being inflated again.
                        contactItem.setValue(s.toString().trim());
                        Log.d("SETPOSto", "WHO: " + contactItem.getItemKeyValue() + "    WHAT: " + contactItem.getValue());
                    }
                });

                // The watcher is already attached, so restoring a saved value runs
                // afterTextChanged and stores the same trimmed text again.
                if (contactItem.getValue() != null && contactItem.getValue().length() != 0) {
                    etxtEditableItem.setText(contactItem.getValue());
                }

                break;
            /** Main Item View */
            case 1:
                itemView = inflater.inflate(R.layout.add_contact_layout_main_item, parent, false);
                txtMainItemTitle = (TextView) itemView.findViewById(R.id.txt_add_main_item_title);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("TAG" , "pos:" + v.getId());
                        // v.getId() is the position stored by itemView.setId below, looked up in
                        // the visible list when the click happens.
                        ContactItem parentItem = visibleContactItemList.get(v.getId());
                        // The parent's group is a string-array resource whose entries are the
                        // labels offered for new sub items.
                        String[] subItems = mActivity.getResources().getStringArray(parentItem.getGroup());
                        int positionToSet = parentItem.getFollowingSubItemPosition();
                        if (positionToSet < subItems.length) {
                            ContactItem contactItem = new ContactItem(
                                    subItems[positionToSet], subItems[positionToSet],
                                    2, parentItem.getGroup(), true
                            );

                            // Labels cycle over the first length minus two entries: with five
                            // labels the picks go 0, 1, 2, then back to 0. With only two labels
                            // the index climbs to 2, fails the length check above, and no further
                            // sub item is added.
                            if (positionToSet == subItems.length - 3) {
                                positionToSet = 0;
                            } else {
                                positionToSet += 1;
                            }
                            // Keyed by label, with a number appended when the label is already
                            // used, so an earlier sub item with the same label is kept.
                            String subItemKey = contactItem.getItemKeyValue();
                            for (int n = 2; parentItem.getAddedSubItemsMap().containsKey(subItemKey); n++) {
                                subItemKey = contactItem.getItemKeyValue() + n;
                            }
                            parentItem.getAddedSubItemsMap().put(subItemKey, contactItem);
                            parentItem.setFollowingSubItemPosition(positionToSet);
                            Log.d("PPPPARENT", parentItem.toString());
                            contactItem.setParentItem(parentItem);
                            // The new item is later inserted at the main item's own position, so
                            // it lands just above it and the main row moves down by one.
                            contactItem.setPosition(v.getId());
                            // Birthday opens the picker in mode 0 and other dates in mode 1; for
                            // both, onEvent(DateSelected) inserts the item once a date arrives,
                            // though its map entry is already stored above.
                            if (parentItem.getItemKeyValue().equals("birthday")) {
                                showDatePickerDialog(0);
                                dateContactItem = contactItem;
                            } else if (parentItem.getItemKeyValue().equals("date")) {
                                dateContactItem = contactItem;
                                showDatePickerDialog(1);
                            } else {
                                addSubItem(contactItem);
                            }
                        }
                    }
                });


                // This id is what the click handler above reads back as v.getId().
                itemView.setId(position);
                txtMainItemTitle.setText(contactItem.getMainItemHintText());
                break;
                /** Sub Item View */
            case 2:
                Log.d("VIEW", "RELOADED");
                // Address sub items get separate street, city, postal code and country fields
                // instead of a single value.
                if (contactItem.getParentItem().getItemKeyValue().equals("address")) {
                    itemView = inflater.inflate(R.layout.add_contact_layout_address_sub_item, parent, false);
                    etxtSubItemCity = (EditText) itemView.findViewById(R.id.etxt_sub_item_city);
                    etxtSubItemCity.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            contactItem.setCity(s.toString().trim());
                        }
                    });

                    etxtSubItemStreet = (EditText) itemView.findViewById(R.id.etxt_sub_item_street);
                    etxtSubItemStreet.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            contactItem.setStreet(s.toString().trim());
                        }
                    });
                    etxtSubItemPostalCode = (EditText) itemView.findViewById(R.id.etxt_sub_item_postal_code);
                    etxtSubItemPostalCode.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            contactItem.setPostalCode(s.toString().trim());
                        }
                    });

                    txtSubItemCountry = (TextView) itemView.findViewById(R.id.etxt_sub_item_country);
                    // Country comes from a chooser dialog; remembering the item here tells
                    // onEvent(CountrySelectedEvent) which address to fill.
                    txtSubItemCountry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addressContactItem = contactItem;
                            CountryChooserFullScreenDialog.showFullScreenChooserDialog(
                                    mActivity,mActivity);
                        }
                    });

                    // The watchers are attached first, so restoring these values runs them again
                    // with the same text.
                    etxtSubItemCity.setText(contactItem.getCity());
                    etxtSubItemStreet.setText(contactItem.getStreet());
                    etxtSubItemPostalCode.setText(contactItem.getPostalCode());
                    txtSubItemCountry.setText(contactItem.getCountry());
                }else {
                    itemView = inflater.inflate(R.layout.add_contact_layout_sub_item, parent, false);
                    etxtSubItem = (EditText) itemView.findViewById(R.id.etxt_sub_item);
                    txtSubItem = (TextView) itemView.findViewById(R.id.txt_sub_item);
                    // Date sub items show read-only text. Tapping it reopens the picker in mode 0
                    // and marks the item editable, so onEvent(DateSelected) only redraws it
                    // instead of inserting it a second time.
                    if (contactItem.getParentItem().getItemKeyValue().equals("birthday") ||
                            contactItem.getParentItem().getItemKeyValue().equals("date")
                            ) {
                        etxtSubItem.setVisibility(View.GONE);
                        txtSubItem.setVisibility(View.VISIBLE);
                        txtSubItem.setText(contactItem.getValue());
                        txtSubItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dateContactItem = contactItem;
                                dateContactItem.setIsEditable(true);
                                showDatePickerDialog(0);
                            }
                        });

                    }else {
                        etxtSubItem.setVisibility(View.VISIBLE);
                        txtSubItem.setVisibility(View.GONE);
                        // The hint comes from the parent main item, shared by all its sub items.
                        etxtSubItem.setHint(contactItem.getParentItem().getSubItemHintText());
                        etxtSubItem.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start,
                                                          int count, int after) {


                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start,
                                                      int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                contactItem.setValue(s.toString().trim());
                            }
                        });

                        etxtSubItem.setId(position);
                        if (contactItem.getValue() != null && contactItem.getValue().length() != 0) {
                            etxtSubItem.setText(contactItem.getValue());
                        }

                    }
                }

                txtSubItemTitle = (TextView) itemView.findViewById(R.id.txt_sub_item_title);
                txtSubItemTitle.setText(contactItem.getMainItemHintText());
                // Tapping the label opens the chooser with this row's item and its position as the
                // id; onEvent handles a type 2 selection by renaming the visible item at the
                // event's sub item position.
                txtSubItemTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AddContactChooserFullScreenDialog.showFullScreenChooserDialog(
                                mActivity, mActivity, contactItem, v.getId());
                    }
                });

                txtSubItemTitle.setId(position);

                imgDeleteSubItem = (ImageView) itemView.findViewById(R.id.img_view_delete_item);
                // The position as id lets the delete handler remove the right row from the visible
                // list.
                imgDeleteSubItem.setId(position);
                imgDeleteSubItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the item from the visible list, contactItemList and the
                        // parent's added sub items, so rebuilVisibleContactItem does not show it
                        // again.
                        ContactItem deletedItem = visibleContactItemList.remove(v.getId());
                        contactItemList.remove(deletedItem);
                        // Removes by value, so the entry goes whatever numbered key it was stored
                        // under; only the first matching entry is removed.
                        deletedItem.getParentItem().getAddedSubItemsMap().values().remove(deletedItem);
                        notifyDataSetInvalidated();
                        notifyDataSetChanged();
                    }
                });
                break;
            /** Choosable Item View */
            case 3:
                itemView = inflater.inflate(R.layout.add_contact_layout_choosable_item, parent, false);
                txtChoosableItemTitle = (TextView) itemView.findViewById(R.id.txt_spinner_title);
                txtChoosableItemTitle.setText(contactItem.getMainItemHintText());
                spinner = (Spinner) itemView.findViewById(R.id.spinner_ringtone);
                // The same list fills the spinner and maps a selected index back to the stored
                // value.
                final ArrayList<String> list = contactItem.getRingtonesList();
                String[] spinnerItemsList = new String[list.size()];
                spinnerItemsList = list.toArray(spinnerItemsList);
                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(mActivity,
                        android.R.layout.simple_spinner_item, spinnerItemsList);
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(spinnerArrayAdapter);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // A selection index past the captured list is caught and leaves the value
                        // unchanged.
                        try {
                            contactItem.setValue(list.get(position));
                        } catch (IndexOutOfBoundsException ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                spinner.setId(position);

                // Restores the saved choice; a value not in the list gives -1 and leaves the
                // spinner on its default selection.
                int spinnerPosition = list.indexOf(contactItem.getValue());
                if (spinnerPosition != -1) {
                    spinner.setSelection(spinnerPosition);
                    Log.d("SPINNER", contactItem.getValue() + "  " + spinnerPosition + "  " + list.get(spinnerPosition));
                }

                break;
            /** Add New Field View */
            case 4:
                // Add-field rows reuse the main item layout but open the field chooser with this
                // row's item instead of adding a sub item.
                itemView = inflater.inflate(R.layout.add_contact_layout_main_item, parent, false);
                txtMainItemTitle = (TextView) itemView.findViewById(R.id.txt_add_main_item_title);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AddContactChooserFullScreenDialog.showFullScreenChooserDialog(
                                mActivity, mActivity, contactItem, v.getId());
                    }
                });
                itemView.setId(position);
                txtMainItemTitle.setText(contactItem.getMainItemHintText());
                break;
            default:
                break;
        }
        return itemView;
    }

    public void deleteSubItem(int position) {
        // Removes by index from contactItemList, not from the visible list, so the position must
        // index all rows.
        contactItemList .remove(position);
        notifyDataSetChanged();
    }

    /**
     * This method and the other plain add methods append to both lists; a hidden item goes only
     * into contactItemList and shows after rebuilVisibleContactItem makes it visible.
     */
    public void addEditableItem(ContactItem contactItem) {
        contactItemList.add(contactItem);
        if (contactItem.isVisible()) {
            visibleContactItemList.add(contactItem);
        }
        notifyDataSetChanged();
    }
    public void addNewEditableItem(ContactItem contactItem) {
        contactItemList.add(contactItem);
        if (contactItem.isVisible()) {
            visibleContactItemList.add(contactItem);
        }
        notifyDataSetChanged();
    }

    public void addMainItem(ContactItem contactItem) {
        contactItemList.add(contactItem);
        if (contactItem.isVisible()) {
            visibleContactItemList.add(contactItem);
        }
        notifyDataSetChanged();
    }

    public void addSubItem(ContactItem contactItem) {
        // Inserts at the item's stored position in both lists, shifting later rows down; that
        // position must lie between 0 and each list's size, or add throws
        // IndexOutOfBoundsException.
        contactItemList.add(contactItem.getPosition(), contactItem);
        if (contactItem.isVisible()) {
            visibleContactItemList.add(contactItem.getPosition(), contactItem);
        }
        notifyDataSetChanged();
    }

    public void addChoosableItem(ContactItem contactItem) {
        contactItemList.add(contactItem);
        if (contactItem.isVisible()) {
            visibleContactItemList.add(contactItem);
        }
        notifyDataSetChanged();
    }

    public void onEvent(AddContactSubItemSelectedEvent selectedItem) {
        Log.d("SELECTED", selectedItem.getSelectedSubItem());
        String selectedField;
        // Type 2 renames one visible sub item, type 4 reveals a hidden field, and any other type
        // only triggers a redraw.
        switch (selectedItem.getType()) {
            case 2:
                ContactItem item = visibleContactItemList.get(selectedItem.getSubItemPosition());
                item.setMainItemHintText(
                        selectedItem.getSelectedSubItem());
                break;
            case 4:
                // The label must be a key in newFieldItemsMap and its field key must be in
                // editableContactItemsMap; otherwise a null is dereferenced and a
                // NullPointerException is thrown.
                selectedField = newFieldItemsMap.get(selectedItem.getSelectedSubItem());
                editableContactItemsMap.get(selectedField).setIsVisible(true);
                // Visibility changes only what the rebuild yields, so the field appears only after
                // the visible list is rebuilt.
                rebuilVisibleContactItem();
                break;
        }
        notifyDataSetChanged();
    }

    public void rebuilVisibleContactItem() {
        // Built again from contactItemList in its order. Type 2 rows stored there are not added
        // directly and come back only through their parent's map, so deleted sub items stay out.
        visibleContactItemList.clear();
        for (ContactItem c : contactItemList) {
            if (c.isVisible()) {
                switch (c.getType()) {
                    case 4:
                        visibleContactItemList.add(c);
                        break;

                    case 3:
                        visibleContactItemList.add(c);
                        break;

                    case 0:
                        visibleContactItemList.add(c);
                        break;

                    case 1:
                        // sub items are listed before their main item
                        for (String key : c.getAddedSubItemsMap().keySet()) {
                            // Order among sibling sub items follows the map's iteration order, not
                            // the order they were added in.
                            visibleContactItemList.add(c.getAddedSubItemsMap().get(key));
                        }
                        visibleContactItemList.add(c);
                        break;
                } } }
        Log.d("", visibleContactItemList.toString());
    }

    public void buildNewfieldItems() {
        // The add_field_item array must hold at least ten entries, or the indexing below throws
        // ArrayIndexOutOfBoundsException.
        String[] fields = mActivity.getResources().getStringArray(R.array.add_field_item);
            newFieldItemsMap.put(fields[0], "prefix");
            newFieldItemsMap.put(fields[1], "phoneticFirstName");
            newFieldItemsMap.put(fields[2], "middle");
            newFieldItemsMap.put(fields[3], "phoneticMiddleName");
            newFieldItemsMap.put(fields[4], "phoneticLastName");
            newFieldItemsMap.put(fields[5], "suffix");
            newFieldItemsMap.put(fields[6], "nickName");
            newFieldItemsMap.put(fields[8], "jobTitle");
            newFieldItemsMap.put(fields[9], "department");

    }

    /**
     * selectionType reaches DatePickerFragment as its DATE argument: 0 for a birthday or for
     * editing an existing date row, 1 for a new date row.
     */
    public void showDatePickerDialog(int selectionType) {
        DialogFragment newFragment = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putInt("DATE", selectionType);
        newFragment.setArguments(args);
        newFragment.show(fragmentManager, "datePicker");
    }

    public void onEvent(DateSelected event) {
        // A new item, not marked editable, is inserted at its stored position; an existing one
        // already in the list is just redrawn.
        dateContactItem.setValue(event.getSelectedDate());
        if (!dateContactItem.isEditable()) {
            addSubItem(dateContactItem);
        }else {
            notifyDataSetChanged();
        }

    }

    public void onEvent(CountrySelectedEvent event) {
        addressContactItem.setCountry(event.getSelectedCountry());
        notifyDataSetChanged();
    }

    public ArrayList<ContactItem> getContactItems() {
        // Returns the live visible list, not a copy, so hidden items are left out and later edits
        // show through.
        return visibleContactItemList;
    }
}
