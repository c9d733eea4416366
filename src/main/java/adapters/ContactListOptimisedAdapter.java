package adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import app.android.myhappy.com.ChatActivity;
import app.android.myhappy.com.myhappy.MyHappyCategoriesActivity;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.ArraySwipeAdapter;
import com.myhappy.R;
import com.squareup.picasso.Picasso;

import data.Contact;

import java.util.ArrayList;
import java.util.TreeSet;

import utils.JsonParser;
import utils.StringMatcher;
import utils.Utils;

import view.CircleImageView;
import view.DeleteContactFullScreenDialog;

/**
 * Class that is diplaying the content of Contacts Fragment inside each tab, My Happy, Contacts or Favourites
 */
public class ContactListOptimisedAdapter extends ArraySwipeAdapter<Contact> implements SectionIndexer {
	/**
	 * Log tag shared with ContactListRecyclerViewAdapter, so filtering on it shows output from
	 * both adapters.
	 */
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
	 * Positions in mDataContacts that hold separator rows; addSeparatorItem adds to it and
	 * clearList empties it, so it stays in step with the list only while rows are appended.
	 */
	private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();

	private boolean isMyHappy = false;

	public static Contact selectedContact;

	/**
	 * The happy-content list and the first-load flag are accepted but not kept; the adapter shares
	 * the caller's list, so later adds and clears here change that list too.
	 */
	public ContactListOptimisedAdapter(Activity activity, int resource, ArrayList<Contact> objects,
			ArrayList<String> contactHappyContent, FragmentManager fragmentManager, boolean isFirstTimeLoading) {
		super(activity, resource, objects);
		inflater = LayoutInflater.from(activity);
		// Sections start empty and grow one letter per addSeparatorItem call, so the field's
		// default alphabet is never used.
		mSections = "";
		mActivity = activity;
		this.mDataContacts = objects;
		this.fragmentManager = fragmentManager;
	}

	/**
	 * Function that is returning the view of each user content, with header (ex: A, B,) and each object contact in each
	 * tab.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		// The row type comes from mSeparatorsSet, so a separator row is only recognised if it was
		// added through addSeparatorItem.
		int type = getItemViewType(position);
		ViewHolderContactItem viewHolder = null;

		// get the current contact from list
		final Contact currentContact = mDataContacts.get(position);
		switch (type) {
		case TYPE_ITEM:
			// Holders are stored under the layout id as a tag key, so a recycled view of the other
			// row type has no holder for this key and a fresh row is inflated.
			if (rowView == null || rowView.getTag(RES_ID_ITEM) == null) {
				rowView = inflater.inflate(RES_ID_ITEM, parent, false);
				viewHolder = new ViewHolderContactItem(rowView);
				rowView.setTag(RES_ID_ITEM, viewHolder);
			} else {
				viewHolder = (ViewHolderContactItem) rowView.getTag(RES_ID_ITEM);
			}

			// a contact with an XMPP user name is a My Happy contact
			if (mDataContacts.get(position).getXmppUserName().length() > 0) {
				Log.d(TAG, "is My Happy contact");
				// Set on every bind, so this field only reflects the row bound most recently.
				isMyHappy = true;

			} else {
				isMyHappy = false;

			}

			String profilePictureUrl = "";
			if (mDataContacts.get(position).getProfilePictureUrl().length() > 0) {
				// Relative picture paths get the users base prefixed; a value already holding that
				// prefix is used as it stands, so the prefix is never doubled.
				if(!mDataContacts.get(position).getProfilePictureUrl().contains("http://api.contacts.example/users/")){
					profilePictureUrl = "http://api.contacts.example/users/" + mDataContacts.get(position).getProfilePictureUrl();
				}else{
					profilePictureUrl = mDataContacts.get(position).getProfilePictureUrl();
				}
			} else {
				profilePictureUrl = "drawable://2130903175";
			}

			// The placeholder covers both the load and a failed load, so a row never keeps the
			// previous contact's picture on screen.
			Picasso.with(mActivity).load(profilePictureUrl).placeholder(R.mipmap.profile_placeholder)
					.error(R.mipmap.profile_placeholder).into(viewHolder.mCircleImageView);

			viewHolder.setContactName(currentContact.getContactName());

			// The feeling text is only shown for rows with an XMPP user name; other rows clear it,
			// so a recycled view does not keep the feeling it showed before.
			if (mDataContacts.get(position).getXmppUserName().length() > 0) {
				if (mDataContacts.get(position).getStatus() != null && mDataContacts.get(position).getStatus().length() > 0) {
					viewHolder.setContactFeeling(mDataContacts.get(position).getStatus());
				} else {
					viewHolder.setContactFeeling(mActivity.getString(R.string.default_feeling));
				}
			} else {
				viewHolder.setContactFeeling("");
			}

			// The swipe buttons act on this row's contact as in ContactListAdapterWithIndexer: delete on
			// every row, happy and chat for app users, SMS for the other contacts.
			View.OnClickListener swipeButtonClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getId() == R.id.imageview_delete_button) {
						new DeleteContactFullScreenDialog(mActivity, currentContact, null, 301);
					} else if (v.getId() == R.id.imageview_chat_sms) {
						Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + currentContact.getPhoneNumber()));
						if (currentContact.getPhoneNumber() == null || currentContact.getPhoneNumber().length() == 0) {
							Toast.makeText(mActivity, R.string.no_phone_number, Toast.LENGTH_SHORT).show();
						} else if (sendIntent.resolveActivity(mActivity.getPackageManager()) == null) {
							Toast.makeText(mActivity, R.string.no_sms_application, Toast.LENGTH_SHORT).show();
						} else {
							mActivity.startActivity(sendIntent);
						}
					} else {
						ArrayList<Contact> xmppList = new ArrayList<Contact>();
						xmppList.add(currentContact);
						Intent i = new Intent(mActivity, v.getId() == R.id.imageview_happy_button ? MyHappyCategoriesActivity.class : ChatActivity.class);
						i.putExtra("contactJSONArray", JsonParser.simpleContactArrayToJson(xmppList));
						mActivity.startActivity(i);
					}
				}
			};
			rowView.findViewById(R.id.imageview_delete_button).setOnClickListener(swipeButtonClick);
			rowView.findViewById(R.id.imageview_happy_button).setOnClickListener(isMyHappy ? swipeButtonClick : null);
			rowView.findViewById(R.id.imageview_chat_button).setOnClickListener(isMyHappy ? swipeButtonClick : null);
			rowView.findViewById(R.id.imageview_chat_sms).setOnClickListener(isMyHappy ? null : swipeButtonClick);
			break;

		case TYPE_SEPARATOR:
			ViewHolderSeparator viewHolderSeparator = null;
			if (rowView == null || rowView.getTag(RES_ID_SEPARATOR) == null) {
				rowView = inflater.inflate(RES_ID_SEPARATOR, parent, false);
				viewHolderSeparator = new ViewHolderSeparator(rowView);
				rowView.setTag(RES_ID_SEPARATOR, viewHolderSeparator);
			} else {
				viewHolderSeparator = (ViewHolderSeparator) rowView.getTag(RES_ID_SEPARATOR);
			}
			viewHolderSeparator.setIndexLetter(currentContact.getContactletter());
			break;
		}

		return rowView;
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

	/*
	 * return the mId as layout resource
	 */
	@Override
	public int getSwipeLayoutResourceId(int position) {
		// The swipe library finds the swipe container in each row by this id, whatever the
		// position.
		return R.id.swipe;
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
		// Each separator adds one letter, so section i pairs with the i-th separator added; a
		// multi-letter value would add several sections.
		mSections = mSections.concat(separatorInfo.getContactletter());

		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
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
	 * Counts the list that getView reads, which setContactsList may have replaced.
	 */
	@Override
	public int getCount() {
		return mDataContacts.size();
	}

	/**
	 * This method is setting the new contact list and re-creating the dataset
	 * 
	 * @param contactList
	 */
	public void setContactsList(ArrayList<Contact> contactList) {
		mDataContacts = contactList;

		// mSeparatorsSet and mSections are not rebuilt here, so separator positions from earlier
		// adds still apply to the new list.
		notifyDatasetChanged();
	}

	/**
	 * Get a list with all the indexes for the sections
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

	/**
	 * Get the index from the indexText and get the position for that section
	 */
	@Override
	public int getPositionForSection(int sectionIndex) {

		// Walks back from the requested section so that a letter with no contacts falls through to
		// the nearest earlier letter that has one.
		for (int indexPos = sectionIndex; indexPos >= 0; indexPos--) {

			for (int itemsPos = 0; itemsPos < getCount(); itemsPos++) {
				// treatment when we have values start by numbers 0-9 in contact list
				if (indexPos == 0) {
					// for numeric section
					for (int i = 0; i <= 9; i++) {

						if (getContact(itemsPos).getContactName() != null
								&& getContact(itemsPos).getContactName().length() > 0
								&& StringMatcher.match(
										String.valueOf(getContact(itemsPos).getContactName().charAt(0)),
										String.valueOf(i))) {
							Utils.Log("SECCCC", "FIRST " + itemsPos);
							return itemsPos;
						}
					}

				} else {
					Utils.Log(TAG, getContact(itemsPos).toString());

					if (getContact(itemsPos).getContactName() != null
							&& getContact(itemsPos).getContactName().length() > 0
							&& StringMatcher.match(
									String.valueOf(getContact(itemsPos).getContactName().charAt(0)),
									String.valueOf(mSections.charAt(indexPos)))) {
						Utils.Log("SECCCC", "SECOND " + itemsPos);
						// Steps back one row so the separator just above the first match is shown,
						// e.g. a match at row 5 returns 4; row 0 stays 0.
						return itemsPos > 0 ? (itemsPos - 1) : itemsPos;

					}
				}
			}
		}

		// Used when nothing matches: e.g. section 3 returns 2, section 0 returns 0.
		if (sectionIndex > 0) {
			sectionIndex--;
		}
		Utils.Log("SECCCC", "" + sectionIndex);
		return sectionIndex;
	}

	/**
	 * Get the index at the current position
	 */
	@Override
	public int getSectionForPosition(int position) {
		Utils.Log("SECCCC", "Section for pos: " + position);
		// Section i pairs with the i-th separator, so the section is the number of separators up
		// to this position, less one.
		return Math.max(0, mSeparatorsSet.headSet(position, true).size() - 1);

	}

	/**
	 * Empties the shared list, the separator positions and the section letters.
	 */
	public void clearList() {
		if (mDataContacts != null) {
			mDataContacts.clear();
		}
		mSeparatorsSet.clear();
		mSections = "";

	}


	// The swipe library served here (1.2.0) has no notifyDatasetChanged(); the callers use that name.
	public void notifyDatasetChanged() {
		notifyDataSetChanged();
	}
}
