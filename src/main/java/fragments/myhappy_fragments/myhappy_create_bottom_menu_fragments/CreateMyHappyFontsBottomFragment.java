/*
 * Font picker for the text layer being edited. It fills a two-column grid from Fonts, and each tap
 * applies the chosen font at once to the canvas layer at
 * EditHappyEditTextActivity.layerItemPosition. Done keeps the last font applied, while Cancel
 * resets that layer to the regular Montserrat file. Either button then swaps the bottom bar back
 * to FragmentEditTextSizeControls.
 */
package fragments.myhappy_fragments.myhappy_create_bottom_menu_fragments;

import adapters.FontsGridAdapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import app.android.myhappy.com.myhappy.EditHappyEditTextActivity;

import com.myhappy.R;

import data.FontObject;

import java.util.ArrayList;

import utils.Fonts;

import view.SquareRelativeLayout;
import view.TextViewPlus;

public class CreateMyHappyFontsBottomFragment extends Fragment {

    private String TAG = getClass().getName().toString();

    private SquareRelativeLayout squareRelativeLayout;
    private ArrayList<FontObject> fontObjectArrayList;
    private GridView gridViewFonts;
    private FontsGridAdapter fontsGridAdapter;
    private TextViewPlus textViewCancel, textViewDone;
    private View fragmentView;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_create_my_happy_fonts, container, false);
        // The canvas lives in the activity layout, not in this fragment's view, so it is found
        // through getActivity().
        squareRelativeLayout = (SquareRelativeLayout) getActivity().findViewById(R.id.squareRelativeLayout);
        gridViewFonts = (GridView) fragmentView.findViewById(R.id.gridViewFonts);

        //Fill fontObjectArrayList
        Fonts fonts = new Fonts(getActivity());
        // The click handler indexes this list by grid position, so adapter order and list order
        // must match.
        fontObjectArrayList = fonts.getFontList();

        fontsGridAdapter = new FontsGridAdapter(getActivity(), fontObjectArrayList);
        gridViewFonts.setNumColumns(2);
        gridViewFonts.setVerticalSpacing(20);
        gridViewFonts.setAdapter(fontsGridAdapter);
        gridViewFonts.setOnItemClickListener(gridViewFontsClick);

        //Controls
        textViewDone = (TextViewPlus) fragmentView.findViewById(R.id.textViewDone);
        textViewDone.setOnClickListener(textViewDoneClick);

        textViewCancel = (TextViewPlus) fragmentView.findViewById(R.id.textViewCancel);
        textViewCancel.setOnClickListener(textViewCancelClick);

        return fragmentView;
    }

    private View.OnClickListener textViewDoneClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setEditTextFragmentBottomMenuBar();
        }
    };

    private View.OnClickListener textViewCancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancel does not bring back the font the layer had before this panel opened; it
            // always sets this fixed file name.
            squareRelativeLayout.setTextFont(EditHappyEditTextActivity.layerItemPosition, "montserrat.regular.ttf");
            setEditTextFragmentBottomMenuBar();
        }
    };

    private AdapterView.OnItemClickListener gridViewFontsClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parentAdapterView, View view, int i, long l) {
            // Fonts are previewed live: every tap rewrites the layer's font by its file name, so
            // the last tap before Done is the one kept.
            squareRelativeLayout.setTextFont(EditHappyEditTextActivity.layerItemPosition, fontObjectArrayList.get(i).getFontRealName());
        }
    };

    /**
     * The replace is committed without a back-stack entry, so pressing back will not return to the
     * font grid.
     */
    private void setEditTextFragmentBottomMenuBar() {
        FragmentEditTextSizeControls fragmentEditTextSizeControls = new FragmentEditTextSizeControls();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frameLayoutBottomMenuBar, fragmentEditTextSizeControls);
        fragmentTransaction.commit();
    }
}
