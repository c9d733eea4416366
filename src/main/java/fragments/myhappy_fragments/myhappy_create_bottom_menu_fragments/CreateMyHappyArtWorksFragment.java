/*
 * Bottom-menu panel for adding artwork to the canvas. It loads artwork drawable paths from
 * ArtWorkVectors into a three-column grid, and each tap adds the chosen artwork to the activity's
 * SquareRelativeLayout. Done advances the shared static layer position in
 * EditHappyEditTextActivity and logs an analytics event, while Cancel removes the last layer only
 * when that layer is an artwork. Both buttons then replace this panel in the activity's bottom bar
 * with FragmentSwitchTextArtworkControls.
 */
package fragments.myhappy_fragments.myhappy_create_bottom_menu_fragments;

import adapters.ArtWorksGridAdapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import app.android.myhappy.com.myhappy.EditHappyEditTextActivity;

import com.myhappy.R;

import java.util.ArrayList;
import java.util.List;

import utils.ApplicationClass;
import utils.ArtWorkVectors;

import view.SquareRelativeLayout;
import view.TextViewPlus;

public class CreateMyHappyArtWorksFragment extends Fragment {
    private String TAG = "CreateMyHappyArtWorksFragment";

    private List<String> artWorks;
    private GridView gridViewArts;
    private SquareRelativeLayout squareRelativeLayout;
    /**
     * Stays false until the first grid tap on this fragment instance, so the first addArtWork call
     * receives false and every later one receives true.
     */
    private boolean isFirst = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_create_my_happy_art_works, container, false);

        //Controls
        TextViewPlus textViewCancel = (TextViewPlus) fragmentView.findViewById(R.id.textViewCancel);
        textViewCancel.setOnClickListener(textViewCancelClick);

        TextViewPlus textViewDone = (TextViewPlus) fragmentView.findViewById(R.id.textViewDone);
        textViewDone.setOnClickListener(textViewDoneClick);

        // The canvas is part of the activity layout, not this fragment's view, so it must already
        // be inflated when this runs.
        squareRelativeLayout = (SquareRelativeLayout) getActivity().findViewById(R.id.squareRelativeLayout);

        artWorks = new ArrayList<>();

        //Fill artWorks with paths of drawables
        ArtWorkVectors artWorkVectors = new ArtWorkVectors(getActivity());
        // Replaces the empty list created just above. The adapter and the click handler share this
        // list, so grid position i maps to artWorks.get(i).
        artWorks = artWorkVectors.getArtWorkVectors();

        Log.d(TAG, "artWorks: " + artWorks.size());
        ArtWorksGridAdapter artWorksGridAdapter = new ArtWorksGridAdapter(getActivity(), artWorks);
        gridViewArts = (GridView) fragmentView.findViewById(R.id.gridViewArts);
        gridViewArts.setNumColumns(3);
        gridViewArts.setAdapter(artWorksGridAdapter);
        gridViewArts.setOnItemClickListener(gridViewArtsItemClick);
        return fragmentView;
    }

    private View.OnClickListener textViewDoneClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One Done press adds exactly one to the position, however many artworks were tapped;
            // for example, 2 becomes 3.
            EditHappyEditTextActivity.layerItemPosition = EditHappyEditTextActivity.layerItemPosition + 1;
            setFirstFragmentBottomMenuBar();
            ApplicationClass.getInstance().trackEvent("User Action", "Add Artwork Element ", "Create Happy Process");
        }
    };

    private View.OnClickListener textViewCancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the last layer is inspected, so Cancel calls removeLastArtWork at most once
            // even after several taps.
            int row = squareRelativeLayout.getTextObjectArrayList().size();
            // Type 81 marks an artwork layer
            if (squareRelativeLayout.getTextObjectArrayList().get(row - 1).getTextType() == 81) {
                squareRelativeLayout.removeLastArtWork();
            }
            setFirstFragmentBottomMenuBar();
        }
    };

    private AdapterView.OnItemClickListener gridViewArtsItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parentAdapterView, View view1, int i, long l) {
            if (isFirst == false) {
                squareRelativeLayout.addArtWork(artWorks.get(i), isFirst);
                isFirst = true;
            } else {
                squareRelativeLayout.addArtWork(artWorks.get(i), isFirst);
            }
        }
    };

    /**
     * Builds a fresh controls fragment on each call, with an argument set before commit. The
     * replace takes this panel out of the bottom bar, and no back-stack entry is added.
     */
    private void setFirstFragmentBottomMenuBar() {
        FragmentSwitchTextArtworkControls fragmentSwitchTextArtworkControls = new FragmentSwitchTextArtworkControls();
        Bundle bundle = new Bundle();
        bundle.putBoolean("setArtworksSelected", true);
        fragmentSwitchTextArtworkControls.setArguments(bundle);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frameLayoutBottomMenuBar, fragmentSwitchTextArtworkControls);
        fragmentTransaction.commit();
    }
}
