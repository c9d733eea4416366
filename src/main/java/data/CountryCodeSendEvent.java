package data;

/**
 * EventBus event carrying the country list as a JSON array string.
 */
public class CountryCodeSendEvent {

    private String response;

    public CountryCodeSendEvent(String response) {
        this.response = response;
    }

    /**
     * Raw JSON text, which the receiver parses into the country list.
     */
    public String getResponse() {
        return response;
    }
}
