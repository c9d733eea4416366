package data;

/**
 * A device contact's display name and id.
 */
public class SimpleContact {

    private String displayName;
    private Long contactId;

    public SimpleContact(){

    }

    public SimpleContact(String displayName, Long contactId) {
        this.displayName = displayName;
        this.contactId = contactId;
    }

}
