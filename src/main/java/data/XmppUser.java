/*
 * Mutable pair of user-name and password strings; the no-argument constructor leaves both null.
 */
package data;

public class XmppUser {
    private String xmppUserName, xmppUserPassword;

    public XmppUser() {

    }

    public XmppUser(String xmppUserName, String xmppUserPassword) {
        this.xmppUserName = xmppUserName;
        this.xmppUserPassword = xmppUserPassword;
    }

    public String getXmppUserName() {
        return xmppUserName;
    }

    public void setXmppUserName(String xmppUserName) {
        this.xmppUserName = xmppUserName;
    }

    public String getXmppUserPassword() {
        return xmppUserPassword;
    }

    public void setXmppUserPassword(String xmppUserPassword) {
        this.xmppUserPassword = xmppUserPassword;
    }

    /**
     * Builds one string holding both fields, each wrapped in single quotes; a null field prints as
     * null.
     */
    @Override
    public String toString() {
        return "XmppUser{" +
                "xmppUserName='" + xmppUserName + '\'' +
                ", xmppUserPassword='" + xmppUserPassword + '\'' +
                '}';
    }
}
