/*
 * Event value holding a response string and an outcome type, SUCCESSFUL (1) or ERROR (0). Nothing
 * limits type to these two, so any int is accepted.
 */
package data;

public class NudgeMessageSendEvent {
   private  String nudgeResponse;

    public NudgeMessageSendEvent(String nudgeResponse, int type) {
        this.nudgeResponse = nudgeResponse;
        this.type = type;
    }

    private  int type;

    public  static final int SUCCESSFUL=1;
    public  static final int ERROR=0;
    public String getNudgeResponse() {
        return nudgeResponse;
    }

    public void setNudgeResponse(String nudgeResponse) {
        this.nudgeResponse = nudgeResponse;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
