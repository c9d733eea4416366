/*
 * Holds five address strings that are set once by the constructor and read back through getters.
 * There are no setters, so an instance never changes after it is built.
 */
package data;

/**
 * One postal address of a profile, with its label.
 */
public class AddressItem {

    private String country;
    private String street;
    private String city;
    private String postalCode;
    private String type;

    /**
     * Stores the arguments as given, with no checks, so any of them may be null or empty and the
     * getters return them unchanged.
     */
    public AddressItem(String country, String street, String city, String postalCode, String type) {
        this.country = country;
        this.street = street;
        this.city = city;
        this.postalCode = postalCode;
        this.type = type;
    }

    public String getCountry() {
        return country;
    }

    public String getStreet() {
        return street;
    }

    public String getCity() {
        return city;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getType() {
        return type;
    }
}
