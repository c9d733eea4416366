/*
 * Converts the app's contact, profile, chat message, notification and drawing-layer data to and
 * from org.json objects and strings. Writers build a JSONObject or JSONArray key by key from
 * getters, and each matching reader parses the same keys back into fresh data objects through
 * setters. The two sides must agree on key names, and some readers depend on the writer having
 * included every key. Layer objects nest their shadow settings as a JSON string inside the layer's
 * JSON, so shadow writers and readers are called from the layer methods. Nothing is cached, and
 * the only static state is the log tag and the key constants.
 */
package utils;

import android.util.Log;

import data.AddressItem;
import data.ArtWorkObject;
import data.ChatMessage;
import data.ChatObject;
import data.Contact;
import data.MyContact;
import data.MyHappyLayerObject;
import data.ShadowObject;
import data.SimpleDetail;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and keep no per-call state, so a caller never creates an instance and may
 * call the converters in any order.
 */
public class JsonParser {

    /**
     * Log tag used by the message, notification and art-shadow methods; some other log calls pass
     * their own literal tags instead.
     */
    private static String TAG = "JsonParser.class";

    /**
     * Keys shared by setShadowArtObjectToJSON and getArtShadowObjectFromJSON; renaming any of them
     * makes previously stored art-shadow strings read back as zeros, because the reader uses
     * optInt.
     */
    private static final String PARAM_SHADOW_BLUR = "shadowBlur";
    private static final String PARAM_SHADOW_DISTANCE = "shadowDistance";
    private static final String PARAM_SHADOW_COLOR = "shadowColor";
    private static final String PARAM_SHADOW_OPACITY = "shadowOpacity";
    private static final String PARAM_ART_COLOR = "artColor";
    private static final String PARAM_ART_OPACITY = "artOpacity";
    private static final String PARAM_ART_SIZE = "artSize";
    private static final String PARAM_BITMAP_STATE = "artBitmapState";
    /**
     * Its value is the same text as the literal key under which layer objects store their
     * art-shadow string.
     */
    private static final String PARAM_ART_SHADOW_OBJECT = "artShadow";


    //    +++++++++++++++++++++++++++++++GET PROFILE INFO++++++++++++++++++++++++++++++++++


    public static JSONObject setSimpleContactToJSON(Contact contact) {

        // Writes only the id and phone of a contact. Both getters are dereferenced with toString,
        // so a null id or phone number throws a NullPointerException, which the JSONException
        // handler below does not catch.
        Utils.Log("ContactsFragmentTab", "Inside JSON PARSER Before " + contact.toString());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", contact.getId().toString());
            jsonObject.put("phone", contact.getPhoneNumber().toString());

        } catch (JSONException e) {

            Log.e("TAG", "JSONException " + e.getMessage());
            e.printStackTrace();
        }
        Utils.Log("ContactsFragmentTab", "Inside JSON PARSER After " + jsonObject.toString());
        return jsonObject;
    }

    public static Contact getSimpleContactToJSON(String contactJSON) {
        Contact c = new Contact();
        try {
            JSONObject jsonObject = new JSONObject(contactJSON);
            String s = jsonObject.getString("");
            String phone = jsonObject.getString("");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return c;
    }

    /**
     * Only contacts with a non-null, non-empty phone number are included, so the result can be
     * shorter than the input; for example, three contacts with phones "123", "" and null give a
     * one-element array.
     */
    public static JSONArray getContactsArrayJSON(ArrayList<Contact> contactArrayListHere) {

        JSONArray jsonArray = new JSONArray();

        for (int i = 0; i < contactArrayListHere.size(); i++) {

            if (contactArrayListHere.get(i).getPhoneNumber() != null
                    && contactArrayListHere.get(i).getPhoneNumber().length() != 0) {

                // The logged object and the stored object come from two separate calls to
                // setSimpleContactToJSON for the same contact.
                Utils.Log("TAGContactsFragmentTab", "setSimpleContactToJSON " + setSimpleContactToJSON(contactArrayListHere.get(i)));
                jsonArray.put(setSimpleContactToJSON(contactArrayListHere.get(i)));
            }
        }
        return jsonArray;
    }

    /**
     * Serialises a full profile: five scalar fields, then one array of value/type objects for each
     * detail list, then the address array. Any JSONException propagates to the caller instead of
     * being swallowed, and getMyContactFromJSON reads these same keys back.
     */
    public static JSONObject getUserProfileDatas(MyContact myContact) throws JSONException {

        JSONObject jsonObjectPhone = new JSONObject();
        JSONArray jsonArrayPhone = new JSONArray();

        jsonObjectPhone.put("lastname", myContact.getLastName());
        jsonObjectPhone.put("company", myContact.getCompany());
        jsonObjectPhone.put("firstname", myContact.getFirtName());
        jsonObjectPhone.put("status", myContact.getStatus());
        jsonObjectPhone.put("birthday", myContact.getBirthday());

        // Each detail list becomes an array of objects of the form {"value": ..., "type": ...}; an
        // empty list still writes an empty array, which the reader needs because it calls
        // getJSONArray without a fallback.
        for (SimpleDetail simpleDetailPhone : myContact.getPhone()) {

            JSONObject phoneObject = new JSONObject();
            phoneObject.put("value", simpleDetailPhone.getValue());
            phoneObject.put("type", simpleDetailPhone.getType());

            jsonArrayPhone.put(phoneObject);
        }

        jsonObjectPhone.put("phone", jsonArrayPhone);

        JSONArray jsonArrayPhone1 = new JSONArray();

        for (SimpleDetail simpleDetailEmail : myContact.getEmail()) {

            JSONObject phoneObject = new JSONObject();
            phoneObject.put("value", simpleDetailEmail.getValue());
            phoneObject.put("type", simpleDetailEmail.getType());

            jsonArrayPhone1.put(phoneObject);
        }

        jsonObjectPhone.put("email", jsonArrayPhone1);

        JSONArray jsonArrayPhone2 = new JSONArray();

        for (SimpleDetail simpleDetailEmail : myContact.getUrl()) {

            JSONObject phoneObject = new JSONObject();
            phoneObject.put("value", simpleDetailEmail.getValue());
            phoneObject.put("type", simpleDetailEmail.getType());

            jsonArrayPhone2.put(phoneObject);
        }

        // The key is upper-case "URL", unlike the other lower-case keys, and getMyContactFromJSON
        // reads exactly this spelling.
        jsonObjectPhone.put("URL", jsonArrayPhone2);

        JSONArray jsonArrayPhone3 = new JSONArray();

        for (SimpleDetail simpleDetail : myContact.getDate()) {

            JSONObject object8 = new JSONObject();
            object8.put("value", simpleDetail.getValue());
            object8.put("type", simpleDetail.getType());

            jsonArrayPhone3.put(object8);
        }

        jsonObjectPhone.put("date", jsonArrayPhone3);

        JSONArray jsonArrayPhone4 = new JSONArray();

        for (SimpleDetail simpleDetail : myContact.getSotialProfile()) {

            JSONObject object9 = new JSONObject();
            object9.put("value", simpleDetail.getValue());
            object9.put("type", simpleDetail.getType());

            jsonArrayPhone4.put(object9);
        }

        jsonObjectPhone.put("social_profile", jsonArrayPhone4);

        JSONArray jsonArrayPhone5 = new JSONArray();

        for (SimpleDetail simpleDetail : myContact.getRelatedName()) {

            JSONObject object10 = new JSONObject();
            object10.put("value", simpleDetail.getValue());
            object10.put("type", simpleDetail.getType());

            jsonArrayPhone5.put(object10);
        }

        jsonObjectPhone.put("related_names", jsonArrayPhone5);

        JSONArray jsonArrayPhone6 = new JSONArray();

        for (SimpleDetail simpleDetail : myContact.getInstantMessage()) {

            JSONObject object11 = new JSONObject();
            object11.put("value", simpleDetail.getValue());
            object11.put("type", simpleDetail.getType());

            jsonArrayPhone6.put(object11);
        }

        jsonObjectPhone.put("instant_message", jsonArrayPhone6);


        JSONArray jsonArrayPhone7 = new JSONArray();

        for (SimpleDetail simpleDetail : myContact.getInstantMessage()) {

            JSONObject object12 = new JSONObject();
            object12.put("value", simpleDetail.getValue());
            object12.put("type", simpleDetail.getType());

            jsonArrayPhone7.put(object12);
        }

        jsonObjectPhone.put("instant_message", jsonArrayPhone7);

        JSONArray jsonArrayPhone8 = new JSONArray();

        for (SimpleDetail simpleDetail : myContact.getOtherBasicInfo()) {

            JSONObject object13 = new JSONObject();
            object13.put("value", simpleDetail.getValue());
            object13.put("type", simpleDetail.getType());

            jsonArrayPhone8.put(object13);
        }

        jsonObjectPhone.put("otherBasicInfo", jsonArrayPhone8);

        JSONArray jsonArrayPhone9 = new JSONArray();

        // Addresses carry five named fields instead of value/type, and the reader rebuilds them
        // through the AddressItem constructor in a different argument order.
        for (AddressItem addressItem : myContact.getAddressItems()) {

            JSONObject object14 = new JSONObject();
            object14.put("country", addressItem.getCountry());
            object14.put("street", addressItem.getStreet());
            object14.put("type", addressItem.getType());
            object14.put("city", addressItem.getCity());
            object14.put("postalCode", addressItem.getPostalCode());


            jsonArrayPhone9.put(object14);
        }

        jsonObjectPhone.put("address", jsonArrayPhone9);

        Log.d("TAG", "getUserProfileDatas " + jsonObjectPhone);


        return jsonObjectPhone;
    }

    /**
     * Inverse of getUserProfileDatas. Every key except company is required: a missing scalar,
     * array, or nested field throws JSONException out of this method, and no partially filled
     * contact is returned.
     */
    public static MyContact getMyContactFromJSON(String myContactDetails) throws JSONException {

        MyContact myContact = new MyContact();
        ArrayList<SimpleDetail> simpleDetailArrayList;

        simpleDetailArrayList = new ArrayList<>();
        JSONObject jsonObject = new JSONObject(myContactDetails);

        String fname = jsonObject.getString("firstname");
        String lname = jsonObject.getString("lastname");
        String company = "";

        // Company is the one lenient field; if the key is absent, the exception is logged and the
        // empty string set above is kept.
        try {
            company = jsonObject.getString("company");
        } catch (JSONException exception) {
            Log.e("getMyContactFromJSON", "Exception " + exception.getMessage());
        }

        String birthday = jsonObject.getString("birthday");
        String status = jsonObject.getString("status");

        myContact.setFirtName(fname);
        myContact.setLastName(lname);
        myContact.setCompany(company);
        myContact.setBirthday(birthday);
        myContact.setStatus(status);

        // Each category repeats the same pattern: fetch the array, read type and value from every
        // element, and hand the collected list to the matching setter.
        JSONArray jsonArray = jsonObject.getJSONArray("phone");

        for (int i = 0; i < jsonArray.length(); i++) {

            JSONObject object = jsonArray.getJSONObject(i);

            String type = object.getString("type");
            String value = object.getString("value");

            // SimpleDetail takes the value first and the type second, which is the reverse of the
            // order in which the two fields are read just above.
            simpleDetailArrayList.add(new SimpleDetail(value, type));
        }

        myContact.setPhone(simpleDetailArrayList);

        // A new list is allocated before each category, so the phone list given to the contact is
        // not later filled with emails or other details.
        simpleDetailArrayList = new ArrayList<>();

        jsonArray = jsonObject.getJSONArray("email");

        for (int i = 0; i < jsonArray.length(); i++) {

            JSONObject object = jsonArray.getJSONObject(i);

            String type = object.getString("type");
            String value = object.getString("value");

            simpleDetailArrayList.add(new SimpleDetail(value, type));
        }

        myContact.setEmail(simpleDetailArrayList);

        simpleDetailArrayList = new ArrayList<>();
        jsonArray = jsonObject.getJSONArray("URL");

        for (int i = 0; i < jsonArray.length(); i++) {

            JSONObject object = jsonArray.getJSONObject(i);

            String type = object.getString("type");
            String value = object.getString("value");

            simpleDetailArrayList.add(new SimpleDetail(value, type));
        }

        myContact.setUrl(simpleDetailArrayList);

        simpleDetailArrayList = new ArrayList<>();
        jsonArray = jsonObject.getJSONArray("social_profile");

        for (int i = 0; i < jsonArray.length(); i++) {

            JSONObject object = jsonArray.getJSONObject(i);

            String type = object.getString("type");
            String value = object.getString("value");

            simpleDetailArrayList.add(new SimpleDetail(value, type));
        }

        myContact.setSotialProfile(simpleDetailArrayList);

        simpleDetailArrayList = new ArrayList<>();
        jsonArray = jsonObject.getJSONArray("date");

        for (int i = 0; i < jsonArray.length(); i++) {

            JSONObject object = jsonArray.getJSONObject(i);

            String type = object.getString("type");
            String value = object.getString("value");

            simpleDetailArrayList.add(new SimpleDetail(value, type));
        }

        myContact.setDate(simpleDetailArrayList);


        simpleDetailArrayList = new ArrayList<>();
        jsonArray = jsonObject.getJSONArray("related_names");

        for (int i = 0; i < jsonArray.length(); i++) {

            JSONObject object = jsonArray.getJSONObject(i);

            String type = object.getString("type");
            String value = object.getString("value");

            simpleDetailArrayList.add(new SimpleDetail(value, type));
        }

        myContact.setRelatedName(simpleDetailArrayList);


        simpleDetailArrayList = new ArrayList<>();
        jsonArray = jsonObject.getJSONArray("otherBasicInfo");

        for (int i = 0; i < jsonArray.length(); i++) {

            JSONObject object = jsonArray.getJSONObject(i);

            String type = object.getString("type");
            String value = object.getString("value");

            simpleDetailArrayList.add(new SimpleDetail(value, type));
        }

        myContact.setOtherBasicInfo(simpleDetailArrayList);

        simpleDetailArrayList = new ArrayList<>();

        jsonArray = jsonObject.getJSONArray("instant_message");

        for (int i = 0; i < jsonArray.length(); i++) {

            JSONObject object = jsonArray.getJSONObject(i);

            String type = object.getString("type");
            String value = object.getString("value");

            simpleDetailArrayList.add(new SimpleDetail(value, type));
        }

        myContact.setInstantMessage(simpleDetailArrayList);


        ArrayList<AddressItem> addressItem = new ArrayList<>();

        jsonArray = jsonObject.getJSONArray("address");

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);

            String country = object.getString("country");
            String street = object.getString("street");
            String type = object.getString("type");
            String city = object.getString("city");
            String postalCode = object.getString("postalCode");

            // The constructor order is country, street, city, postalCode, type, which differs from
            // both the key order in the JSON and the read order above.
            addressItem.add(new AddressItem(country, street, city, postalCode, type));
        }

        myContact.setAddressItems(addressItem);
        return myContact;
    }

//    +++++++++++++++++++++++++++++++chat MESSAGES IN JSON++++++++++++++++++++++++++++++++++

    public static String setMessageToJSON(ChatMessage message) {

        // Serialises a chat message to a string. Four common keys are always written, and the
        // switch adds the payload keys for the message type. A type that matches no case gets only
        // the common keys. Any JSONException returns null instead of a partial string.
        JSONObject jsonObject = new JSONObject();

        try {

            jsonObject.put("message_type", message.getMessageType());
            jsonObject.put("sender_xmpp_id", message.getSenderId());
            jsonObject.put("timestamp", message.getSentTime());
            jsonObject.put("message_id", message.getId());

            // The case labels must be compile-time constants from AppConfig, and they must match
            // what getMessageFromJSON switches on so that the payload keys are found again.
            switch (message.getMessageType()) {

                case AppConfig.MESSAGE_TYPE_TEXT:
                    jsonObject.put("message_text", message.getMessage());
                    break;
                case AppConfig.MESSAGE_TYPE_IMAGE:

                    jsonObject.put("message_image", message.getMessageImageURL());
                    break;
                case AppConfig.MESSAGE_TYPE_LOCATION:

                    Log.d(TAG, "message Address -" + message.getMessageAddress());
                    jsonObject.put("message_location", message.getMessageLocation());
                    jsonObject.put("message_address", message.getMessageAddress());
                    break;
                case AppConfig.MESSAGE_TYPE_VIDEO:

                    // Video data is nested as its own object holding the file name and the
                    // thumbnail name, and the reader requires that object to be present.
                    JSONObject object4 = new JSONObject();
                    object4.put("fileName", message.getVideoUrl());
                    object4.put("pictureName", message.getVideoThumbnail());
                    jsonObject.put("message_video", object4);
                    break;
                case AppConfig.MESSAGE_TYPE_AUDIO:

                    jsonObject.put("message_audio", message.getAudioUrl());
                    break;
                case AppConfig.MESSAGE_TYPE_MY_HAPPY:

                    jsonObject.put("happy_id", message.getMyHappyId());
                    jsonObject.put("message_happy", message.getMyHappyMessage());
                    break;

            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        Log.d(TAG, "Message json: " + jsonObject.toString());

        return jsonObject.toString();
    }


    /**
     * Builds the same keys and payload branches as setMessageToJSON but returns the JSONObject
     * itself, for callers that embed it in a larger structure. It also returns null on a
     * JSONException and logs through Utils.Log instead of Log.d.
     */
    public static JSONObject setMessageToJSONObject(ChatMessage message) {

        JSONObject jsonObject = new JSONObject();

        try {

            jsonObject.put("message_type", message.getMessageType());
            jsonObject.put("sender_xmpp_id", message.getSenderId());
            jsonObject.put("timestamp", message.getSentTime());
            jsonObject.put("message_id", message.getId());

            switch (message.getMessageType()) {

                case AppConfig.MESSAGE_TYPE_TEXT:
                    jsonObject.put("message_text", message.getMessage());
                    break;
                case AppConfig.MESSAGE_TYPE_IMAGE:

                    jsonObject.put("message_image", message.getMessageImageURL());
                    break;
                case AppConfig.MESSAGE_TYPE_LOCATION:

                    Log.d(TAG, "message Address -" + message.getMessageAddress());
                    jsonObject.put("message_location", message.getMessageLocation());
                    jsonObject.put("message_address", message.getMessageAddress());
                    break;
                case AppConfig.MESSAGE_TYPE_VIDEO:

                    JSONObject object4 = new JSONObject();
                    object4.put("fileName", message.getVideoUrl());
                    object4.put("pictureName", message.getVideoThumbnail());
                    jsonObject.put("message_video", object4);
                    break;
                case AppConfig.MESSAGE_TYPE_AUDIO:

                    jsonObject.put("message_audio", message.getAudioUrl());
                    break;
                case AppConfig.MESSAGE_TYPE_MY_HAPPY:

                    jsonObject.put("happy_id", message.getMyHappyId());
                    jsonObject.put("message_happy", message.getMyHappyMessage());
                    break;

            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        Utils.Log("JSON", jsonObject.toString());

        return jsonObject;
    }


    /**
     * Parses a string written by setMessageToJSON or setMessageToJSONObject. It returns null when
     * the string is not valid JSON or a required payload key is missing; otherwise it returns a
     * message with the common fields and one payload filled in.
     */
    public static ChatMessage getMessageFromJSON(String jsonString) {

        ChatMessage message = new ChatMessage();

        try {

            JSONObject jsonObject = new JSONObject(jsonString);

            // The common fields use opt getters, so a missing key yields 0 for the type and "" for
            // the strings rather than an exception; a type of 0 then matches a case only if some
            // AppConfig constant equals 0.
            int messageType = jsonObject.optInt("message_type");
            String senderId = jsonObject.optString("sender_xmpp_id");
            String messageId = jsonObject.optString("message_id");
            String messageTime = jsonObject.optString("timestamp");

            switch (messageType) {

                case AppConfig.MESSAGE_TYPE_TEXT:

                    // Text is required: a text message without message_text throws, jumps to the
                    // outer catch, and makes the whole method return null.
                    String messageText = jsonObject.getString("message_text");
                    message.setMessage(messageText);
                    break;
                case AppConfig.MESSAGE_TYPE_IMAGE:

                    // Image is the only payload with its own catch, so a missing image key leaves
                    // an empty URL instead of discarding the message.
                    try {
                        String messageImage = jsonObject.getString("message_image");
                        message.setMessageImageURL(messageImage);
                    } catch (JSONException e) {
                        message.setMessageImageURL("");
                    }
                    break;
                case AppConfig.MESSAGE_TYPE_LOCATION:

                    String messageLocation = jsonObject.optString("message_location");
                    String messageAddress = jsonObject.optString("message_address");
                    message.setMessageAddress(messageAddress);
                    message.setMessageLocation(messageLocation);
                    break;
                case AppConfig.MESSAGE_TYPE_VIDEO:

                    // getJSONObject throws if message_video is absent or not an object, so such a
                    // video message yields null, although the two inner fields are optional.
                    JSONObject object = jsonObject.getJSONObject("message_video");
                    String videUrl = object.optString("fileName");
                    String videoThumbnail = object.optString("pictureName");

                    message.setVideoUrl(videUrl);
                    message.setVideoThumbnail(videoThumbnail);

                    break;
                case AppConfig.MESSAGE_TYPE_AUDIO:

                    String audioUrl = jsonObject.optString("message_audio");
                    message.setAudioUrl(audioUrl);
                    break;
                case AppConfig.MESSAGE_TYPE_MY_HAPPY:

                    int myHappyId = jsonObject.optInt("happy_id");
                    String myHappyMessage = jsonObject.optString("message_happy");
                    message.setMyHappyId(myHappyId);
                    message.setMyHappyMessage(myHappyMessage);
                    break;

            }

            // Common fields are set only after the switch, so any exception thrown in a payload
            // branch skips them and the partly built message is discarded.
            message.setMessageType(messageType);
            message.setSenderId(senderId);
            message.setId(messageId);
            message.setSentTime(messageTime);

            return message;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException; callers must handle a null result.
        return null;
    }


    /**
     * Writes the full local contact list as a JSON array string for simpleContactArrayFromJson. A
     * contact whose fields raise JSONException is skipped, and the remaining contacts are still
     * written.
     */
    public static String simpleContactArrayToJson(ArrayList<Contact> contactArrayList) {

        JSONArray jsonArray = new JSONArray();

        for (Contact contact : contactArrayList) {

            try {

                JSONObject j = new JSONObject();
                j.put("contactName", contact.getContactName());
                j.put("contactXmppId", contact.getXmppUserName());
                j.put("profilePictureUrl", contact.getProfilePictureUrl());
                j.put("serverId", contact.getServerId());
                j.put("isFavorite", contact.isFavorite());
                j.put("isBlocked", contact.getIsBlocked());
                j.put("cursorId", contact.getCursorId());
                // Both keys carry the cursor id, so after a round trip through
                // simpleContactArrayFromJson, id and cursorId hold the same value.
                j.put("id", contact.getCursorId());
                j.put("messageLimit", contact.getMessageLimit());
                j.put("receiptStatus", contact.isReceiptsStatus());

                // status_api is written only when a status exists, which is why the reader checks
                // has() before reading it.
                if (contact.getStatus() != null) {
                    j.put("status_api", contact.getStatus());
                }

                jsonArray.put(j);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return jsonArray.toString();
    }


    /**
     * Inverse of simpleContactArrayToJson. All keys except status_api are required, and the first
     * element missing one ends parsing; contacts already added are still returned. For example, if
     * the third of five elements lacks serverId, the result holds the first two contacts.
     */
    public static ArrayList<Contact> simpleContactArrayFromJson(String jsonArray) {

        ArrayList<Contact> contactArrayList = new ArrayList<>();

        try {

            JSONArray jsonA = new JSONArray(jsonArray);

            for (int i = 0; i < jsonA.length(); i++) {

                Contact contact = new Contact();
                JSONObject object = jsonA.getJSONObject(i);
                contact.setContactName(object.getString("contactName"));
                contact.setXmppUserName(object.getString("contactXmppId"));
                contact.setProfilePictureUrl(object.getString("profilePictureUrl"));
                // getInt and getBoolean accept numbers and booleans as written by the serialiser;
                // a string such as "abc" in these fields throws and stops the loop.
                contact.setServerId(object.getInt("serverId"));
                contact.setIsFavorite(object.getBoolean("isFavorite"));
                contact.setIsBlocked(object.getString("isBlocked"));
                contact.setCursorId(object.getString("cursorId"));
                contact.setId(object.getString("id"));
                contact.setMessageLimit(object.getInt("messageLimit"));
                contact.setReceiptsStatus(object.getBoolean("receiptStatus"));

                // Optional key: contacts without a status keep whatever status a new Contact has.
                if (object.has("status_api")) {
                    contact.setStatus(object.getString("status_api"));
                }
                contactArrayList.add(contact);
            }


        } catch (JSONException e) {
            Log.d("TAG", "Exception " + e.getMessage());
        }
        return contactArrayList;
    }


    //   ++++++++++++++++++++++++++++++++++++++++++++++notification++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++


    public static JSONArray usersToNotificationManager(ArrayList<ChatObject> chatObjects) {

        // Produces one {"xmppName", "muteExpiration"} object per chat, in list order; an empty
        // list gives an empty array.
        JSONArray jsonArray = new JSONArray();

        for (int i = 0; i < chatObjects.size(); i++) {

            // The try is inside the loop, so a chat whose values cannot be put is dropped and the
            // following chats are still processed.
            try {
                JSONObject jsonObject = new JSONObject();

                jsonObject.put("xmppName", chatObjects.get(i).getXmppName());
                jsonObject.put("muteExpiration", chatObjects.get(i).getMuteExpiration());

                Log.d(TAG, "usersToNotificationManager " + jsonObject.toString());

                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return jsonArray;
    }


    //    +++++++++++++++++++++++++++++++MY HAPPY OBJECTS IN JSON++++++++++++++++++++++++++++


    public static String setMyHappyImageTextToJSON(ArrayList<MyHappyLayerObject> myHappyLayerObjects) {

        // Serialises drawing layers in list order; getMyHappyImageTextToJSON restores that order.
        // Each layer stores its type, and the switch adds either text fields or clip-art fields. A
        // layer of any other type is written with only its type key.
        JSONArray jsonArray = new JSONArray();

        for (MyHappyLayerObject textObject : myHappyLayerObjects) {

            try {

                JSONObject j = new JSONObject();

                j.put("type", textObject.getType());

                 switch (textObject.getType()) {

                     // text layer
                     case AppConfig.LAYER_TYPE_TEXT:

                         j.put("text", textObject.getText());
                         j.put("color", textObject.getColor());
                         j.put("font", textObject.getRealFontName());

                         j.put("fontType", textObject.getTextType());
                         j.put("size", textObject.getSize());
                         j.put("marginLeft", textObject.getMarginLeft());
                         j.put("marginTop", textObject.getMarginTop());

                         String shadowJSON;

                         // A missing shadow is replaced with a default ShadowObject built with the
                         // same arguments that getShadowObjectFromJSON starts from, so every text
                         // layer carries a shadow string that the reader can parse.
                         if (textObject.getShadowObject() != null) {
                             shadowJSON = setShadowObjectToJSON(textObject.getShadowObject());
                         } else {
                             shadowJSON = setShadowObjectToJSON(new ShadowObject(0, 0, 0, 255));
                         }

                         // The shadow is stored as a JSON string, not as a nested object, so
                         // readers must call getString and then parse that string a second time.
                         j.put("shadow", shadowJSON);
                         break;

                     // clip art layer
                     case AppConfig.LAYER_TYPE_ART_WORK:

                         j.put("vectorPath", textObject.getVectorPath());
                         j.put("size", textObject.getSize());
                         j.put("marginLeft", textObject.getMarginLeft());
                         j.put("marginTop", textObject.getMarginTop());

                         String shadowArtJSON;

                         // As with text shadows, a null art shadow is replaced by a default
                         // ArtWorkObject, so the artShadow key is always present for the reader's
                         // getString.
                         if (textObject.getArtWorkShadowObject() != null) {
                             shadowArtJSON = setShadowArtObjectToJSON(textObject.getArtWorkShadowObject());
                         } else {
                             shadowArtJSON = setShadowArtObjectToJSON(new ArtWorkObject());
                         }

                         j.put("artShadow", shadowArtJSON);
                         break;
                 }

                // The layer is appended only if every put succeeded; a JSONException drops just
                // this layer and continues with the next.
                jsonArray.put(j);


            } catch (JSONException e) {

                e.printStackTrace();
            }

        }

        return jsonArray.toString();
    }


    /**
     * Inverse of setMyHappyImageTextToJSON. Within each case all listed keys are required, and any
     * JSONException stops the loop, returning only the layers parsed before the failure.
     */
    public static ArrayList<MyHappyLayerObject> getMyHappyImageTextToJSON(String jsonArray) {


        ArrayList<MyHappyLayerObject> myHappyLayerObjects = new ArrayList<>();

        try {

            JSONArray jsonA = new JSONArray(jsonArray);

            for (int i = 0; i < jsonA.length(); i++) {

                 JSONObject object = jsonA.getJSONObject(i);
                 MyHappyLayerObject textObject = new MyHappyLayerObject();

                 // The type chooses the constructor; an unrecognised type adds the default
                 // MyHappyLayerObject created above rather than skipping the element.
                 int type = object.getInt("type");

                 switch (type) {

                     // text layer
                     case AppConfig.LAYER_TYPE_TEXT:

                         String text = object.getString("text");
                         int color = object.getInt("color");
                         String font = object.getString("font");
                         int fontType = object.getInt("fontType");
                         int size = object.getInt("size");
                         int marginTop = object.getInt("marginTop");
                         int marginLeft = object.getInt("marginLeft");

                         // The nested shadow string is parsed by getShadowObjectFromJSON, which
                         // never throws and falls back to its defaults on bad input.
                         String shadowObjectString = object.getString("shadow");

                         ShadowObject shadowObject = JsonParser.getShadowObjectFromJSON(shadowObjectString);

                         // The constructor takes marginTop before marginLeft, the reverse of the
                         // order in which the two values were read.
                         textObject = new MyHappyLayerObject(type, text, color, size, font, fontType, marginTop, marginLeft);
                         textObject.setShadowObject(shadowObject);

                         break;

                     // clip art layer
                     case AppConfig.LAYER_TYPE_ART_WORK:

                         String vectorPath = object.getString("vectorPath");
                         int resourceSize = object.getInt("size");
                         int marginTopArt = object.getInt("marginTop");
                         int marginLeftArt = object.getInt("marginLeft");

                         // The art-shadow string must exist, because getString throws if it is
                         // missing, but its contents are parsed leniently, so unknown or absent
                         // fields become 0.
                         ArtWorkObject shadowArt = JsonParser.getArtShadowObjectFromJSON(object.getString("artShadow"));

                         textObject = new MyHappyLayerObject(type, vectorPath, resourceSize, marginTopArt, marginLeftArt);
                         textObject.setArtWorkShadowObject(shadowArt);

                         break;

                 }

                myHappyLayerObjects.add(textObject);

            }

        } catch (JSONException e) {
            Log.d("TAG", "Exception " + e.getMessage());
        }
        return myHappyLayerObjects;
    }


    /**
     * Writes blur, distance and colour as a small JSON string. The field set on ShadowObject's
     * fourth constructor argument is not written, so a round trip leaves it at whatever
     * getShadowObjectFromJSON constructs.
     */
    public static String setShadowObjectToJSON(ShadowObject shadowObject) {

        JSONObject jsonObject = new JSONObject();

        try {

            jsonObject.put("blur", shadowObject.getBlur());
            // Distance is stored under the key "instance", and getShadowObjectFromJSON reads it
            // back under that same key.
            jsonObject.put("instance", shadowObject.getDistance());
            jsonObject.put("color", shadowObject.getColor());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }


    /**
     * Writes the seven art and shadow values under the PARAM_ keys. The toString call in the log
     * line requires a non-null argument, and callers in this class pass a default object instead
     * of null.
     */
    public static String setShadowArtObjectToJSON(ArtWorkObject shadowArtObject) {

        JSONObject jsonObject = new JSONObject();

        try {

            Log.d(TAG, " " + shadowArtObject.toString());

            jsonObject.put(PARAM_SHADOW_BLUR, shadowArtObject.getShadowBlurProgress());
            jsonObject.put(PARAM_SHADOW_DISTANCE, shadowArtObject.getShadowDistance());
            jsonObject.put(PARAM_SHADOW_COLOR, shadowArtObject.getShadowColorProgress());
            jsonObject.put(PARAM_SHADOW_OPACITY, shadowArtObject.getShadowOpacityProgress());
            jsonObject.put(PARAM_ART_COLOR, shadowArtObject.getColorProgress());
            jsonObject.put(PARAM_ART_OPACITY, shadowArtObject.getOpacityProgress());
            jsonObject.put(PARAM_ART_SIZE, shadowArtObject.getSizeProgress());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }


    /**
     * Every field is read with optInt, so missing or non-numeric values become 0. Only an
     * unparsable string reaches the catch, and in that case the default ArtWorkObject is returned
     * unchanged.
     */
    public static ArtWorkObject getArtShadowObjectFromJSON(String jsonString) {

        ArtWorkObject artWorkObject = new ArtWorkObject();

        try {

            JSONObject object = new JSONObject(jsonString);

            artWorkObject.setColorProgress(object.optInt(PARAM_ART_COLOR));
            artWorkObject.setOpacityProgress(object.optInt(PARAM_ART_OPACITY));
            artWorkObject.setShadowBlurProgress(object.optInt(PARAM_SHADOW_BLUR));
            artWorkObject.setShadowDistance(object.optInt(PARAM_SHADOW_DISTANCE));
            artWorkObject.setShadowColorProgress(object.optInt(PARAM_SHADOW_COLOR));
            artWorkObject.setShadowOpacityProgress(object.optInt(PARAM_SHADOW_OPACITY));
            artWorkObject.setSizeProgress(object.optInt(PARAM_ART_SIZE));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return artWorkObject;
    }

    /**
     * Starts from a default shadow and overwrites it from the string; the fourth constructor value
     * is never read from JSON.
     */
    public static ShadowObject getShadowObjectFromJSON(String jsonString) {

        ShadowObject shadowObject = new ShadowObject(0, 0, 0, 255);

        try {

            JSONObject object = new JSONObject(jsonString);

            // getInt is strict and the setters run in order, so a missing key stops the updates
            // partway. For example, if "color" is absent, the blur and distance are already
            // applied and the colour keeps its default.
            shadowObject.setBlur(object.getInt("blur"));
            shadowObject.setDistance(object.getInt("instance"));
            shadowObject.setColor(object.getInt("color"));


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return shadowObject;
    }


}
