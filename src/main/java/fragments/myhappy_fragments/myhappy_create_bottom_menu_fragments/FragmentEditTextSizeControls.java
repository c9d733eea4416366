/*
 * Bottom-menu panel that resizes the text of the layer at
 * EditHappyEditTextActivity.layerItemPosition in the activity's SquareRelativeLayout. A seek bar
 * of 0 to 300, seeded from the layer's current size, applies each change at once through
 * setTextSize, never below the MinimumEditTextSize resource. Minus and plus buttons step the bar
 * by one. Cancel puts back the size read when the panel opened and Done keeps the current one;
 * both replace the bar with FragmentSwitchTextArtworkControls. The host activity's edit flag stays
 * set while the panel is active.
 */
package fragments.myhappy_fragments.myhappy_create_bottom_menu_fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import app.android.myhappy.com.myhappy.EditHappyEditTextActivity;

import com.myhappy.R;

import fragments.myhappy_fragments.myhappy_create_bottom_fragments.FragmentEditTextControls;

import utils.ApplicationClass;
import utils.Utils;

import view.SquareRelativeLayout;
import view.TextViewPlus;

public class FragmentEditTextSizeControls extends Fragment {

    private static final String TAG = FragmentEditTextSizeControls.class.getSimpleName();
    private View fragmentView;

    private TextViewPlus textViewFonts;
    private TextViewPlus textViewSize;

    private SquareRelativeLayout squareRelativeLayout;

    private LinearLayout linearLayoutSeek;
    private SeekBar seekBarFontSize;
    private ImageView imageViewMinus;
    private ImageView imageViewPlus;

    private TextViewPlus mBtbCancel;
    private TextViewPlus mBtnDone;
    /**
     * Mirrors whether linearLayoutSeek is shown; the first tap on the size label shows it.
     */
    private boolean seekBarVisibility = false;

    /**
     * Layer's size when the panel opened, truncated to int (e.g. 42.7 becomes 42); Cancel restores
     * this value.
     */
    private int originalTextSize;
    private int minTextSize = 20;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Marks the host activity as being inside an edit panel while this fragment is attached.
        if (getActivity() instanceof EditHappyEditTextActivity) {
            ((EditHappyEditTextActivity) getActivity()).setEditActive(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Also reached after Cancel or Done replaces this panel, so leaving through either clears
        // the flag.
        if (this.getActivity() instanceof EditHappyEditTextActivity) {
            ((EditHappyEditTextActivity) this.getActivity()).setEditActive(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Set Main Layout of the Fragment
        fragmentView = inflater.inflate(R.layout.fragment_layout_edit_size_controls, container, false);

        //textview
        textViewFonts = (TextViewPlus) fragmentView.findViewById(R.id.textViewFonts);
        textViewSize = (TextViewPlus) fragmentView.findViewById(R.id.textViewSize);
        textViewSize.setOnClickListener(textViewSizeClick);

        //seek bar
        seekBarFontSize = (SeekBar) fragmentView.findViewById(R.id.seekBarFontSize);
        // Attached before the progress is seeded below, so seeding fires the listener and applies
        // the possibly clamped size once.
        seekBarFontSize.setOnSeekBarChangeListener(seekBarFontSizeChange);

        //image
        imageViewMinus = (ImageView) fragmentView.findViewById(R.id.imageViewMinus);
        imageViewMinus.setOnClickListener(imageViewMinusClick);
        imageViewPlus = (ImageView) fragmentView.findViewById(R.id.imageViewPlus);
        imageViewPlus.setOnClickListener(imageViewPlusClick);

        squareRelativeLayout = (SquareRelativeLayout) this.getActivity().findViewById(R.id.squareRelativeLayout);
        Log.d(TAG, "text Size "+squareRelativeLayout.getTextSize(EditHappyEditTextActivity.layerItemPosition));
        float textSize = squareRelativeLayout.getTextSize(EditHappyEditTextActivity.layerItemPosition);
        // The bar limits progress to 0 to 300, so a starting size above 300 is seeded, and
        // applied, as 300.
        seekBarFontSize.setMax(300);
        originalTextSize = (int)textSize;
        seekBarFontSize.setProgress(originalTextSize);
        //Linear layout for seekBar
        linearLayoutSeek = (LinearLayout) fragmentView.findViewById(R.id.linearLayoutSeek);

        mBtbCancel = (TextViewPlus) fragmentView.findViewById(R.id.textViewCancel);
        mBtbCancel.setOnClickListener(textViewCancelClick);
        mBtnDone = (TextViewPlus) fragmentView.findViewById(R.id.textViewDone);
        mBtnDone.setOnClickListener(textViewDoneClick);
        return fragmentView;
    }

    private View.OnClickListener textViewCancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Restores the size read at open, undoing every change made through the bar or the
            // buttons.
            squareRelativeLayout.setTextSize(EditHappyEditTextActivity.layerItemPosition, originalTextSize);
            setFragmentTextArtworkCotrols();
            ApplicationClass.getInstance().trackEvent("User Action", "Cancel Edit Text Size ", "Create Happy Process");
        }
    };

    private View.OnClickListener textViewDoneClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener has already applied the size, so Done only leaves the panel.
            setFragmentTextArtworkCotrols();
            ApplicationClass.getInstance().trackEvent("User Action", "Done Edit Text Size ", "Create Happy Process");
        }
    };

    protected ImageView.OnClickListener imageViewMinusClick = new ImageView.OnClickListener() {
        @Override
        public void onClick(View view) {
            // One step per tap; the bar clamps at 0 and at its max, and any actual change fires
            // the size listener.
            seekBarFontSize.setProgress(seekBarFontSize.getProgress() - 1);
        }
    };

    protected ImageView.OnClickListener imageViewPlusClick = new ImageView.OnClickListener() {
        @Override
        public void onClick(View view) {
            seekBarFontSize.setProgress(seekBarFontSize.getProgress() + 1);
        }
    };

    private View.OnClickListener textViewFontsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setFontsFragmentBottomMenuBar();
        }
    };

    private View.OnClickListener textViewSizeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Each tap flips the seek row between shown and gone and keeps the flag in step with
            // it.
            if (seekBarVisibility) {
                linearLayoutSeek.setVisibility(View.GONE);
                seekBarVisibility = false;
            } else {
                linearLayoutSeek.setVisibility(View.VISIBLE);
                seekBarVisibility = true;

            }
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarFontSizeChange = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Utils.Log("EDIT_HAPPY_ARTW_P ", EditHappyEditTextActivity.layerItemPosition + " Progress: " + seekBar.getProgress());

            // Progress at or below the resource minimum applies the minimum itself, so the text
            // never shrinks past it, though the bar's own position is left where it is.
            if(progress>getResources().getInteger(R.integer.MinimumEditTextSize))
            {
                squareRelativeLayout.setTextSize(EditHappyEditTextActivity.layerItemPosition, seekBar.getProgress());
            }
            else
            {
                squareRelativeLayout.setTextSize(EditHappyEditTextActivity.layerItemPosition, getResources().getInteger(R.integer.MinimumEditTextSize));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    private void setFontsFragmentBottomMenuBar() {
        FragmentEditTextControls fragment = new FragmentEditTextControls();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frameLayoutBottomMenuBar, fragment);
        fragmentTransaction.commit();

    }

    /**
     * Unlike the shadow panel, this marks the next bar as having a text layer without asking the
     * activity, then swaps it into frameLayoutBottomMenuBar.
     */
    private void setFragmentTextArtworkCotrols(){
        FragmentSwitchTextArtworkControls fragment = new FragmentSwitchTextArtworkControls();
        fragment.setHasTextLayer(true);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frameLayoutBottomMenuBar, fragment);
        fragmentTransaction.commit();
    }

}
