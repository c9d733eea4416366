/*
 * Shows the list of template categories fetched from the API and opens SelectedCategoryActivity
 * for the one tapped, passing its id, its name and any contacts JSON that was received. onCreate
 * starts the request and installs an empty adapter. The response reaches onEvent through the event
 * bus and replaces the adapter's list. Back returns to CentralActivity in a fresh task.
 */
package app.android.myhappy.com.myhappy;

import adapters.MyHappyCategoriesAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import app.android.myhappy.com.CentralActivity;

import data.ApiResponse;
import data.MyHappyCategory;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ApiFunctionsForMyHappy;
import utils.AppConfig;
import utils.ApplicationClass;
import utils.Utils;

public class MyHappyCategoriesActivity extends Activity {

    private ListView listViewMyHappyCategories;
    private MyHappyCategoriesAdapter myHappyCategoriesAdapter;
    private String TAG = this.getClass().getName().toString();
    /**
     * Holds the contacts JSON from the launching intent, which is passed on unchanged to the next
     * screen when present.
     */
    private String listJson;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_happy_categories);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        listJson = (getIntent().getStringExtra("contactJSONArray"));

        // The answer arrives later through onEvent, and until then the list shows the empty
        // adapter made below.
        ApiFunctionsForMyHappy.getMyHappyCategoriesApiFunction(this);

        // set Toolbar
        ImageView imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(imageViewBackClick);

        listViewMyHappyCategories = (ListView) findViewById(R.id.listViewMyHappyCategories);

        listViewMyHappyCategories.setDivider(null);   // to remove lines from List View.

        List<MyHappyCategory> myHappyCategoryList = new ArrayList<>();

        myHappyCategoriesAdapter = new MyHappyCategoriesAdapter(this, myHappyCategoryList);
        listViewMyHappyCategories.setAdapter(myHappyCategoriesAdapter);

        listViewMyHappyCategories.setOnItemClickListener(listViewMyHappyCategoriesItemClick);

    }


    private View.OnClickListener imageViewBackClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ApplicationClass.getInstance().trackEvent("User Action", "Back pressed  Template Categories", "Choose Category Process");

            onBackPressed();
        }
    };

    @Override
    public void onBackPressed() {
        // Starts CentralActivity in a new task with the old task cleared, asking for the create
        // screen, then finishes this activity.
        Intent intent = new Intent(this, CentralActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("screen", "START_CREATE");
        intent.putExtra("from_received", true);
        startActivity(intent);
        finish();
    }


    private AdapterView.OnItemClickListener listViewMyHappyCategoriesItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Intent i = new Intent(MyHappyCategoriesActivity.this, SelectedCategoryActivity.class);
            // The adapter item at the tapped position is the category whose id and title go into
            // the intent.
            MyHappyCategory category = (MyHappyCategory) myHappyCategoriesAdapter.getItem(position);
            int categoryId = category.getId();
            String categoryName = category.getCategoryTitle();
            i.putExtra("categoryId", categoryId);
            i.putExtra("categoryName", categoryName);
            ApplicationClass.getInstance().trackEvent("User Action", "Send Happy Template Category: " + categoryName, "Choose Category Process");

            if (listJson != null) {
                i.putExtra("contactJSONArray", listJson);
            }
            startActivity(i);

        }
    };

    /**
     * Expects status 200 and a data array of objects with id, name, picture and created_at. A
     * missing field throws JSONException, which is caught and leaves the shown list as it was.
     */
    private void getMyHappyCategoriesResponse(String response) {

        try {
            JSONObject obj = new JSONObject(response);
            int status = obj.optInt("status");
            Utils.Log(TAG, "getMyHappyCategoriesResponse status " + status + " " + response);
            if (status == 200) {
                JSONArray data = obj.getJSONArray("data");
                Log.d(TAG, "data length " + data.length());
                List<MyHappyCategory> myHappyCategoryList = new ArrayList<>();
                String picture;
                for (int i = 0; i < data.length(); i++) {
                    JSONObject myObj = data.getJSONObject(i);
                    int id = myObj.getInt("id");
                    String name = myObj.getString("name");
                    picture = myObj.getString("picture");
                    String created_at = myObj.getString("created_at");
                    // An empty picture name is replaced with a fixed fallback image name, so every
                    // category has a picture.
                    if (picture != null && picture.length() > 0) {
                        myHappyCategoryList.add(new MyHappyCategory(id, name, picture));
                    } else {
                        myHappyCategoryList.add(new MyHappyCategory(id, name, "385666db02ed6588.22803266.jpeg"));
                    }

                }

                // Swaps in the whole parsed list at once.
                myHappyCategoriesAdapter.setMyHappyCategories(myHappyCategoryList);

            } else {
                Utils.apiResponseError(this, obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * EventBus subscriber that parses only non-empty responses of the categories type.
     */
    public void onEvent(ApiResponse apiResponse) {

        if (apiResponse.getResponseType() == AppConfig.GET_MY_HAPPY_CATEGORIES_RESPONSE) {
            if (apiResponse.getResponse() != null && apiResponse.getResponse().length() > 0)

                getMyHappyCategoriesResponse(apiResponse.getResponse());
        }

    }

    /**
     * Unregisters on stop, and registration happens only in onCreate, so responses posted after
     * the first stop no longer reach onEvent.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
