/*
 * Sends app events to the AppsFlyer SDK. The registration, login, share and notification methods
 * each build a small map of event values and pass it, with an event name, to the shared
 * AppsFlyerLib instance through trackEvent.
 */
package utils.tracking_utils;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public class TrackingAppsFlyer {
	
	public static void trackContentView(Context context) {
    }

	public static void trackRegistration(Context context, String number) {
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_registration_method", "phone_number");
		// The phone number is attached as the content id only when it is present. A null number
		// still sends the event, carrying only the registration method.
		if(number!=null){
			eventValue.put("af_content_id", number);	
		}
        AppsFlyerLib.getInstance().trackEvent(context, "af_complete_registration" , eventValue);
    }

	public static void trackLogin(Context context) {
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_success", true);
        AppsFlyerLib.getInstance().trackEvent(context, "af_login" , eventValue);
    }
	
	public static void trackShare(Context context) {
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_content_id", true);
		eventValue.put("af_description", true);
        AppsFlyerLib.getInstance().trackEvent(context, "af_share" , eventValue);
    }
	
	public static void trackFromNotifications(Context context) {
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_success", true);
        AppsFlyerLib.getInstance().trackEvent(context, "af_opened_from_push_notification" , eventValue);
    }
	
}
