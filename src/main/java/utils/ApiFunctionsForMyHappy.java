/*
 * Builds the requests for the happy feature. Every method except uploadMyHappy hands a path and
 * params to ApiFunctions.sendRequest, so its reply arrives as an ApiResponse event and nothing is
 * cached. uploadMyHappy sends a multipart form on the caller's thread through
 * ApiFunctions.postMultipart and reports the result on the main thread. Ids are appended straight
 * onto the path, e.g. getMyHappyDetails + 12.
 */
package utils;

import android.content.Context;

import api.ApiConfig;

import com.android.volley.Request;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;

/**
 * Calls of the happy endpoints: categories, quotes, details, upload and the sent, received and
 * created lists.
 */
public class ApiFunctionsForMyHappy {

    /**
     * Only uploadMyHappy logs with this tag.
     */
    private static String TAG = "ApiFunctionsForMyHappy";

    public static void getMyHappyCategoriesApiFunction(Context context) {
        ApiFunctions.sendRequest(context, Request.Method.GET, ApiConfig.getMyHappyCategories, null,
                AppConfig.GET_MY_HAPPY_CATEGORIES_RESPONSE, false);
    }

    public static void getMyHappyCategoryByIdApiFunction(Context context, int categoryId, int page, int perPage) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", "" + page);
        // As a GET these go into the query string after version and token, e.g. page 2 and perPage
        // 20 add "page=2" and "per_page=20".
        params.put("per_page", "" + perPage);
        ApiFunctions.sendRequest(context, Request.Method.GET, ApiConfig.getMyHappyCategoryItemsById + categoryId, params,
                AppConfig.GET_MY_HAPPY_CATEGORY_HAPPIES_RESPONSE, false);
    }

    public static void getMyHappyDetailsApiFunction(Context context, int myHappyId) {
        ApiFunctions.sendRequest(context, Request.Method.GET, ApiConfig.getMyHappyDetails + myHappyId, null,
                AppConfig.GET_MY_HAPPY_DETAILS_RESPONSE, false);
    }

    public static void updateMyHappyDetailsApiFunction(Context context, int myHappyId, boolean submitToGlobal, boolean submitAnonymous) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("public", submitToGlobal ? "1" : "0");
        params.put("anonymous", submitAnonymous ? "1" : "0");
        // The reply, and a Volley failure's empty reply, are posted as ApiResponse type 0 rather
        // than a named AppConfig type.
        ApiFunctions.sendRequest(context, Request.Method.POST, ApiConfig.updateMyHappyDetailsToApi + myHappyId, params, 0, false);
    }

    /**
     * Uploads the happy picture at imagePath and posts the reply as UPLOAD_MY_HAPPY_RESPONSE.
     * Blocks until the server answers, so it is called off the main thread.
     */
    public static void uploadMyHappy(Context context, String imagePath, int categoryId, boolean submitToGlobal, boolean submitAnonymous) {
        // When offline, only NO_NETWORK is posted; no UPLOAD_MY_HAPPY_RESPONSE follows.
        if (!InternetConnection.rightInternetTesting()) {
            ApiFunctions.postResponseOnMainThread(AppConfig.NO_NETWORK, "");
            Utils.noInternConnection(context, "");
            return;
        }
        String result = "";
        try {
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.addTextBody("category_id", "" + categoryId);
            builder.addTextBody("public", submitToGlobal ? "1" : "0");
            builder.addTextBody("anonymous", submitAnonymous ? "1" : "0");
            // The file is read when the entity is written during the request, so a missing or
            // unreadable file surfaces there as an IOException.
            builder.addPart("picture", new FileBody(new File(imagePath)));
            result = ApiFunctions.postMultipart(context, ApiConfig.uploadMyHappy, builder);
        } catch (IOException e) {
            Utils.Log(TAG, "uploadMyHappy " + e.getMessage());
        }
        ApiFunctions.postResponseOnMainThread(AppConfig.UPLOAD_MY_HAPPY_RESPONSE, result);
    }

    /**
     * Records that the happy was sent to recipientXmppId.
     */
    public static void sendMyHappyToApiFunction(Context context, String recipientXmppId, int myHappyId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("xmpp_username", recipientXmppId);
        params.put("happy_id", "" + myHappyId);
        // Type 0 again, so the reply carries no named AppConfig type.
        ApiFunctions.sendRequest(context, Request.Method.POST, ApiConfig.sendMyHappyToApi, params, 0, false);
    }

    public static void getSentMyHappiesApiFunction(Context context) {
        ApiFunctions.sendRequest(context, Request.Method.GET, ApiConfig.getSentMyHappies, null,
                AppConfig.GET_SENT_MY_HAPPIES_RESPONSE, false);
    }

    public static void getReceivedMyHappiesApiFunction(Context context) {
        ApiFunctions.sendRequest(context, Request.Method.GET, ApiConfig.getReceivedMyHappies, null,
                AppConfig.GET_RECEIVED_MY_HAPPIES_RESPONSE, false);
    }

    public static void getCreatedMyHappiesApiFunction(Context context) {
        ApiFunctions.sendRequest(context, Request.Method.GET, ApiConfig.getCreatedMyHappies, null,
                AppConfig.GET_CREATED_MY_HAPPIES_RESPONSE, false);
    }

    public static void getMyHappiesByUserIdApiFunction(Context context, String xmppId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("with", xmppId);
        ApiFunctions.sendRequest(context, Request.Method.GET, ApiConfig.getMyHappiesByUserIdApi, params,
                AppConfig.GET_MY_HAPPIES_BY_USER_ID_RESPONSE, false);
    }

    public static void getMyHappiesByGroupIdApiFunction(Context context, String groupXmppName) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("with", groupXmppName);
        // Group media shares the by-user response type and the "with" key, so one handler receives
        // both kinds of list.
        ApiFunctions.sendRequest(context, Request.Method.GET, ApiConfig.getGroupChatMediaApi, params,
                AppConfig.GET_MY_HAPPIES_BY_USER_ID_RESPONSE, false);
    }

    public static void getQuotesApiFunction(Context context) {
        ApiFunctions.sendRequest(context, Request.Method.GET, ApiConfig.getQuotesApi, null,
                AppConfig.GET_QUOTES_RESPONSE, false);
    }
}
