/*
 * Lists one contact's phone numbers and email addresses, each row showing the item's type as a
 * title and its value, with action buttons chosen by that type. Phone rows get call and chat
 * buttons that pass a "tel:" or "sms:" string to the hosting Activity through
 * IProfileInteractions. Email rows open a mail chooser. When the selected contact has an XMPP user
 * name, every row also gets a happy button that starts MyHappyCategoriesActivity for that contact,
 * so setSelectedContact must be called before the rows are drawn for that button to appear.
 */
package adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.android.myhappy.com.myhappy.MyHappyCategoriesActivity;

import com.myhappy.R;

import data.Contact;
import data.ContactDetailsItem;

import java.util.ArrayList;

import utils.ApplicationClass;
import utils.JsonParser;
import utils.Variables;

public class ProfileContactAdapter extends BaseAdapter {

    private Activity activity;
    private View row;
    private ArrayList<ContactDetailsItem> detailsItems;
    /**
     * Read at bind time and again at click time; when it is null or has an empty XMPP user name,
     * no row shows a happy button.
     */
    private Contact selectedContact;

    //create an interface
    IProfileInteractions mListener;

    //create an interface with it's methods
    public interface IProfileInteractions {
        /**
         * Receives the trimmed number already prefixed, e.g. the item " 5551234 " arrives as
         * "tel:5551234".
         */
        public void callUser(String phoneNumber);

        /**
         * Receives the trimmed number prefixed with "sms:".
         */
        public void sendSMS(String phoneNumber);
    }

    public ProfileContactAdapter(ArrayList<ContactDetailsItem> detailsItemArrayList, Activity activity) {
        this.detailsItems = detailsItemArrayList;
        this.activity = activity;
        // The listener is set only when the Activity implements the interface; otherwise call and
        // chat taps are ignored.
        if (activity instanceof IProfileInteractions) {
            mListener = (ProfileContactAdapter.IProfileInteractions) activity;
        }
        Log.d("TAG", "ProfileContactAdapter getCount " + detailsItemArrayList.size());
    }

    @Override
    public int getCount() {
        return detailsItems.size();
    }

    @Override
    public Object getItem(int position) {
        return detailsItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    /**
     * Replaces the list by reference and logs each item, then sends both the invalidated and the
     * changed notifications.
     */
    public void setItems(ArrayList<ContactDetailsItem> detailsItemArrayList) {
        this.detailsItems = detailsItemArrayList;
        for (ContactDetailsItem c : detailsItems) {
            Log.d("TAG", "ContactDetailsItem " + c.toString());
        }
        notifyDataSetInvalidated();
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {

        final ViewHolderItem viewHolder;
        LayoutInflater inflater = activity.getLayoutInflater();
        // A new row is inflated on every call and convertView is ignored, so no visibility or
        // listener carries over from an earlier row.
        view = inflater.inflate(R.layout.contact_profile_list_item, parent, false);
        //set up your view holder
        viewHolder = new ViewHolderItem();
        viewHolder.textViewTitle = (TextView) view.findViewById(R.id.contact_profile_list_item_title);
        viewHolder.textViewContact = (TextView) view.findViewById(R.id.contact_profile_list_item_contact);

        Log.d("TAG", "getView " + detailsItems.get(position).getItem() + ' ' + detailsItems.get(position).getType());

        // The item's integer type selects the buttons; a type other than the phone and email
        // constants from Variables gets no call, chat or email button.
        switch (detailsItems.get(position).getIntType()) {
            case Variables.ContactDetailsItemPhoneType:
                viewHolder.imageViewCall = (ImageView) view.findViewById(R.id.central_profile_list_item_call_button);
                viewHolder.imageViewCall.setVisibility(View.VISIBLE);
                viewHolder.imageViewCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The captured position is used to re-read detailsItems at click time, so
                        // the number comes from the list current at that moment.
                        String phone = "tel:" + detailsItems.get(position).getItem().trim();
                        if (mListener != null) {
                            mListener.callUser(phone);
                        }
                    }
                });
                viewHolder.imageViewChat = (ImageView) view.findViewById(R.id.central_profile_list_item_chat_button);
                viewHolder.imageViewChat.setVisibility(View.VISIBLE);
                viewHolder.imageViewChat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String phone = "sms:" + detailsItems.get(position).getItem().trim();
                        if (mListener != null) {
                            mListener.sendSMS(phone);
                        }
                    }
                });
                break;
            case Variables.ContactDetailsItemEmailType:
                viewHolder.imageViewEmail = (ImageView) view.findViewById(R.id.central_profile_list_item_email_button);
                viewHolder.imageViewEmail.setVisibility(View.VISIBLE);
                viewHolder.imageViewEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_SEND carries the address in EXTRA_EMAIL and uses the email item
                        // MIME type, and the chooser lets the user pick a mail app; an
                        // ActivityNotFoundException ends in a toast instead of a crash.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        // The analytics event is recorded before the chooser opens, whether or not
                        // a mail client exists.
                        ApplicationClass.getInstance().trackEvent("User action", "Send Email from User Profile ", "User Dashboard Process");
                        intent.setType("vnd.android.cursor.item/email");
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{detailsItems.get(position).getItem()});
                        if (intent != null) {
                            try {
                                activity.startActivity(Intent.createChooser(intent, "Send mail..."));
                            } catch (android.content.ActivityNotFoundException ex) {
                                Toast.makeText(activity, "There is no email client installed.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                break;
        }

        Log.d("ProfileContactAdapter", " item: -" + detailsItems.get(position).getItem() + "- type: -" + detailsItems.get(position).getType() + "-");
        // Every row shows its value and type text, whatever its type.
        viewHolder.textViewContact.setText(detailsItems.get(position).getItem());
        viewHolder.textViewTitle.setText(detailsItems.get(position).getType());

        if (selectedContact != null && selectedContact.getXmppUserName() != null && selectedContact.getXmppUserName().length() > 0) {
            //send happy
            viewHolder.imageViewHappy = (ImageView) view.findViewById(R.id.central_profile_list_item_happy_button);
            viewHolder.imageViewHappy.setVisibility(View.VISIBLE);
            viewHolder.imageViewHappy.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The contact is wrapped in a one-element list, serialised by JsonParser and
                    // passed under "contactJSONArray"; the parent's context starts the activity.
                    Intent i = new Intent(parent.getContext(), MyHappyCategoriesActivity.class);
                    ArrayList<Contact> xmppList = new ArrayList<Contact>();
                    xmppList.add(selectedContact);
                    String newJsonContacts = JsonParser.simpleContactArrayToJson(xmppList);
                    i.putExtra("contactJSONArray", newJsonContacts);
                    parent.getContext().startActivity(i);
                }
            });
        }
        return view;
    }

    public Contact getSelectedContact() {
        return selectedContact;
    }

    public void setSelectedContact(Contact selectedContact) {
        this.selectedContact = selectedContact;
    }

    static class ViewHolderItem {
        TextView textViewTitle, textViewContact;
        ImageView imageViewHappy, imageViewCall, imageViewChat, imageViewEmail;
    }
}
