package utils;

import android.content.Context;
import android.os.AsyncTask;

import api.ApiConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes a group on the server: its name, picture or invite setting (updateGroup, reply
 * UPDATE_GROUP_NAME) and its members (updateGroupList).
 */
public class ApiFunctionUpdateGroup {

    private static String TAG = "ApiFunctionUpdateGroup";

    private Context context;
    private int groupId;
    /**
     * The empty defaults make updateGroup skip a value. The first constructor sends only the name,
     * and the second never sends a name.
     */
    private String publicName = "";
    private String picturePath = "";
    private String allowInvite = "";

    public ApiFunctionUpdateGroup(Context context, int groupId, String publicName) {
        this.context = context;
        this.groupId = groupId;
        this.publicName = publicName;
    }

    /**
     * An empty picturePath or allowInvite leaves that setting as it is.
     */
    public ApiFunctionUpdateGroup(Context context, int groupId, String picturePath, String allowInvite) {
        this.context = context;
        this.groupId = groupId;
        this.picturePath = picturePath;
        this.allowInvite = allowInvite;
    }

    /**
     * Sends the change in the background; only the non-empty values are sent.
     */
    public void updateGroup() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Offline, only NO_NETWORK is posted and UPDATE_GROUP_NAME never is.
                if (!InternetConnection.rightInternetTesting()) {
                    ApiFunctions.postResponseOnMainThread(AppConfig.NO_NETWORK, "");
                    Utils.noInternConnection(context, "");
                    return null;
                }
                String result = "";
                try {
                    MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                    if (publicName.length() > 0) {
                        // The name is declared as UTF-8 text so that non-ASCII names keep their
                        // characters.
                        builder.addTextBody("public_name", publicName, ContentType.create("text/plain", "UTF-8"));
                    }
                    if (allowInvite.length() > 0) {
                        builder.addTextBody("allow_invite", allowInvite);
                    }
                    if (picturePath.length() > 0) {
                        builder.addPart("picture", new FileBody(new File(picturePath)));
                    }
                    // The group id is appended to the path, e.g. id 12 gives groupUrl + "12".
                    result = ApiFunctions.postMultipart(context, ApiConfig.groupUrl + groupId, builder);
                } catch (IOException e) {
                    Utils.Log(TAG, "updateGroup " + e.getMessage());
                }
                // This is posted even after an IOException, with result then "".
                ApiFunctions.postResponseOnMainThread(AppConfig.UPDATE_GROUP_NAME, result);
                return null;
            }
        }.execute();
    }

    /**
     * Adds (add true) or removes the members xmppIds of the group. Removing replies with
     * REMOVE_GROUP_MEMBER carrying the removed member's name, or with LEAVED_THE_GROUP when
     * groupXmppId is given (the user leaves). Blocks, so it is called off the main thread.
     */
    public static void updateGroupList(Context context, ArrayList<String> xmppIds, int groupId, boolean add, String groupXmppId) {
        // add takes precedence. A non-empty groupXmppId only changes the reply type when members
        // are removed.
        int responseType = add ? AppConfig.ADD_GROUP_MEMBERS
                : (groupXmppId != null && groupXmppId.length() > 0 ? AppConfig.LEAVED_THE_GROUP : AppConfig.REMOVE_GROUP_MEMBER);
        if (!InternetConnection.rightInternetTesting()) {
            ApiFunctions.postResponseOnMainThread(AppConfig.NO_NETWORK, "");
            Utils.noInternConnection(context, "");
            return;
        }
        String result = "";
        try {
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            // The ids go as one JSON array string, e.g. ["a","b"].
            builder.addTextBody("xmpp_ids", new JSONArray(xmppIds).toString(), ContentType.APPLICATION_JSON);
            result = ApiFunctions.postMultipart(context, ApiConfig.groupUrl + groupId
                    + (add ? ApiConfig.addGroupMembers : ApiConfig.removeGroupMember), builder);
        } catch (IOException e) {
            Utils.Log(TAG, "updateGroupList " + e.getMessage());
        }
        if (responseType == AppConfig.REMOVE_GROUP_MEMBER) {
            // The screen takes the removed member's name, not the reply.
            int status = 0;
            try {
                // A failed request leaves result "", which fails to parse. status then stays 0 and
                // API_RESPONSE_ERROR is posted.
                status = new JSONObject(result).getInt("status");
            } catch (JSONException e) {
                Utils.Log(TAG, "updateGroupList " + e.getMessage());
            }
            if (status == 200) {
                // Only the first id is reported, even when several were removed.
                ApiFunctions.postResponseOnMainThread(responseType, xmppIds.get(0));
            } else {
                ApiFunctions.postResponseOnMainThread(AppConfig.API_RESPONSE_ERROR, "");
            }
        } else {
            ApiFunctions.postResponseOnMainThread(responseType, result);
        }
    }
}
