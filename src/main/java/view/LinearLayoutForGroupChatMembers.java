/*
 * Shows a group chat's members as up to six avatar slots, or as five slots plus a "+N" bubble when
 * there are more, and opens a member's profile on tap. setViews rebuilds everything from the
 * member list: it looks up the slots, chooses how many to fill from the list size, then binds
 * contacts and click handlers through setImageViews. The list, the slot list and the writing
 * indicator are fields shared with orderContacts, removeContactView and joinedContactView, which
 * assume that setViews has already run. Only the first writing indicator is looked up and driven.
 */
package view;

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

import com.myhappy.R;

import data.Contact;

import java.util.ArrayList;

import utils.JsonParser;
import utils.Utils;

public class LinearLayoutForGroupChatMembers extends LinearLayout {

  private String TAG = getClass().getName().toString();
  private ArrayList<Contact> contactArrayList;
  private LinearLayout linearLayoutGroupMembersHolder;
  private ArrayList<PictureRelativeLayout> views;
  private RelativeLayout pictureLayoutSix;
  private LinearLayoutGroupWritingIndicator linearLayoutWritingIndicator1;
  private LinearLayoutGroupWritingIndicator linearLayoutWritingIndicator2;
  private LinearLayoutGroupWritingIndicator linearLayoutWritingIndicator3;
  private LinearLayoutGroupWritingIndicator linearLayoutWritingIndicator4;
  private LinearLayoutGroupWritingIndicator linearLayoutWritingIndicator5;
  private LinearLayoutGroupWritingIndicator linearLayoutWritingIndicator6;
  private PictureRelativeLayout relativeLayout1;
  private PictureRelativeLayout relativeLayout2;
  private PictureRelativeLayout relativeLayout3;
  private PictureRelativeLayout relativeLayout4;
  private PictureRelativeLayout relativeLayout5;
  private PictureRelativeLayout relativeLayout6;


  /**
   * Inflates inline with the same layout that initViews uses, so all three constructors produce
   * the same children.
   */
  public LinearLayoutForGroupChatMembers(Context context) {
    super(context);
    LayoutInflater inflater = LayoutInflater.from(context);
    inflater.inflate(R.layout.custom_linear_layout_for_group_chat_members, this);
  }

  public LinearLayoutForGroupChatMembers(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews(context, attrs);
  }

  public LinearLayoutForGroupChatMembers(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews(context, attrs);
  }

  /**
   * attrs is accepted but not read. Inflating with this view as root attaches the children that
   * setViews looks up.
   */
  private void initViews(Context context, AttributeSet attrs) {
    LayoutInflater inflater = LayoutInflater.from(context);
    inflater.inflate(R.layout.custom_linear_layout_for_group_chat_members, this);
  }

  /**
   * Stores the caller's list itself, not a copy, so joinedContactView and removeContactView change
   * that same list.
   */
  public void setViews(ArrayList<Contact> contactArrayList) {
    Utils.Log("REMOVE_TEST", "LINEAR "+ contactArrayList.size());
    this.contactArrayList = contactArrayList;
    CircleImageView circleImageViewSeven = (CircleImageView) findViewById(R.id.circle_imageview_seven);
    linearLayoutGroupMembersHolder = (LinearLayout) findViewById(R.id.layout_group_members_holder);
    relativeLayout1 = (PictureRelativeLayout) findViewById(R.id.picture_relative_layout_one);
    relativeLayout2 = (PictureRelativeLayout) findViewById(R.id.picture_relative_layout_two);
    relativeLayout3 = (PictureRelativeLayout) findViewById(R.id.picture_relative_layout_three);
    relativeLayout4 = (PictureRelativeLayout) findViewById(R.id.picture_relative_layout_four);
    relativeLayout5 = (PictureRelativeLayout) findViewById(R.id.picture_relative_layout_five);
    relativeLayout6 = (PictureRelativeLayout) findViewById(R.id.picture_relative_layout_six);
    pictureLayoutSix = (RelativeLayout) findViewById(R.id.relative_layout_circle_imageview_six);
    linearLayoutWritingIndicator1 = (LinearLayoutGroupWritingIndicator)findViewById(R.id.linear_layout_writing_indicator_one);

    views = new ArrayList<PictureRelativeLayout>();
    circleImageViewSeven.setVisibility(View.GONE);
    ((TextViewPlus) findViewById(R.id.textview_circle_image_view_counter)).setText("");
    if (contactArrayList != null) {
      int contactListSizeCounter = contactArrayList.size();
      // Zero to six members each get their own slot, while seven or more fill five slots and use
      // the seventh circle as the overflow bubble. For 0 to 5 members, the sixth container's
      // visibility is left as it was.
      switch (contactListSizeCounter) {
        case 0:
          break;
        case 1:
          views.add(relativeLayout1);
          break;
        case 2:
          views.add(relativeLayout1);
          views.add(relativeLayout2);
          break;
        case 3:
          views.add(relativeLayout1);
          views.add(relativeLayout2);
          views.add(relativeLayout3);
          break;
        case 4:
          views.add(relativeLayout1);
          views.add(relativeLayout2);
          views.add(relativeLayout3);
          views.add(relativeLayout4);
          break;
        case 5:
          views.add(relativeLayout1);
          views.add(relativeLayout2);
          views.add(relativeLayout3);
          views.add(relativeLayout4);
          views.add(relativeLayout5);
          break;
        case 6:
          views.add(relativeLayout1);
          views.add(relativeLayout2);
          views.add(relativeLayout3);
          views.add(relativeLayout4);
          views.add(relativeLayout5);
          views.add(relativeLayout6);
          pictureLayoutSix.setVisibility(VISIBLE);
          circleImageViewSeven.setVisibility(View.GONE);
          break;
        default:
          views.add(relativeLayout1);
          views.add(relativeLayout2);
          views.add(relativeLayout3);
          views.add(relativeLayout4);
          views.add(relativeLayout5);
          pictureLayoutSix.setVisibility(View.GONE);
          circleImageViewSeven.setVisibility(VISIBLE);
          // Counts the members beyond the five shown: for 9 members, 9 - 5 = 4, so the bubble
          // reads "+4".
          int counter = contactArrayList.size() - views.size();
          setImageViewCounter(circleImageViewSeven, counter);
          break;
      }

      Log.d("TAG", "view size --" + views.size() + " array List size " + contactArrayList.size());
      // Each rebuild with a non-null list hides the writing indicator; callers turn it back on
      // through setCurrentContactToWritingMode or orderContacts.
      if(linearLayoutWritingIndicator1 != null) {
        linearLayoutWritingIndicator1.setVisibility(View.GONE);
      }

      setImageViews();
    }
  }

  /**
   * Binds slot i to member i and gives it a click handler. When orderContacts supplies a different
   * list, that list needs at least views.size() entries.
   */
  private void setImageViews() {
    if(views != null) {
      Log.d("TAG", "view size " + views.size());
      for (int i = 0; i < views.size(); i++) {
        views.get(i).setItems(contactArrayList.get(i));
        setContactClickListener(views.get(i), contactArrayList.get(i));
      }
    }
  }

  /**
   * The threshold here is above 1, but setViews only calls this with a count of at least 2 (seven
   * or more members), so in that path the bubble is always shown.
   */
  private void setImageViewCounter(CircleImageView view, int size) {
    if (size > 1) {
      view.setVisibility(VISIBLE);
      TextViewPlus counter = (TextViewPlus) findViewById(R.id.textview_circle_image_view_counter);
      counter.setText("+" + size);
    }
  }

    /* Set on click action to views containing contact details*/
  private void setContactClickListener(PictureRelativeLayout circleImageView, final Contact contact) {
    // A new listener replaces the slot's previous one, so rebinding after a reorder points taps at
    // the new member.
    circleImageView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Only members with a non-empty cursor id other than "0" open a profile; the others get a
        // toast. The profile screen receives a one-element JSON array plus a fromWhere marker.
        if (contact.getCursorId() != null && contact.getCursorId().length() > 0 && !contact.getCursorId().equals("0")) {
          Intent contactProfileIntent = new Intent(getContext(), ContactProfileActivity.class);
          ArrayList<Contact> contacts = new ArrayList<Contact>();
          contacts.add(contact);

          String listJson = JsonParser.simpleContactArrayToJson(contacts);
          Log.d(TAG, "contactJSONArray " + listJson);
          contactProfileIntent.putExtra("contactJSONArray", listJson);
          contactProfileIntent.putExtra("fromWhere", "LinearLayoutForGroupChatMembers");
          getContext().startActivity(contactProfileIntent);
        } else {
          Toast.makeText(getContext(), getResources().getString(R.string.its_not_your_contact), Toast.LENGTH_SHORT).show();
        }
      }
    });
  }

  /**
   * Does nothing if the indicator was not found or setViews has not run yet. When stopping, it
   * cancels the timer before hiding the view.
   */
  public void setCurrentContactToWritingMode(boolean isWriting) {
    if(linearLayoutWritingIndicator1 != null) {
      if (isWriting) {
        linearLayoutWritingIndicator1.setVisibility(VISIBLE);
        linearLayoutWritingIndicator1.startAnimation();
      } else {
        linearLayoutWritingIndicator1.stopAnimation();
        linearLayoutWritingIndicator1.setVisibility(View.GONE);
      }
    }
  }



  /**
   * Replaces the list only when a non-null one is given, then rebinds the existing slots without
   * recomputing how many there are or the overflow count.
   */
  public void orderContacts(ArrayList<Contact> contactArrayList, boolean isWriting) {

    if(contactArrayList != null){
      this.contactArrayList = contactArrayList;
    }
    setImageViews();
    setCurrentContactToWritingMode(isWriting);
  }


  /**
   * Needs setViews to have filled at least one slot, because it reads the last entry of views.
   * Entries are matched by XMPP user name, and the rebuild then recomputes the slots and the
   * bubble from the shortened list.
   */
  public void removeContactView(Contact removedContact) {

    // Clear the last populated picture slot; there are fewer slots than members in large groups
    views.get(views.size() - 1).clearView();
    for(int i=0; i< contactArrayList.size(); i++) {
      if(contactArrayList.get(i).getXmppUserName().equals(removedContact.getXmppUserName())){
        contactArrayList.remove(i);
      }
    }
    setViews(contactArrayList);

  }

  /**
   * Appends to the shared list, which is the caller's own list, then rebuilds every slot and the
   * overflow count.
   */
  public void joinedContactView(Contact joinedContact) {

    contactArrayList.add(joinedContact);
    setViews(contactArrayList);
  }
}
