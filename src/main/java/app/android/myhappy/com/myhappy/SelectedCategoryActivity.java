/*
 * Shows a grid of happies for one category, loaded page by page from the API and opened in
 * MyHappyDetailsActivity on tap. onCreate reads the category from the intent and fires the first
 * page request. Responses arrive asynchronously through EventBus in onEvent, which parses them and
 * appends the items to myHappyList. The scroll listener requests the next page when the grid
 * reaches its end. The listViewLoading flag, set before a request and cleared on its response,
 * keeps more than one page request from being in flight.
 */
package app.android.myhappy.com.myhappy;

import adapters.MyHappyCategoryGridViewAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import data.ApiResponse;
import data.MyHappy;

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

/** SelectedCategoryActivity is an activity that contains GridView with images of happies in the selected category.
 *
 */

public class SelectedCategoryActivity extends Activity{

    /**
     * Log tag taken from the runtime class name.
     */
    private String TAG = getClass().getName().toString();
    private List<MyHappy> myHappyList;
    private MyHappyCategoryGridViewAdapter myHappyCategoryGridViewAdapter;
    /**
     * Defaults to 1 and is replaced in onCreate by the intent extra, which also falls back to 1.
     */
    private int categoryId = 1;
    /**
     * One-based page number, incremented before each further page request, so the second request
     * asks for page 2.
     */
    private int listViewAtPage = 1;
    private int listViewItemPerPage = 20;
    /**
     * True from a scroll-triggered request until its response reaches onEvent.
     */
    private boolean listViewLoading = false;
    /**
     * Total item count reported by the server; while it is 0 before the first response, the scroll
     * listener never asks for more.
     */
    private int totalItemsForListView = 0;
    /**
     * Not used for display; only forwarded to MyHappyDetailsActivity when an item is tapped.
     */
    private String listJson;

    @Override
    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_category);
        // onStart runs right after onCreate and registers too, so the check keeps the same object
        // from being registered twice.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        listJson = getIntent().getStringExtra("contactJSONArray");
        String categoryName = getIntent().getStringExtra("categoryName");
        categoryId = getIntent().getIntExtra("categoryId", 1);
        ImageView imageViewBack = (ImageView)findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(imageViewBackClick);
        TextView textViewPlusTitle = (TextView)findViewById(R.id.textViewTitle);
        textViewPlusTitle.setText(categoryName);
        myHappyList = new ArrayList<>();
        // The adapter is built on the same list instance that responses later append to.
        myHappyCategoryGridViewAdapter = new MyHappyCategoryGridViewAdapter(this, myHappyList);
        GridView gridView = (GridView)findViewById(R.id.gridViewHappies);
        gridView.setAdapter(myHappyCategoryGridViewAdapter);
        gridView.setOnItemClickListener(gridViewItemClick);
        gridView.setOnScrollListener(gridViewOnScrollListener);
        // First page request; the result comes back later through onEvent, not as a return value.
        ApiFunctionsForMyHappy.getMyHappyCategoryByIdApiFunction(this, categoryId, listViewAtPage, listViewItemPerPage);
    }

    /**
     * Handle onItemClick of gridview for myHappy Categories, start MyHappyDetailsActivity
     */
    private AdapterView.OnItemClickListener gridViewItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(SelectedCategoryActivity.this, MyHappyDetailsActivity.class);
            // The position indexes the adapter's list, which holds items in the order the pages
            // arrived.
            MyHappy myHappy = (MyHappy)myHappyCategoryGridViewAdapter.getItem(position);
            intent.putExtra("happyId", myHappy.getHappyId());
            intent.putExtra("isMine", false);
            intent.putExtra("image", myHappy.getImageUrl());
            // The contact array is forwarded only when this activity received one.
            if(listJson != null){
                intent.putExtra("contactJSONArray", listJson);
            }
            ApplicationClass.getInstance().trackEvent("User Action", "Send Happy Template Selected Happy: " + myHappy.getImageUrl(), "Choose Category Process");
            startActivity(intent);
        }
    };

    /**
     * Handle onClickListener for Back Button
     */
    private View.OnClickListener imageViewBackClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tracking event is still sent after the back navigation is requested.
            onBackPressed();
            ApplicationClass.getInstance().trackEvent("User Action", "Back pressed  Selected Category", "Choose Category Process");
        }
    };


    /**
     * When user scroll to the bottom of gridview listview, load next page of items
     */
    private AbsListView.OnScrollListener gridViewOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) { }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Fires when the last visible item is the last loaded one, for example
            // firstVisibleItem 12, visibleItemCount 8 and totalItemCount 20, and no request is
            // pending.
            if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount == totalItemCount) && !listViewLoading) {
                Log.d(TAG, "gridViewOnScrollListener - is on the bottom ");
                // With 20 loaded and a server total of 55 the next page is fetched; once loaded
                // items reach the total, no more requests are sent.
                if (totalItemCount < totalItemsForListView) {
                    listViewLoading = true;
                    listViewAtPage++;
                    ApiFunctionsForMyHappy.getMyHappyCategoryByIdApiFunction(SelectedCategoryActivity.this, categoryId, listViewAtPage, listViewItemPerPage);
                }
            }
            Log.d(TAG, "gridViewOnScrollListener - firstVisibleItem: " + firstVisibleItem + " visibleItemCount: " + visibleItemCount + " totalItemCount: " + totalItemCount);
        }
    };

    /**
     * Handles response for MyHappyCategoryById request
     * After response, list of MyHappy objects is created, and refreshes the gridview displaying the list of myHappies.
     * @param response Response from the api call.
     */
    private void getMyHappyCategoryByIdResponse(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            int status = obj.optInt("status");
            Utils.Log(TAG, "getMyHappyCategoryByIdResponse status " + status + " " + response);
            // Any status other than 200 is handed to Utils.apiResponseError with the parsed
            // object.
            if (status == 200) {
                JSONObject data = obj.getJSONObject("data");
                Log.d(TAG, "data length " + data.length());
                List<MyHappy> happyList = new ArrayList<MyHappy>();
                // Stored for the scroll listener's end-of-data check.
                totalItemsForListView = data.getInt("total");
                // These reads keep no value, but each throws JSONException when its key is missing
                // or not an integer, which ends parsing of the page.
                data.getInt("per_page");
                data.getInt("current_page");
                data.getInt("last_page");
                data.getInt("from");
                data.getInt("to");
                JSONArray dataArray = data.getJSONArray("data");
                // Each get call below throws on a missing or mistyped field, so one incomplete
                // item drops the whole page before anything is added.
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject myObj = dataArray.getJSONObject(i);
                    int id = myObj.getInt("id");
                    myObj.getInt("user_id");
                    myObj.getString("firstname");
                    myObj.getString("lastname");
                    myObj.getBoolean("anonymous");
                    myObj.getString("title");
                    String pictureUrl = myObj.getString("picture");
                    myObj.getInt("votes");
                    myObj.getInt("shares");
                    String thumbnail = myObj.getString("thumbnail");
                    String image = myObj.getString("image");
                    // Built from the id and picture URL; the thumbnail and full image URLs are set
                    // afterwards.
                    MyHappy myHappy = new MyHappy(id, pictureUrl);
                    myHappy.setThumbnail(thumbnail);
                    myHappy.setImageUrl(image);
                    happyList.add(myHappy);
                }
                // Items are appended only after the whole array has parsed, so a partly parsed
                // page never reaches the grid.
                for (int i = 0; i < happyList.size(); i++) {
                    myHappyList.add(happyList.get(i));
                }
                // Passes the accumulated list, holding all pages so far, back to the adapter.
                myHappyCategoryGridViewAdapter.setMyHappyList(myHappyList);
            } else {
                Utils.apiResponseError(this, obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * ApiResponse event that subscribes to EventBus that recieve ApiResponse handles response code for selected api call
     * In this case it will handle responses for getMyHappyCategoryById api calls (response type 240)
     * @param apiResponse
     */
    public void onEvent(ApiResponse apiResponse) {
        switch (apiResponse.getResponseType()) {
            case AppConfig.GET_MY_HAPPY_CATEGORY_HAPPIES_RESPONSE: {
                // Cleared before the body is checked, so an empty or unparsable response still
                // lets the next scroll send another request.
                listViewLoading = false;
                // Null or empty bodies are skipped without touching the list.
                if (apiResponse.getResponse() != null && apiResponse.getResponse().length() > 0) {
                    getMyHappyCategoryByIdResponse(apiResponse.getResponse());
                }
                break;
            }
        }
    }

    /**
     * On Start activity registers EventBus again after a stop
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * On Stop activity unregisters EventBus
     */
    @Override
    protected void onStop() {
        // Unregistering in onStop means responses arriving while the activity is stopped are not
        // delivered here. Registration is repeated in onStart, so events are received again
        // after the activity restarts.
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
