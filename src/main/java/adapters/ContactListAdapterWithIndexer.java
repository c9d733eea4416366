/*
 * Backs an alphabetised contact list whose rows are either contacts or letter separators, with
 * swipeable contact rows and fast-scroll indexing. Rows come in one at a time through
 * addContactItem and addSeparatorItem, or all at once through setContactsList. Each separator's
 * position goes into a sorted set and its letter is appended to the section string.
 * getItemViewType, getSections, getSectionForPosition and getPositionForSection all read that
 * shared state. getView inflates and wires a row per call: in chat-choosing mode a toggle adds or
 * removes the contact in the shared Variables.contactArrayList, posts the new count on the
 * EventBus and updates the activity's done view; otherwise buttons open a delete dialog, chat,
 * categories, SMS or the profile screen.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import app.android.myhappy.com.ChatActivity;
import app.android.myhappy.com.ContactProfileActivity;
import app.android.myhappy.com.myhappy.MyHappyCategoriesActivity;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.ArraySwipeAdapter;
import com.myhappy.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import data.ButtonObject;
import data.ChossedUserCounter;
import data.Contact;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import utils.JsonParser;
import utils.StringMatcher;
import utils.Utils;
import utils.Variables;

import view.CircleImageView;
import view.DeleteContactFullScreenDialog;
import view.TextViewPlus;

/**
 * Creates adapter for contact list. This adapter supports alphabetical indexing and separators in list.
 * Extends ArraySwipeAdapter because of Swipe support in list items.
 */
public class ContactListAdapterWithIndexer extends ArraySwipeAdapter<Contact> implements SectionIndexer {

    /**
     * Static, so it is shared by every adapter instance; the row click stores the tapped contact
     * here before starting the profile screen, because the intent itself carries no contact.
     */
    public static Contact selectedContact = null;
    private static final String TAG = "TAG_CONTACTS_ADAPTER";

    public static final int TYPE_ITEM = 0;
    private static final int TYPE_MAX_COUNT = 2;

    /**
     * Rows whose position is in mSeparatorsSet get this type; every other row is TYPE_ITEM.
     */
    public static final int TYPE_SEPARATOR = 1;

    private LayoutInflater inflater;
    private FragmentManager fragmentManager;
    private Activity mActivity;
    /**
     * The alphabet initializer never reaches use, because the constructor resets this to empty;
     * afterwards it holds one character per separator letter, in the order the separators were
     * added.
     */
    private String mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * The rows actually shown; getCount and getView read this list, not the list passed to the
     * superclass constructor.
     */
    private ArrayList<Contact> contacts = new ArrayList<>();

    /**
     * A sorted set, so headSet can count how many separators lie at or before a position.
     */
    private TreeSet<Integer> mSeparatorsSet = new TreeSet<>();

    private View view;

    private Vibrator vibrator;

    /**
     * These view fields are overwritten on every getView call and are read by the second switch of
     * that same call, so they only point at the row most recently built.
     */
    private CircleImageView circleImageView;
    private TextView contactName;
    private TextView contactFeeling;
    private TextView contactLetter;
    private ImageView addButtonVisible;
    private ImageView addButtonInvisible;

    private SwipeLayout swipeLayoutContact;
    private LinearLayout linearLayoutBack = null;
    private LinearLayout layoutSwipeContactPart;
    private SwipeLayout sample;


    /**
     * Kept across getView calls, but both view types replace it with a freshly inflated layout, so
     * convertView is never reused for display.
     */
    private View row = null;

    private ButtonObject buttonObject;
    /**
     * Set per contact row in getView from whether the contact has a non-empty XMPP user name; it
     * decides which button set the row gets.
     */
    private boolean isMyHappy = false;
    private boolean chatList;

    /**
     * Constructor
     *
     * @param context         Activity
     * @param resource        resource id
     * @param objects         contact list
     * @param contactsName    contact names, counted for the button objects
     * @param fragmentManager fragment manager
     * @param isChatList      whether the list is used to choose chat participants
     */
    public ContactListAdapterWithIndexer(final Activity context,
                                         final int resource,
                                         final List<Contact> objects,
                                         final ArrayList<String> contactsName,
                                         FragmentManager fragmentManager,
                                         boolean isChatList) {
        // The superclass receives objects, but contacts starts empty, so no rows show until items
        // are added or setContactsList is called.
        super(context, resource, objects);
        mActivity = context;
        this.contacts = new ArrayList<Contact>();
        this.fragmentManager = fragmentManager;
        mSections = "";
        inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        chatList = isChatList;

        // Example: 5 contacts and 3 names give 8 ButtonObjects, with indexes 0 to 7.
        int itemsSize = objects.size() + contactsName.size();
        for (int i = 0; i < itemsSize; i++) {
            // No separators exist yet, so getItemViewType reports TYPE_ITEM for each index, and
            // linearLayoutBack is still null here.
            buttonObject = new ButtonObject(i, false, this.getItemViewType(i), linearLayoutBack);
            // Appends to a static shared list without clearing it, so each adapter built adds
            // another batch.
            Variables.buttonObjectArrayList.add(buttonObject);
        }
    }

    /**
     * Example: with separators at 0, 5 and 9, position 7 has headSet {0, 5}, size 2, and returns
     * section 1; position 9 returns 2.
     */
    @Override
    public int getSectionForPosition(int position) {
        Utils.Log("SECCCC", "Section for pos: " + position);
        // The section is the index of the last separator at or before the position, or 0 when
        // no separator comes before it.
        return Math.max(0, mSeparatorsSet.headSet(position, true).size() - 1);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    public void setItems() {
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final int type = getItemViewType(position);
        // Kept final so the click listeners below can use the contact this row was built for.
        final Contact currentContact = contacts.get(position);

        if (row == null)
            row = convertView;

        Log.d("INDEXER", "Item " + contacts.toString());
        switch (type) {
            case TYPE_ITEM:
                Log.d("INDEXER", "Item contact" + currentContact.getContactName() + " contact xmpp:" + currentContact.getXmppUserName().length());

                row = inflater.inflate(R.layout.custom_contact_item_with_swipe, parent, false);

                contactName = (TextView) row.findViewById(R.id.textview_contact_name_in_listview_item);
                contactFeeling = (TextView) row.findViewById(R.id.textview_contact_feeling_in_listview_item);
                swipeLayoutContact = (SwipeLayout) row.findViewById(R.id.swipe);
                layoutSwipeContactPart = (LinearLayout) row.findViewById(R.id.front);
                linearLayoutBack = (LinearLayout) row.findViewById(R.id.back);

                // A non-empty XMPP user name picks the chat, happy and delete buttons later; an
                // empty one picks the SMS and delete buttons.
                if (contacts.get(position).getXmppUserName().length() > 0) {
                    Log.d(TAG, "is My Happy contact");
                    isMyHappy = true;
                } else {
                    isMyHappy = false;
                }
                circleImageView = (CircleImageView) row.findViewById(R.id.circle_imageview_contact_with_swipe);
                ImageLoader.getInstance();
                // An empty picture URL falls through to the fixed drawable path below; Picasso
                // shows the placeholder while loading and if a load fails.
                if (contacts.get(position).getProfilePictureUrl().length() > 0) {
                    if (!contacts.get(position).getProfilePictureUrl().contains("http://api.app.example/users/")) {
                        Picasso.with(mActivity).load(contacts.get(position).getProfilePictureUrl())
                                .placeholder(R.mipmap.profile_placeholder)
                                .error(R.mipmap.profile_placeholder)
                                .into(circleImageView);
                    } else {
                        Picasso.with(mActivity).load(contacts.get(position).getProfilePictureUrl())
                                .placeholder(R.mipmap.profile_placeholder)
                                .error(R.mipmap.profile_placeholder)
                                .into(circleImageView);
                    }
                } else {

                    Picasso.with(mActivity).load("drawable://2130903175")
                            .placeholder(R.mipmap.profile_placeholder)
                            .error(R.mipmap.profile_placeholder)
                            .into(circleImageView);
                }

                // The add toggle is shown only in chat-choosing mode; its look comes from the
                // contact's selected flag, so recycled positions redraw in the right state.
                if (chatList) {
                    addButtonVisible = (ImageView) row.findViewById(R.id.imageview_add_to_favourite_visible);
                    addButtonVisible.setVisibility(View.VISIBLE);
                    addButtonVisible.setSelected(contacts.get(position).isSelected());

                    if (addButtonVisible.isSelected()) {
                        addButtonVisible.setBackground(mActivity.getResources().getDrawable(R.drawable.rounded_dark_yellow_button));
                    } else {
                        addButtonVisible.setBackground(mActivity.getResources().getDrawable(R.drawable.rounded_grey_imageview_without_border));
                    }

                    addButtonVisible.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // The view's selected state is read before it is flipped at the end of
                            // this listener, so this branch runs when the contact is being chosen.
                            if (!v.isSelected()) {
                                v.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.rounded_dark_yellow_button));
                                currentContact.setIsFavorite(true);
                                Variables.contactArrayList.add(contacts.get(position));


                                // Subscribers receive the new size of the shared chosen-contact
                                // list after each add or remove.
                                EventBus.getDefault().post(new ChossedUserCounter(ChossedUserCounter.NEW_CHAT_COUNTER, Variables.contactArrayList.size()));
                            } else {
                                v.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.rounded_grey_imageview_without_border));
                                Variables.contactArrayList.remove(currentContact);
                                EventBus.getDefault().post(new ChossedUserCounter(ChossedUserCounter.NEW_CHAT_COUNTER, Variables.contactArrayList.size()));
                            }
                            // Without the dim-done mode, and only while the next view exists and
                            // is gone, the done view is shown when at least one contact is chosen
                            // and hidden when none is.
                            if (!canBeSetFeatureDisableDoneButton) {
                                if (mActivity.findViewById(R.id.textview_next) != null && ((TextViewPlus) mActivity.findViewById(R.id.textview_next)).getVisibility() == View.GONE) {
                                    if (Variables.contactArrayList.size() > 0) {
                                        ((TextViewPlus) mActivity.findViewById(R.id.textview_done)).setVisibility(View.VISIBLE);
                                        Log.d(TAG, "done set visible textview check");
                                    } else {
                                        ((TextViewPlus) mActivity.findViewById(R.id.textview_done)).setVisibility(View.GONE);
                                        Log.d(TAG, "done set gone textview check");
                                    }
                                }
                            }

                            // In dim-done mode the done view stays visible and is instead turned
                            // white and clickable for a non-empty choice, or translucent and
                            // unclickable for an empty one.
                            if (canBeSetFeatureDisableDoneButton && mActivity.findViewById(R.id.textview_done) != null) {
                                Log.d(TAG, "done set setOnClickListener button visible");
                                if (Variables.contactArrayList.size() > 0) {
                                    ((TextViewPlus) mActivity.findViewById(R.id.textview_done)).setTextColor(Color.WHITE);
                                    ((TextViewPlus) mActivity.findViewById(R.id.textview_done)).setClickable(true);

                                    Log.d(TAG, "done set visible");

                                } else {
                                    ((TextViewPlus) mActivity.findViewById(R.id.textview_done)).setTextColor(mActivity.getResources().getColor(R.color.transparent_white_color));
                                    ((TextViewPlus) mActivity.findViewById(R.id.textview_done)).setClickable(false);
                                    Log.d(TAG, "done set gone");
                                }
                            }

                            Log.d(TAG, "done set setOnClickListener contactlistadapter");

                            // The view and the contact are flipped together, so the next tap takes
                            // the other branch above.
                            v.setSelected(!currentContact.isSelected());
                            currentContact.setIsSelected((currentContact.isSelected()) ? false : true);
                        }
                    });
                }

                break;
            case TYPE_SEPARATOR:
                Log.d("INDEXER", "Item separator " + currentContact.getContactletter());

                row = inflater.inflate(R.layout.contacts_adapter_separator_item, parent, false);
                contactLetter = (TextView) row.findViewById(R.id.txt_contact_row);
                break;
        }

        switch (type) {
            case TYPE_ITEM:
                if (contactName != null) {
                    contactName.setText(currentContact.getContactName());
                }

                // Only XMPP contacts get a status line, falling back to the default feeling text
                // when the status is null or empty; other rows keep whatever the layout shows.
                if (contacts.get(position).getXmppUserName().length() > 0) {

                    if (contacts.get(position).getStatus() != null && contacts.get(position).getStatus().length() > 0) {
                        contactFeeling.setText(contacts.get(position).getStatus());
                    } else {
                        contactFeeling.setText(R.string.default_feeling);
                    }
                    Utils.Log("CONTACT_FEELING_STATUS", contactFeeling.getText().toString() + "   visibility:" + contactFeeling.getVisibility());
                }

                // Outside chat-choosing mode each contact row gets action buttons and a click that
                // opens the profile.
                if (!chatList) {
                    vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
                    if (isMyHappy) {
                        ((ImageView) row.findViewById(R.id.imageview_delete_button)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new DeleteContactFullScreenDialog(mActivity, currentContact, null, 301);
                            }
                        });

                        ((ImageView) row.findViewById(R.id.imageview_happy_button)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The categories screen receives the single tapped contact as a
                                // JSON array under contactJSONArray.
                                Intent i = new Intent(getContext(), MyHappyCategoriesActivity.class);
                                ArrayList<Contact> xmppList = new ArrayList<Contact>();
                                xmppList.add(currentContact);
                                String contactJSONArray = JsonParser.simpleContactArrayToJson(xmppList);
                                i.putExtra("contactJSONArray", contactJSONArray);
                                mActivity.startActivity(i);
                            }
                        });

                        ((ImageView) row.findViewById(R.id.imageview_chat_button)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent i = new Intent(mActivity, ChatActivity.class);
                                ArrayList<Contact> xmppList = new ArrayList<Contact>();
                                // Reads the contact at the captured position from the current list
                                // when tapped, rather than the captured currentContact.
                                Contact contact = contacts.get(position);
                                xmppList.add(contact);
                                String contactJSONArray = JsonParser.simpleContactArrayToJson(xmppList);
                                i.putExtra("contactJSONArray", contactJSONArray);
                                mActivity.startActivity(i);
                            }
                        });
                    } else {
                        ((ImageView) row.findViewById(R.id.imageview_delete_button)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new DeleteContactFullScreenDialog(mActivity, currentContact, null, 301);
                            }
                        });

                        ((ImageView) row.findViewById(R.id.imageview_chat_sms)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                                String phoneNumber = contacts.get(position).getPhoneNumber();
                                // A null or empty number shows a toast instead of an intent;
                                // resolveActivity guards against devices with no app that handles
                                // sms: URIs.
                                if (phoneNumber != null && phoneNumber.length() > 0) {
                                    String stringURI = "sms:" + phoneNumber;
                                    sendIntent.setData(Uri.parse(stringURI));
                                    if (sendIntent.resolveActivity(mActivity.getPackageManager()) != null) {
                                        mActivity.startActivity(sendIntent);
                                    } else {
                                        Toast.makeText(mActivity, R.string.no_sms_application, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(mActivity, R.string.no_phone_number, Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                    }

                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent contactProfileIntent = new Intent(mActivity, ContactProfileActivity.class);
                            contactProfileIntent.putExtra("fromWhere", "ContactListAdapterWithIndexer");
                            selectedContact = currentContact;
                            mActivity.startActivity(contactProfileIntent);
                        }
                    });
                }

                break;
            case TYPE_SEPARATOR:
                // The separator row shows its contact's letter; contactLetter is null only until
                // the first separator has been inflated.
                if (contactLetter != null) {
                    contactLetter.setText(currentContact.getContactletter());
                }
                break;
        }

        return row;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions come from addSeparatorItem, so this only matches when the list was built in
        // the same order.
        return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    /**
     * Each character of mSections becomes one section. Example: separators added as "A", "C" and
     * "F" give ["A", "C", "F"]; a two-character letter would add two sections.
     */
    @Override
    public Object[] getSections() {
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++) {
            sections[i] = String.valueOf(mSections.charAt(i));
            Utils.Log("SECCCC", "" + sections[i]);
        }
        Utils.Log("SECTIONS", sections.toString());
        return sections;
    }

    @Override
    public int getPositionForSection(int section) {

        // Walks back from the requested section toward 0 and returns the first row whose name
        // starts with that section's letter, as StringMatcher.match decides.
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                // Section 0 is matched against the digits 0 to 9 instead of its own letter, so the
                // first row whose name starts with a digit wins.
                if (i == 0) {
                    // For numeric section
                    for (int k = 0; k <= 9; k++) {
                        if (getContact(j).getContactName() != null && getContact(j).getContactName().length() > 0
                                && StringMatcher.match(String.valueOf(getContact(j).getContactName().charAt(0)), String.valueOf(k))) {
                            Utils.Log("SECCCC", "FIRST " + j);
                            return j;
                        }
                    }
                } else {
                    Utils.Log(TAG, "" + getContact(j).toString());
                    if (getContact(j).getContactName() != null && getContact(j).getContactName().length() > 0
                            && StringMatcher.match(String.valueOf(getContact(j).getContactName().charAt(0)), String.valueOf(mSections.charAt(i)))) {
                        Utils.Log("SECCCC", "SECOND " + j);
                        // Steps back one row, so that when a separator sits just before the first
                        // matching contact, the scroller lands on the separator.
                        if (j > 0) {
                            j = j - 1;
                        }
                        return j;
                    }
                }
            }
        }
        // With no match in any section down to 0, the section number minus one is returned as a
        // position, and 0 stays 0.
        if (section > 0) {
            section = section - 1;
        }
        Utils.Log("SECCCC", "" + section);
        return section;
    }


    public void addContactItem(final Contact item) {
        Utils.Log(TAG, "Contact item: " + item.getContactName());
        contacts.add(item);
        notifyDataSetChanged();
    }

    public void addSeparatorItem(final Contact item) {
        Utils.Log(TAG, "Separator item: " + item.getContactletter());
        contacts.add(item);
        // The separator's index is its position right after the append. Example: with 4 rows
        // already present, the new separator sits at 4.
        mSeparatorsSet.add(contacts.size() - 1);
        // The letter is appended in insertion order, so section i matches the i-th separator only
        // when each letter is one character long.
        mSections = mSections.concat(item.getContactletter());
        notifyDataSetChanged();
    }

    public Contact getContact(int position) {
        return contacts.get(position);
    }

    /**
     * The adapter keeps the caller's list itself, so later changes to it show on the next redraw.
     * Separator positions and sections are left as they are and must still match the new list.
     */
    public void setContactsList(ArrayList<Contact> contactsList) {
        this.contacts = contactsList;
        notifyDatasetChanged();
    }

    public void clearList() {
        if (contacts != null) {
            // The separator indexes and the section letters are cleared together with the rows.
            contacts.clear();
        }
        // Clearing only the rows would leave stale separator positions that mark contacts in a
        // refilled list as separators.
        mSeparatorsSet.clear();
        mSections = "";
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they change whenever rows are added before a row or the list
        // is cleared.
        return position;
    }


    public boolean isCanBeSetFeatureDisableDoneButton() {
        return canBeSetFeatureDisableDoneButton;
    }

    /**
     * Enabling this dims the done view at once and makes it unclickable, and it expects that view
     * to exist in the activity; disabling it leaves the done view as it is.
     */
    public void setCanBeSetFeatureDisableDoneButton(boolean canBeSetFeatureDisableDoneButton) {
        this.canBeSetFeatureDisableDoneButton = canBeSetFeatureDisableDoneButton;
        if (canBeSetFeatureDisableDoneButton && mActivity != null) {
            ((TextViewPlus) mActivity.findViewById(R.id.textview_done)).setTextColor(mActivity.getResources().getColor(R.color.transparent_white_color));
            ((TextViewPlus) mActivity.findViewById(R.id.textview_done)).setClickable(false);
        }
    }

    /**
     * Read by the add toggle's click listener to choose between showing or hiding the done view
     * and dimming or enabling it.
     */
    private boolean canBeSetFeatureDisableDoneButton = false;

    // The swipe library served here (1.2.0) has no notifyDatasetChanged(); the callers use that name.
    public void notifyDatasetChanged() {
        notifyDataSetChanged();
    }
}
