/*
 * Shows the user's favourite contacts, loaded from shared preferences, in a three-column grid. It
 * also has a button that opens a screen for adding favourites and a search row that opens a search
 * dialog over the same list. onCreateView inflates the layout, registers with EventBus and calls
 * setItems, which binds the views and then calls setAdapter. The list, adapter and grid view are
 * static, so setAdapter can reload the list from any Activity, but it only rebinds the grid once
 * setItems has stored it. A favourite-type delete event saves the unfavourited contact through
 * ApiFunctions, removes it from the list and refreshes the grid.
 */
package fragments.contact_fragments;

import adapters.ContactItemGridAdapter;
import adapters.FavouritesGridAdapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.android.myhappy.com.AddFavouriteActivity;

import com.myhappy.R;

import data.ApiResponse;
import data.Contact;
import data.DeleteContact;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import utils.ApiFunctions;
import utils.AppConfig;
import utils.ApplicationClass;
import utils.OnSwipeTouchListener;
import utils.SharePreferencesFunctions;
import utils.Utils;

import view.SearchDialog;
import view.TextViewPlus;

public class FavouriteFragmentTab extends Fragment implements FavouritesGridAdapter.IContactItemInteraction {

    /**
     * Request code given to startActivityForResult when AddFavouriteActivity is opened;
     * onActivityResult receives it back and only logs it.
     */
    public static int REQUEST_CODE_FAVOURITE = 1002;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Static, so every instance and the static setAdapter share one adapter; it is replaced on
     * each setAdapter call.
     */
    private static FavouritesGridAdapter mFavouriteGridAdapter;
    private static FavouritesGridAdapter.IContactItemInteraction mListenerContactInteraction;
    private static RecyclerView mGridViewContactsProfile;
    private static TextView textViewNoFavouriteYetContext;
    /**
     * Shared by the search dialog, the delete handler and the adapter. setAdapter replaces the
     * whole object, so anything holding an older reference keeps the old list.
     */
    private static ArrayList<Contact> contactArrayList = new ArrayList<Contact>();
    private Bitmap bitmap;
    private View fragmentView;
    private boolean contactAddedToFavourites = false;
    private RelativeLayout relativeLayoutSearch;

    private static final String TAG = FavouriteFragmentTab.class.getSimpleName();
    private static ContactItemGridAdapter gridAdapter;
    private TextViewPlus mBtnAddFavourite;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ApplicationClass.getInstance().trackScreenView(getActivity().getString(R.string.screen_name_favourite_contacts_tab));

    }

    public FavouriteFragmentTab() {

    }

    private View.OnClickListener relativeLayoutSearchClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SearchDialog searchDialog = new SearchDialog(getActivity(), contactArrayList,false);
            searchDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            searchDialog.show();

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_favourite_fragment_tab,
                container, false);


        Utils.Log(TAG, "Activity " + getActivity().getPackageName());
        // The guard avoids registering twice, which greenrobot EventBus rejects with an exception.
        // onCreateView runs again each time the view is recreated.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setItems();


        return fragmentView;
    }

    private View.OnClickListener mClickListenerBtnFavourite = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            contactAddedToFavourites = true;
            Intent i = new Intent(getActivity(), AddFavouriteActivity.class);

            startActivityForResult(i, REQUEST_CODE_FAVOURITE);
            ApplicationClass.getInstance().trackEvent("User action", "Add Favourite Contact", "User Dashboard");

        }
    };

    private OnSwipeTouchListener navigationOnSwipeTouchListener = new OnSwipeTouchListener(getActivity()) {
        @Override
        public void onSwipeLeft() {
            ContactsCentralFragment.changePage(true);
        }

        @Override
        public void onSwipeRight() {
            ContactsCentralFragment.changePage(false);
        }
    };

    /**
     * A null activity leaves everything unchanged. Otherwise the list is reloaded and a fresh
     * adapter is always built, but it is attached, with a three-column GridLayoutManager, only if
     * the grid view has already been found. That lets callers refresh the data before or after
     * this fragment's view exists.
     */
    public static void setAdapter(Activity activity,String executedFrom) {

        if(activity!=null){
            // Load the favourite contacts and map them to the grid view per contact
            contactArrayList = SharePreferencesFunctions.getMyFavoriteContactsFromSharedPreferences(activity.getApplicationContext());
            Log.d("TAG", "Executed from :" + executedFrom + "contactArrayList size -- " + contactArrayList.size());
            mFavouriteGridAdapter = new FavouritesGridAdapter(activity, contactArrayList, mListenerContactInteraction);
            if(mGridViewContactsProfile!=null) {
                mGridViewContactsProfile.setLayoutManager(new GridLayoutManager(activity, 3));
                mGridViewContactsProfile.setAdapter(mFavouriteGridAdapter);
            }
        }
    }

    private void setItems() {

        // The grid view must be found before setAdapter runs, or the new adapter is built but
        // never attached.
        mBtnAddFavourite = (TextViewPlus) fragmentView.findViewById(R.id.button_favourite_fragment_add_favourite);
        mBtnAddFavourite.setOnClickListener(mClickListenerBtnFavourite);
        textViewNoFavouriteYetContext = (TextView) fragmentView.findViewById(R.id.textview_favourite_no_contact_yet_context_text);
        mGridViewContactsProfile = (RecyclerView) fragmentView.findViewById(R.id.gridview_favourite_fragment);
        setAdapter(getActivity(),FavouriteFragmentTab.class.getSimpleName());
        relativeLayoutSearch = (RelativeLayout) fragmentView.findViewById(R.id.layout_search);
        relativeLayoutSearch.setOnClickListener(relativeLayoutSearchClick);

    }

    /**
     * EventBus routes posted DeleteContact objects here by parameter type. Only favourite-type
     * deletes are handled: the contact is marked not favourite and sent alone in a one-element
     * list to saveFavouriteContact. It is then removed from the shared list by Contact.equals.
     */
    public void onEvent(DeleteContact deleteContact) {
        Utils.Log("DELETE_EVENT", "ghet delete event");
        if (deleteContact != null) {
            if (deleteContact.getDeletType() == DeleteContact.DELETE_TYPE_FAVOURITE) {
                ArrayList<Contact> contactArray = new ArrayList<Contact>();
                deleteContact.getContact().setIsFavorite(false);
                contactArray.add(deleteContact.getContact());

                ApiFunctions.saveFavouriteContact(getActivity(), contactArray);
                contactArrayList.remove(deleteContact.getContact());
                for(Contact c : contactArrayList){
                    Log.d("TAG", "onEvent deleteContact -- " + c.toString());
                }
                // The adapter was built with this same list object and remove changed it in place,
                // so this notify is enough to drop the cell from the grid.
                mFavouriteGridAdapter.notifyDataSetChanged();


            }

        }
    }

    public void onEvent(ApiResponse apiResponse) {
        Utils.Log(TAG, "onEvent ApiResponse RECEIVED -- " + apiResponse.getResponse());

        if (apiResponse != null) {
            if (apiResponse.getResponseType() == AppConfig.SAVE_FAVOURITE_CONTACT_RESPONSE) {
                // Posts a plain String event, so any subscriber with an onEvent(String) method
                // receives it.
                EventBus.getDefault().post("getContactList");

                if (contactArrayList.size() > 0) {
                }


            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.Log("TAG", "onActivityResult called " + requestCode);

    }

    @Override
    public void onResume() {
        super.onResume();

        if (contactArrayList.size() > 0) {
            Utils.Log(TAG, "onResume Size is larger than zero");
        } else {
            Utils.Log(TAG, "onResume Size is larger than zero");
        }
        // Relies on onCreateView, which runs before onResume, having created the adapter through
        // setItems and setAdapter.
        mFavouriteGridAdapter.notifyDataSetChanged();


    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView, so no events reach this fragment while it
        // has no view.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onContactItemSelected(View view, int position) {

    }
}
