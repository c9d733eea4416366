package utils;

import android.content.Context;

import api.ApiConfig;

import com.android.volley.Request;

import data.ChatMessage;

import java.util.HashMap;

/**
 * Calls of the chat endpoints: chat list, history, search, deleting and push notifications. The
 * chat list and history replies are cached by CacheApiRequests and replayed when offline.
 */
public class ApiFunctionsForMessages {

    public static void getRecentMessagePartnerList(Context context) {
        // This reply is cached, so the chat list can be replayed when offline or after a failure.
        ApiFunctions.sendRequest(context, Request.Method.GET, ApiConfig.getMessagePartnerList, null,
                AppConfig.GET_CHAT_PARTNERS_RESPONSE, true);
    }

    /**
     * A page of the history with xmppId, newest first; a group when the name contains "group".
     */
    public static void getMessageListByChat(Context context, String xmppId, int limit, int offset) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("with", xmppId);
        params.put("limit", "" + limit);
        params.put("offset", "" + offset);
        // Any id containing "group" anywhere takes the group path. A null id takes the one-to-one
        // path and is sent as "with=".
        String path = xmppId != null && xmppId.contains("group") ? ApiConfig.getGroupMessageChatList : ApiConfig.getMessageChatList;
        // limit and offset are part of the cached URL, so each page is cached separately.
        ApiFunctions.sendRequest(context, Request.Method.GET, path, params, AppConfig.GET_CHAT_LIST_RESPONSE, true);
    }

    public static void searchInChats(Context context, String text) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("text", text);
        ApiFunctions.sendRequest(context, Request.Method.GET, ApiConfig.searchInChats, params,
                AppConfig.SEARCH_IN_CHATS_RESPONSE, false);
    }

    public static void archiveAllChats(Context context, String xmppId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("with", xmppId);
        // This is a GET, so "with" goes in the query string. The reply comes as
        // EMAIL_CHAT_ALL_CHATS_RESPONSE.
        ApiFunctions.sendRequest(context, Request.Method.GET, ApiConfig.archiveAllChatsUrl, params,
                AppConfig.EMAIL_CHAT_ALL_CHATS_RESPONSE, false);
    }

    public static void deleteChatToApi(Context context, String xmppId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("with", xmppId);
        ApiFunctions.sendRequest(context, Request.Method.POST, ApiConfig.deleteChatToApiUrl, params,
                AppConfig.DELETE_CHAT_RESPONSE, false);
    }

    public static void deleteAChatMessageByIdToApi(Context context, String messageId) {
        // The message id goes encoded into the path, and there are no other params.
        ApiFunctions.sendRequest(context, Request.Method.POST, ApiConfig.deleteMessageToApi + ApiFunctions.encode(messageId), null,
                AppConfig.DELETE_A_CHAT_MESSAGE_RESPONSE, false);
    }

    /**
     * Tells the server that the chat with serverId was opened (started true) or left.
     */
    public static void chatStartEndEventToApi(Context context, boolean started, int serverId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", "" + serverId);
        // There is no dedicated reply type, so the reply is still posted as ApiResponse with type
        // 0.
        ApiFunctions.sendRequest(context, Request.Method.POST, started ? ApiConfig.startChatToApiUrl : ApiConfig.endChatToApiUrl,
                params, 0, false);
    }

    /**
     * Asks the server to notify receiverXmppId of the message just sent; text may be null for
     * media messages.
     */
    public static void sendMessageForPushToApi(Context context, String receiverXmppId, String text, ChatMessage chatMessage) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("receiver_xmpp_id", receiverXmppId);
        params.put("message", text != null ? text : "");
        // The whole message goes along as JSON, next to the plain text.
        params.put("data", JsonParser.setMessageToJSONObject(chatMessage).toString());
        ApiFunctions.sendRequest(context, Request.Method.POST, ApiConfig.sendPushNotification, params,
                AppConfig.SEND_PUSH_NOTIFICATION_RESPONSE, false);
    }
}
