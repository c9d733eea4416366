/*
 * Carries a refreshType code plus either an xmppId, optionally with allowInvite and a profile
 * image URL, or a whole Contact. Each constructor fills only its own fields and leaves the rest
 * null, so a receiver has to know which form it was given.
 */
package data;

public class RefreshAdapter {
    public RefreshAdapter(int refreshType, String xmppId) {
        this.refreshType = refreshType;
        this.xmppId = xmppId;
    }

    /**
     * allowInvite is kept as a String, not a boolean, and is stored unparsed.
     */
    public RefreshAdapter(int refreshType, String xmppId, String allowInvite, String profileImageUrl) {
        this.refreshType = refreshType;
        this.xmppId = xmppId;
        this.allowInvite = allowInvite;

        this.profileImageUrl = profileImageUrl;
    }

    /**
     * Contact form: xmppId, allowInvite and profileImageUrl stay null.
     */
    public RefreshAdapter(int refreshType, Contact contact) {
        this.refreshType = refreshType;
        this.contact = contact;
    }

    private Contact contact;
    private int refreshType;

    public int getRefreshType() {
        return refreshType;
    }

    public void setRefreshType(int refreshType) {
        this.refreshType = refreshType;
    }

    private String xmppId, allowInvite;

    public String getXmppId() {
        return xmppId;
    }

    public void setXmppId(String xmppId) {
        this.xmppId = xmppId;
    }

    public String getAllowInvite() {
        return allowInvite;
    }

    public void setAllowInvite(String allowInvite) {
        this.allowInvite = allowInvite;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    private String profileImageUrl;

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }
}
