/*
 * Mutable record for one list entry, pairing a numeric happyId with a URL. The longer constructor
 * also takes a message id, a Contact and a timestamp string. Image and thumbnail URLs are set only
 * through setters, so they are null right after construction.
 */
package data;

public class MyHappyListObject {
    private int happyId;
    private String messageId;
    private String happyUrl, timeStamp;
    private String happyImageUrl;

    public String getHappyImageUrl() {
        return happyImageUrl;
    }

    public void setHappyImageUrl(String happyImageUrl) {
        this.happyImageUrl = happyImageUrl;
    }

    public String getHappyThumbUrl() {
        return happyThumbUrl;
    }

    public void setHappyThumbUrl(String happyThumbUrl) {
        this.happyThumbUrl = happyThumbUrl;
    }

    private String happyThumbUrl;

    /**
     * Short form: messageId, contact, timeStamp, happyImageUrl and happyThumbUrl all stay null.
     */
    public MyHappyListObject(int happyId, String happyUrl) {
        this.happyId = happyId;
        this.happyUrl = happyUrl;
    }

    /**
     * timeStamp is a String and is stored as given, with no parsing or format check.
     */
    public MyHappyListObject(int happyId, String messageId, Contact contact, String happyUrl, String timeStamp) {
        this.happyId = happyId;
        this.messageId = messageId;
        this.contact = contact;
        this.happyUrl = happyUrl;
        this.timeStamp = timeStamp;
    }

    private Contact contact;

    public int getHappyId() {
        return happyId;
    }

    public void setHappyId(int happyId) {
        this.happyId = happyId;
    }


    public String getHappyUrl() {
        return happyUrl;
    }

    public void setHappyUrl(String happyUrl) {
        this.happyUrl = happyUrl;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
}
