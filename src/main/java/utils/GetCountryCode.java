/*
 * Finds the user's country for phone-number handling. getCountryCodeFromCurrentLocation returns a
 * two-letter region, taken from the SIM when it reports one and otherwise from the activity's
 * configured locale. getCountryNameFromCurrentLocation returns the locale's display name for its
 * country. detectCountryCode turns the region into a numeric calling code through libphonenumber,
 * and falls back to the location method when the SIM reports nothing. Each method reads the
 * activity passed to the constructor, and detectCountryCode also keeps its parse result in the
 * phoneNumber field.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GetCountryCode {

    private String TAG = getClass().getName().toString();

    private PhoneNumberUtil phoneNumberUtils;
    private Phonenumber.PhoneNumber phoneNumber;

    private Activity activity;

    public GetCountryCode(Activity activity){
        this.phoneNumberUtils = PhoneNumberUtil.getInstance();
        this.phoneNumber = null;
        this.activity = activity;
    }

    public String getCountryCodeFromCurrentLocation(){
        // Stays null until a source supplies a value, so the locale fallback below runs only when
        // the SIM gave nothing.
        String countryCode = null;
        if(activity!=null) {
            boolean isGPSEnabled = false;
            boolean isNetworkEnabled = false;
            boolean canGetLocation = false;
            android.location.Location location = null;
            double longitude;
            double latitude;

            LocationManager locationManager = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);


            if (!canGetLocation) {
                TelephonyManager mTelephonyManager = (TelephonyManager) this.activity.getSystemService(Context.TELEPHONY_SERVICE);
                // An empty SIM ISO is skipped. The value is upper-cased, so "de" becomes "DE" and
                // matches the upper-case form Locale.getCountry uses.
                if (mTelephonyManager.getSimCountryIso().length()>0) {
                    countryCode = mTelephonyManager.getSimCountryIso().toUpperCase();
                }

            }

            if (countryCode == null) {
                // Locale.getCountry returns an empty string for a locale with no country, so the
                // result can be "" here.
                countryCode = activity.getResources().getConfiguration().locale.getCountry();
            }

            if (isNetworkEnabled) {

                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();

                    //GET COUNTRY CODE
                    Geocoder gcd = new Geocoder(activity, Locale.getDefault());
                    List<Address> addresses = null;
                    try {
                        addresses = gcd.getFromLocation(latitude, longitude, 1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (addresses.size() > 0) {
                        countryCode = addresses.get(0).getCountryCode();
                    }

                }

            }
            Log.d(TAG, "country code: " + countryCode);
        } else {
            // A null activity yields "" rather than null, so callers can concatenate or compare
            // without a null check.
            countryCode = "";
        }
        return countryCode;
    }


    /**
     * Returns the locale's country in the default display language, for example "Germany" for a
     * de_DE locale, or "" when the activity is null.
     */
    public String getCountryNameFromCurrentLocation(){
        String countryName = "";
        boolean canGetLocation = false;
        if(activity!=null) {

            if (!canGetLocation) {
                countryName = activity.getResources().getConfiguration().locale.getDisplayCountry();
            }


        }
        return countryName;
    }


    /**
     * Needs a non-null activity, because it reads the telephony service from it before any check.
     */
    public String detectCountryCode()
    {
        TelephonyManager mTelephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCodeValue = mTelephonyManager.getSimCountryIso();
        // An empty SIM ISO falls back to getCountryCodeFromCurrentLocation, which may give the
        // locale's country or "".
        if(countryCodeValue.equals(""))
        {
            countryCodeValue = getCountryCodeFromCurrentLocation();
        }

        try {
            // A fixed national number is parsed so that only the region decides the calling code:
            // "DE" gives 49 and "US" gives 1. An empty or unknown region makes parse throw
            // NumberParseException, and the method then returns "".
            phoneNumber = phoneNumberUtils.parse("0123456789", countryCodeValue.toUpperCase());
        } catch (NumberParseException e) {
            e.printStackTrace();
            return "";
        }
        // If parsing fails, an empty string is returned before phoneNumber is read.
        Log.d("TAG","" + phoneNumber.getExtension());
        // Returns the calling code as bare digits with no plus sign, for example "49".
        countryCodeValue = ""+phoneNumber.getCountryCode();
        return countryCodeValue;
    }
}
