package talrora;

/**
 * One web site of a device contact with its type (ContactsContract Website.TYPE).
 */
public class WebSite {

    private String webSite;
    private int type;

    public WebSite(String webSite, int type) {
        this.webSite = webSite;
        this.type = type;
    }

    public String getWebSite() {
        return webSite;
    }

    public void setWebSite(String webSite) {
        this.webSite = webSite;
    }

    /**
     * Type has no setter, so it stays as given to the constructor.
     */
    public int getType() {
        return type;
    }
}
