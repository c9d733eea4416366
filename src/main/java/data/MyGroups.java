package data;

import java.util.ArrayList;

/**
 * EventBus event asking to join group chat rooms: 780 with a list of room names, 791 with one.
 */
public class MyGroups {

    private int type;
    private ArrayList<String> groups;
    private String groupName;

    /**
     * Used with type 780, and groupName stays null.
     */
    public MyGroups(int type, ArrayList<String> groups) {
        this.type = type;
        this.groups = groups;
    }

    /**
     * Used with type 791, and groups stays null, so read the field that matches the type.
     */
    public MyGroups(int type, String groupName) {
        this.type = type;
        this.groupName = groupName;
    }

    public int getType() {
        return type;
    }

    public ArrayList<String> getGroups() {
        return groups;
    }

    public String getGroupName() {
        return groupName;
    }
}
