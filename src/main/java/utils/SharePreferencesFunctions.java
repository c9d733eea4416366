/*
 * Static helpers that store and read app state in Android SharedPreferences: auth and push tokens,
 * phone number, profile picture URL, visibility settings, the app version string, app settings,
 * XMPP credentials, four contact lists kept as JSON, and media and UI flags, plus a connectivity
 * check. Each value lives in a named preference file under a fixed key, and a getter must use the
 * same file and key as its setter. Several keys share one file ("visibility", "jsonContact",
 * "savemedia"). Most methods skip the work or return a default when the Context is null. The image
 * chooser, media, quote, happy-sent and saveString helpers use the context without that check.
 * Writes use commit(), which writes synchronously on the calling thread.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import data.ApplicationSettings;
import data.Contact;
import data.XmppUser;

import java.util.ArrayList;

public class SharePreferencesFunctions {

    public static final String MY_USER_FIRST_LAST_NAME_KEY = "MY_USER_FIRST_LAST_NAME_KEY";
    public static final String MY_USER_PHONE_NUMBER_KEY = "MY_USER_PHONE_NUMBER_KEY";
    public static final String MY_USER_ID_KEY  = "MY_USER_ID_KEY";
    public static final String COUNTRY_CODE_NAME_KEY  = "COUNTRY_CODE_NAME_KEY";
    public static final String COUNTRY_CODE_ID_KEY = "COUNTRY_CODE_ID_KEY";
    private static String TAG = "SharePreferencesFunctions.class";

    /**
     * Stores the token under AUTH_TOKEN in the "authToken" file. The mode value 0 equals
     * Context.MODE_PRIVATE, the mode the later helpers name explicitly.
     */
    public static void saveAuthTokenInSharedPreferences(String authToken, Context context) {
        if (context != null) {
            SharedPreferences authTokenSharedPreferences = context.getSharedPreferences("authToken", 0);// 0 - means MODE
            SharedPreferences.Editor editor = authTokenSharedPreferences.edit();
            editor.putString("AUTH_TOKEN", authToken);
            editor.commit();
        }
    }

    /**
     * Returns "" when the context is null or no token was saved. SaveGroupToApi sends this value
     * as its "token" field.
     */
    public static String getAuthTokenFromSharedPreferences(Context context) {
        String authToken="";
        if (context != null) {
            SharedPreferences authTokenSharedPreferences = context.getSharedPreferences("authToken", 0);// 0 - means MODE
            authToken = authTokenSharedPreferences.getString("AUTH_TOKEN", "");
        }
        return authToken;
    }

    /**
     * Same pattern as the auth token, using the "pushToken" file and the PUSH_TOKEN key.
     */
    public static void savePushTokenInSharedPreferences(String pushToken, Context context) {
        if (context != null) {
            SharedPreferences pushTokenSharedPreferences = context.getSharedPreferences("pushToken", 0);// 0 - means MODE
            SharedPreferences.Editor editor = pushTokenSharedPreferences.edit();
            editor.putString("PUSH_TOKEN", pushToken);
            editor.commit();
        }
    }

    /**
     * Returns "" when the context is null or nothing was saved.
     */
    public static String getPushTokenFromSharedPreferences(Context context) {
        String pushToken="";
        if (context != null) {
            SharedPreferences pushTokenSharedPreferences = context.getSharedPreferences("pushToken", 0);// 0 - means MODE
            pushToken = pushTokenSharedPreferences.getString("PUSH_TOKEN", "");
        }
        return pushToken;
    }

    /**
     * Trims before saving, so a null phoneNumber throws a NullPointerException. The getter trims
     * again on read.
     */
    public static void savePhoneNumberInSharedPreferences(String phoneNumber, Context context) {
        if (context != null) {
            SharedPreferences pushTokenSharedPreferences = context.getSharedPreferences("phoneNumber", 0);// 0 - means MODE
            SharedPreferences.Editor editor = pushTokenSharedPreferences.edit();
            editor.putString("PHONE_NUMBER", (phoneNumber.trim()));
            editor.commit();
        }
    }

    public static String getPhoneNumberFromSharedPreferences(Context context) {
        String phoneNumberToReturn="";
        if (context != null) {
            SharedPreferences pushTokenSharedPreferences = context.getSharedPreferences("phoneNumber", 0);// 0 - means MODE
            phoneNumberToReturn = pushTokenSharedPreferences.getString("PHONE_NUMBER", "").trim();
        }
        return phoneNumberToReturn;
    }

    /**
     * True only when there is an active network that reports itself connected. A null context, or
     * no active network, gives false.
     */
    public static boolean hasNetworkConnection(Context mContext) {
        boolean hasConnection=false;
        if (mContext != null)
        {
            ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                hasConnection=true;
            }
        }
        return hasConnection;
    }

    /**
     * Stored untrimmed in the "imageUrl" file; the getter trims on read.
     */
    public static void saveProfilePictureUrlInSharedPreferences(String pictureUrl, Context context) {
        if (context != null) {
            SharedPreferences pushTokenSharedPreferences = context.getSharedPreferences("imageUrl", 0);// 0 - means MODE
            SharedPreferences.Editor editor = pushTokenSharedPreferences.edit();
            editor.putString("PROFILE_PICTURE", pictureUrl);
            editor.commit();
        }
    }

    /**
     * Returns the trimmed URL, or "" when the context is null or nothing was saved.
     */
    public static String getProfilePictureUrlFromSharedPreferences(Context context) {
        String phoneNumberToReturn="";
        if (context != null) {
            SharedPreferences pushTokenSharedPreferences = context.getSharedPreferences("imageUrl", 0);// 0 - means MODE
            phoneNumberToReturn = pushTokenSharedPreferences.getString("PROFILE_PICTURE", "").trim();
            Log.d(TAG, "imageUrl SharedPreferences " + phoneNumberToReturn);
        }
        return phoneNumberToReturn;
    }

    /**
     * Builds the version string from the package versionName, a fixed build label, the code 1 and
     * the suffix "android", joined by dashes; e.g. versionName "1.2" yields
     * "1.2-<label>-1-android". If the package lookup fails, nothing is stored, and the getter
     * keeps returning "". SaveGroupToApi reads this value, so it must be saved before a group is
     * created.
     */
    public static void saveApplicationVerionInSharedPreferences(Activity activity) {
        if (activity != null) {
            PackageManager manager = activity.getPackageManager();
            String phoneNumberToReturn = "";
            try {
                PackageInfo info = manager.getPackageInfo(
                        activity.getPackageName(), 0);

                String version = info.versionName;

                // Fixed at 1; the package's own versionCode is not read.
                int verCode = 1;

                String strFile = "2015.09.25";

                phoneNumberToReturn = version + "-" + strFile + "-" + verCode + "-android";

                SharedPreferences pushTokenSharedPreferences = activity.getSharedPreferences("versionNumber", 0);// 0 - means MODE
                SharedPreferences.Editor editor = pushTokenSharedPreferences.edit();
                editor.putString("VERSION", phoneNumberToReturn);
                editor.commit();

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the saved version string trimmed, or "" when the context is null or nothing was
     * saved.
     */
    public static String getApplicationVersionFromSharedPreferences(Context context) {
        String phoneNumberToReturn="";
        if (context != null) {
            SharedPreferences pushTokenSharedPreferences = context.getSharedPreferences("versionNumber", 0);// 0 - means MODE
            phoneNumberToReturn = pushTokenSharedPreferences.getString("VERSION", "").trim();
        }
        return phoneNumberToReturn;
    }

    /**
     * The four settings share the "applicationSettings" file. The contact e-mail is stored under
     * CONTACT_US_URL, and the getter reads the same key, so a save followed by a read matches. A
     * null applicationSettings throws a NullPointerException.
     */
    public static void saveApplicationSettingsInSharedPreferences(Activity activity, ApplicationSettings applicationSettings) {

        if(activity!=null) {

            SharedPreferences applicationSettingsPreferenes = activity.getSharedPreferences(
                    "applicationSettings", 0);// 0 - means MODE

            SharedPreferences.Editor editor = applicationSettingsPreferenes.edit();

            editor.putString("ABOUT_US_URL", applicationSettings.getAboutUsUrl());
            editor.putString("CONTACT_US_URL", applicationSettings.getContactUsEmail());
            editor.putString("FAQ_URL", applicationSettings.getFaqUrl());
            editor.putString("SHARE_TEXT", applicationSettings.getShareText());

            editor.commit();
        }
    }

    /**
     * Always returns a new object. With a context, each field is "" when nothing was saved; with a
     * null context, the fields keep the new object's own defaults.
     */
    public static ApplicationSettings getApplicationSettingFromSharedPreferences(Context context) {

        ApplicationSettings applicationSettings = new ApplicationSettings();

        if(context!=null) {

            SharedPreferences applicationSettingsSharedPreferences =
                    context.getSharedPreferences("applicationSettings", 0);// 0 - means MODE

            applicationSettings.setAboutUsUrl(applicationSettingsSharedPreferences.getString("ABOUT_US_URL", ""));
            applicationSettings.setContactUsEmail(applicationSettingsSharedPreferences.getString("CONTACT_US_URL", ""));
            applicationSettings.setFaqUrl(applicationSettingsSharedPreferences.getString("FAQ_URL", ""));
            applicationSettings.setShareText(applicationSettingsSharedPreferences.getString("SHARE_TEXT", ""));

        }

        return applicationSettings ;

    }

    /**
     * User name and password go into the "xmppUserDetails" file in one commit. A null xmppUser
     * throws a NullPointerException.
     */
    public static void saveXmppUserNameToSharePreferences(Activity activity, XmppUser xmppUser) {
        if(activity!=null) {

            SharedPreferences xmppUserNameToSharedPreferences = activity.getSharedPreferences
                    ("xmppUserDetails", 0);// 0 - means MODE

            SharedPreferences.Editor editor = xmppUserNameToSharedPreferences.edit();
            editor.putString("XMPP_USER_NAME", xmppUser.getXmppUserName());
            editor.putString("XMPP_USER_PASS", xmppUser.getXmppUserPassword());

            editor.commit();

            Log.d(TAG, "saveXmppUserNameToSharePreferences success");

        }
    }

    /**
     * Never returns null. Missing values and a null context both give "" for name and password, so
     * SaveGroupToApi would then build a group name of "group" plus the timestamp only.
     */
    public static XmppUser getXmppUserNameToSharePreferences(Context context) {
        XmppUser xmppUser = new XmppUser();

        if(context!=null) {
            SharedPreferences xmppUserNameToSharedPreferences = context.getSharedPreferences("xmppUserDetails", 0);// 0 - means MODE

            xmppUser.setXmppUserName(xmppUserNameToSharedPreferences.getString("XMPP_USER_NAME", ""));
            xmppUser.setXmppUserPassword(xmppUserNameToSharedPreferences.getString("XMPP_USER_PASS", ""));
        } else {
            xmppUser.setXmppUserName("");
            xmppUser.setXmppUserPassword("");
        }

        return xmppUser;
    }

    /**
     * Picture visibility, status visibility and read receipts share the "visibility" file under
     * separate keys. Each editor changes only its own key, so saving one leaves the other two in
     * place.
     */
    public static void saveProfilePictureVisibilityInSharedPreferences(String visibility, Context context) {
        if (context != null) {
            SharedPreferences pushTokenSharedPreferences = context.getSharedPreferences("visibility", 0);// 0 - means MODE
            SharedPreferences.Editor editor = pushTokenSharedPreferences.edit();
            editor.putString("PICTURE_VISIBILITY", visibility);
            editor.commit();
        }
    }

    /**
     * Returns the trimmed PICTURE_VISIBILITY value, or "" when unset or when the context is null.
     */
    public static String getProfilePictureVisibilityInSharedPreferences(Context context) {
        String pictureVisibility="";
        if (context != null) {
            SharedPreferences pushTokenSharedPreferences = context.getSharedPreferences("visibility", 0);
            // 0 - means MODE
            pictureVisibility = pushTokenSharedPreferences.getString("PICTURE_VISIBILITY", "").trim();
            Log.d(TAG, "visibility PICTURE_VISIBILITY " + pictureVisibility);
        }
        return pictureVisibility;
    }

    /**
     * Writes STATUS_VISIBILITY into the shared "visibility" file.
     */
    public static void saveProfileStatusVisibilityInSharedPreferences(String visibility, Context context) {
        if (context != null) {
            SharedPreferences pushTokenSharedPreferences = context.getSharedPreferences("visibility", 0);// 0 - means MODE
            SharedPreferences.Editor editor = pushTokenSharedPreferences.edit();
            editor.putString("STATUS_VISIBILITY", visibility);
            editor.commit();
        }
    }

    /**
     * Returns the trimmed STATUS_VISIBILITY value, or "" when unset or when the context is null.
     */
    public static String getProfileStatusVisibilityFromSharedPreferences(Context context) {
        String pictureVisibility="";
        if (context != null) {
            SharedPreferences pushTokenSharedPreferences = context.getSharedPreferences("visibility", 0);
            // 0 - means MODE
            pictureVisibility = pushTokenSharedPreferences.getString("STATUS_VISIBILITY", "").trim();
            Log.d(TAG, "visibility STATUS_VISIBILITY " + pictureVisibility);
        }
        return pictureVisibility;
    }

    /**
     * Writes READ_RECEIPTS into the shared "visibility" file, beside the two visibility keys.
     */
    public static void saveReadReceiptsInSharedPreferences(String visibility, Context context) {
        if (context != null) {
            SharedPreferences pushTokenSharedPreferences = context.getSharedPreferences("visibility", 0);// 0 - means MODE
            SharedPreferences.Editor editor = pushTokenSharedPreferences.edit();
            editor.putString("READ_RECEIPTS", visibility);
            editor.commit();
        }
    }

    /**
     * Returns the trimmed READ_RECEIPTS value, or "" when unset or when the context is null.
     */
    public static String getReadReceiptsFromSharedPreferences(Context context) {
        String pictureVisibility="";
        if (context != null) {
            SharedPreferences pushTokenSharedPreferences = context.getSharedPreferences("visibility", 0);
            // 0 - means MODE
            pictureVisibility = pushTokenSharedPreferences.getString("READ_RECEIPTS", "").trim();
            Log.d(TAG, "visibility READ_RECEIPTS " + pictureVisibility);
        }
        return pictureVisibility;
    }

    /**
     * Serializes the list with JsonParser and stores it under CONTACTS in the "jsonContact" file.
     * The favorite, blocked and muted lists live in the same file under their own keys. Each save
     * replaces the whole stored list for its key.
     */
    public static void saveMyHappyContactInSharedPreferences(Context context, ArrayList<Contact> contactArrayList) {

        if(context!=null) {

            String jsonContact = JsonParser.simpleContactArrayToJson(contactArrayList);

            Log.d(TAG, "saveMyHappyContactInSharedPreferences jsonContact CONTACTS " + jsonContact);
            SharedPreferences xmppUserNameToSharedPreferences = context.getSharedPreferences("jsonContact", 0);// 0 - means MODE
            SharedPreferences.Editor editor = xmppUserNameToSharedPreferences.edit();
            editor.putString("CONTACTS", jsonContact);
            editor.commit();
        }

    }

    /**
     * Reads the JSON under CONTACTS, trims it and hands it to JsonParser. When nothing was saved,
     * the parser receives "". With a null context, the method returns an empty list.
     */
    public static ArrayList<Contact> getMyHappyContactsFromSharedPreferences(Context context) {

        ArrayList<Contact> myHappyUsers = new ArrayList<>();

        if(context!=null) {

            SharedPreferences jsonSharedPreferences = context.getSharedPreferences("jsonContact", 0);// 0 - means MODE
            String myHappyUsersJson = jsonSharedPreferences.getString("CONTACTS", "").trim();

            myHappyUsers = JsonParser.simpleContactArrayFromJson(myHappyUsersJson);

            Log.d(TAG, "getMyHappyContactsFromSharedPreferences jsonContact CONTACTS " + myHappyUsersJson);

        }

        return myHappyUsers;

    }

    /**
     * Stores the favorite list under FAVORITE_CONTACTS in "jsonContact", replacing any earlier
     * favorite list.
     */
    public static void saveMyFavoriteContactInSharedPreferences(Context context, ArrayList<Contact> contactArrayList) {

        if(context!=null) {

            String jsonContact = JsonParser.simpleContactArrayToJson(contactArrayList);

            Log.d(TAG, "saveMyFavoriteContactInSharedPreferences jsonContact CONTACTS " + jsonContact);
            SharedPreferences xmppUserNameToSharedPreferences = context.getSharedPreferences("jsonContact", 0);// 0 - means MODE
            SharedPreferences.Editor editor = xmppUserNameToSharedPreferences.edit();
            editor.putString("FAVORITE_CONTACTS", jsonContact);
            editor.commit();
        }

    }

    /**
     * Same read path as the CONTACTS getter, using the FAVORITE_CONTACTS key.
     */
    public static ArrayList<Contact> getMyFavoriteContactsFromSharedPreferences(Context context) {

        ArrayList<Contact> myHappyUsers = new ArrayList<>();

        if(context!=null) {

            SharedPreferences jsonSharedPreferences = context.getSharedPreferences("jsonContact", 0);// 0 - means MODE
            String myHappyUsersJson = jsonSharedPreferences.getString("FAVORITE_CONTACTS", "").trim();

            myHappyUsers = JsonParser.simpleContactArrayFromJson(myHappyUsersJson);

            Log.d(TAG, "getMyFavoriteContactsFromSharedPreferences jsonContact CONTACTS " + myHappyUsersJson);

        }

        return myHappyUsers;

    }

    /**
     * Stores the blocked list under BLOCKED_CONTACTS in "jsonContact", replacing any earlier
     * blocked list.
     */
    public static void saveBlockedContactInSharedPreferences(Context context, ArrayList<Contact> contactArrayList) {

        if(context!=null) {

            String jsonContact = JsonParser.simpleContactArrayToJson(contactArrayList);

            Log.d(TAG, "saveBlockedContactInSharedPreferences jsonContact CONTACTS " + jsonContact);
            SharedPreferences xmppUserNameToSharedPreferences = context.getSharedPreferences("jsonContact", 0);// 0 - means MODE
            SharedPreferences.Editor editor = xmppUserNameToSharedPreferences.edit();
            editor.putString("BLOCKED_CONTACTS", jsonContact);
            editor.commit();
        }

    }

    /**
     * Same read path as the CONTACTS getter, using the BLOCKED_CONTACTS key.
     */
    public static ArrayList<Contact> getBlockedContactsFromSharedPreferences(Context context) {

        ArrayList<Contact> myHappyUsers = new ArrayList<>();

        if(context!=null) {

            SharedPreferences jsonSharedPreferences = context.getSharedPreferences("jsonContact", 0);// 0 - means MODE
            String myHappyUsersJson = jsonSharedPreferences.getString("BLOCKED_CONTACTS", "").trim();

            myHappyUsers = JsonParser.simpleContactArrayFromJson(myHappyUsersJson);

            Log.d(TAG, "getBlockedContactsFromSharedPreferences jsonContact CONTACTS " + myHappyUsersJson);

        }

        return myHappyUsers;

    }

    /**
     * Stores the muted list under MUTED_CONTACTS in "jsonContact", replacing any earlier muted
     * list.
     */
    public static void saveMutedContactInSharedPreferences(Context context, ArrayList<Contact> contactArrayList) {

        if(context!=null) {

            String jsonContact = JsonParser.simpleContactArrayToJson(contactArrayList);

            Log.d(TAG, "saveMutedContactInSharedPreferences jsonContact CONTACTS " + jsonContact);
            SharedPreferences xmppUserNameToSharedPreferences = context.getSharedPreferences("jsonContact", 0);// 0 - means MODE
            SharedPreferences.Editor editor = xmppUserNameToSharedPreferences.edit();
            editor.putString("MUTED_CONTACTS", jsonContact);
            editor.commit();
        }

    }

    /**
     * Same read path as the CONTACTS getter, using the MUTED_CONTACTS key.
     */
    public static ArrayList<Contact> getMutedContactsFromSharedPreferences(Context context) {

        ArrayList<Contact> myHappyUsers = new ArrayList<>();

        if(context!=null) {

            SharedPreferences jsonSharedPreferences = context.getSharedPreferences("jsonContact", 0);// 0 - means MODE
            String myHappyUsersJson = jsonSharedPreferences.getString("MUTED_CONTACTS", "").trim();

            myHappyUsers = JsonParser.simpleContactArrayFromJson(myHappyUsersJson);

            Log.d(TAG, "getMutedContactsFromSharedPreferences jsonContact CONTACTS " + myHappyUsersJson);

        }

        return myHappyUsers;

    }

    /**
     * Unlike most getters here, this returns null when no path was saved, and it needs a non-null
     * context.
     */
    public static String getImageChooserPath(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("imagechooser", Context.MODE_PRIVATE);
        return prefs.getString("image_chooser_path", null);
    }

    /**
     * Passing null stores null, which the getter then returns.
     */
    public static void setImageChooserPath(Context context, String path) {
        SharedPreferences prefs = context.getSharedPreferences("imagechooser", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("image_chooser_path", path);
        editor.commit();
    }

    /**
     * The "savemedia" file holds two independent flags, isForSave and autodownload.
     */
    public static void setIncomingMediaSaveSettings(Context context, boolean isForSave) {
        SharedPreferences prefs = context.getSharedPreferences("savemedia", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isForSave", isForSave);
        editor.commit();
    }

    /**
     * Defaults to true when never set.
     */
    public static boolean getIncomingMediaSaveSettings(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("savemedia", Context.MODE_PRIVATE);
        return prefs.getBoolean("isForSave", true);
    }

    /**
     * Writes the autodownload flag; the isForSave flag in the same file is left unchanged.
     */
    public static void setIncomingMediaAutoDownload(Context context, boolean isForSave) {
        SharedPreferences prefs = context.getSharedPreferences("savemedia", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("autodownload", isForSave);
        editor.commit();
    }

    /**
     * Defaults to true when never set.
     */
    public static boolean getIncomingMediaAutoDownload(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("savemedia", Context.MODE_PRIVATE);
        return prefs.getBoolean("autodownload", true);
    }

    /**
     * False until setQuoteOpened runs once.
     */
    public static boolean isQuoteFirstOpened(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("quote_state", Context.MODE_PRIVATE);
        return prefs.getBoolean("is_quote_opened", false);
    }

    /**
     * Only ever writes true; no helper in this class sets the flag back to false.
     */
    public static void setQuoteOpened(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("quote_state", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_quote_opened", true);
        editor.commit();
    }

    /**
     * Defaults to false when never set.
     */
    public static boolean getIfHappyWasSentFromChat(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("happySent", Context.MODE_PRIVATE);
        return prefs.getBoolean("isSentFromChat", false);
    }

    public static void setIfHappyWasSentFromChat(Context context, boolean isSentFromChat) {
        SharedPreferences prefs = context.getSharedPreferences("happySent", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isSentFromChat", isSentFromChat);
        editor.commit();
    }

    /**
     * Uses the key as both the preference file name and the entry key, so each key gets its own
     * file; e.g. saveString(ctx, "lang", "en") writes entry "lang" in file "lang". Reads must go
     * through getString with the same key.
     */
    public static void saveString(Context context, String key, String data) {

        SharedPreferences prefs = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(key, data);

        editor.commit();

    }

    /**
     * Returns "" when the context is null or the key was never saved.
     */
    public static String getString(Context context, String key) {

        String result = "";

        if(context != null) {

            SharedPreferences prefs = context.getSharedPreferences(key, Context.MODE_PRIVATE);
            result = prefs.getString(key, "");

        }

        return result;
    }

}
