/*
 * Lets the user pick the colour and opacity of the text layer at layerItemPosition from two seek
 * bars, applying every change to SquareRelativeLayout at once. The colour bar maps its 0 to 1791
 * position onto seven 256-step bands, drawn as a matching gradient. The opacity bar sets alpha,
 * and both bars write the shared colorState and colorProgress so neither undoes the other's part.
 * The values read on creation are kept so Cancel can restore them before returning to
 * FragmentSwitchTextArtworkControls; Done returns and keeps the live edits.
 */
package fragments.myhappy_fragments.myhappy_create_bottom_menu_fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import app.android.myhappy.com.myhappy.EditHappyEditTextActivity;

import com.myhappy.R;

import data.ColorObject;

import utils.ApplicationClass;
import utils.Utils;

import view.SquareRelativeLayout;
import view.TextViewPlus;

public class FragmentEditTextColorControls extends Fragment {

    private View fragmentView;

    // Bottom menu bar widgets
    private TextViewPlus textViewCancel;
    private TextViewPlus textViewDone;

    private SquareRelativeLayout squareRelativeLayout;
    private String TAG = getClass().getName().toString();

    /**
     * colorState is the full ARGB colour last sent to the layout; alpha and colorProgress are its
     * opacity and colour-bar position, and both listeners keep the three in step.
     */
    private int colorState = 0;
    private int alpha = 255;
    private int colorProgress = 0;
    /**
     * Copies taken in onCreateView; Cancel restores originalColorState and originalColorProgress.
     */
    private int originalColorProgress = 0;
    private int originalColorState = 0;
    private int originalOpacity = 0;

    // Seek bars
    private SeekBar seekBarFontColor;
    private SeekBar seekBarFontOpacity;
    private RelativeLayout relativeLayoutProgressBubble;

    /***************************************************************************************
     *                                       LIFECYCLE METHODS                             *
     ***************************************************************************************/

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Marks the host activity as editing while this menu is shown; onStop clears the flag
        // again.
        if ( getActivity() instanceof EditHappyEditTextActivity ) {
            ( (EditHappyEditTextActivity) getActivity()).setEditActive(true);
        }
    }


    @Override
    public void onStop() {
        super.onStop();

        // This also runs when setFirstFragmentBottomMenuBar replaces this fragment, so leaving
        // through Cancel or Done ends edit mode.
        if ( getActivity() instanceof EditHappyEditTextActivity ) {
            ( (EditHappyEditTextActivity) getActivity()).setEditActive(false);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        fragmentView = inflater.inflate(R.layout.fragment_layout_edit_color_controls, container, false);


        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        Display display = wm.getDefaultDisplay();
        display.getSize(size);
        // The display width sets the length of the gradient, so the colour stops spread across a
        // bar about as wide as the screen.
        int width = size.x;


        // Eight stops with null positions are spaced evenly, giving seven equal segments that
        // match the seven bands computed in onProgressChanged, so the gradient under the thumb
        // follows the colour that is applied.
        Shader colorShader = new LinearGradient(0f, 0f, width, 0.0f, new int[]{
                0xff000000,
                0xff0000ff,
                0xff00ff00,
                0xff00ffff,
                0xffff0000,
                0xffff00ff,
                0xffffff00,
                0xffffffff
        }, null, Shader.TileMode.CLAMP);

        ShapeDrawable colorDrawable = new ShapeDrawable(new RectShape());
        colorDrawable.getPaint().setShader(colorShader);

        //reading the current text color and color progress from the square layout
        //and keeping them as the original values
        squareRelativeLayout = (SquareRelativeLayout) getActivity().findViewById(R.id.squareRelativeLayout);
        // Reads the starting colour and colour-bar position from the layout and keeps copies for
        // Cancel; the starting opacity is the colour's alpha byte.
        colorState = squareRelativeLayout.getTextColor(0);
        originalColorState = colorState;
        colorProgress = squareRelativeLayout.getColorProgress();
        originalColorProgress = colorProgress;
        alpha = Color.alpha(colorState);
        originalOpacity = alpha;
        new ColorObject(Color.red(colorState), Color.green(colorState),
                Color.blue(colorState), alpha);


        // Progress bubble
        relativeLayoutProgressBubble = (RelativeLayout) fragmentView.findViewById(R.id.layout_current_color);

        // Color progress bar
        seekBarFontColor = (SeekBar) fragmentView.findViewById(R.id.seekBarFontColor);
        // Seven bands of 256 steps give 1792 positions, 0 to 1791, one band for each branch in
        // onProgressChanged.
        seekBarFontColor.setMax(1791);
        seekBarFontColor.setProgressDrawable(colorDrawable);
        // The progress is set before the listener is attached, so restoring the saved position
        // does not call onProgressChanged or write a colour back.
        seekBarFontColor.setProgress(colorProgress);
        seekBarFontColor.setOnSeekBarChangeListener(seekBarFontColorChange);

        // Opacity progress bar
        seekBarFontOpacity = (SeekBar) fragmentView.findViewById(R.id.seekBarFontOpacity);
        // Here the listener is attached first, so setProgress(alpha) calls seekBarOpacityChange
        // whenever the value differs from the bar's current one, and that call rebuilds colorState
        // and writes it to the layout.
        seekBarFontOpacity.setOnSeekBarChangeListener(seekBarOpacityChange);
        seekBarFontOpacity.setProgress(alpha);

        textViewCancel = (TextViewPlus) fragmentView.findViewById(R.id.textViewCancel);
        textViewCancel.setOnClickListener(textViewCancelClick);

        textViewDone = (TextViewPlus) fragmentView.findViewById(R.id.textViewDone);
        textViewDone.setOnClickListener(textViewDoneClick);

        return fragmentView;
    }


    private View.OnClickListener textViewCancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Writes back the colour and bar position read in onCreateView, undoing every live
            // change made with either bar.
            squareRelativeLayout.setTextColor(
                    EditHappyEditTextActivity.layerItemPosition,
                    originalColorState,
                    originalColorProgress
            );
            setFirstFragmentBottomMenuBar();

            /* Tracking event for analytics */
            ApplicationClass.getInstance().trackEvent("User Action",
                    "Cancel Edit Text Color ",
                    "Create Happy Process");
        }
    };

    private View.OnClickListener textViewDoneClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Every bar move has already been applied to the layout, so Done only swaps the menu.
            setFirstFragmentBottomMenuBar();

            /* Tracking event for analytics */
            ApplicationClass.getInstance().trackEvent("User Action",
                    "Done Edit Text Color ",
                    "Create Happy Process");
        }
    };


    /* **************************************************************************************** */
    /*                                        LISTENERS                                         */
    /* **************************************************************************************** */


    private SeekBar.OnSeekBarChangeListener seekBarFontColorChange = new SeekBar.OnSeekBarChangeListener() {
        // Maps the bar position to RGB: the band is chosen by which 256-wide range holds progress,
        // and progress % 256 is the step inside it. Example: progress 1100 falls in 1024 to 1279,
        // giving red 255, green 0 and blue 1100 − 1024 = 76, a red moving toward magenta.
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            int red = 0;
            int green = 0;
            int blue = 0;
            // The first band ramps from black to blue.
            if (progress < 256) {
                blue = progress;
            } else if (progress < 512) {
                // This band crossfades blue into green; e.g. progress 300 is step 44, giving green
                // 44 and blue 256 − 44 = 212.
                green = progress % 256;
                blue = 256 - progress % 256;
            } else if (progress < 768) {
                green = 255;
                blue = progress % 256;
            } else if (progress < 1024) {
                // Starting from cyan, green and blue fade out while red comes in, ending at red.
                red = progress % 256;
                green = 256 - progress % 256;
                blue = 256 - progress % 256;
            } else if (progress < 1280) {
                red = 255;
                green = 0;
                blue = progress % 256;
            } else if (progress < 1536) {
                red = 255;
                // Green rises and blue falls, going from magenta toward yellow; the next band then
                // raises blue, going from yellow toward white.
                green = progress % 256;
                blue = 256 - progress % 256;
            } else if (progress < 1792) {
                red = 255;
                green = 255;
                blue = progress % 256;
            }
            new ColorObject(red, green, blue, alpha);


            Utils.Log("RGB", red + " " + green + " " + blue);

            // The current alpha is kept, so moving the colour bar preserves any opacity chosen on
            // the other bar.
            colorState = Color.argb(alpha, red, green, blue);
            // The bar position is sent along with the colour; onCreateView reads it back with
            // getColorProgress.
            colorProgress = progress;
            //set the 'color state' and color 'progress' variables to the squarelayout class
            squareRelativeLayout.setTextColor(EditHappyEditTextActivity.layerItemPosition, colorState, colorProgress);


            // Computes the thumb's x inside the bar: the track width excludes the padding, and
            // integer division scales progress onto that track.
            int w = seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
            // Example: a 960-pixel track with 20 pixels of left padding at progress 896 of 1791
            // gives 960 × 896 / 1791 = 480, plus 20 for x = 500.
            int x = (w * seekBar.getProgress()) / seekBar.getMax();
            x += seekBar.getPaddingLeft();

            Utils.Log("THUMB", x + "  --> " + seekBar.getPaddingLeft() + " - " + w + " -  - " + seekBar.getProgress() + " - " + seekBar.getMax() + "");
            Utils.Log("TTHHH", x + " - " + relativeLayoutProgressBubble.getWidth() / 2 + " -> " + (x - relativeLayoutProgressBubble.getWidth() / 2) + "   !!! " + seekBar.getProgress());

            LinearLayout.LayoutParams linLayoutParams = new LinearLayout.LayoutParams(-2, -2);
            // The left margin centres the bubble over x and shifts it 10 pixels right; with x =
            // 500 and a 60-pixel bubble the margin is 500 − 30 + 10 = 480. The -2 values are
            // WRAP_CONTENT.
            linLayoutParams.setMargins(x - relativeLayoutProgressBubble.getWidth() / 2 + 10, 0, 0, 0);

            // The bubble shows the colour just applied, alpha included.
            relativeLayoutProgressBubble.setBackgroundColor(colorState);
            relativeLayoutProgressBubble.setLayoutParams(linLayoutParams);

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The bubble is visible only between touch start and release; changes made in code
            // move it while it is hidden.
            relativeLayoutProgressBubble.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            relativeLayoutProgressBubble.setVisibility(View.INVISIBLE);
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarOpacityChange = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            alpha = (byte) progress;
            // Keeps the current RGB from colorState and replaces only its alpha, so moving the
            // opacity bar never changes the colour chosen on the colour bar.
            int color = colorState;
            int r = Color.red(color);
            int g = Color.green(color);
            int b = Color.blue(color);
            //adding the new color value to the global state of color
            colorState = Color.argb(alpha, r, g, b);
            // colorProgress is passed unchanged, because opacity does not move the colour bar.
            squareRelativeLayout.setTextColor(EditHappyEditTextActivity.layerItemPosition, colorState, colorProgress);


        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /***************************************************************************************
     *                                         METHODS                                     *
     ***************************************************************************************/

    private void setFirstFragmentBottomMenuBar() {

        // Unlike the artwork-size menu, no arguments bundle is set here, so the switch menu gets
        // no setArtworksSelected flag; only the text-layer flag is passed on.
        FragmentSwitchTextArtworkControls fragmentSwitchTextArtworkControls = new FragmentSwitchTextArtworkControls();

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if ( getActivity() instanceof EditHappyEditTextActivity
                && ( (EditHappyEditTextActivity) getActivity()).isHasTextLayer() ) {
            fragmentSwitchTextArtworkControls.setHasTextLayer(true);
        }

        // Replacing this fragment stops it, which triggers onStop and clears edit mode; commit
        // schedules the change rather than applying it at once.
        transaction.replace(R.id.frameLayoutBottomMenuBar, fragmentSwitchTextArtworkControls);
        transaction.commit();

    }

}
