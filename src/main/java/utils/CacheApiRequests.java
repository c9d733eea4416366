/*
 * Caches raw API response strings in two SharedPreferences files, keyed by the request URI. URIs
 * containing "chat/recent" or "chat/archived" go to chatResponseCache, and all others go to
 * simpleResponseCache. saveResponse and getCachedResponse route the same way, so a URI is read
 * back from the file it was saved to. removeCacheResponse clears only the chat file.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

public class CacheApiRequests {

    private String chatResponsesShare="chatResponseCache";
    private String simpleResponsesShare="simpleResponseCache";
    private String TAG  = this.getClass().getName();

    public CacheApiRequests() {

    }

    public void saveResponse(Context context, String uri, String responseString) {

        if(context!=null) {
            String sharePath = simpleResponsesShare;
            // This routing test must stay identical to the one in getCachedResponse. Otherwise a
            // saved response would be looked up in the other file and missed.
            if((uri.contains("chat/recent"))
                || uri.contains("chat/archived/group")
                    || uri.contains("chat/archived")) {

                sharePath = chatResponsesShare;
            }

            // Mode 0 is Context.MODE_PRIVATE. commit writes synchronously before returning, so a
            // read made right after this call sees the new value.
            SharedPreferences share = context.getSharedPreferences(sharePath, 0);
            SharedPreferences.Editor editor = share.edit();
            editor.putString(uri, responseString);
            editor.commit();
        }
    }

    public String getCachedResponse(Context context, String uri) {
        String chachedResult = "";
        if(context != null) {

            String sharePath = simpleResponsesShare;
            if((uri.contains("chat/recent"))
                    || uri.contains("chat/archived/group")
                    || uri.contains("chat/archived")) {

                sharePath = chatResponsesShare;
            }
            SharedPreferences savedSession = context.getSharedPreferences(sharePath, 0);
            // A null context or a missing key returns the initial result unchanged. A stored
            // response comes back with its surrounding whitespace trimmed.
            chachedResult = savedSession.getString(uri, "").trim();
        }

        return chachedResult;
    }

    public void removeCacheResponse(Context context) {
        SharedPreferences savedSession = context.getSharedPreferences(chatResponsesShare, 0);
        SharedPreferences.Editor editor = savedSession.edit();

        editor.clear();
        editor.commit();

    }

}
