/*
 * Holds four application-level text settings (a contact email, share text and two URLs) as a
 * mutable bean. It is filled either all at once through the four-argument constructor or field by
 * field through setters after the no-argument constructor.
 */
package data;

public class ApplicationSettings {
    private String contactUsEmail;
    private String shareText;
    private String faqUrl;
    private String aboutUsUrl;

    public ApplicationSettings(String contactUsEmail, String shareText, String faqUrl, String aboutUsUrl) {
        this.contactUsEmail = contactUsEmail;
        this.shareText = shareText;
        this.faqUrl = faqUrl;
        this.aboutUsUrl = aboutUsUrl;
    }

    /**
     * Leaves every field null until the matching setter runs, so callers reading the getters must
     * expect null.
     */
    public ApplicationSettings() {
    }

    public String getContactUsEmail() {
        return contactUsEmail;
    }

    public void setContactUsEmail(String contactUsEmail) {
        this.contactUsEmail = contactUsEmail;
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public String getFaqUrl() {
        return faqUrl;
    }

    public void setFaqUrl(String faqUrl) {
        this.faqUrl = faqUrl;
    }

    public String getAboutUsUrl() {
        return aboutUsUrl;
    }

    public void setAboutUsUrl(String aboutUsUrl) {
        this.aboutUsUrl = aboutUsUrl;
    }

    /**
     * Prints all four fields in quotes; a field that is null appears as the text null.
     */
    @Override
    public String toString() {
        return "ApplicationSettings{" +
                "contactUsEmail='" + contactUsEmail + '\'' +
                ", shareText='" + shareText + '\'' +
                ", faqUrl='" + faqUrl + '\'' +
                ", aboutUsUrl='" + aboutUsUrl + '\'' +
                '}';
    }
}
