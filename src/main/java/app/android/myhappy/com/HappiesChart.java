/*
 * Shows the chart list. onCreate builds the list over an empty backing list and sends the chart
 * request. The reply is handled when it arrives as an ApiResponse on the default EventBus,
 * received only between onStart and onStop. getChartsResponse refills that same list from the
 * reply's data array, names each entry from the saved contacts where it can, and switches between
 * the list and the empty message.
 */
package app.android.myhappy.com;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.myhappy.R;

import data.ApiResponse;
import data.ChartsContact;
import data.Contact;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ApiFunctions;
import utils.AppConfig;
import utils.SharePreferencesFunctions;
import utils.Utils;

import view.TextViewPlus;

import widget.HappyChartListAdapter;

/**
 * The happies chart: the contacts who sent the user the most happies, ranked as the server sends
 * them (/user/contacts/getcharts). A tap on a picture opens that contact's profile.
 */
public class HappiesChart extends Activity {
    private String TAG = getClass().getName().toString();
    private ImageView imageViewBack;
    private ListView listViewChart;
    private TextViewPlus textViewEmpty;
    private ArrayList<ChartsContact> chartsContacts;
    private HappyChartListAdapter happyChartListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_happies_chart);
        setItems();
        // Sent after setItems so that the adapter and its list exist when the reply is handled.
        ApiFunctions.getChartsToApi(this);
    }

    private void setItems() {
        imageViewBack = (ImageView) findViewById(R.id.img_view_back);
        imageViewBack.setOnClickListener(imageViewBackClick);
        listViewChart = (ListView) findViewById(R.id.listview_happies_chart);
        textViewEmpty = (TextViewPlus) findViewById(R.id.textview_happies_chart_empty);
        // This list is the adapter's own, so it is changed in place and the adapter is told
        // afterwards.
        chartsContacts = new ArrayList<ChartsContact>();
        happyChartListAdapter = new HappyChartListAdapter(this, chartsContacts);
        listViewChart.setAdapter(happyChartListAdapter);
    }

    private View.OnClickListener imageViewBackClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    private void getChartsResponse(String response) {
        if (response.length() != 0) {
            try {
                JSONObject obj = new JSONObject(response);
                int status = obj.optInt("status");
                Utils.Log(TAG, "getChartsResponse status " + status + " " + response);
                if (status == 200) {
                    JSONArray data = obj.getJSONArray("data");
                    // Cleared first so that a second reply replaces the entries instead of adding
                    // to them.
                    chartsContacts.clear();
                    // As in the other happy lists, a sender is named by the address-book name saved for its XMPP
                    // user name; the server's profile name is left for senders who are not in the address book.
                    HashMap<String, Contact> contacts = new HashMap<String, Contact>();
                    for (Contact contact : SharePreferencesFunctions.getMyHappyContactsFromSharedPreferences(this)) {
                        // Keyed by XMPP user name; when a name repeats, the last contact wins.
                        contacts.put(contact.getXmppUserName(), contact);
                    }
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject chartObject = data.getJSONObject(i);
                        // A missing user_id, received or xmpp_username throws JSONException, which
                        // the catch below handles; picture is read with optString, so it may be
                        // absent.
                        int userId = chartObject.getInt("user_id");
                        Contact contact = contacts.get(chartObject.getString("xmpp_username"));
                        // Entries keep the server's order; the loop index i, which is the entry's
                        // place in that order, and user_id twice go to the constructor as it takes
                        // them.
                        chartsContacts.add(new ChartsContact(userId, chartObject.getInt("received"),
                                chartObject.getString("xmpp_username"), contact != null ? contact.getContactName() : chartObject.getString("contact_name"),
                                chartObject.optString("picture"), i, userId));
                    }
                    happyChartListAdapter.notifyDataSetChanged();
                    // An empty data array hides the list and shows the empty message instead.
                    listViewChart.setVisibility(chartsContacts.size() > 0 ? View.VISIBLE : View.GONE);
                    textViewEmpty.setVisibility(chartsContacts.size() > 0 ? View.GONE : View.VISIBLE);
                } else {
                    // Non-200 replies are reported and leave the current list as it was.
                    Utils.apiResponseError(this, obj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, getString(R.string.api_response_error), Toast.LENGTH_SHORT).show();
        }
    }

    public void onEvent(ApiResponse apiResponse) {
        if (apiResponse != null) {
            switch (apiResponse.getResponseType()) {
                // Only the charts reply is handled; other types on the shared bus are ignored.
                case AppConfig.GET_CHARTS_RESPONSE:
                    getChartsResponse(apiResponse.getResponse());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Avoids a second registration when the screen restarts.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
