/*
 * Shows a bottom bar with text, artwork and image tabs plus a cancel button, and swaps the
 * matching editing controls into an embedded frame. The host sets hasTextLayer, formArtwork and
 * the image path through the public setters, and onCreateView reads those values with the optional
 * arguments to pick the starting tab. Each tab click restyles the tab buttons through the three
 * selection helpers. It then replaces the frame's fragment using the activity's support
 * FragmentManager. Cancel clears the bitmaps of the host activity's square layout and finishes
 * that activity.
 */
package fragments.myhappy_fragments.myhappy_create_bottom_menu_fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.android.myhappy.com.myhappy.EditHappyEditTextActivity;

import com.myhappy.R;

import fragments.myhappy_fragments.myhappy_create_bottom_fragments.FragmentEditArtworkControls;
import fragments.myhappy_fragments.myhappy_create_bottom_fragments.FragmentEditTextControls;
import fragments.myhappy_fragments.myhappy_create_bottom_fragments.HappyBottomLayoutImageFieldFragment;

import utils.ApplicationClass;

import view.SquareRelativeLayout;
import view.TextViewPlus;

public class FragmentSwitchTextArtworkControls extends Fragment {

    //Log TAG for class
    private String TAG =  this.getClass().getName().toString();

    // local variables
    private LinearLayout linearLayoutBottomBar;
    /**
     * Frame with id frameLayoutBottomBar. Each start method empties it, then replaces its
     * fragment.
     */
    private FrameLayout myContainer;
    private View fragmentView;

    private String imagePath;
    /**
     * Read in onCreateView and on each text tab click. If it is false, the text tab falls back to
     * the artwork controls.
     */
    private boolean hasTextLayer;
    /**
     * Read only when the fragment has no arguments bundle. If true, the artwork tab starts
     * selected even when a text layer exists.
     */
    private boolean formArtwork;

    /**
     * Each switch to that tab overwrites these with a new instance. They hold only the most
     * recently created child fragment.
     */
    private FragmentEditTextControls myHappyTextWorkFragment;
    private FragmentEditArtworkControls myHappyArtWorksFragment;
    /**
     * Belongs to the host activity's layout rather than this fragment's view. The cancel button
     * depends on it.
     */
    SquareRelativeLayout squareRelativeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_layout_switch_text_artwork_controls, container, false);

        linearLayoutBottomBar = (LinearLayout) fragmentView.findViewById(R.id.linearLayoutBottomBar);
        myContainer = (FrameLayout) fragmentView.findViewById(R.id.frameLayoutBottomBar);
        // Looked up through getActivity(), so the activity must already have its content view set
        // when this fragment's view is created.
        squareRelativeLayout = (SquareRelativeLayout) getActivity().findViewById(R.id.squareRelativeLayout);
        // get incoming arguments
        Bundle bundle = this.getArguments();
        // The "setArtworksSelected" argument defaults to false when absent. With a bundle,
        // formArtwork is ignored. For example, with a bundle lacking the key and hasTextLayer
        // true, the text tab opens. With hasTextLayer false, the artwork tab opens.
        if(bundle != null){
            boolean setArtworksSelected = bundle.getBoolean("setArtworksSelected");
            if(setArtworksSelected){
                // Only the chosen tab is styled here. The other tabs keep whatever look the layout
                // gives them.
                setArtworkButtonSelection(true);
                startBottomLayoutFragmentEditArtworkControls();
            }else{
                if(getHasTextLayer()){
                    setTextButtonSelection(true);
                    startBottomLayoutFragmentEditTextControls();
                }else{
                    setArtworkButtonSelection(true);
                    startBottomLayoutFragmentEditArtworkControls();
                }
            }
        }else{
            // Without arguments, text controls open only when a text layer exists and formArtwork
            // is false. Any other combination opens artwork.
            if(getHasTextLayer() && !isFormArtwork()){
                setTextButtonSelection(true);
                startBottomLayoutFragmentEditTextControls();
            }else{
                setArtworkButtonSelection(true);
                startBottomLayoutFragmentEditArtworkControls();
            }
        }

        //button cancel
        LinearLayout linearLayoutCancel = (LinearLayout)fragmentView.findViewById(R.id.linearLayoutCancel);
        linearLayoutCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // send analytics event
                ApplicationClass.getInstance().trackEvent("User Action", "Cancel Create Happy", "Create Happy Process");
               // The bitmaps are cleared before finishing the activity, while the activity's view
               // is still reachable.
               squareRelativeLayout.clearBitmaps();
              getActivity().finish();
            }
        });

        //button text
        LinearLayout linearLayoutText = (LinearLayout)fragmentView.findViewById(R.id.linearLayoutText);
        linearLayoutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // send analytics event
                ApplicationClass.getInstance().trackEvent("User Action", "Edit Text Controls", "Create Happy Process");
                // When there is no text layer, a toast is shown and the artwork controls load
                // instead. In that branch only the artwork tab is restyled.
                if(getHasTextLayer()){
                    startBottomLayoutFragmentEditTextControls();
                    setTextButtonSelection(true);
                    setArtworkButtonSelection(false);
                    setImageButtonSelection(false);
                }else{
                    Toast.makeText(getActivity(), "Add text layer. And you will be able to customise it.", Toast.LENGTH_LONG)
                            .show();
                    setArtworkButtonSelection(true);
                    startBottomLayoutFragmentEditArtworkControls();
                }
            }
        });

        //button artwork
        LinearLayout linearLayoutArtwork = (LinearLayout)fragmentView.findViewById(R.id.linearLayoutArtwork);
        linearLayoutArtwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The controls are replaced first, then the analytics event is sent and the three
                // tabs are restyled. Exactly one tab ends up selected.
                startBottomLayoutFragmentEditArtworkControls();
                // send analytics event
                ApplicationClass.getInstance().trackEvent("User Action", "Edit Artwork Controls", "Create Happy Process");
                setTextButtonSelection(false);
                setArtworkButtonSelection(true);
                setImageButtonSelection(false);
            }
        });

        //button image
        LinearLayout linearLayoutImage = (LinearLayout)fragmentView.findViewById(R.id.linearLayoutImage);
        linearLayoutImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other tabs, no analytics event is sent here.
                startHappyBottomLayoutImageFieldFragment();
                setTextButtonSelection(false);
                setArtworkButtonSelection(false);
                setImageButtonSelection(true);
            }
        });

        return  fragmentView;
    }

    /**
     * Stores the path in imagePath. The text controls do not take their path from this field.
     */
    public void setInstance(String imagePath){
        this.imagePath = imagePath;
    }

    /**
     * Must be called before onCreateView runs, because the initial tab is chosen from this value.
     */
    public void setHasTextLayer(boolean hasTextLayer){
        this.hasTextLayer = hasTextLayer;
    }

    public boolean isFormArtwork() {
        return formArtwork;
    }

    public void setFormArtwork(boolean formArtwork) {
        this.formArtwork = formArtwork;
    }

    public boolean getHasTextLayer(){
        return hasTextLayer;
    }

    /**
     * The views are looked up from fragmentView on every call, so this only works after
     * onCreateView has inflated it. With selection true the background is white, the icon is the
     * selected one and the label turns standard yellow. With false those colours are swapped.
     */
    private void setTextButtonSelection(boolean selection){
        LinearLayout linearLayout = (LinearLayout)fragmentView.findViewById(R.id.linearLayoutText);
        ImageView imageView = (ImageView) fragmentView.findViewById(R.id.imageViewText);
        TextViewPlus textViewPlus = (TextViewPlus) fragmentView.findViewById(R.id.textViewPlusText);

        if(selection){
            linearLayout.setBackgroundColor(getResources().getColor(R.color.white));
            imageView.setImageResource(R.mipmap.text_icon_selected);
            textViewPlus.setTextColor(getResources().getColor(R.color.standard_yellow));
        }else{
            linearLayout.setBackgroundColor(getResources().getColor(R.color.standard_yellow));
            imageView.setImageResource(R.mipmap.text_icon);
            textViewPlus.setTextColor(getResources().getColor(R.color.white));
        }
    }

    private void setArtworkButtonSelection(boolean selection){
        LinearLayout linearLayout = (LinearLayout)fragmentView.findViewById(R.id.linearLayoutArtwork);
        ImageView imageView = (ImageView) fragmentView.findViewById(R.id.imageViewArtwork);
        TextViewPlus textViewPlus = (TextViewPlus) fragmentView.findViewById(R.id.textViewPlusArtwork);

        if(selection){
            linearLayout.setBackgroundColor(getResources().getColor(R.color.white));
            imageView.setImageResource(R.mipmap.artwork_icon_selected);
            textViewPlus.setTextColor(getResources().getColor(R.color.standard_yellow));
        }else{
            linearLayout.setBackgroundColor(getResources().getColor(R.color.standard_yellow));
            imageView.setImageResource(R.mipmap.artwork_icon);
            textViewPlus.setTextColor(getResources().getColor(R.color.white));
        }
    }

    private void setImageButtonSelection(boolean selection){
        LinearLayout linearLayout = (LinearLayout)fragmentView.findViewById(R.id.linearLayoutImage);
        ImageView imageView = (ImageView) fragmentView.findViewById(R.id.imageViewImage);
        TextViewPlus textViewPlus = (TextViewPlus) fragmentView.findViewById(R.id.textViewPlusImage);

        if(selection){
            linearLayout.setBackgroundColor(getResources().getColor(R.color.white));
            imageView.setImageResource(R.mipmap.image_icon_selected);
            textViewPlus.setTextColor(getResources().getColor(R.color.standard_yellow));
        }else{
            linearLayout.setBackgroundColor(getResources().getColor(R.color.standard_yellow));
            imageView.setImageResource(R.mipmap.image_icon);
            textViewPlus.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Empties the frame, creates a new text-controls fragment and replaces whatever fragment
     * occupied the frame.
     */
    private void startBottomLayoutFragmentEditTextControls(){
        myContainer.removeAllViews();
        myHappyTextWorkFragment = new FragmentEditTextControls();
        // The path comes from EditHappyEditTextActivity's static imagePath, not from this
        // fragment's imagePath field.
        myHappyTextWorkFragment.setInstance(EditHappyEditTextActivity.imagePath);

        // Uses the activity's manager, so the child fragment is attached at activity level inside
        // this fragment's frame.
        android.support.v4.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frameLayoutBottomBar, myHappyTextWorkFragment);
        // commit() is asynchronous, so the new fragment appears only after the transaction runs on
        // the main thread.
        fragmentTransaction.commit();

    }

    private void startBottomLayoutFragmentEditArtworkControls(){
        myContainer.removeAllViews();
        // A new artwork-controls fragment is created on every call. The previous one is dropped
        // when the replace runs.
        myHappyArtWorksFragment = new FragmentEditArtworkControls();

        android.support.v4.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frameLayoutBottomBar, myHappyArtWorksFragment);
        fragmentTransaction.commit();

    }

    private void startHappyBottomLayoutImageFieldFragment(){
        myContainer.removeAllViews();
        // The instance is kept only in this local variable, so this fragment holds no reference to
        // the image fragment.
        HappyBottomLayoutImageFieldFragment myHappyCreateBottomImageFieldFragment= new HappyBottomLayoutImageFieldFragment();
        android.support.v4.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frameLayoutBottomBar, myHappyCreateBottomImageFieldFragment);
        fragmentTransaction.commit();
    }

}
