/*
 * Sends GET, POST and PUT requests through one AsyncHttpClient per instance, first turning a
 * relative ending, such as one from ApiConfig, into a full URL. Each call stores that URL in the
 * finalUrl field and reads it back to hand to the client, so the root URL in effect at call time
 * decides the address.
 */
package api;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import utils.Utils;

public class RestHelpers {

    private AsyncHttpClient client;
    private Context context;
    private String TAG = "RestHelper";
    private String rootUrl;
    private String appendUrlSuffix;
    private String finalUrl;

    private RestHelpers restHelpers;

    public RestHelpers(Context context) {
        this.context = context;
        this.client = new AsyncHttpClient();

        // The root defaults to ApiConfig.baseUrl; setRootUrl changes it for later calls because
        // setFinalUrl rereads it each time.
        this.setRootUrl(ApiConfig.baseUrl);
    }

    public void get(String _arguments, RequestParams parameters, AsyncHttpResponseHandler responseHandler) {
        this.setFinalUrl(_arguments);
        client.get(this.getFinalUrl(), parameters, responseHandler);
    }

    public void post(String _arguments, RequestParams parameters, AsyncHttpResponseHandler responseHandler) {
        this.setFinalUrl(_arguments);
        client.post(this.getFinalUrl(), parameters, responseHandler);
    }

    public void put(String _arguments, RequestParams parameters, AsyncHttpResponseHandler responseHandler) {
        this.setFinalUrl(_arguments);
        client.put(this.getFinalUrl(), parameters, responseHandler);
    }

    public String getRootUrl() {
        return this.rootUrl;
    }

    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    public String getAppendUrlSuffix() {
        this.setAppendUrlSuffix();
        return this.appendUrlSuffix;
    }

    public void setAppendUrlSuffix() {

    }

    public String getFinalUrl() {
        Log.e(TAG, finalUrl);
        return this.finalUrl;
    }

    public void setFinalUrl(String _arguments) {

        Utils.Log(TAG,"_arguments "+_arguments);
        this.finalUrl = _arguments.contains("?") ? this.getRootUrl() + "/" + _arguments + "&" : getRootUrl() + "/" + _arguments + "?";
    }

}
