/*
 * Fills a grid with blocked contacts, showing each as a round profile picture or, when it has
 * none, a monogram, under a short uppercase name. Every call to getView inflates a fresh item view
 * instead of reusing convertView. Tapping either the picture or the monogram opens an
 * UnBlockUserDialog for that contact. setItems swaps in a new list and tells the grid to rebuild.
 */
package adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.myhappy.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import data.Contact;

import java.util.ArrayList;

import utils.Utils;

import view.CircleImageView;
import view.TextViewPlus;
import view.UnBlockUserDialog;

public class BlockedUsersGridAdapter extends BaseAdapter {

	private ArrayList<Contact> contactArrayList;
	private Context context;
	private String TAG = this.getClass().getName();

	public BlockedUsersGridAdapter(Context context,ArrayList<Contact> xmppObjectArrayList) {
		this.context = context;
		this.contactArrayList = xmppObjectArrayList;
	}

	@Override
	public int getCount() {
		Log.d(TAG, "getCount " + contactArrayList.size());
		return contactArrayList.size();
	}

	/**
	 * Keeps the given list reference without copying it. Calling invalidated and then changed
	 * makes attached views drop their state and query the new data again.
	 */
	public void setItems(ArrayList<Contact> xmppObjectArrayList) {
		this.contactArrayList = xmppObjectArrayList;
		notifyDataSetInvalidated();
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return contactArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are only positions, so the id of a contact changes whenever the list is replaced or
		// reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = inflater.inflate(R.layout.user_profile_picture_item, parent, false);

		CircleImageView profilePicture = (CircleImageView) convertView.findViewById(R.id.circle_imageview_profile_picture);
		TextViewPlus name = (TextViewPlus) convertView.findViewById(R.id.textview_profile_picture_item_name);
		name.setTextColor(context.getResources().getColor(R.color.dark_background));
		profilePicture.setBorderWidth(2);
		profilePicture.setBorderColor(context.getResources().getColor(R.color.white));

		ImageLoader imageLoader = ImageLoader.getInstance();
		// getProfilePictureUrl is dereferenced directly, so it must not be null. An empty string
		// selects the monogram branch.
		if (contactArrayList.get(position).getProfilePictureUrl().length() > 0) {
			profilePicture.setVisibility(View.VISIBLE);

			// A stored value may be either a full address under the users endpoint or a bare path.
			// A full address is used as it is, and a bare path gets that endpoint prepended.
			if (contactArrayList.get(position).getProfilePictureUrl().contains("http://api.service.example/users/")) {
				imageLoader.displayImage(contactArrayList.get(position).getProfilePictureUrl(), profilePicture);
			} else {
				imageLoader.displayImage("http://api.service.example/users/" + contactArrayList.get(position).getProfilePictureUrl(), profilePicture);
			}
		} else {
			RelativeLayout relativeLayoutNoPP = (RelativeLayout)convertView.findViewById(R.id.relative_layout_no_profile_picture);
			relativeLayoutNoPP.setVisibility(View.VISIBLE);
			String contactName = Utils.getMonogramFromContact(contactArrayList.get(position));
			TextViewPlus txtMonogram = (TextViewPlus)convertView.findViewById(R.id.textview_monogram);
			txtMonogram.setText(contactName);
		}

		Log.d(TAG, "profile image " + contactArrayList.get(position).toString());

		profilePicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "circleImageView.setOnClickListener");
				// open dialog and delete this user from blocked users
				UnBlockUserDialog unBlockUserDialog = new UnBlockUserDialog(context,contactArrayList.get(position));
				unBlockUserDialog.show();
			}
		});

		// The handler is attached whichever branch ran above, so the monogram is clickable
		// whenever it is shown.
		TextViewPlus txtMonogram = (TextViewPlus)convertView.findViewById(R.id.textview_monogram);
		txtMonogram.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "circleImageView.setOnClickListener");
				// open dialog and delete this user from blocked users
				UnBlockUserDialog unBlockUserDialog = new UnBlockUserDialog(context,contactArrayList.get(position));
				unBlockUserDialog.show();
			}
		});

		// The label falls back in order: the first word of the contact name, then the phone
		// number, then the unknown string.
		if (contactArrayList.get(position).getContactName() != null &&
				contactArrayList.get(position).getContactName().length() > 0) {

			String firstName = contactArrayList.get(position).getContactName().trim();

			// For example, "  Ann Lee " trims to "Ann Lee", the space is found at index 3 and the
			// label becomes ANN. A single-word name is uppercased whole.
			int indexOfFirstName = firstName.indexOf(" ");

			if (indexOfFirstName != -1)
				name.setText(firstName.substring(0, indexOfFirstName).toUpperCase());
			else
				name.setText(contactArrayList.get(position).getContactName().toUpperCase());

		} else if (contactArrayList.get(position).getPhoneNumber() != null &&
				contactArrayList.get(position).getPhoneNumber().length() > 0) {
			name.setText(contactArrayList.get(position).getPhoneNumber());
		} else {
			name.setText(context.getString(R.string.unknow));
		}

		return convertView;
	}

}
