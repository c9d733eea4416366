/*
 * Reports that the status of messages tied to one user id changed, with an integer change code and
 * the new status flags. The status object is held by reference, so a later setFirstIndicator or
 * setSecondIndicator on it shows up here.
 */
package data;

public class MessageStateChange {

    private int changeType;
    private String xmppId;
    private MessageStatus messageStatus;

    public MessageStateChange(
            int changeType, String xmppId, MessageStatus messageStatus) {
        this.changeType = changeType;
        this.xmppId = xmppId;
        this.messageStatus = messageStatus;
    }

    public int getChangeType() {
        return changeType;
    }

    public void setChangeType(int changeType) {
        this.changeType = changeType;
    }

    public String getXmppId() {
        return xmppId;
    }

    public void setXmppId(String xmppId) {
        this.xmppId = xmppId;
    }

    public MessageStatus getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(MessageStatus messageStatus) {
        this.messageStatus = messageStatus;
    }

    @Override
    public String toString() {
        // MessageStatus declares no toString of its own, so the status prints in the default
        // class-name-and-hash form.
        return "MessageStateChange{" +
                "changeType=" + changeType +
                ", xmppId='" + xmppId + '\'' +
                ", messageStatus=" + messageStatus +
                '}';
    }
}
