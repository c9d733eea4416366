/*
 * Holds two independent boolean flags describing a message's state, each readable and settable on
 * its own. The field initializers are always overwritten, since the only constructor sets both
 * flags.
 */
package data;

public class MessageStatus {

    private boolean firstIndicator = false;
    private boolean secondIndicator = false;

    public MessageStatus(boolean firstIndicator, boolean secondIndicator) {
        this.firstIndicator = firstIndicator;
        this.secondIndicator = secondIndicator;
    }

    public boolean isFirstIndicator() {
        return firstIndicator;
    }

    public void setFirstIndicator(boolean firstIndicator) {
        this.firstIndicator = firstIndicator;
    }

    public boolean isSecondIndicator() {
        return secondIndicator;
    }

    public void setSecondIndicator(boolean secondIndicator) {
        this.secondIndicator = secondIndicator;
    }
}
