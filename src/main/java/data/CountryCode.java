package data;

/**
 * A country of the phone number spinner: ISO code, dial code and name.
 */
public class CountryCode {

    private String id;
    private String code;
    private String dialCode;
    private String countryName;

    public CountryCode(String id, String code, String dialCode, String countryName) {
        this.id = id;
        this.code = code;
        this.dialCode = dialCode;
        this.countryName = countryName;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returned as stored, so whether it carries a leading plus depends on the source data.
     */
    public String getDialCode() {
        return dialCode;
    }

    public String getCountryName() {
        return countryName;
    }
}
