package utils;

import android.content.Context;
import android.location.LocationManager;
import android.util.Log;

/**
 * context and locationManager are never assigned, so getGPSStatus only logs as
 * written.
 */
public class Location {

    private Context context;
    private String TAG = getClass().getName().toString();
    private LocationManager locationManager;

    public void getGPSStatus(){
        Log.d("LOCATION", "share gps");
        if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Log.d("LOCATION", "gps is enbaled");
            requestLocationUpdates();
            shareCurrentLocation();
        }
    }

    public void requestLocationUpdates(){
        if(locationManager!=null) {

        }
    }

    public void shareCurrentLocation(){
        Log.d("LOCATION", "share location");
    }
}
