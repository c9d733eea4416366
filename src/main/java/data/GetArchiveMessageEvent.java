/*
 * Carries the id of the user whose archived messages are to be fetched; the id is stored as given.
 */
package data;

public class GetArchiveMessageEvent {

    private String withUserId;

    public GetArchiveMessageEvent(String withUserId) {
        this.withUserId = withUserId;
    }

    public String getWithUserId() {
        return withUserId;
    }

    public void setWithUserId(String withUserId) {
        this.withUserId = withUserId;
    }
}
