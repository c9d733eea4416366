/*
 * Shows up to five recipient avatars in a row, a "+N" bubble for the rest, and a tappable add slot
 * that asks the hosting activity to pick more recipients. setViews drives everything: it hides all
 * five avatar containers, wires the add slot, stores the list and resets the overflow bubble. It
 * then reveals the first containers and fills their picture layouts in list order through
 * setImageViews. The stored list is read by index in setImageViews, so it must hold at least as
 * many entries as there are filled slots, which the size switch guarantees.
 */
package view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.android.myhappy.com.ContactProfileActivity;
import app.android.myhappy.com.myhappy.AddContactToRecipientListActivity;
import app.android.myhappy.com.myhappy.SendMyHappyActivity;

import com.myhappy.R;

import data.Contact;

import java.util.ArrayList;

import utils.JsonParser;

public class LinearLayoutContactsToSendHappy extends LinearLayout {

    /**
     * Runtime class name, used as the log tag by the contact click handler.
     */
    private String TAG = getClass().getName().toString();
    /**
     * Overflow counter text, looked up and cached only when setImageViewCounter shows the bubble,
     * so it stays null until then.
     */
    TextViewPlus mTextViewCounter;
    /**
     * The same list instance the caller passed to setViews, not a copy; setImageViews reads
     * contact i for slot i.
     */
    private ArrayList<Contact> contactArrayList;

    public LinearLayoutContactsToSendHappy(Context context) {
        super(context);
        initViews(context);
    }

    public LinearLayoutContactsToSendHappy(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LinearLayoutContactsToSendHappy(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Inflates with this view as root and attaches the result, so the later findViewById calls in
     * setViews find the slot views as its children.
     */
    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.custom_linear_layout_contact_to_send_happy, this);
    }

    /**
     * Safe to call repeatedly: each call first resets visibility and the counter, so a shorter
     * list after a longer one leaves no extra containers shown. A null or empty list leaves all
     * five containers invisible and the overflow bubble gone.
     */
    public void setViews(ArrayList<Contact> contactArrayList) {

        RelativeLayout relativeLayout1 = (RelativeLayout)findViewById(R.id.relative_layout_circle_imageview_one);
        RelativeLayout relativeLayout2 = (RelativeLayout)findViewById(R.id.relative_layout_circle_imageview_two);
        RelativeLayout relativeLayout3 = (RelativeLayout)findViewById(R.id.relative_layout_circle_imageview_three);
        RelativeLayout relativeLayout4 = (RelativeLayout)findViewById(R.id.relative_layout_circle_imageview_four);
        RelativeLayout relativeLayout5 = (RelativeLayout)findViewById(R.id.relative_layout_circle_imageview_five);
        ArrayList<RelativeLayout> relativeLayouts = new ArrayList<RelativeLayout>();
        relativeLayouts.add(relativeLayout1);
        relativeLayouts.add(relativeLayout2);
        relativeLayouts.add(relativeLayout3);
        relativeLayouts.add(relativeLayout4);
        relativeLayouts.add(relativeLayout5);

        // The reset has to come before the switch, which only ever makes containers visible and
        // never hides any.
        cleanViews(relativeLayouts);

        RelativeLayout relativeLayoutAdd = (RelativeLayout)findViewById(R.id.relativeLayoutAdd);
        // The listener is set again on each call, and setting a listener replaces the previous
        // one, so repeated calls don't stack handlers.
        relativeLayoutAdd.setOnClickListener(addContactToSendListClickListener);

        this.contactArrayList = contactArrayList;

        CircleImageView circleImageViewSix = (CircleImageView)findViewById(R.id.circle_imageview_six);
        // The sixth circle serves as the overflow bubble; it stays gone unless the default branch
        // below finds more than five contacts.
        circleImageViewSix.setVisibility(View.GONE);
        ((TextViewPlus) findViewById(R.id.textview_circle_image_view_counter)).setText("");

        PictureRelativeLayout pictureRelativeLayout1 = (PictureRelativeLayout)findViewById(R.id.picture_relative_layout_one);
        PictureRelativeLayout pictureRelativeLayout2 = (PictureRelativeLayout)findViewById(R.id.picture_relative_layout_two);
        PictureRelativeLayout pictureRelativeLayout3 = (PictureRelativeLayout)findViewById(R.id.picture_relative_layout_three);
        PictureRelativeLayout pictureRelativeLayout4 = (PictureRelativeLayout)findViewById(R.id.picture_relative_layout_four);
        PictureRelativeLayout pictureRelativeLayout5 = (PictureRelativeLayout)findViewById(R.id.picture_relative_layout_five);



        ArrayList<PictureRelativeLayout> views = new ArrayList<PictureRelativeLayout>();
        if(contactArrayList != null && contactArrayList.size() > 0) {
            int contactListSizeCounter = contactArrayList.size();
            // Cases 1 to 5 reveal exactly that many containers, and the default branch handles six
            // or more.
            switch (contactListSizeCounter) {
                case 1:
                    relativeLayout1.setVisibility(VISIBLE);
                    views.add(pictureRelativeLayout1);
                    break;
                case 2:
                    relativeLayout1.setVisibility(VISIBLE);
                    relativeLayout2.setVisibility(VISIBLE);
                    views.add(pictureRelativeLayout1);
                    views.add(pictureRelativeLayout2);
                    break;
                case 3:
                    relativeLayout1.setVisibility(VISIBLE);
                    relativeLayout2.setVisibility(VISIBLE);
                    relativeLayout3.setVisibility(VISIBLE);
                    views.add(pictureRelativeLayout1);
                    views.add(pictureRelativeLayout2);
                    views.add(pictureRelativeLayout3);
                    break;
                case 4:
                    relativeLayout1.setVisibility(VISIBLE);
                    relativeLayout2.setVisibility(VISIBLE);
                    relativeLayout3.setVisibility(VISIBLE);
                    relativeLayout4.setVisibility(VISIBLE);
                    views.add(pictureRelativeLayout1);
                    views.add(pictureRelativeLayout2);
                    views.add(pictureRelativeLayout3);
                    views.add(pictureRelativeLayout4);
                    break;
                case 5:
                    relativeLayout1.setVisibility(VISIBLE);
                    relativeLayout2.setVisibility(VISIBLE);
                    relativeLayout3.setVisibility(VISIBLE);
                    relativeLayout4.setVisibility(VISIBLE);
                    relativeLayout5.setVisibility(VISIBLE);
                    views.add(pictureRelativeLayout1);
                    views.add(pictureRelativeLayout2);
                    views.add(pictureRelativeLayout3);
                    views.add(pictureRelativeLayout4);
                    views.add(pictureRelativeLayout5);
                    break;
                default:
                    relativeLayout1.setVisibility(VISIBLE);
                    relativeLayout2.setVisibility(VISIBLE);
                    relativeLayout3.setVisibility(VISIBLE);
                    relativeLayout4.setVisibility(VISIBLE);
                    relativeLayout5.setVisibility(VISIBLE);
                    views.add(pictureRelativeLayout1);
                    views.add(pictureRelativeLayout2);
                    views.add(pictureRelativeLayout3);
                    views.add(pictureRelativeLayout4);
                    views.add(pictureRelativeLayout5);
                    // Counts the contacts that have no slot, plus one: for 8 contacts, 8 - 5 = 3,
                    // then 4, so the bubble reads "+4". With six or more contacts the value is at
                    // least 2.
                    int counter = contactArrayList.size() - views.size();
                    counter += 1;
                    setImageViewCounter(circleImageViewSix, counter);
                    break;
            }

            Log.d("TAG", "view size --" + views.size() + " array List size " + contactArrayList.size());
            if(contactArrayList.size() > 0) {
                setImageViews(views);
            }
        }
    }


    /**
     * Requires the view's context to be an Activity, because it is cast for
     * startActivityForResult. The picked recipients come back through that activity's
     * onActivityResult, using the request code from SendMyHappyActivity.
     */
    private View.OnClickListener addContactToSendListClickListener  = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent i = new Intent((Activity)getContext(), AddContactToRecipientListActivity.class);
            ((Activity)getContext()).startActivityForResult(i, SendMyHappyActivity.RESULT_CODE_ADD_CONTACTS);
        }
    };


    /**
     * Pairs slot i with contact i in order. The caller sizes views to the smaller of the list size
     * and five, so the index never runs past the list.
     */
    private void setImageViews(ArrayList<PictureRelativeLayout> views) {
        Log.d("TAG", "view size " + views.size());
        for(int i = 0; i < views.size(); i++) {
            views.get(i).setItems(contactArrayList.get(i));
        }
    }


    /**
     * Shows the bubble only for a positive count; otherwise it stays gone, as setViews left it.
     */
    private void setImageViewCounter(CircleImageView view, int size) {
        if(size > 0) {
            view.setVisibility(VISIBLE);
            mTextViewCounter = (TextViewPlus) findViewById(R.id.textview_circle_image_view_counter);
            mTextViewCounter.setText("+"+size);
        }
    }

    /* Set on click action to views containing contact details*/
    private void setContactClickListener(PictureRelativeLayout circleImageView, final Contact contact) {
        circleImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(contact.getCursorId() != null && contact.getCursorId().length() > 0 && !contact.getCursorId().equals("0") ) {
                    Intent contactProfileIntent = new Intent(getContext(), ContactProfileActivity.class);
                    ArrayList<Contact> contacts = new ArrayList<Contact>();
                    contacts.add(contact);

                    String listJson = JsonParser.simpleContactArrayToJson(contacts);
                    Log.d(TAG, "contactJSONArray " + listJson);
                    contactProfileIntent.putExtra("contactJSONArray", listJson);
                    contactProfileIntent.putExtra("fromWhere", "LinearLayoutForGroupChatMembers");
                    getContext().startActivity(contactProfileIntent);


                }else {
                    Toast.makeText(getContext(), getResources().getString(R.string.its_not_your_contact), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * INVISIBLE keeps each container's layout space, so the row keeps its width and slot positions
     * while empty.
     */
    private void cleanViews(ArrayList<RelativeLayout> views) {
        for(RelativeLayout v : views) {
            v.setVisibility(INVISIBLE);
        }
    }
}
