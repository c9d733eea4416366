/*
 * List adapter for a ranked chart of contacts. Each row shows a contact's name, received count,
 * 1-based rank with an English ordinal suffix, and a profile picture loaded asynchronously.
 * Constructing the adapter configures the shared ImageLoader singleton with memory and disk
 * caching and initialises it. Tapping a row's picture builds a one-contact JSON array from that
 * chart entry and opens the contact profile activity with it.
 */
package widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.android.myhappy.com.ContactProfileActivity;

import com.myhappy.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import data.ChartsContact;
import data.Contact;

import java.util.ArrayList;
import java.util.List;

import utils.JsonParser;
import utils.Utils;

import view.CircleImageView;

public class HappyChartListAdapter extends BaseAdapter {

    private Context context;
    private List<ChartsContact> list;

    private DisplayImageOptions defaultOptions;
    private ImageLoaderConfiguration config;

    public HappyChartListAdapter(Context mContext, List<ChartsContact> list) {
        this.context = mContext;
        this.list = list;
        defaultOptions = new DisplayImageOptions.Builder().considerExifParams(true).cacheInMemory(true)
                .cacheOnDisk(true).build();

        // The configuration applies to the global ImageLoader instance used by every row below,
        // not to this adapter alone.
        config = new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(defaultOptions).build();
        ImageLoader.getInstance().init(config);

    }

    @Override
    public int getCount() {
        // A null list gives an empty chart instead of an exception.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a reused convertView still shows the previous contact's content, so
        // every text, colour, tag and listener below is set again for the current position.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_layout_happy_chart_contact, parent, false);
        }
        final CircleImageView image = (CircleImageView) convertView.findViewById(R.id.cv_profile_picture);

        ((TextView) convertView.findViewById(R.id.tv_happy_chart_contatc_name)).setText(list.get(position)
                .getContact_name());
        // The colour starts as the row's current text colour. Only the top entry (position 0)
        // switches to yellow, and the rank and suffix views below use this colour.
        int color =  ((TextView) convertView.findViewById(R.id.tv_happy_chart_contatc_received_count)).getCurrentTextColor();
        if (position == 0) {
             color =context.getResources().getColor(R.color.standard_yellow);
        } 
        ((TextView) convertView.findViewById(R.id.tv_happy_chart_contatc_received_count)).setText(list
                .get(position).getReceived() + " RECEIVED");

        ((TextView) convertView.findViewById(R.id.tv_happy_chart_contatc_position)).setText( (position+1) + "");
        
        // Ranks are 1-based, so position 0 shows as rank 1.
        int lastNumberOfChartsPosition = position + 1; 
        Utils.Log("CHARTS_1", "  " + lastNumberOfChartsPosition + " pos");
        String digitString = "TH";
        
        // Ranks 11, 12 and 13 take "TH" even though their last digits are 1 to 3. Other ranks take
        // the suffix of their last digit. For example, rank 22 gives 22 % 10 = 2, so "ND". Rank 13
        // stays "TH", and rank 3 gives "RD".
        if (lastNumberOfChartsPosition >= 11 && lastNumberOfChartsPosition <= 13) {
            digitString = "TH";
        } else {

            switch(lastNumberOfChartsPosition % 10 ){
            case 1:
                digitString = "ST";
                break;
            case 2:
                digitString = "ND";
                break;
            case 3:
                digitString = "RD";
                break;
            default:
                digitString = "TH";
                break;
            
            }
        }
        ((TextView) convertView.findViewById(R.id.tv_happy_chart_contatc_ordinator)).setText(digitString);
        ((TextView) convertView.findViewById(R.id.tv_happy_chart_contatc_ordinator)).setTextColor(color);
        ((TextView) convertView.findViewById(R.id.tv_happy_chart_contatc_position)).setTextColor(color);
        
        final Object token = new Object();
        // A new Object is used on every bind, and the callbacks compare it by identity (==). Only
        // the most recent bind of this view can match its tag.
        image.setTag(token);
        // A non-empty picture name is fetched from the users path of the server. A null or empty
        // name loads the bundled drawable instead.
        if (list.get(position).getPicture() != null && list.get(position).getPicture().length() > 0) {
            String path =  "http://api.chatservice.example/users/" + list.get(position).getPicture();
            // loadImage is not bound to the view, so callbacks check the row's tag and skip a row
            // that has since been recycled for another contact.
            ImageLoader.getInstance().loadImage(path, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    
                }
                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    if (image.getTag() == token) image.setImageResource(R.drawable.contacts_placeholder);
                }
                
                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // A null bitmap is treated like a failure and shows the contacts placeholder.
                    if(bitmap!=null){
                        
                        if (image.getTag() == token) image.setImageBitmap(bitmap);
                    }else{
                        if (image.getTag() == token) image.setImageResource(R.drawable.contacts_placeholder);
                    }
                    // The white border is applied when loading finishes, whether or not a bitmap
                    // arrived.
                    image.setBorderWidth(5);
                    image.setBorderColor(Color.WHITE);
                    
                }
                
                @Override
                public void onLoadingCancelled(String s, View view) {
                    
                }
            });
            
          
        } else {
            ImageLoader.getInstance().loadImage("drawable://2130903175", new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    
                }
                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    if (image.getTag() == token) image.setImageResource(R.drawable.contacts_placeholder);
                }
                
                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // In this branch a null bitmap leaves the image as it was; only
                    // onLoadingFailed shows the placeholder.
                    if(bitmap!=null){
                        if (image.getTag() == token) image.setImageBitmap(bitmap);
                    }
                    image.setBorderWidth(5);
                    image.setBorderColor(Color.WHITE);
                    
                }
                
                @Override
                public void onLoadingCancelled(String s, View view) {
                    
                }
            });
        }
        // The listener reads list.get(position) when the click happens, so it uses whatever the
        // list holds at that index at that time.
        image.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent contactProfileIntent = new Intent(context, ContactProfileActivity.class);
                    ArrayList<Contact> contacts = new ArrayList<Contact>();
                    Contact contact = new Contact();
                    // The numeric user id becomes the cursor id as a string. The built contact is
                    // always marked not favourite, with the blocked flag "0".
                    contact.setCursorId(list.get(position).getUser_id()+"");
                    contact.setContactName(list.get(position).getContact_name());
                    contact.setXmppUserName(list.get(position).getXmpp_username());
                    contact.setProfilePictureUrl(list.get(position).getPicture());
                    contact.setServerId(list.get(position).getServerId());
                    contact.setIsFavorite(false);
                    contact.setIsBlocked("0");
                    contacts.add(contact);
                    
                    // The profile activity receives the contact as a JSON array string under the
                    // key "contactJSONArray", together with an origin tag in "fromWhere".
                    String contactJSONArray = JsonParser.simpleContactArrayToJson(contacts);
                    Log.d("StartProfileActivity", "contactJSONArray " + contactJSONArray);
                    contactProfileIntent.putExtra("contactJSONArray", contactJSONArray);
                    contactProfileIntent.putExtra("fromWhere", "LinearLayoutForGroupChatMembers");
                    context.startActivity(contactProfileIntent);
                }
            });
        return convertView;
    }

}
