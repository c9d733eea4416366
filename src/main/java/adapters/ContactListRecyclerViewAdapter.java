/*
 * Keeps one list of contacts in which separator rows sit between contact rows, and records each
 * separator's position and letter as rows are appended, so the adapter can act as a section index.
 * Every append goes to the end of the list and notifies observers. The section letters come out in
 * the order the separators were appended, so they are alphabetical only if callers append them in
 * that order. The two private holder classes look up the views of the contact row layout and the
 * separator row layout.
 */
package adapters;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.myhappy.R;

import data.Contact;

import java.util.ArrayList;
import java.util.TreeSet;

import utils.Utils;

import view.CircleImageView;

/**
 * Class that is diplaying the content of Contacts Fragment inside each tab, My Happy, Contacts or
 * Favourites
 */
public class ContactListRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
		implements SectionIndexer {
	private static final String TAG = "TAG_CONTACTS_ADAPTER";
	//
	private static final int RES_ID_ITEM = R.layout.custom_contact_item_with_swipe;
	private static final int RES_ID_SEPARATOR = R.layout.contacts_adapter_separator_item;
	//
	public static final int TYPE_ITEM = 0;
	public static final int TYPE_SEPARATOR = 1;
	private static final int TYPE_MAX_COUNT = 2;
	//
	private LayoutInflater inflater;
	//
	private Activity mActivity;
	//
	private FragmentManager fragmentManager;
	// all the sections "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
	private String mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	// list with all dataContents (separator and items)
	private ArrayList<Contact> mDataContacts = new ArrayList<Contact>();

	/**
	 * Positions in mDataContacts that hold separator rows. Each one is the list size minus one at
	 * the moment addSeparatorItem ran, so the positions stay correct only while rows are appended
	 * at the end.
	 */
	private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();

	public static Contact selectedContact;

	public ContactListRecyclerViewAdapter(Activity activity,
			ArrayList<Contact> objects) {
		inflater = LayoutInflater.from(activity);
		// The section letters start empty, replacing the A to Z default in the field, and grow
		// only through addSeparatorItem.
		mSections = "";
		mActivity = activity;
		// The caller's list is kept by reference, not copied, so appends and clearList change that
		// same list.
		this.mDataContacts = objects;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return null;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

	}

	@Override
	public int getItemCount() {
		return 0;
	}

	/**
	 * Method that is adding a contact item in the adapter
	 * 
	 * @param contactInfo
	 */
	public void addContactItem(final Contact contactInfo) {

		Utils.Log(TAG, "Contact item: " + contactInfo.getContactName());
		mDataContacts.add(contactInfo);

		notifyDataSetChanged();
	}

	/**
	 * Method that is adding a separator item in the adapter
	 * 
	 * @param separatorInfo
	 */
	public void addSeparatorItem(final Contact separatorInfo) {

		Utils.Log(TAG, "Separator item: " + separatorInfo.getContactletter());
		mDataContacts.add(separatorInfo);
		// save separator position
		mSeparatorsSet.add(mDataContacts.size() - 1);
		// The separator's letter string is added to the end of the section string. getSections
		// splits that string per character, so a two-character letter would give two sections.
		mSections = mSections.concat(separatorInfo.getContactletter());

		notifyDataSetChanged();
	}

	/**
	 * Method that is returning the Contact object element
	 * 
	 * @param item
	 * @return Contact Object
	 * 
	 */
	public Contact getContact(int item) {
		return mDataContacts.get(item);
	}

	/**
	 * This method is setting the new contact list and re-creating the dataset
	 * 
	 * @param contactList
	 */
	public void setContactsList(ArrayList<Contact> contactList) {
		// Only the list reference changes here; mSeparatorsSet and mSections keep their current
		// contents.
		mDataContacts = contactList;

		notifyDataSetChanged();
	}

	@Override
	public Object[] getSections() {

		// There is one section per character of mSections. With "ABD" this returns {"A", "B",
		// "D"}; with no separators added it returns an empty array.
		String[] sections = new String[mSections.length()];
		for (int i = 0; i < mSections.length(); i++) {
			sections[i] = String.valueOf(mSections.charAt(i));
			Utils.Log("SECCCC", "" + sections[i]);
		}

		// This logs the array's default toString, not the letters it holds.
		Utils.Log("SECTIONS", sections.toString());

		return sections;
	}

	@Override
	public int getPositionForSection(int section) {
		return section;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	public void clearList() {
		if (mDataContacts != null) {
			// The list is cleared in place, which also empties the list the caller passed in or
			// set with setContactsList. The separator positions and section letters are left as
			// they are.
			mDataContacts.clear();
		}

	}

	/**
	 * CREATE A VIEW HOLDER FOR CONTACT ITEM
	 */
	private static class ViewHolderContactItem {
		TextView mContactName;
		TextView mContactFeeling;
		SwipeLayout mSwipeLayoutContact;
		LinearLayout mLayoutSwipeContactPart;
		LinearLayout mLinearLayoutBack;
		CircleImageView mCircleImageView;

		public ViewHolderContactItem(View view) {
			this.mContactName = (TextView) view
					.findViewById(R.id.textview_contact_name_in_listview_item);
			this.mContactFeeling = (TextView) view
					.findViewById(R.id.textview_contact_feeling_in_listview_item);
			this.mSwipeLayoutContact = (SwipeLayout) view.findViewById(R.id.swipe);

			this.mLayoutSwipeContactPart = (LinearLayout) view.findViewById(R.id.front);
			this.mLinearLayoutBack = (LinearLayout) view.findViewById(R.id.back);

			this.mCircleImageView = (CircleImageView) view
					.findViewById(R.id.circle_imageview_contact_with_swipe);
		}

		public void setContactName(String contactName) {
			this.mContactName.setText(contactName);
		}

		public void setContactFeeling(String contactFeeling) {
			this.mContactFeeling.setText(contactFeeling);
		}

		public void setProfilePicture(String url) {

		}

	}

	/**
	 * CREATE A VIEW HOLDER FOR CONTACT SEPARATOR
	 */
	private static class ViewHolderSeparator {
		TextView mTextViewIndexLetter;

		public ViewHolderSeparator(View view) {
			this.mTextViewIndexLetter = (TextView) view.findViewById(R.id.txt_contact_row);
		}

		public void setIndexLetter(String contactLetter) {
			this.mTextViewIndexLetter.setText(contactLetter);
		}

	}

}
