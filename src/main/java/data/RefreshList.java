/*
 * Wraps a single int listLocation; MY_HAPPY_CONTACT_LIST (401) is the only named value defined for
 * it here.
 */
package data;

public class RefreshList {

    public static final int MY_HAPPY_CONTACT_LIST = 401;

    public RefreshList(int listLocation) {
        this.listLocation = listLocation;
    }

    private int listLocation;

    public int getListLocation() {
        return listLocation;
    }

    public void setListLocation(int listLocation) {
        this.listLocation = listLocation;
    }
}
