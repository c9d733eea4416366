package data;

/**
 * A value with its label, e.g. a phone number and "Mobile".
 */
public class SimpleDetail {

    private String value;
    private String type;

    public SimpleDetail(String value, String type) {
        this.value = value;
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }
}
