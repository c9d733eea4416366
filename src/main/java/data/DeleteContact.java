/*
 * Describes a contact to delete together with how to delete it, either from favourites or as a
 * contact.
 */
package data;

public class DeleteContact {

    /**
     * Intended values for deletType; the constructor does not check that the value passed is one
     * of these two.
     */
    public final static int DELETE_TYPE_FAVOURITE = 300;
    public final static int DELETE_TYPE_CONTACT = 301;
    private Contact contact;
    private int deletType;

    public DeleteContact(Contact contact, int deletType) {
        this.contact = contact;
        this.deletType = deletType;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public int getDeletType() {
        return deletType;
    }

    public void setDeletType(int deletType) {
        this.deletType = deletType;
    }
}
