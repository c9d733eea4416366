/*
 * Builds the bottom-bar panel for adding and editing artwork on the square editing canvas, which
 * it finds in the host activity's layout. onCreateView fills a horizontal strip with artwork
 * strings from ArtWorkVectors through ArtworkLayoutAdapter and wires the add, size, color and
 * shadow buttons. The add button starts disabled and the adapter re-enables it when a thumbnail is
 * picked. Pressing add puts the artwork at the adapter's selected position on the canvas. The
 * three edit buttons first check that the layer at EditHappyEditTextActivity.layerItemPosition is
 * an ImageView, then swap the matching sub-fragment into frameLayoutBottomMenuBar on the back
 * stack.
 */
package fragments.myhappy_fragments.myhappy_create_bottom_fragments;

import adapters.ArtworkLayoutAdapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.android.myhappy.com.myhappy.EditHappyEditTextActivity;

import com.myhappy.R;

import fragments.myhappy_fragments.myhappy_create_bottom_menu_fragments.CreateMyHappyArtWorksFragment;
import fragments.myhappy_fragments.myhappy_create_bottom_menu_fragments.FragmentEditArtworkColorControls;
import fragments.myhappy_fragments.myhappy_create_bottom_menu_fragments.FragmentEditArtworkShadowControls;
import fragments.myhappy_fragments.myhappy_create_bottom_menu_fragments.FragmentEditArtworkSizeControls;

import java.util.ArrayList;
import java.util.List;

import utils.ApplicationClass;
import utils.ArtWorkVectors;

import view.ButtonPlus;
import view.SquareRelativeLayout;

public class FragmentEditArtworkControls extends Fragment {
    private String TAG = getClass().getName().toString();
    private View fragmentView;
    private SquareRelativeLayout squareRelativeLayout;
    private ArtworkLayoutAdapter artworkLayoutAdapter;
    private RecyclerView recyclerViewArtwork;
    /**
     * The adapter is given this same list instance, so adapter position n and artWorks.get(n)
     * always refer to the same artwork; the add button relies on that match.
     */
    private List<String> artWorks;
    private TextView mBtnEditSizeArtwork, mBtnEditColorArtwork, mBthEditShadowArtowok;
    private ButtonPlus btnAddArt;
    private TextView txtNoStyle;
    /**
     * Passed as the second argument of addArtWork by the add button; it starts false and becomes
     * true only after imgArtworkClickListener has added an artwork.
     */
    private boolean isFirst = false;

    public FragmentEditArtworkControls() {
    }

    private View.OnClickListener imgArtworkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int pos = (Integer) v.getTag();

            if (squareRelativeLayout.getTextObjectArrayList().size() > 1) {
                squareRelativeLayout.addArtWork(artWorks.get(pos), true);
                isFirst = true;
            } else {
                v.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.shape_yellow_dashed_line));
                Toast.makeText(getActivity(), getString(R.string.alert_add_artwork), Toast.LENGTH_SHORT).show();
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        fragmentView = inflater.inflate(R.layout.fragment_layout_happy_edit_artwork_controls, container, false);

        btnAddArt = (ButtonPlus) fragmentView.findViewById(R.id.buttonPlusAddArt);
        btnAddArt.setOnClickListener(buttonPlusAddArtClick);
        // The canvas is part of the activity's layout, not this fragment's, so it is looked up
        // through getActivity(); the host layout must contain squareRelativeLayout or later clicks
        // fail with a null reference.
        squareRelativeLayout = (SquareRelativeLayout) getActivity().findViewById(R.id.squareRelativeLayout);
        recyclerViewArtwork = (RecyclerView) fragmentView.findViewById(R.id.recycler_view_artwork);
        recyclerViewArtwork.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerViewArtwork.setLayoutManager(layoutManager);

        ArtWorkVectors workVectors = new ArtWorkVectors(getActivity());

        artWorks = new ArrayList<String>();
        // Replaces the empty list made on the line above with the list from ArtWorkVectors; only
        // this second list reaches the adapter.
        artWorks = workVectors.getArtWorkVectors();
        // The height comes from the strip's layout params, the value declared in XML, because no
        // measure pass has run yet; it is a real pixel size only when the XML gives the strip a
        // fixed height.
        artworkLayoutAdapter = new ArtworkLayoutAdapter(getActivity(), getActivity(), artWorks, recyclerViewArtwork.getLayoutParams().height);
        recyclerViewArtwork.setAdapter(artworkLayoutAdapter);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        squareRelativeLayout = (SquareRelativeLayout) getActivity().findViewById(R.id.squareRelativeLayout);
        mBtnEditSizeArtwork = (TextView) fragmentView.findViewById(R.id.tv_edit_artwork_size);
        mBtnEditSizeArtwork.setOnClickListener(editSizeArtworkClickListener);
        mBtnEditColorArtwork = (TextView) fragmentView.findViewById(R.id.tv_edit_artwork_color);
        mBtnEditColorArtwork.setOnClickListener(editColorArtworkClickListener);
        mBthEditShadowArtowok = (TextView) fragmentView.findViewById(R.id.tv_edit_artwork_shadow);
        mBthEditShadowArtowok.setOnClickListener(editShadowArtworkClickListener);

        // Runs after btnAddArt is found and the adapter is attached, so the panel always opens
        // with the add button disabled until the first pick.
        buildArtworks();
        return fragmentView;
    }


    /**
     * Size editing opens only when the selected canvas layer is an ImageView. A null or empty
     * layer list, or a selected text layer, shows the alert_add_artwork toast instead.
     */
    private View.OnClickListener editSizeArtworkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            ArrayList<View> viewsArrayList = squareRelativeLayout
                    .getTextViewPlusArrayList();
            // The null and size checks come first so that get() is never reached on a null or
            // empty list.
            if (viewsArrayList != null
                    && viewsArrayList.size() > 0
                    && viewsArrayList
                    .get(EditHappyEditTextActivity.layerItemPosition) instanceof ImageView) {
                startEditSizeArtWorkBottomFragment();
            } else {
                Toast.makeText(getActivity(),
                        getString(R.string.alert_add_artwork), Toast.LENGTH_SHORT)
                        .show();
            }

        }
    };

    /**
     * Uses the same ImageView gate as the size button, then opens the color controls.
     */
    private View.OnClickListener editColorArtworkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            ArrayList<View> viewsArrayList = squareRelativeLayout
                    .getTextViewPlusArrayList();
            if (viewsArrayList != null
                    && viewsArrayList.size() > 0
                    && viewsArrayList
                    .get(EditHappyEditTextActivity.layerItemPosition) instanceof ImageView) {
                startEditColorArtWorkBottomFragment();
            } else {
                Toast.makeText(getActivity(),
                        getString(R.string.alert_add_artwork), Toast.LENGTH_SHORT)
                        .show();
            }

        }
    };

    /**
     * Uses the same ImageView gate again, then opens the shadow controls.
     */
    private View.OnClickListener editShadowArtworkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            ArrayList<View> viewsArrayList = squareRelativeLayout
                    .getTextViewPlusArrayList();
            if (viewsArrayList != null
                    && viewsArrayList.size() > 0
                    && viewsArrayList
                    .get(EditHappyEditTextActivity.layerItemPosition) instanceof ImageView) {
                startEditShadowArtworkBottomFragment();
            } else {
                Toast.makeText(getActivity(),
                        getString(R.string.alert_add_artwork), Toast.LENGTH_SHORT)
                        .show();
            }

        }
    };

    private void buildArtworks() {
        // Nothing is picked in a fresh strip; the adapter enables the button on the first pick.
        btnAddArt.setEnabled(false);
    }


    private void startAddArtWorkBottomFragment() {
        Fragment fragmentEditArtwork = new CreateMyHappyArtWorksFragment();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction.replace(
                R.id.frameLayoutBottomMenuBar, fragmentEditArtwork);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Logs the action, then replaces whatever fills frameLayoutBottomMenuBar with the shadow
     * controls. addToBackStack means Back restores this panel rather than closing the screen.
     */
    private void startEditShadowArtworkBottomFragment() {
        ApplicationClass.getInstance().trackEvent("User Action", "Edit Artwork Shadow ", "Create Happy Process");
        FragmentEditArtworkShadowControls fragmentEditArtworkShadowControls = new FragmentEditArtworkShadowControls();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction.replace(
                R.id.frameLayoutBottomMenuBar, fragmentEditArtworkShadowControls);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Same tracking and back-stack swap as the shadow case, for the size controls.
     */
    private void startEditSizeArtWorkBottomFragment() {
        ApplicationClass.getInstance().trackEvent("User Action", "Edit Artwork Size ", "Create Happy Process");
        FragmentEditArtworkSizeControls fragment = new FragmentEditArtworkSizeControls();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction.replace(
                R.id.frameLayoutBottomMenuBar, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Same tracking and back-stack swap, for the color controls.
     */
    private void startEditColorArtWorkBottomFragment() {
        ApplicationClass.getInstance().trackEvent("User Action", "Edit Artwork Color ", "Create Happy Process");
        FragmentEditArtworkColorControls fragment = new FragmentEditArtworkColorControls();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction.replace(
                R.id.frameLayoutBottomMenuBar, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Adds the artwork selected in the adapter, then disables the button so the same press cannot
     * add it twice. The adapter enables it again on the next pick.
     */
    private View.OnClickListener buttonPlusAddArtClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ApplicationClass.getInstance().trackEvent("User Action", "Add Artwork Element ", "Create Happy Process");
            // Reads the adapter's current selection index into artWorks; this works only while the
            // button is enabled, which the adapter makes happen only after a pick.
            squareRelativeLayout.addArtWork(artWorks.get(artworkLayoutAdapter.getSelectedItemPosition()), isFirst);
            btnAddArt.setEnabled(false);
        }
    };

}
