/*
 * A mutable data holder filled through three constructors and a getter/setter pair per field. No
 * method here validates or derives anything, apart from mapping the blocked flag from a boolean to
 * "1" or "0" and a partial toString. Several string fields start as "" instead of null, so they
 * can be read before any setter runs.
 */
package data;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * The app-wide contact and chat-partner model: the device contact (name, phone, cursor id, lookup
 * key, e-mails) joined with its server data (xmpp user name, server id, picture, status, flags).
 */
public class Contact {
    private String id;
    /**
     * Starts as "", so a Contact built by either short constructor still returns a non-null user
     * name; the full constructor and the setter can still set null.
     */
    private String xmppUserName = "";
    private String firstName;
    private String lastName;
    /**
     * The two-argument and full constructors overwrite this default with their argument, which may
     * be null.
     */
    private String contactName = "";
    private String phoneNumber;
    /**
     * Stays 0 unless the full constructor or the setter sets it.
     */
    private int serverId;
    /**
     * The blocked flag is kept as text: "0" by default, and the full constructor maps true to "1"
     * and false to "0". setIsBlocked stores any string as given, so reading it means comparing
     * text, not a boolean.
     */
    private String isBlocked = "0";
    private String profilePictureUrl = "";
    private String status;
    /**
     * Starts as "", like the user name and picture URL, so it is non-null until a setter replaces
     * it.
     */
    private String cursorId = "";
    private String lookUpKey;
    private String emailAddress;
    /**
     * Starts as an empty list. getEmailArray returns this same list, so adding to the result
     * changes this contact, and setEmailArray swaps in the caller's list, which may be null.
     */
    private ArrayList<String> emailArray = new ArrayList<String>();
    private String contactletter;
    /**
     * Unlike isBlocked, these string flags have no default and stay null until set.
     */
    private String isOwner;
    private String allowInvitation;
    private int messageCounter;
    private int messageLimit;
    private int isSpecificType;
    /**
     * Zero unless set; this class only stores the value and never compares it with the clock.
     */
    private long muteExpiration;
    private boolean isFavorite;
    private boolean isSelected;
    private boolean receiptsStatus;
    private boolean isSimpleContact;
    private Bitmap profilePictureBitmap;

    public Contact() {
    }

    /**
     * Leaves every other field at its default: id null, serverId 0, isBlocked "0", all booleans
     * false and emailArray empty.
     */
    public Contact(String contactName, String phoneNumber) {
        this.contactName = contactName;
        this.phoneNumber = phoneNumber;
    }

    public Contact(String id, String xmppUserName, String firstName, String lastName, String contactName,
                   String phoneNumber, int serverId, boolean isBlocked, String profilePictureUrl) {
        this.id = id;
        this.xmppUserName = xmppUserName;
        this.firstName = firstName;
        this.lastName = lastName;
        this.contactName = contactName;
        this.phoneNumber = phoneNumber;
        this.serverId = serverId;
        // Example: passing true stores "1", so getIsBlocked() returns "1".
        this.isBlocked = isBlocked ? "1" : "0";
        this.profilePictureUrl = profilePictureUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getXmppUserName() {
        return xmppUserName;
    }

    public void setXmppUserName(String xmppUserName) {
        this.xmppUserName = xmppUserName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getIsBlocked() {
        return isBlocked;
    }

    public void setIsBlocked(String isBlocked) {
        this.isBlocked = isBlocked;
    }

    public String getProfilePictureUrl() {
        return profilePictureUrl;
    }

    public void setProfilePictureUrl(String profilePictureUrl) {
        this.profilePictureUrl = profilePictureUrl;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCursorId() {
        return cursorId;
    }

    public void setCursorId(String cursorId) {
        this.cursorId = cursorId;
    }

    public String getLookUpKey() {
        return lookUpKey;
    }

    public void setLookUpKey(String lookUpKey) {
        this.lookUpKey = lookUpKey;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public ArrayList<String> getEmailArray() {
        return emailArray;
    }

    public void setEmailArray(ArrayList<String> emailArray) {
        this.emailArray = emailArray;
    }

    public String getContactletter() {
        return contactletter;
    }

    public void setContactletter(String contactletter) {
        this.contactletter = contactletter;
    }

    public String getIsOwner() {
        return isOwner;
    }

    public void setIsOwner(String isOwner) {
        this.isOwner = isOwner;
    }

    public String getAllowInvitation() {
        return allowInvitation;
    }

    public void setAllowInvitation(String allowInvitation) {
        this.allowInvitation = allowInvitation;
    }

    public int getMessageCounter() {
        return messageCounter;
    }

    public void setMessageCounter(int messageCounter) {
        this.messageCounter = messageCounter;
    }

    public int getMessageLimit() {
        return messageLimit;
    }

    public void setMessageLimit(int messageLimit) {
        this.messageLimit = messageLimit;
    }

    public int getIsSpecificType() {
        return isSpecificType;
    }

    public void setIsSpecificType(int isSpecificType) {
        this.isSpecificType = isSpecificType;
    }

    public long getMuteExpiration() {
        return muteExpiration;
    }

    public void setMuteExpiration(long muteExpiration) {
        this.muteExpiration = muteExpiration;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isReceiptsStatus() {
        return receiptsStatus;
    }

    public void setReceiptsStatus(boolean receiptsStatus) {
        this.receiptsStatus = receiptsStatus;
    }

    public void setIsSimpleContact(boolean isSimpleContact) {
        this.isSimpleContact = isSimpleContact;
    }

    public Bitmap getProfilePictureBitmap() {
        return profilePictureBitmap;
    }

    /**
     * Reads the same field as getProfilePictureUrl, so setProfilePictureUrl changes what both
     * return.
     */
    public String getUrl() {
        return profilePictureUrl;
    }

    @Override
    public String toString() {
        // Prints only eight fields and leaves out the names, status, e-mails, the other flags and
        // the bitmap. For example, a fresh Contact() prints id=null, xmppUserName= (empty),
        // isBlocked=0 and muteExpiration=0.
        return "Contact{id=" + id + ", xmppUserName=" + xmppUserName + ", contactName=" + contactName
                + ", phoneNumber=" + phoneNumber + ", serverId=" + serverId + ", isFavorite=" + isFavorite
                + ", isBlocked=" + isBlocked + ", muteExpiration=" + muteExpiration + "}";
    }
}
