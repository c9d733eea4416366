/*
 * Holds a profile for a contact: single-valued texts such as names, company, status and birthday,
 * plus lists of SimpleDetail entries for phones, emails, links, social profiles, dates, related
 * names and messaging, and a list of AddressItem addresses. Every list starts empty and most
 * strings start as empty text, so a freshly built object can be read without null checks except
 * for the three visibility and receipt fields. Getters hand out the live lists, so adding to a
 * returned list changes this contact.
 */
package data;

import java.util.ArrayList;

public class MyContact {
    private ArrayList<SimpleDetail> phone = new ArrayList<>();
    private ArrayList<SimpleDetail> email = new ArrayList<>();

    /**
     * These string fields start as empty text rather than null; a setter can still store null.
     */
    private String lastName = "";
    private String firtName = "";
    private String company = "";
    private String status = "";
    private String birthday = "";
    private String profilePicturePath = "";
    /**
     * Unlike the strings above, these three have no initializer and stay null until set.
     */
    private String profilePictureVisibility;
    private String profileStatusVisibility;
    private String readReceipts;

    private ArrayList<SimpleDetail> url = new ArrayList<>();
    private ArrayList<SimpleDetail> sotialProfile = new ArrayList<>();
    private ArrayList<SimpleDetail> date = new ArrayList<>();
    private ArrayList<SimpleDetail> relatedName = new ArrayList<>();
    private ArrayList<SimpleDetail> instantMessage = new ArrayList<>();
    private ArrayList<SimpleDetail> otherBasicInfo = new ArrayList<>();

    private ArrayList<AddressItem> addressItems = new ArrayList<>();

    /**
     * Starts empty like the picture path; the two are separate fields and neither setter touches
     * the other.
     */
    private String profilePictureURL = "";

    /**
     * Creates an empty contact; all content is added through setters or by changing the returned
     * lists.
     */
    public MyContact() {

    }

    public String getProfilePicturePath() {
        return profilePicturePath;
    }

    public void setProfilePicturePath(String profilePicturePath) {
        this.profilePicturePath = profilePicturePath;
    }

    public String getProfilePictureURL() {
        return profilePictureURL;
    }

    public void setProfilePictureURL(String profilePictureURL) {
        this.profilePictureURL = profilePictureURL;
    }

    public ArrayList<SimpleDetail> getPhone() {
        return phone;
    }

    /**
     * Replaces the list reference; passing null makes getPhone return null instead of an empty
     * list, and the same holds for every list setter.
     */
    public void setPhone(ArrayList<SimpleDetail> phone) {
        this.phone = phone;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFirtName() {
        return firtName;
    }

    public void setFirtName(String firtName) {
        this.firtName = firtName;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public ArrayList<SimpleDetail> getUrl() {
        return url;
    }

    public void setUrl(ArrayList<SimpleDetail> url) {
        this.url = url;
    }

    public ArrayList<SimpleDetail> getEmail() {
        return email;
    }

    public void setEmail(ArrayList<SimpleDetail> email) {
        this.email = email;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ArrayList<SimpleDetail> getSotialProfile() {
        return sotialProfile;
    }

    public void setSotialProfile(ArrayList<SimpleDetail> sotialProfile) {
        this.sotialProfile = sotialProfile;
    }

    public ArrayList<SimpleDetail> getDate() {
        return date;
    }

    public void setDate(ArrayList<SimpleDetail> date) {
        this.date = date;
    }

    public ArrayList<SimpleDetail> getRelatedName() {
        return relatedName;
    }

    public void setRelatedName(ArrayList<SimpleDetail> relatedName) {
        this.relatedName = relatedName;
    }

    public ArrayList<SimpleDetail> getInstantMessage() {
        return instantMessage;
    }

    public void setInstantMessage(ArrayList<SimpleDetail> instantMessage) {
        this.instantMessage = instantMessage;
    }

    public ArrayList<SimpleDetail> getOtherBasicInfo() {
        return otherBasicInfo;
    }

    public void setOtherBasicInfo(ArrayList<SimpleDetail> otherBasicInfo) {
        this.otherBasicInfo = otherBasicInfo;
    }

    public ArrayList<AddressItem> getAddressItems() {
        return addressItems;
    }

    public void setAddressItems(ArrayList<AddressItem> addressItems) {
        this.addressItems = addressItems;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getProfilePictureVisibility() {
        return profilePictureVisibility;
    }

    public void setProfilePictureVisibility(String profilePictureVisibility) {
        this.profilePictureVisibility = profilePictureVisibility;
    }

    public String getProfileStatusVisibility() {
        return profileStatusVisibility;
    }

    public void setProfileStatusVisibility(String profileStatusVisibility) {
        this.profileStatusVisibility = profileStatusVisibility;
    }

    public String getReadReceipts() {
        return readReceipts;
    }

    public void setReadReceipts(String readReceipts) {
        this.readReceipts = readReceipts;
    }

    @Override
    public String toString() {
        // Leaves out profilePictureVisibility, profileStatusVisibility and readReceipts; list
        // entries print through their own SimpleDetail and AddressItem toString methods.
        return "MyContact{" +
                "phone=" + phone +
                ", email=" + email +
                ", lastName='" + lastName + '\'' +
                ", firtName='" + firtName + '\'' +
                ", company='" + company + '\'' +
                ", status='" + status + '\'' +
                ", birthday='" + birthday + '\'' +
                ", profilePicturePath='" + profilePicturePath + '\'' +
                ", url=" + url +
                ", sotialProfile=" + sotialProfile +
                ", date=" + date +
                ", relatedName=" + relatedName +
                ", instantMessage=" + instantMessage +
                ", otherBasicInfo=" + otherBasicInfo +
                ", addressItems=" + addressItems +
                ", profilePictureURL='" + profilePictureURL + '\'' +
                '}';
    }
}
