/*
 * Holds a type code and five address strings, each with a getter and a setter. getFullAddres joins
 * the non-empty parts in a fixed order: street, city, region, postcode, country.
 */
package talrora;

/**
 * One postal address of a device contact with its type; the type is also the index of its label
 * in MyHappyContact's postal address type labels.
 */
public class Address {

    private int type;
    private String street, city, region, postcode, country;

    public Address(int type, String street, String city, String region, String postcode, String country) {
        this.type = type;
        this.street = street;
        this.city = city;
        this.region = region;
        this.postcode = postcode;
        this.country = country;
    }

    /**
     * The filled parts on one line, e.g. "1 High St, Leeds, LS1 1AA, UK".
     */
    public String getFullAddres() {
        StringBuilder fullAddress = new StringBuilder();
        // Null or empty parts are skipped, and separators go only between the parts that are kept.
        // For example, street "1 High St", city null, region "", postcode "LS1" and country "UK"
        // give "1 High St, LS1, UK"; if every part is empty the result is "".
        for (String part : new String[]{street, city, region, postcode, country}) {
            if (part != null && part.length() > 0) {
                // Checking the builder's length before appending keeps a comma from appearing
                // before the first part.
                if (fullAddress.length() > 0) {
                    fullAddress.append(", ");
                }
                fullAddress.append(part);
            }
        }
        return fullAddress.toString();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    @Override
    public String toString() {
        // Unlike getFullAddres, this prints every field, with nulls shown as "null".
        return "Address{type=" + type + ", street=" + street + ", city=" + city + ", region=" + region
                + ", postcode=" + postcode + ", country=" + country + "}";
    }
}
