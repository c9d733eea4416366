/*
 * Wraps the app's REST calls, using Volley and, for uploads, Apache HttpClient. Every outcome
 * becomes an ApiResponse event on the default EventBus, so screens subscribe by type instead of
 * holding callbacks. Most public methods only build a params map and call sendRequest, which
 * appends version and token, checks connectivity, queues a StringRequest and routes success,
 * failure or offline state to events, optionally through CacheApiRequests. getFinalUrl serialises
 * use of the shared RestHelpers instance. postResponseOnMainThread lets background callers deliver
 * their events on the main thread.
 */
package utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import api.ApiConfig;
import api.RestHelpers;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import data.ApiResponse;
import data.Contact;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls of the user, contact and settings endpoints. Each reply is posted on the EventBus as
 * ApiResponse(type, body), with the types of AppConfig; a failed request posts its type with "",
 * offline the request is not sent and ApiResponse(NO_NETWORK, "") is posted. Also holds the request
 * helpers the other ApiFunctions classes use.
 */
public class ApiFunctions {

    /**
     * Used both as the log tag and as the Volley queue tag for every request queued here.
     */
    private static String TAG = "ApiFunctions";

    public static void getSettingsDetails(Context context) {
        sendRequest(context, Request.Method.GET, ApiConfig.getSettingsInformationsUrl, null,
                AppConfig.GET_APPLICATION_SETTINGS_RESPONSE, false);
    }

    public static void getMyDatasDetails(Context context) {
        sendRequest(context, Request.Method.GET, ApiConfig.getUserDataUrl, null,
                AppConfig.GET_USER_PROFILE_DATA_RESPONSE, false);
    }

    /**
     * phoneNumber comes URL-encoded and prefixed with the ISO country code, e.g. "RO0722123456".
     */
    public static void registerUserPhoneNumberToApi(Context context, String phoneNumber, String countryCode, boolean isLogin) {
        HashMap<String, String> params = new HashMap<String, String>();
        try {
            // The phone number is decoded here because Volley form-encodes the POST body itself.
            // Without decoding, an encoded "%2B" would reach the server as the literal text "%2B"
            // instead of "+".
            params.put("phone_number", URLDecoder.decode(phoneNumber, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this fallback only keeps the raw text.
            params.put("phone_number", phoneNumber);
        }
        params.put("country_code", countryCode);
        sendRequest(context, Request.Method.POST, isLogin ? ApiConfig.loginUserMethodUrl : ApiConfig.registerUserMethodUrl,
                params, AppConfig.REGISTER_PHONE_NUMBER_RESPONSE, false);
    }

    public static void sendSMSCodeForVerifyingInApi(Context context, String smsCode, boolean isLogin) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone_number", SharePreferencesFunctions.getPhoneNumberFromSharedPreferences(context));
        params.put("sms_code", smsCode);
        params.put("device_token", SharePreferencesFunctions.getPushTokenFromSharedPreferences(context));
        sendRequest(context, Request.Method.POST, isLogin ? ApiConfig.loginVerifySmsCodeMethodUrl : ApiConfig.verifySmsCodeMethodUrl,
                params, AppConfig.VERIFIYNG_SMS_CODE_RESPONSE, false);
    }

    public static void sendPushTokenInApi(Context context, Context applicationContext, String deviceToken) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("device_token", deviceToken);
        params.put("device_type", "android");
        // applicationContext, not context, drives the request and its shared-preference reads.
        sendRequest(applicationContext, Request.Method.POST, ApiConfig.saveNotificationToken, params,
                AppConfig.SAVE_PUSH_TOKEN_RESPONSE, false);
    }

    /**
     * Sends each contact's favourite flag; a contact with isFavorite false is removed from the
     * favourites.
     */
    public static void saveFavouriteContact(Context context, ArrayList<Contact> contacts) {
        JSONArray data = new JSONArray();
        try {
            for (Contact contact : contacts) {
                JSONObject item = new JSONObject();
                item.put("contact_id", contact.getServerId());
                item.put("xmpp_username", contact.getXmppUserName());
                item.put("favorite", contact.isFavorite());
                data.put(item);
            }
        } catch (JSONException e) {
            Utils.Log(TAG, "saveFavouriteContact " + e.getMessage());
        }
        HashMap<String, String> params = new HashMap<String, String>();
        // The whole array travels as one form field, e.g.
        // data=[{"contact_id":5,"xmpp_username":"a","favorite":true}].
        params.put("data", data.toString());
        sendRequest(context, Request.Method.POST, ApiConfig.saveFavouriteContactsUrl, params,
                AppConfig.SAVE_FAVOURITE_CONTACT_RESPONSE, false);
    }

    /**
     * block "1" blocks the contacts, "0" unblocks them.
     */
    public static void blockingContactsToApi(Context context, ArrayList<Contact> contacts, String block) {
        JSONArray data = new JSONArray();
        try {
            for (Contact contact : contacts) {
                JSONObject item = new JSONObject();
                item.put("contact_id", contact.getServerId());
                item.put("xmpp_username", contact.getXmppUserName());
                data.put(item);
            }
        } catch (JSONException e) {
            Utils.Log(TAG, "blockingContactsToApi " + e.getMessage());
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("data", data.toString());
        params.put("block", block);
        sendRequest(context, Request.Method.POST, ApiConfig.saveBlockingContactsUrl, params,
                AppConfig.BLOCK_USER_RESPONSE, false);
    }

    public static void getGroupChatMembers(Context context, String groupXmppName) {
        sendRequest(context, Request.Method.GET, ApiConfig.groupUrl + groupXmppName + ApiConfig.membersForGroup, null,
                AppConfig.GROUP_CHAT_MEMBERS_RESPONSE, false);
    }

    public static void hideAndShowReceiptsToApi(Context context, int serverId, boolean show) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", "" + serverId);
        params.put("receipts", show ? "1" : "0");
        sendRequest(context, Request.Method.POST, ApiConfig.hideOrShowReceipts, params,
                AppConfig.HIDE_OR_SHOW_RECEIPTS_RESPONSE, false);
    }

    /**
     * type 0 mutes until expireDate (milliseconds), 1 does the same for a custom date chosen by the
     * user, 2 unmutes.
     */
    public static void muteAndUnMuteChatsToApi(Context context, String xmppUserName, int serverId, long expireDate, int type) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("xmpp_username", xmppUserName);
        params.put("user_id", "" + serverId);
        // Type 2 sends no expire_date. Types 0 and 1 hit the same mute URL with the same params
        // and differ only in the response type posted back.
        if (type == 2) {
            sendRequest(context, Request.Method.POST, ApiConfig.unMuteUserToApiUrl, params,
                    AppConfig.UN_MUTE_RESPONSE, false);
        } else {
            params.put("expire_date", "" + expireDate);
            sendRequest(context, Request.Method.POST, ApiConfig.muteUserToApiUrl, params,
                    type == 1 ? AppConfig.CUSTOM_MUTE_RESPONSE : AppConfig.MUTE_RESPONSE, false);
        }
    }

    public static void smileSomebodyApi(Context context, String xmppUserName) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("xmpp_username", xmppUserName);
        sendRequest(context, Request.Method.POST, ApiConfig.smileSomebody, params,
                AppConfig.SMILE_SOMEBODY_RESPONSE, false);
    }

    /**
     * Saves the given profile fields (firstname, lastname, status, status_visibility,
     * picture_visibility, read_receipts, details); the reply comes as responseType, one of
     * SAVE_USER_PROFILE_DATA / _STATUS / _NAME / _DETAILS_RESPONSE.
     */
    public static void updateUserProfileToApi(Context context, HashMap<String, String> profileFields, int responseType) {
        sendRequest(context, Request.Method.POST, ApiConfig.saveUserDataUrl, profileFields, responseType, false);
    }

    public static void deleteMyAccountToApi(Context context) {
        sendRequest(context, Request.Method.POST, ApiConfig.deleteMyAccount, null,
                AppConfig.DELETE_MY_ACCOUNT_RESPONSE, false);
    }

    public static void getChartsToApi(Context context) {
        sendRequest(context, Request.Method.GET, ApiConfig.getCharts, null,
                AppConfig.GET_CHARTS_RESPONSE, false);
    }

    /**
     * Sends one request with the token and version in the query string and posts the reply as
     * ApiResponse(responseType, body). Extra params go in the query of a GET and in the form body
     * of a POST. With cacheResponse the body is kept in CacheApiRequests, and replayed when the
     * request fails or there is no network.
     */
    static void sendRequest(final Context context, int method, String path, final Map<String, String> params,
                            final int responseType, final boolean cacheResponse) {
        // A path without a query, e.g. ".../user", becomes ".../user?version=V&token=T". A path
        // that already has "?" gets "&" instead. A null version or token is sent as an empty
        // value.
        String url = path + (path.contains("?") ? "&" : "?") + "version="
                + encode(SharePreferencesFunctions.getApplicationVersionFromSharedPreferences(context))
                + "&token=" + encode(SharePreferencesFunctions.getAuthTokenFromSharedPreferences(context));
        // For a GET, params go into the query with encoded values and raw keys. For a POST, they
        // are left for getParams to supply as the form body. The query order follows HashMap
        // iteration.
        if (method == Request.Method.GET && params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                url += "&" + param.getKey() + "=" + encode(param.getValue());
            }
        }
        // The full URL is built before the network check so that the offline cache lookup uses the
        // same key the success path saves under.
        final String finalUrl = getFinalUrl(url);

        if (!InternetConnection.rightInternetTesting()) {
            // Offline with a cache entry, the cached body is posted first and NO_NETWORK after it,
            // so a screen can show stale data and then the offline notice.
            postCachedResponse(context, finalUrl, responseType, cacheResponse);
            postResponseOnMainThread(AppConfig.NO_NETWORK, "");
            Utils.noInternConnection(context, "");
            return;
        }

        StringRequest request = new StringRequest(method, finalUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.Log(TAG, "response " + responseType + " " + response);
                // Only successful bodies are cached. The key is the full URL including the token,
                // so a new token gives a new key.
                if (cacheResponse) {
                    new CacheApiRequests().saveResponse(context, finalUrl, response);
                }
                EventBus.getDefault().post(new ApiResponse(responseType, response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.Log(TAG, "error " + responseType + " " + error.toString());
                // A cached body, when present, stands in for the empty reply. API_RESPONSE_ERROR
                // is posted in both cases, after the typed event.
                if (!postCachedResponse(context, finalUrl, responseType, cacheResponse)) {
                    EventBus.getDefault().post(new ApiResponse(responseType, ""));
                }
                EventBus.getDefault().post(new ApiResponse(AppConfig.API_RESPONSE_ERROR, ""));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley asks for these only to build a request body, so a GET never sends them.
                // An empty map gives an empty body.
                return params != null ? params : new HashMap<String, String>();
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String body;
                try {
                    // The body is always decoded as UTF-8, whatever charset the response headers
                    // give.
                    body = new String(response.data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    body = new String(response.data);
                }
                return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        // Volley's own HTTP cache is off; the only caching is the CacheApiRequests path above.
        request.setShouldCache(false);
        request.setRetryPolicy(Utils.getSocketTimeout());
        ApplicationClass.getInstance().addToRequestQueue(request, TAG);
    }

    /**
     * Posts the cached body of url as responseType; false when there is none.
     */
    private static boolean postCachedResponse(Context context, String url, int responseType, boolean cacheResponse) {
        if (cacheResponse) {
            String cached = new CacheApiRequests().getCachedResponse(context, url);
            // An empty cached body counts as no entry, and the caller then posts its own empty
            // reply.
            if (cached.length() > 0) {
                postResponseOnMainThread(responseType, cached);
                return true;
            }
        }
        return false;
    }

    /**
     * The whole URL of an API path, made by RestHelpers.
     */
    static String getFinalUrl(String path) {
        RestHelpers restHelpers = ApplicationClass.getInstance().getRestHelpers();
        // RestHelpers keeps the URL as state between setFinalUrl and getFinalUrl. The lock keeps
        // that pair together when Volley callers and background multipart uploads build URLs at
        // once.
        synchronized (restHelpers) {
            restHelpers.setFinalUrl(path);
            return restHelpers.getFinalUrl();
        }
    }

    static String encode(String value) {
        try {
            // A null value becomes "", so a missing token yields "token=". Spaces become "+".
            return URLEncoder.encode(value != null ? value : "", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // This fallback returns the value unencoded, or null if it was null.
            return value;
        }
    }

    /**
     * Posts a multipart form (with the token and version added) to an API path on the calling
     * thread and returns the body. Blocks, so it runs off the main thread.
     */
    static String postMultipart(Context context, String path, MultipartEntityBuilder builder) throws IOException {
        // The caller's builder is changed in place. Token and version go in as form parts here,
        // while sendRequest puts them in the query string.
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        builder.addTextBody("token", SharePreferencesFunctions.getAuthTokenFromSharedPreferences(context));
        builder.addTextBody("version", SharePreferencesFunctions.getApplicationVersionFromSharedPreferences(context));
        // A new DefaultHttpClient is made for each call; nothing is shared with the Volley queue.
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(getFinalUrl(path));
        httpPost.setEntity(builder.build());
        // Any HTTP status returns its body as text. Only I/O failures propagate, as IOException.
        HttpResponse response = httpClient.execute(httpPost);
        String result = EntityUtils.toString(response.getEntity(), "UTF-8");
        Utils.Log(TAG, "multipart response " + result);
        return result;
    }

    /**
     * Posts an ApiResponse on the main thread, where the screens handle it.
     */
    static void postResponseOnMainThread(final int responseType, final String response) {
        // On the main thread the event is posted at once, so subscribers run before this returns.
        // From any other thread it is queued on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            EventBus.getDefault().post(new ApiResponse(responseType, response));
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new ApiResponse(responseType, response));
            }
        });
    }
}
