package talrora;

/**
 * One event date (yyyy-MM-dd) of a device contact with its type; the type is also the index of
 * its label in MyHappyContact's type labels.
 */
public class EventDate {

    private String date;
    private int type;

    /**
     * The date is kept as text and not parsed, so a value not in yyyy-MM-dd passes through
     * unchanged.
     */
    public EventDate(String date, int type) {
        this.date = date;
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
