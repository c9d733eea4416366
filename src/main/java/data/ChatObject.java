/*
 * Represents one chat in a list with its type, XMPP name, public name, picture, server id, owner,
 * unread counter, mute expiration and invitation setting, plus a phone number, message count, last
 * timestamp and receipts flag. Three constructors cover the full, no-id and minimal cases; the
 * remaining fields are changed only through setters.
 */
package data;

public class ChatObject {
    private int id;
    private int type;
    private String xmppName;
    private String publicName;
    private String profilePicture;
    private int serverId;
    private String owner;
    /**
     * Changed only through setNewMessageCounter; there is no increment helper, so callers read the
     * value, add to it and set it back.
     */
    private int newMessageCounter;
    /**
     * Stored as a long with no conversion here; its units are whatever the code that sets it uses.
     */
    private long muteExpiration;
    /**
     * Kept as a String rather than a boolean, so any check on it depends on the exact text stored.
     */
    private String allowInvitation;
    private String phoneNumber;
    /**
     * messageNumber, lastTimestamp, receiptsStatus and phoneNumber are set by no constructor, so
     * they start at 0, 0, false and null until their setters run.
     */
    private int messageNumber = 0;
    private long lastTimestamp;
    private boolean receiptsStatus;


    /**
     * Takes the local id as the first argument; the other nine match the no-id constructor in the
     * same order.
     */
    public ChatObject(int id, int type, String xmppName, String publicName, String profilePicture, int serverId, String owner, int newMessageCounter, long muteExpiration, String allowInvitation) {
        this.id = id;
        this.type = type;
        this.xmppName = xmppName;
        this.publicName = publicName;
        this.profilePicture = profilePicture;
        this.serverId = serverId;
        this.owner = owner;
        this.newMessageCounter = newMessageCounter;
        this.muteExpiration = muteExpiration;
        this.allowInvitation = allowInvitation;
    }

    /**
     * Sets only the type, XMPP name and public name; id, serverId, the counter and muteExpiration
     * stay 0 and the other String fields stay null.
     */
    public ChatObject(int type, String xmppName, String publicName) {
        this.type = type;
        this.xmppName = xmppName;
        this.publicName = publicName;
    }

    /**
     * Same as the full constructor without the id, so the id stays 0 until setId is called.
     */
    public ChatObject(int type, String xmppName, String publicName, String profilePicture, int serverId, String owner, int newMessageCounter, long muteExpiration, String allowInvitation) {
        this.type = type;
        this.xmppName = xmppName;
        this.publicName = publicName;
        this.profilePicture = profilePicture;
        this.serverId = serverId;
        this.owner = owner;
        this.newMessageCounter = newMessageCounter;
        this.muteExpiration = muteExpiration;
        this.allowInvitation = allowInvitation;
    }

    public int getMessageNumber() {
        return messageNumber;
    }

    public void setMessageNumber(int messageNumber) {
        this.messageNumber = messageNumber;
    }

    public long getLastTimestamp() {
        return lastTimestamp;
    }

    public void setLastTimestamp(long lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getXmppName() {
        return xmppName;
    }

    public void setXmppName(String xmppName) {
        this.xmppName = xmppName;
    }

    public String getPublicName() {
        return publicName;
    }

    public void setPublicName(String publicName) {
        this.publicName = publicName;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public int getNewMessageCounter() {
        return newMessageCounter;
    }

    public void setNewMessageCounter(int newMessageCounter) {
        this.newMessageCounter = newMessageCounter;
    }

    public long getMuteExpiration() {
        return muteExpiration;
    }

    public void setMuteExpiration(long muteExpiration) {
        this.muteExpiration = muteExpiration;
    }

    public String getAllowInvitation() {
        return allowInvitation;
    }

    public void setAllowInvitation(String allowInvitation) {
        this.allowInvitation = allowInvitation;
    }

    public boolean isReceiptsStatus() {
        return receiptsStatus;
    }

    public void setReceiptsStatus(boolean receiptsStatus) {
        this.receiptsStatus = receiptsStatus;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Prints the ten constructor fields but not phoneNumber, messageNumber, lastTimestamp or
     * receiptsStatus.
     */
    @Override
    public String toString() {
        return "ChatObject{" +
                "id=" + id +
                ", type=" + type +
                ", xmppName='" + xmppName + '\'' +
                ", publicName='" + publicName + '\'' +
                ", profilePicture='" + profilePicture + '\'' +
                ", serverId=" + serverId +
                ", owner='" + owner + '\'' +
                ", newMessageCounter=" + newMessageCounter +
                ", muteExpiration=" + muteExpiration +
                ", allowInvitation='" + allowInvitation + '\'' +
                '}';
    }
}
