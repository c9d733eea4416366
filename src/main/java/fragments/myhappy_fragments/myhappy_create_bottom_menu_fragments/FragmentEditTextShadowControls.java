/*
 * Bottom-menu panel that edits the text shadow of the layer at
 * EditHappyEditTextActivity.layerItemPosition in the activity's SquareRelativeLayout. onCreateView
 * loads any existing shadow into four seek bars and a toggle. After that, each bar's listener
 * rewrites one of the shared fields blurState, distanceState, colorState or opacityState and sends
 * all four to setTextShadow as a live preview. Cancel re-applies the shadow captured at start, or
 * a zero shadow. Done reads the bars back and passes the final values to updateValues, and both
 * then swap the bottom bar to FragmentSwitchTextArtworkControls. The host activity's edit flag is
 * raised in onActivityCreated and lowered in onStop.
 */
package fragments.myhappy_fragments.myhappy_create_bottom_menu_fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import app.android.myhappy.com.myhappy.EditHappyEditTextActivity;

import com.myhappy.R;

import data.ShadowObject;

import utils.ApplicationClass;
import utils.Utils;

import view.SquareRelativeLayout;
import view.TextViewPlus;

public class FragmentEditTextShadowControls extends Fragment {

    /**
     * Full class name, package included, used as the log tag.
     */
    private String TAG = getClass().getName().toString();
    private View fragmentView;
    private SquareRelativeLayout squareRelativeLayout;

    private SeekBar seekBarFontShadowColor;
    private SeekBar seekBarBlur;
    private SeekBar seekBarDistance;
    private SeekBar seekBarOpacity;
    private LinearLayout linearLayoutEffects;
    private ToggleButton toggleShadowEffects;
    private TextViewPlus mBtnCancel, mBtnDone;

    //Color bubble shown above the color seek bar thumb
    private RelativeLayout relativeLayoutProgressBubble;

    //Status Control Fields
    private int blurState = 1;
    /**
     * Distance as applied, that is bar progress minus 25, so it can be negative.
     */
    private int distanceState = 1;
    private int opacityState = 255;
    /**
     * Packed ARGB shadow colour, 0 until one is loaded or picked; the colour and opacity listeners
     * both set its alpha from opacityState.
     */
    private int colorState = 0;
    private int alpha = 255;
    /**
     * Shadow the layer had when the panel opened, held for Cancel; stays null when the layer had
     * none, which Cancel turns into a zero shadow.
     */
    private ShadowObject mOriginalShadowObject;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Marks the host activity as being inside an edit panel while this fragment is attached;
        // onStop clears the flag again.
        if (getActivity() instanceof EditHappyEditTextActivity) {
            ((EditHappyEditTextActivity) getActivity()).setEditActive(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {

        super.onStop();

        // Also runs after Cancel or Done replaces this panel, so leaving through either button
        // lowers the edit flag.
        if (this.getActivity() instanceof EditHappyEditTextActivity) {
            ((EditHappyEditTextActivity) this.getActivity()).setEditActive(false);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Set Main Layout of the Fragment
        fragmentView = inflater.inflate(R.layout.fragment_layout_edit_shadow_controls, container, false);

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        Display display = wm.getDefaultDisplay();
        display.getSize(size);
        int width = size.x;

        // The gradient runs from x=0 to the screen width; with null positions its eight stops are
        // evenly spaced, giving seven segments that match the seven 256-step bands decoded in
        // seekBarFontChange, and CLAMP extends the end colours past that width.
        LinearGradient test = new LinearGradient(0.f, 0.f, width, 0.0f, new int[]{0xFF000000,
                0xFF0000FF, 0xFF00FF00, 0xFF00FFFF, 0xFFFF0000, 0xFFFF00FF,
                0xFFFFFF00, 0xFFFFFFFF}, null, Shader.TileMode.CLAMP);

        ShapeDrawable shape = null;

        // A plain rectangle painted with the gradient becomes the colour bar's progress drawable
        // further down.
        shape = new ShapeDrawable(new RectShape());
        shape.getPaint().setShader(test);


        relativeLayoutProgressBubble = (RelativeLayout) fragmentView.findViewById(R.id.layout_current_shadow);
        // The shared canvas belongs to the activity's layout, not this fragment's, so it is looked
        // up through getActivity().
        squareRelativeLayout = (SquareRelativeLayout) this.getActivity().findViewById(R.id.squareRelativeLayout);

        //Seek bars start from the current shadow of the layer, or from defaults when it has none
        seekBarFontShadowColor = (SeekBar) fragmentView.findViewById(R.id.seekBarFontShadowColor);
        seekBarBlur = (SeekBar) fragmentView.findViewById(R.id.seekBarBlur);
        seekBarDistance = (SeekBar) fragmentView.findViewById(R.id.seekBarDistance);
        seekBarOpacity = (SeekBar) fragmentView.findViewById(R.id.seekBarOpacity);
        ShadowObject shadowObject = squareRelativeLayout.getCurrentShadowObject();
        // Seven bands of 256 give positions 0 to 1791, so 1791 is the last one.
        seekBarFontShadowColor.setMax(1791);
        if(shadowObject!=null)
        {
            // Held as the same object the layout returned, for Cancel to re-apply.
            mOriginalShadowObject = shadowObject;
            blurState = shadowObject.getBlur();
            colorState = shadowObject.getColor();
            distanceState = shadowObject.getDistance();
            opacityState = shadowObject.getOpacity();
            // These setProgress calls run before any listener is attached, so they move the bars
            // without firing a preview.
            seekBarBlur.setProgress(blurState);
            seekBarFontShadowColor.setProgress(colorState);
            // Adds back the 25 the distance listener subtracts; e.g. stored distance -5 becomes
            // progress 20.
            seekBarDistance.setProgress(distanceState+25);
            seekBarOpacity.setProgress(opacityState);
            squareRelativeLayout.updateValues(blurState,distanceState,colorState,opacityState);

        }
        else {
            // With no existing shadow the bars move to defaults, while the state fields keep their
            // initial values until a listener fires.
            seekBarFontShadowColor.setProgress(0);
            seekBarBlur.setProgress(seekBarBlur.getMax() / 2);
            seekBarDistance.setProgress(seekBarDistance.getMax() / 2);
            seekBarOpacity.setProgress(seekBarOpacity.getMax());
        }
        //Color Control
        seekBarFontShadowColor.setProgressDrawable(shape);
        // Listeners are attached only now, after every bar has its starting progress.
        seekBarFontShadowColor.setOnSeekBarChangeListener(seekBarFontChange);

        //Blur Control
        seekBarBlur.setOnSeekBarChangeListener(seekBarBlurChange);
        //Distance Control
        seekBarDistance.setOnSeekBarChangeListener(seekBarDistanceChange);
        //Opacity Control
        seekBarOpacity.setOnSeekBarChangeListener(seekBarOpacityChange);

        //Toggle Shadow Effects
        linearLayoutEffects = (LinearLayout) fragmentView.findViewById(R.id.linearLayoutEffects);
        toggleShadowEffects = (ToggleButton) fragmentView.findViewById(R.id.toggleShadowEffects);

        // Checked before its listener is attached, so no callback fires and the effect controls
        // start visible.
        toggleShadowEffects.setChecked(true);
        toggleShadowEffects.setOnCheckedChangeListener(toggleShadowEffectsChange);

        if(!toggleShadowEffects.isChecked()){
            linearLayoutEffects.setVisibility(View.GONE);
            if(squareRelativeLayout.getCurrentShadowObject()!=null)
            {
                squareRelativeLayout.setTextShadow(EditHappyEditTextActivity.layerItemPosition, blurState, distanceState, colorState, 255);
            }
            else {
                squareRelativeLayout.setTextShadow(EditHappyEditTextActivity.layerItemPosition, 0, 0,0, 255);
            }
        }


        mBtnCancel = (TextViewPlus) fragmentView.findViewById(R.id.textViewCancel);
        mBtnCancel.setOnClickListener(textViewCancelClick);

        mBtnDone = (TextViewPlus) fragmentView.findViewById(R.id.textViewDone);
        mBtnDone.setOnClickListener(textViewDoneClick);

        return fragmentView;
    }

    /**
     * Re-applies the shadow captured in onCreateView, undoing the preview; with none captured it
     * applies zero blur, distance and colour with 255 as opacity. This handler never calls
     * updateValues.
     */
    private View.OnClickListener textViewCancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mOriginalShadowObject!=null)
            {
                squareRelativeLayout.setTextShadow(EditHappyEditTextActivity.layerItemPosition,
                        mOriginalShadowObject.getBlur(),
                        mOriginalShadowObject.getDistance(),
                        mOriginalShadowObject.getColor(),
                        mOriginalShadowObject.getOpacity());
            }
            else {
                squareRelativeLayout.setTextShadow(EditHappyEditTextActivity.layerItemPosition, 0,0,0, 255);
            }
            ApplicationClass.getInstance().trackEvent("User Action", "Cancel Edit Text Shadow ", "Create Happy Process");
            // Replacing the panel stops this fragment, which clears the activity's edit flag in
            // onStop.
            setFirstFragmentBottomMenuBar();
        }
    };

    /**
     * Blur, distance and opacity are re-read from the bars, while the colour comes from
     * colorState, because the colour bar's progress is a band position, not a colour.
     */
    private View.OnClickListener textViewDoneClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            blurState = seekBarBlur.getProgress();
            // Same 25 offset as the distance listener; e.g. progress 30 gives 5.
            distanceState = seekBarDistance.getProgress() - 25;
            // The opacity bar's raw progress is stored, the same value the listener uses.
            opacityState = seekBarOpacity.getProgress();

            Log.d(TAG, "Text shadow information Fragment distance: " + distanceState + " mColorState " + colorState + "blur" + blurState + "opacity" + opacityState);
            ApplicationClass.getInstance().trackEvent("User Action", "Done Edit Text Shadow ", "Create Happy Process");
            // Of the two button handlers, only Done passes the edited values on to updateValues.
            squareRelativeLayout.updateValues(blurState, distanceState, colorState, opacityState);

            setFirstFragmentBottomMenuBar();
        }
    };

    /**
     * Hiding the controls applies a zero shadow but leaves the state fields as they are, so
     * switching back on restores the last edited shadow.
     */
    private ToggleButton.OnCheckedChangeListener toggleShadowEffectsChange = new ToggleButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                linearLayoutEffects.setVisibility(View.VISIBLE);
                squareRelativeLayout.setTextShadow(EditHappyEditTextActivity.layerItemPosition, blurState, distanceState, colorState, opacityState);
            } else {
                linearLayoutEffects.setVisibility(View.GONE);
                squareRelativeLayout.setTextShadow(EditHappyEditTextActivity.layerItemPosition, 0, 0,0, 255);
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarBlurChange = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Log.d(TAG, "Shadow text blur: " + progress);
            // Progress 0 is ignored: blurState keeps its last positive value and the preview is
            // not refreshed.
            if (progress > 0) {
                blurState = progress;
                squareRelativeLayout.setTextShadow(EditHappyEditTextActivity.layerItemPosition, blurState, distanceState, colorState, opacityState);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarDistanceChange = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Progress is centred on 25; e.g. 10 gives -15 and 40 gives 15.
            distanceState = progress - 25;

            squareRelativeLayout.setTextShadow(EditHappyEditTextActivity.layerItemPosition, blurState, distanceState, colorState, 255);

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarOpacityChange = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Progress is used directly as the alpha, from 0 to 255.
            int alpha = progress;
            // Only the alpha byte of colorState is replaced and its RGB is kept; e.g. progress 128
            // on opaque (0, 255, 88) gives the same RGB at alpha 128.
            int red = Color.red(colorState);
            int green = Color.green(colorState);
            int blue = Color.blue(colorState);

            colorState = Color.argb(alpha, red, green, blue);

            opacityState = alpha;

            squareRelativeLayout.setTextShadow(EditHappyEditTextActivity.layerItemPosition, blurState, distanceState, colorState, opacityState);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarFontChange = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress falls into one of seven bands of 256. In each band one or two channels ramp
            // with progress % 256 while the others are held at 0 or 255, tracing black, blue,
            // green, cyan, red, magenta, yellow and white like the track's gradient. E.g. 600 is
            // in the third band and gives r 0, g 255, b 88.
            int r = 0, g = 0, b = 0;
            if (progress < 256) {
                b = (progress);
            } else if (progress < 512) {
                g = (progress % 256);
                b = 256 - (progress % 256);
            } else if (progress < 768) {
                g = 0xFF;
                b = (progress % 256);
            } else if (progress < 1024) {
                // Cyan-to-red band: red rises while green and blue fall together.
                r = (progress % 256);
                g = 256 - (progress % 256);
                b = 256 - (progress % 256);
            } else if (progress < 1280) {
                r = 0xFF;
                g = 0;
                b = (progress % 256);
            } else if (progress < 1536) {
                r = 0xFF;
                g = (progress % 256);
                b = 256 - (progress % 256);
            } else if (progress < 1792) {
                r = 0xFF;
                g = 0xFF;
                b = (progress % 256);
            }

            // The current opacity is kept, so picking a colour preserves any opacity chosen on the
            // other bar.
            colorState = Color.argb(opacityState, r, g, b);
            squareRelativeLayout.setTextShadow(EditHappyEditTextActivity.layerItemPosition, blurState, distanceState, colorState, opacityState);

            // Position the color bubble above the seek bar thumb
            int width = seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
            // Maps progress onto the track's pixel span, multiplying before dividing so integer
            // division keeps precision; e.g. left padding 20, track width 1000 and progress 896 of
            // 1791 give 20 + 500 = 520.
            int thumbPos = seekBar.getPaddingLeft() + seekBar.getProgress() * width / seekBar.getMax();

            Utils.Log("THUMB", thumbPos + "  --> " + seekBar.getPaddingLeft() + " - " + width + " -  - " + seekBar.getProgress() + " - " + seekBar.getMax());

            // The left margin centres the bubble on the thumb, half its width back, plus a fixed
            // 12 pixel shift; LinearLayout params require the bubble's parent to be a
            // LinearLayout.
            LinearLayout.LayoutParams linLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            //First Parameter is left, second is top, third right, fourth bottom
            linLayoutParams.setMargins(thumbPos - (relativeLayoutProgressBubble.getWidth() / 2) + 12, 0, 0, 0);

            // The bubble shows the picked colour with its current alpha.
            relativeLayoutProgressBubble.setBackgroundColor(colorState);
            relativeLayoutProgressBubble.setLayoutParams(linLayoutParams);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

            // The bubble is visible only while the colour bar is being dragged; INVISIBLE
            // afterwards keeps its layout space.
            relativeLayoutProgressBubble.setVisibility(View.VISIBLE);
        }


        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            relativeLayoutProgressBubble.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Builds the next bottom bar and flags it as having a text layer only when the host activity
     * reports one. It then swaps the bar into frameLayoutBottomMenuBar; commit schedules the
     * replacement rather than running it at once.
     */
    private void setFirstFragmentBottomMenuBar() {
        FragmentSwitchTextArtworkControls fragment = new FragmentSwitchTextArtworkControls();
        if (getActivity() instanceof EditHappyEditTextActivity) {
            if (((EditHappyEditTextActivity) getActivity()).isHasTextLayer()) {
                fragment.setHasTextLayer(true);
            }
        }
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frameLayoutBottomMenuBar, fragment);
        fragmentTransaction.commit();
    }
}
