/*
 * Describes a message for a chat partner as an integer type code plus one of three payloads: a
 * single user id, a list of user ids, or a user id together with the id of a removed user. Each
 * constructor sets only its own payload fields and leaves the rest null, so a receiver must read
 * the fields matching the type.
 */
package data;

import java.util.ArrayList;

public class MessageToPartner {

    private int type;
    private String xmppId;
    private ArrayList<String> arrayListXmppIds;
    private String removedUserXmppId;

    public MessageToPartner(int type, String xmppId) {
        this.type = type;
        this.xmppId = xmppId;
    }

    /**
     * The list is kept by reference, not copied.
     */
    public MessageToPartner(int type, ArrayList<String> arrayListXmppIds) {
        this.type = type;
        this.arrayListXmppIds = arrayListXmppIds;
    }

    public MessageToPartner(int type, String xmppId, String removedUserXmppId) {
        this.type = type;
        this.xmppId = xmppId;
        this.removedUserXmppId = removedUserXmppId;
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

    public ArrayList<String> getArrayListXmppIds() {
        return arrayListXmppIds;
    }

    public void setArrayListXmppIds(ArrayList<String> arrayListXmppIds) {
        this.arrayListXmppIds = arrayListXmppIds;
    }

    public String getRemovedUserXmppId() {
        return removedUserXmppId;
    }

    public void setRemovedUserXmppId(String removedUserXmppId) {
        this.removedUserXmppId = removedUserXmppId;
    }
}
