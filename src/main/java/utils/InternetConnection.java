/*
 * Checks connectivity in two ways. runInternetTesting starts a background thread that opens an
 * HTTP connection to the app's API host with a one-second connect timeout. That thread records
 * success or failure in the shared Variables.internetAccess flag, then posts a "network_change"
 * string and an ApiResponse event on the default EventBus. rightInternetTesting instead runs a
 * single system ping and blocks until it exits. The constructor registers the instance with
 * EventBus, so its onEvent receives posted strings.
 */
package utils;

import android.util.Log;

import data.ApiResponse;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class InternetConnection {

    private String TAG = getClass().getName().toString();

    public InternetConnection(){
        EventBus.getDefault().register(this);
    }

    public void runInternetTesting(){
        // Runs on a new thread so that network work stays off the caller's thread; the result
        // arrives only through the bus events.
        new Thread(new InternetTesting()).start();
    }


    public void onEvent(String test)
    {
        if(test.equals("network_connection"))
        {

        }
    }




    /**
     * Pings 8.8.8.8 once, synchronously on the calling thread.
     * @return boolean true if the ping succeeds, false otherwise
     */
    public static boolean rightInternetTesting() {
        Runtime runtime = Runtime.getRuntime();
        Process ipProcess;
        boolean internetTesting = false;
        try {
            // ping exits with 0 only when a reply came back. A nonzero exit, a failed exec or an
            // interrupt all leave the result false.
            ipProcess = runtime.exec("/system/bin/ping -c 1 8.8.8.8");
            int exitValue = ipProcess.waitFor();
            if(exitValue == 0){
                internetTesting = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return internetTesting;
    }

    class InternetTesting implements  Runnable{

        @Override
        public void run() {
            String link = "http://api.messenger.example/api/v1";

            try {
                URL url = new URL(link);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Only the connect phase is bounded to 1000 ms.
                conn.setConnectTimeout(1000);
                conn.connect();
                Log.d(TAG, "InternetTesting connect ");
                // Set once connect returns, before the response code is read. Any IOException,
                // including a timeout, sets the flag false instead.
                Variables.internetAccess = true;
                Log.d(TAG, "InternetTesting connect " + conn.getResponseCode());
            } catch (MalformedURLException e) {
                Variables.internetAccess = false;
                e.printStackTrace();
            } catch (IOException e) {
                Variables.internetAccess = false;
                e.printStackTrace();
            }

            Log.d(TAG, "InternetTesting " + Variables.internetAccess);
            // The flag is written before this post, so subscribers that read
            // Variables.internetAccess on this event see the new result.
            EventBus.getDefault().post("network_change");


            EventBus.getDefault().post(new ApiResponse(90000, ""));

        }
    };

}
