/*
 * Holds one contact entry with a user id, a received count, an XMPP username, a display name, a
 * picture, a position and a server id. All seven are set by the single constructor and can be
 * changed through setters.
 */
package data;

public class ChartsContact {
    
    private int user_id;
    private int received;
    /**
     * These empty-string defaults never survive construction, because the constructor assigns
     * every String field from its arguments; passing null leaves the field null.
     */
    private String xmpp_username="";
    private String contact_name="";
    private String picture="";
    private int position;
    private int serverId;

    /**
     * Takes all seven fields in declaration order; four are int and three are String, so swapping
     * two arguments of the same type still compiles.
     */
    public ChartsContact(int user_id, int received, String xmpp_username, String contact_name, String picture, int position, int serverId) {
        this.user_id = user_id;
        this.received = received;
        this.xmpp_username = xmpp_username;
        this.contact_name = contact_name;
        this.picture = picture;
        this.position = position;
        this.serverId = serverId;
    }

    public int getPosition() {
        return position;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getReceived() {
        return received;
    }

    public void setReceived(int received) {
        this.received = received;
    }

    public String getXmpp_username() {
        return xmpp_username;
    }

    public void setXmpp_username(String xmpp_username) {
        this.xmpp_username = xmpp_username;
    }

    public String getContact_name() {
        return contact_name;
    }

    public void setContact_name(String contact_name) {
        this.contact_name = contact_name;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
