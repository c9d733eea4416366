/*
 * Carries an integer type code with either a single user id or a JSON array of users, depending on
 * the constructor used.
 */
package data;

import org.json.JSONArray;

public class MessageEvent {

    private int type;
    private String xmppId;
    private JSONArray jsonArrayUsers;

    /**
     * Leaves jsonArrayUsers null.
     */
    public MessageEvent(int type, String xmppId) {
        this.type = type;
        this.xmppId = xmppId;
    }

    /**
     * Leaves xmppId null, so a receiver must read the field that matches the type.
     */
    public MessageEvent(int type, JSONArray jsonArrayUsers) {
        this.type = type;
        this.jsonArrayUsers = jsonArrayUsers;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getXmppId() {
        return xmppId;
    }

    public void setXmppId(String xmppId) {
        this.xmppId = xmppId;
    }

    public JSONArray getJsonArrayUsers() {
        return jsonArrayUsers;
    }

    public void setJsonArrayUsers(JSONArray jsonArrayUsers) {
        this.jsonArrayUsers = jsonArrayUsers;
    }
}
