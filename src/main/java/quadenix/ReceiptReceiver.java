/*
 * Handles delivery receipts and chat events. On a receipt it takes the local part of each jid
 * before "@chat.example" and compares the recipient part with the sender id of the last known chat
 * message. On a match it posts a MessageStateChange for that receipt id on EventBus. The known
 * message comes from ChatMessage events given to onEvent, with Variables.chatMessage used while
 * none has arrived.
 */
package quadenix;

import android.util.Log;

import data.ChatMessage;
import data.MessageStateChange;
import data.MessageStatus;

import de.greenrobot.event.EventBus;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.ChatStateListener;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;

import utils.Utils;
import utils.Variables;

public class ReceiptReceiver implements ReceiptReceivedListener, ChatStateListener {

    private String TAG=getClass().getName().toString();
     private ChatMessage chatMessage;


    @Override
    public void onReceiptReceived(String fromJid, String toJid, String receiptId, Stanza receipt) {

        // Registration happens here, on the first receipt, so ChatMessage events posted earlier
        // never reach onEvent. The isRegistered check keeps later receipts from registering the
        // listener again.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        Utils.Log(TAG, "message delivered FROM: "+fromJid + " TO: "+ toJid + "ReceiptId: "+receiptId+ "Stanza: "+ receipt.toString());
        String toId ="";
        int pos = fromJid.indexOf("@chat.example");
        String fromId;
        if(pos>0)
        {
            fromId = fromJid.substring(0, pos);
        }

        pos = toJid.indexOf("@chat.example");
        if(pos>0)
        {
            toId = toJid.substring(0, pos);
        }

        // The fallback is read only while no ChatMessage event has been stored; once one is, the
        // field is used instead.
        if(chatMessage==null)
        {
            chatMessage = Variables.chatMessage;
        }

        Log.d(TAG,"chatMessage in receipt "+chatMessage);

        // Posts a state change only if the tracked message's sender equals the receipt's recipient
        // local part, i.e. the receipt concerns our own outgoing message. The receipt id is the id
        // of the message it confirms, which XmppManager.sendMessage gives the stanza.
        if(chatMessage != null && chatMessage.getSenderId()!=null && chatMessage.getSenderId().equals(toId)) {

            MessageStatus messageStatus = new MessageStatus(true, false);
            EventBus.getDefault().post(new MessageStateChange(1, receiptId, messageStatus));

        }

    }

    @Override
    public void stateChanged(Chat chat, ChatState chatState) {
        Log.d(TAG,"message delivered: "+chat +" state " +chatState);

    }

    @Override
    public void processMessage(Chat chat, Message message) {
        Log.d(TAG,"message delivered: "+chat +" message " +message);

    }

    /**
     * Each non-null ChatMessage posted after registration replaces the tracked message, so only
     * the latest one can match a receipt.
     */
    public void onEvent(ChatMessage event) {
        if (event != null) {
            Log.d(TAG,"eventbus called");
            chatMessage = event;
        }
    }

}
