package events;

/**
 * Event carrying the country picked in the country chooser.
 */
public class CountrySelectedEvent {

    private String selectedCountry;

    /**
     * Holds the country as passed, and the string is not checked.
     */
    public CountrySelectedEvent(String country) {
        selectedCountry = country;
    }

    public String getSelectedCountry() {
        return selectedCountry;
    }
}
