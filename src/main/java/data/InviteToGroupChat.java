/*
 * Names a group chat and the list of user ids to invite to it. The list is stored by reference, so
 * changes made to it after construction are seen through getUserXmppIds.
 */
package data;

import java.util.ArrayList;

public class InviteToGroupChat {

    private String groupXmppName;
    private ArrayList<String> userXmppIds;

    public InviteToGroupChat(String groupXmppName, ArrayList<String> userXmppIds) {
        this.groupXmppName = groupXmppName;
        this.userXmppIds = userXmppIds;
    }

    public ArrayList<String> getUserXmppIds() {
        return userXmppIds;
    }

    public void setUserXmppIds(ArrayList<String> userXmppIds) {
        this.userXmppIds = userXmppIds;
    }

    public String getGroupXmppName() {
        return groupXmppName;
    }

    public void setGroupXmppName(String groupXmppName) {
        this.groupXmppName = groupXmppName;
    }
}
