/*
 * Carries a selected sub item's text, its position and an integer type in one mutable event
 * object; the constructor sets all three, and each has a plain getter and setter.
 */
package events;

public class AddContactSubItemSelectedEvent {

    private String selectedSubItem;
    private int subItemPosition;
    // add contact sub item type
    private int type;

    /**
     * Stores the arguments as given, with no null or range checks.
     */
    public AddContactSubItemSelectedEvent(String subItem, int position, int type) {
        selectedSubItem = subItem;
        subItemPosition = position;
        this.type = type;
    }

    public String getSelectedSubItem() {
        return selectedSubItem;
    }

    public void setSelectedSubItem(String selectedSubItem) {
        this.selectedSubItem = selectedSubItem;
    }

    public int getSubItemPosition() {
        return subItemPosition;
    }

    public void setSubItemPosition(int subItemPosition) {
        this.subItemPosition = subItemPosition;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
