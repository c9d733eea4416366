package data;

/**
 * EventBus event carrying one API reply: the response type (a code from utils.AppConfig) and the
 * raw body. The body is "" when the request failed, never null.
 */
public class ApiResponse {

    private int responseType;
    private String response;

    public ApiResponse(int responseType, String response) {
        this.responseType = responseType;
        this.response = response;
    }

    public int getResponseType() {
        return responseType;
    }

    public String getResponse() {
        // Empty rather than null on a failed request, so check the length before parsing.
        return response;
    }
}
