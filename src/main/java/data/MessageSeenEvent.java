/*
 * Tells which chat partner a seen notification concerns, tagged with an integer type code; both
 * values are stored exactly as passed in and nothing is checked.
 */
package data;

public class MessageSeenEvent {

    private int type;
    private String chatPartnerXmppId;

    public MessageSeenEvent(int type, String chatPartnerXmppId) {
        this.type = type;
        this.chatPartnerXmppId = chatPartnerXmppId;
    }

    public String getChatPartnerXmppId() {
        return chatPartnerXmppId;
    }

    public void setChatPartnerXmppId(String chatPartnerXmppId) {
        this.chatPartnerXmppId = chatPartnerXmppId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
