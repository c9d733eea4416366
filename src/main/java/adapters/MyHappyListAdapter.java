/*
 * Shows a list of received happy messages, one row per MyHappyListObject, with the sender's
 * profile picture, the happy thumbnail, a display name, a formatted sent date and a delete button.
 * getView reuses rows through a view holder kept in each row's tag, then fills the row through
 * three private helpers, and Picasso loads the pictures asynchronously. The backing list is held
 * by reference and replaced wholesale through setMyHappyListObjectArrayList, which triggers a
 * redraw. Tapping delete sends the row's message id to ApiFunctionsForMessages and leaves this
 * adapter's list as it is, so the caller must supply a new list for the row to disappear.
 */
package adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.myhappy.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.picasso.Picasso;

import data.Contact;
import data.MyHappyListObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import utils.ApiFunctionsForMessages;
import utils.SharePreferencesFunctions;
import utils.TimeParser;

import view.CircleImageView;
import view.TextViewPlus;

public class MyHappyListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied; getCount and getItem read it directly, so it must be
     * non-null, and changes made to it show only after notifyDataSetChanged.
     */
    private ArrayList<MyHappyListObject> myHappyListObjectArrayList;
    private DisplayImageOptions options;

    public MyHappyListAdapter(Context context, ArrayList<MyHappyListObject> myHappyListObjectArrayList) {
        this.context = context;
        this.myHappyListObjectArrayList = myHappyListObjectArrayList;
    }

    @Override
    public int getCount() {
        return myHappyListObjectArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return myHappyListObjectArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot in the current list rather than a
        // particular message.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final MyHappyViewHolder myViewHolder;
        final MyHappyListObject myHappyListObject = (MyHappyListObject) getItem(position);
        // A row is inflated only when the ListView has no recycled view to offer; otherwise the
        // holder saved in the tag spares repeated findViewById lookups.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.row_layout_myhappy_list_item, parent, false);
            myViewHolder = new MyHappyViewHolder();
            myViewHolder.circleImageView = (CircleImageView) view.findViewById(R.id.circleImageView);
            myViewHolder.textViewPlusName = (TextViewPlus) view.findViewById(R.id.textViewPlusName);
            myViewHolder.textViewPlusDate = (TextViewPlus) view.findViewById(R.id.textViewPlusDate);

            myViewHolder.imageViewHappy = (ImageView) view.findViewById(R.id.imageViewMyHappy);
            myViewHolder.imageViewDeleteButton = (ImageView) view.findViewById(R.id.imageViewDeleteButton);

            view.setTag(myViewHolder);
        } else {
            myViewHolder = (MyHappyViewHolder) view.getTag();
        }
        // Rows are recycled, so every view a helper touches is set again on each call to overwrite
        // the previous item's content.
        Contact contact = myHappyListObject.getContact();

        //set profile picture
        setProfilePicture(myViewHolder.circleImageView, contact);
        //set happy picture
        setMyHappyPicture(myViewHolder.imageViewHappy, myHappyListObject.getHappyThumbUrl());

        // The displayed name falls back in order: contact name, then phone number, then the
        // unknown string, and whitespace-only values count as empty; e.g. a name of "  " with
        // phone "555" shows "555".
        if (contact != null && contact.getContactName() != null && contact.getContactName().trim().length() > 0) {
            myViewHolder.textViewPlusName.setText(contact.getContactName());
        } else {
            if (contact.getPhoneNumber() != null && contact.getPhoneNumber().trim().length() > 0) {
                myViewHolder.textViewPlusName.setText(contact.getPhoneNumber());
            } else {
                myViewHolder.textViewPlusName.setText(context.getString(R.string.unknow));
            }
        }

        //set sent date
        setSentTime(myViewHolder.textViewPlusDate, myHappyListObject);

        // A new listener is attached on every bind so that a recycled delete button always carries
        // the current row's message id.
        myViewHolder.imageViewDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiFunctionsForMessages.deleteAChatMessageByIdToApi(context, myHappyListObject.getMessageId());
            }
        });
        return view;
    }


    /**
     * Method for displying profile picture
     */
    private void setProfilePicture(CircleImageView imageViewPicture, Contact contact) {
        // The token and version are read and URL-encoded before the picture is chosen; if encoding
        // throws, the trace is printed and the raw values remain.
        String accessToken = SharePreferencesFunctions.getAuthTokenFromSharedPreferences(context);
        String appVersion = SharePreferencesFunctions.getApplicationVersionFromSharedPreferences(context);
        try {
            accessToken = URLEncoder.encode(accessToken, "UTF-8");
            appVersion = URLEncoder.encode(appVersion, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // With no URL any pending load is cancelled and the placeholder is shown instead.
        if (contact.getProfilePictureUrl() != null && contact.getProfilePictureUrl().length() > 0) {
            String imageUrl = contact.getProfilePictureUrl();
            Log.d("My Happy List Adapter:", imageUrl);
            // URLs already under the users API base are resized to the circle size from resources
            // and show the phone icon while loading; any other non-empty URL loads unresized with
            // the profile placeholder. Both fall back to download_ph on error.
            if (contact.getProfilePictureUrl().contains("http://api.brightapp.example/users/")) {
                Log.d("MY HAPPY LISt", imageUrl);
                Picasso.with(context).load(imageUrl).resizeDimen(R.dimen.contact_actions_circle_size, R.dimen.contact_actions_circle_size).error(R.drawable.download_ph).placeholder(R.mipmap.phone_icon).into(imageViewPicture);
            } else {
                Picasso.with(context).load(imageUrl)
                        .error(R.drawable.download_ph)
                        .placeholder(R.mipmap.profile_placeholder)
                        .into(imageViewPicture);
            }

        } else {
            Picasso.with(context).cancelRequest(imageViewPicture);
            imageViewPicture.setImageResource(R.mipmap.profile_placeholder);
        }
    }

    /**
     * Method for displaying my happies picture
     */
    private void setMyHappyPicture(ImageView imageViewHappyPicture, String imageUrl) {
        String accessToken = SharePreferencesFunctions.getAuthTokenFromSharedPreferences(context);
        String appVersion = SharePreferencesFunctions.getApplicationVersionFromSharedPreferences(context);
        try {
            accessToken = URLEncoder.encode(accessToken, "UTF-8");
            appVersion = URLEncoder.encode(appVersion, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // An empty URL skips the load entirely, so the ImageView keeps whatever drawable it held
        // before.
        String finalImageUrl = imageUrl;
        Log.d("My Happies List", finalImageUrl);

        if (!imageUrl.isEmpty()) {
            // Thumbnails are resized to the list item size from resources, with download_ph as
            // both the placeholder and the error image.
            Picasso.with(context).load(finalImageUrl)
                    .placeholder(R.drawable.download_ph)
                    .resizeDimen(R.dimen.image_view_list_item_size, R.dimen.image_view_list_item_size)
                    .error(R.drawable.download_ph)
                    .into(imageViewHappyPicture);
        }

    }

    /**
     * TextView with time parse
     */
    private void setSentTime(TextViewPlus textViewTimeStamp, MyHappyListObject myHappyListObject) {
        // A null or empty timestamp leaves the date view unchanged. Otherwise the string is parsed
        // as a long, so non-numeric text throws NumberFormatException, and TimeParser formats it
        // with the pattern "EE, dd MMM".
        if (myHappyListObject.getTimeStamp() != null && myHappyListObject.getTimeStamp().length() > 0) {
            String finalTime = "";
            long timeStamp = Long.parseLong(myHappyListObject.getTimeStamp());
            finalTime = TimeParser.getTimeWithFormat(timeStamp, "EE, dd MMM", true, true);
            textViewTimeStamp.setText(finalTime);
        }
    }

    /**
     * Method for setting new arrayList
     */
    public void setMyHappyListObjectArrayList(ArrayList<MyHappyListObject> myHappyListObjectArrayList) {
        // Swaps in the new list by reference and redraws; it must be non-null because getCount
        // reads its size.
        this.myHappyListObjectArrayList = myHappyListObjectArrayList;
        notifyDataSetChanged();
    }

    /**
     * Caches row views; getView assigns only the circle image, the name, the date, the happy image
     * and the delete button.
     */
    private class MyHappyViewHolder {
        CircleImageView circleImageView;
        TextViewPlus textViewPlusName, textViewPlusDate;
        ImageView imageViewHappy;
        ImageView imageViewDeleteButton, imageViewEditButton, imageViewChatButton, imageViewHappyButton;
    }
}
