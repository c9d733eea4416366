/*
 * Validates and writes a contact's name, phone number and email into the device contacts provider,
 * and lists all contacts by display name. updateContact trims its three inputs, screens them
 * through match and isEmailValid, then sends one batch of update operations keyed by contact id
 * and MIME type, which always includes a photo taken from a bundled drawable. getAllConactIds
 * reads the contacts table sorted by name and wraps each row as a SimpleContact.
 */
package talrora;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract;
import android.util.Log;
import android.util.Patterns;

import com.myhappy.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import data.SimpleContact;

public class ContactUtils {
    
	/**
	 * Returns false when all three fields are empty, when a non-empty phone or email fails its
	 * check, or when any step throws. A null argument throws at trim and lands in the catch, so it
	 * also yields false. Empty fields are skipped rather than cleared, and an update only changes
	 * rows that already exist, so a contact with no email row gets no email from this call.
	 */
	public static boolean updateContact(Context mContext, String name, String phoneNumber, String email,String ContactId) {
	    boolean res=true;
	    String phnumexp = "^[0-9]*$";
	   
	    Log.i("updateContact", "1");
	    try {
	    	
		name = name.trim();
		email = email.trim();
		phoneNumber = phoneNumber.trim();
		Log.i("updateContact", "2");
		// Example: name "  ", phone "" and email "" all trim to empty strings, so the method
		// returns false without touching the provider.
		if (name.equals("") && phoneNumber.equals("") && email.equals("")) {
		    res=false;
		    Log.i("updateContact", "3");
		}else if (!phoneNumber.equals("") && !match(phoneNumber,phnumexp)) {
		    res=false;
		    Log.i("updateContact", "4");
		}else if (!email.equals("") && !isEmailValid(email)) {
		    res=false;
		    Log.i("updateContact", "5");
		} else {
		    Log.i("updateContact", "6");
		    ContentResolver cr = mContext.getContentResolver();
		    // Every update selects Data rows by both contact id and MIME type, so this one where
		    // string serves all four operations with different parameter pairs.
		    String where = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
	
		    String[] nameParams = new String[] { ContactId, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE };
		    String[] numberParams = new String[] { ContactId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE };
		    String[] emailParams = new String[] { ContactId, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE };
	
		    ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
	
		    if (!email.equals("")) {
			ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI).withSelection(where, emailParams)
				.withValue(ContactsContract.CommonDataKinds.Email.DATA, email).build());
			Log.i("updateContact", "7");
		    }
	
		    if (!name.equals("")) {
			ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI).withSelection(where, nameParams)
				.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name).build());
			Log.i("updateContact", "8");
		    }
	
		    if(!phoneNumber.equals("")){
			    // This update and the photo operation below are scoped by contact id and MIME type
			    // like the others, so they do not depend on which fields
			    // were filled.
			    ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
					    .withSelection(where, numberParams)
					    .withValue(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber)
					    .build());
			    Log.i("updateContact", "9");
		    }
		    
		    Drawable drawable = mContext.getResources().getDrawable(R.drawable.share_img);
	            // The cast assumes the drawable is a bitmap. Any other drawable type throws
	            // ClassCastException before applyBatch runs, so nothing is written and the result
	            // is false.
	            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
	            ByteArrayOutputStream stream = new ByteArrayOutputStream();
	            // Quality 100 is the highest JPEG setting; the resulting bytes become the PHOTO
	            // value of the contact's photo row.
	            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
	            byte[] bitmapdata = stream.toByteArray();        
	
	          ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
		                .withSelection(where, new String[] { ContactId, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE })
		                .withValue(ContactsContract.Contacts.Data.MIMETYPE, 
		                ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
		                .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, bitmapdata)
		                .build());
		    
		    
		    // All queued operations go to the provider in a single applyBatch call. A
		    // RemoteException or OperationApplicationException from it is caught below and returns
		    // false.
		    cr.applyBatch(ContactsContract.AUTHORITY, ops);
		    Log.i("updateContact", "10");
		}
		    
	    } catch (Exception e) {
		    e.printStackTrace();
		    res=false;
		    Log.i("updateContact", "11");
	    }
	    Log.i("updateContact", "12");
	    return res;
	}
	
	/**
	 * Returns one SimpleContact per contacts row, sorted by display name ascending; a null or
	 * empty cursor yields an empty list. The cursor comes from managedQuery, whose lifecycle the
	 * activity manages, so it is not closed here.
	 */
	public static ArrayList<SimpleContact> getAllConactIds(Activity context){
		 ArrayList<SimpleContact> contactList = new ArrayList<SimpleContact>();
	    	
		    Cursor cursor = context.managedQuery(ContactsContract.Contacts.CONTENT_URI, null, null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");


		    // Use the cursor to move through the returned records
		    if(cursor!=null && cursor.moveToFirst()){
			do{
				// Get the field values
				Long _id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
				String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				 
				contactList.add(new SimpleContact(displayName, _id));
			}while(cursor.moveToNext());
	    }
		  return contactList;
	}
	private static boolean isEmailValid(String email) {
	    boolean isValid = false;

	    String emailAddress = email.toString().trim();
	    if (emailAddress != null && !emailAddress.equals("") && emailAddress.length() > 6){
	    	String expression = "^[a-z][a-z|0-9|]*([_][a-z|0-9]+)*([.][a-z|0-9]+([_][a-z|0-9]+)*)?@[a-z][a-z|0-9|]*\\.([a-z][a-z|0-9]*(\\.[a-z][a-z|0-9]*)?)$";
	    	CharSequence inputStr = emailAddress;
	    	Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(inputStr);
			if (matcher.matches()) {
			    isValid = true;
			}
	    }
	    return isValid;
	}
	/**
	 * Tests the whole string against Android's Patterns.PHONE, so a leading plus, parentheses,
	 * spaces, dots or dashes can pass. The main part needs at least three characters with a digit
	 * at each end: "555-0100" matches, while "12" does not.
	 */
	private static boolean match( String stringToCompare, String regularExpression )
	{

	    Pattern pattern;
	    Matcher matcher;

	    pattern = Patterns.PHONE;

	    matcher = pattern.matcher( stringToCompare );


	    return matcher.matches();
	}
	
	
	
}
