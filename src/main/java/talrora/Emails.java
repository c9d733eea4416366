package talrora;

/**
 * One e-mail address of a device contact with its type; the type is also the index of its label in
 * MyHappyContact's type labels.
 */
public class Emails {

    private String email;
    private int type;

    /**
     * The type is not range-checked here. It must stay within MyHappyContact's type labels, since
     * it is used as an index.
     */
    public Emails(String email, int type) {
        this.email = email;
        this.type = type;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
