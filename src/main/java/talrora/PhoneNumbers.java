package talrora;

/**
 * One phone number of a device contact with its type; the type is also the index of its label in
 * MyHappyContact's type labels.
 */
public class PhoneNumbers {

    private String phoneNumber;
    private int type;

    /**
     * The number is kept as given, with no formatting. The type must stay within MyHappyContact's
     * type labels, since it is used as an index.
     */
    public PhoneNumbers(String phoneNumber, int type) {
        this.phoneNumber = phoneNumber;
        this.type = type;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
