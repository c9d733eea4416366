package fragments.myhappy_fragments.myhappy_create_bottom_menu_fragments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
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

import data.ArtWorkObject;
import data.ShadowObject;

import utils.ApplicationClass;
import utils.Utils;

import view.SquareRelativeLayout;
import view.TextViewPlus;

public class FragmentEditArtworkShadowControls extends Fragment {

    //Our fragment view
    private View fragmentView;

    //Seekbar
    private SeekBar seekBarFontShadowColor;
    private SeekBar seekBarDistance;
    private SeekBar seekBarBlur;
    private SeekBar seekBarOpacity;

    //Our Buttons
    private TextViewPlus mBtnCancel,mBtnDone;

    //Squarerelativelayout
    private SquareRelativeLayout squareRelativeLayout;

    //Another layour
    private LinearLayout linearLayoutEffects;

    //Bubble text
    private RelativeLayout relativeLayoutProgressBubble;

    private String TAG = this.getClass().getSimpleName();

    //Put the default values for the shadow
    private int blurState   =  1;
    private int distanceState   =  1;
    private int opacityState   =  255;
    private int colorState   =  0;
    private int alpha   =  255;

    private ArtWorkObject mArtworkObject;

    //Our toggle button for shaadow effects
    private ToggleButton toggleShadowEffects;

    private ShadowObject mOriginalShadowObject;
    private ArtWorkObject mOriginalArtworkObject;

    private boolean isCancelOperation = false;

    //Our original shadow param

    //Color
    private int originalShadowColorProgress = 0;
    private int originalShadowOpacityProgress = 255;
    private int originalShadowDistanceProgress = 1;
    private int originalShadowRadius = 1;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This is paired with onStop, which clears the flag. The activity is marked as editing
        // only while this fragment is started.
        if(getActivity() instanceof EditHappyEditTextActivity){
            ((EditHappyEditTextActivity)getActivity()).setEditActive(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        if(getActivity() instanceof EditHappyEditTextActivity){
            ((EditHappyEditTextActivity)getActivity()).setEditActive(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        //Our fragment view
        fragmentView    =   inflater.inflate(R.layout.fragment_layout_edit_artwork_shadow_controls, container, false);

        //Our object
        mArtworkObject = new ArtWorkObject();


        // Get the screen width
        WindowManager wm = (WindowManager) getActivity().getSystemService(getActivity().WINDOW_SERVICE);
        Point size = new Point();
        Display display = wm.getDefaultDisplay();
        display.getSize(size);
        int width = size.x;


        //Use linear gradient and shape drawable to name it out
        LinearGradient test = new LinearGradient(0.f, 0.f, width, 0.0f, new int[]{Color.BLACK, Color.BLUE,
                Color.GREEN, Color.CYAN, Color.RED,
                Color.MAGENTA, Color.YELLOW,
                Color.WHITE}, null, Shader.TileMode.CLAMP);
        ShapeDrawable shape = new ShapeDrawable(new RectShape());
        shape.getPaint().setShader(test);

        //New active current layout
        relativeLayoutProgressBubble    =   (RelativeLayout)fragmentView.findViewById(R.id.layout_current_shadow);

        //Our layout container
        squareRelativeLayout    =   (SquareRelativeLayout)getActivity().findViewById(R.id.squareRelativeLayout);

        //Shadow color seekbar
        seekBarFontShadowColor  =   (SeekBar)fragmentView.findViewById(R.id.seekBarFontShadowColor);
        // The range 0 to 1791 is seven bands of 256 steps (7 × 256 = 1792), which is the range the
        // colour mapping in onShadowColorProgressChange is written for.
        seekBarFontShadowColor.setMax(1791);
        // The gradient is sized to the screen width, so the bar shows roughly which colour each
        // position will give.
        seekBarFontShadowColor.setProgressDrawable(shape);

        //Blur seekbar
        seekBarBlur  =   (SeekBar)fragmentView.findViewById(R.id.seekBarBlur);

        //Seekbar distance
        seekBarDistance =   (SeekBar)fragmentView.findViewById(R.id.seekBarDistance);

        //Seekbar opacity
        seekBarOpacity  =   (SeekBar)fragmentView.findViewById(R.id.seekBarOpacity);

        //Check first if theres a shadow done
        if(squareRelativeLayout.getCurrentArtworkObject() != null){
            //Reuse the current object for manipulation
            mArtworkObject = squareRelativeLayout.getCurrentArtworkObject();
        }
        else{
            mArtworkObject = new ArtWorkObject();
        }//End ifelse block

        //Get the original object for referencing for redraw
        //Our current object color
        originalShadowColorProgress = mArtworkObject.getShadowColorProgress();
        originalShadowOpacityProgress   =   mArtworkObject.getShadowOpacityProgress();
        originalShadowDistanceProgress  =   mArtworkObject.getShadowDistance();
        originalShadowRadius    =   mArtworkObject.getShadowBlurProgress();

        //Set the default progreess for blur
        seekBarBlur.setProgress(mArtworkObject.getShadowBlurProgress());

        //Set the color for the progreess
        seekBarFontShadowColor.setProgress(mArtworkObject.getShadowColorProgress());

        //Set  the progress for Seekbar opacity
        seekBarOpacity.setProgress(seekBarOpacity.getMax());

        //Set The default progress value for distance
        seekBarDistance.setProgress(mArtworkObject.getShadowDistance());

        //Set the shader's to the seekbar
        seekBarFontShadowColor.setProgressDrawable(shape);

        //Set listener
        seekBarFontShadowColor.setOnSeekBarChangeListener(onShadowColorProgressChange);

        //Set the listener for the blurprogress
        seekBarBlur.setOnSeekBarChangeListener(onShadowBlurProgressChange);

        //Set the listener for seekbar distance
        seekBarDistance.setOnSeekBarChangeListener(onShadowDistanceProgressChange);

        //Onshadow opacity change
        seekBarOpacity.setOnSeekBarChangeListener(onShadowOpacityChange);

        //Set the layout linearLayout effects
        linearLayoutEffects =   (LinearLayout)fragmentView.findViewById(R.id.linearLayoutEffects);

        //Set the toggle button
        toggleShadowEffects =   (ToggleButton)fragmentView.findViewById(R.id.toggleShadowEffects);
        // The button is checked here, before its listener is attached. Because of that order, the
        // listener does not run and reset the shadow values while the view is being built.
        toggleShadowEffects.setChecked(true);
        toggleShadowEffects.setOnCheckedChangeListener(toggleShadowEffectsChange);

        /**
         * Check if your toggle button is checked or not?
         */
        if(!toggleShadowEffects.isChecked())
        {
            linearLayoutEffects.setVisibility(View.GONE);

            //Set Artwork object to null
            mArtworkObject  =   null;
            mArtworkObject  =   new ArtWorkObject();
            squareRelativeLayout.setCurrentArtworkObject(mArtworkObject);
        }

        //Set our button
        mBtnCancel  =   (TextViewPlus)fragmentView.findViewById(R.id.textViewCancel);
        mBtnCancel.setOnClickListener(textViewCancelClick);

        //Set our done clikc
        mBtnDone    =   (TextViewPlus)fragmentView.findViewById(R.id.textViewDone);
        mBtnDone.setOnClickListener(textViewDoneClick);

        //Return our stated view
        return fragmentView;
    }//onCreate


    //onClick
    private View.OnClickListener textViewCancelClick    =   new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // isCancelOperation is set before the redraw starts. That way onPostExecute switches
            // menus only after the restored shadow has been drawn, instead of leaving while an
            // older result could still land.
            if(mArtworkObject != null){

                ApplicationClass.getInstance().trackEvent("User Action","Cancel Edit Artwork Shadow ", "Create Happy Process");

                //Restore the original shadow distance
                mArtworkObject.setShadowDistance(originalShadowDistanceProgress);

                //Restore the original shadow color progress
                mArtworkObject.setShadowColorProgress(originalShadowColorProgress);

                //Restore the original shadow blur progress
                mArtworkObject.setShadowBlurProgress(originalShadowRadius);

                //Restore the original shadow opacity progress
                mArtworkObject.setShadowOpacityProgress(originalShadowOpacityProgress);

                //Set our artwork object back to the layout
                squareRelativeLayout.setCurrentArtworkObject(mArtworkObject);

                //Get the original shadow object and setup the shadow layer back to the original object
                Bitmap   original              =   squareRelativeLayout.getArtworkPath(EditHappyEditTextActivity.layerItemPosition);

                //Set isCancel operatation to true
                isCancelOperation   =   true;

                executeBitmapOperation(original);

            }//End iif blocl

        }
    };

    private View.OnClickListener textViewDoneClick  =   new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            ApplicationClass.getInstance().trackEvent("User Action","Done Edit Artwork Shadow ", "Create Happy Process");

            // Done keeps whatever was last written into mArtworkObject. Nothing is restored here.
            setFirstFragmentBottomMenuBar();
        }
    };

    //Set toggle button for the shadow effects checked change
    private CompoundButton.OnCheckedChangeListener toggleShadowEffectsChange = new CompoundButton.OnCheckedChangeListener(){
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Both branches reset the shadow to the same defaults as the field initialisers: blur
            // 1, opacity 255, colour 0, distance 1. Only the visibility of the effect controls
            // differs.
            if(isChecked == true)
            {
                //Set the layoutEffects to visible
                linearLayoutEffects.setVisibility(View.VISIBLE);

                //Refresh our shadow object
                mArtworkObject.setShadowBlurProgress(1);
                mArtworkObject.setShadowOpacityProgress(255);
                mArtworkObject.setShadowColorProgress(0);
                mArtworkObject.setShadowDistance(1);

            }
            else{

                //Set the layout effects to gone
                linearLayoutEffects.setVisibility(View.GONE);

                //Return the shadow code to default settings
                mArtworkObject.setShadowBlurProgress(1);
                mArtworkObject.setShadowOpacityProgress(255);
                mArtworkObject.setShadowColorProgress(0);
                mArtworkObject.setShadowDistance(1);

            }//End ifel block

            //Get the original shadow object and setup the shadow layer back to the original object
            Bitmap   original              =   squareRelativeLayout.getArtworkPath(EditHappyEditTextActivity.layerItemPosition);

            //Execute Bitmap Operation
            executeBitmapOperation(original);

        }//onCheck
    };


    /**
     * SeekbarListener blur, color, opacity and distance
     */

    private SeekBar.OnSeekBarChangeListener onShadowBlurProgressChange  =   new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Log.d(TAG, "Shadow opacity progress:" + progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            //Get progress
            final int progress = seekBar.getProgress();

            // A blur progress of 0 is not applied. ScriptIntrinsicBlur only accepts a radius
            // greater than 0 and at most 25, so the stored blur value stays at least 1.
            if(progress > 0){

                //Set the progress of our art work
                mArtworkObject.setShadowBlurProgress(progress);

                //Set it to the artworkobject thenUpdate the shadow effect thru
                squareRelativeLayout.setCurrentArtworkObject(mArtworkObject);

                //Get the original shadow object and setup the shadow layer back to the original object
                Bitmap original = squareRelativeLayout.getArtworkPath(EditHappyEditTextActivity.layerItemPosition);

                //Call the AsyncTask
                executeBitmapOperation(original);

            }//End if block

        }
    }; //end on shadow blurprogress


    private SeekBar.OnSeekBarChangeListener onShadowDistanceProgressChange  =   new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Distance is only applied in onStopTrackingTouch, so a drag triggers one redraw
            // instead of one per step.
            Log.d(TAG, "Shadow opacity progress:" + progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            //Get Progress
            final int progress  =   seekBar.getProgress();

            //Set it to the current art work object
            mArtworkObject.setShadowDistance(progress);

            //Set the progress now
            squareRelativeLayout.setCurrentArtworkObject(mArtworkObject);

            //Get the original shadow object and setup the shadow layer back to the original object
            Bitmap original = squareRelativeLayout.getArtworkPath(EditHappyEditTextActivity.layerItemPosition);

            //Call the AsyncTask
            executeBitmapOperation(original);

        }
    }; //on shadow distance progress


    private SeekBar.OnSeekBarChangeListener onShadowOpacityChange   =   new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            //Get Progress
            final int progress  =   seekBar.getProgress();

            //Set it to the current art work object
            mArtworkObject.setShadowOpacityProgress(progress);

            //Set the progress now
            squareRelativeLayout.setCurrentArtworkObject(mArtworkObject);

            //Get the original shadow object and setup the shadow layer back to the original object
            Bitmap original = squareRelativeLayout.getArtworkPath(EditHappyEditTextActivity.layerItemPosition);

            //Call the AsyncTask
            executeBitmapOperation(original);

        }
    }; //end of mOnsSeekBarChange opacity


    private SeekBar.OnSeekBarChangeListener onShadowColorProgressChange =   new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // init values for a rgb

            int r = 0;
            int g = 0;
            int b = 0;

            // boundaries for colors

            if (progress < 256) {
                // Each band of 256 steps drives some of r, g and b from progress % 256. For
                // example, progress 300 falls in the second band, giving g = 44 and b = 256 - 44 =
                // 212 with r = 0.
                g = 0;
                b = progress;
            } else if (progress < 512) {
                g = progress % 256;
                b = 256- progress % 256;
            } else if (progress < 768) {
                g = 255;
                b = progress % 256;
            } else if (progress < 1024) {
                r = progress % 256;
                g = 256 - progress % 256;
                b = 256 - progress % 256;
            } else if (progress < 1280) {
                r = 255;
                g = 0;
                b = progress % 256;
            } else if (progress < 1536) {
                r = 255;
                g = progress % 256;
                b = 256 - progress % 256;
            } else if (progress < 1792) {
                r = 255;
                g = 255;
                b = progress % 256;
            }

            //Get the color state
            int colorState = Color.argb(255, r, g, b);

            // get the seekbar thumb position
            int realWidth = seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight(); //  accurate real size adding all padding values
            // This maps progress to a pixel position on the track. For example, a track 1000 px
            // wide with progress 896 of 1791 gives a thumb position of about 500, before the left
            // padding is added.
            int thumbPos = ((realWidth) * seekBar.getProgress()) / seekBar.getMax(); //  get exact location of thumb when moving
            thumbPos = thumbPos + seekBar.getPaddingLeft(); //adjust location depending on left padding of seekbar

            //Our layout
            Utils.Log("THUMB", thumbPos + "  --> " + seekBar.getPaddingLeft() + " - " + realWidth + " -  - " + seekBar.getProgress() + " - " + seekBar.getMax());

            //Set layout linear layout params
            LinearLayout.LayoutParams linLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The bubble is centred on the thumb by subtracting half its width. getWidth() is 0
            // until the bubble has been laid out once.
            linLayoutParams.setMargins(thumbPos - (relativeLayoutProgressBubble.getWidth() / 2) + 12, 0, 0, 0);

            //Re-use it now
            relativeLayoutProgressBubble.setBackgroundColor(colorState);
            relativeLayoutProgressBubble.setLayoutParams(linLayoutParams);

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The bubble is shown only while the user is dragging. The shadow colour itself is
            // stored and redrawn only on release.
            relativeLayoutProgressBubble.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            relativeLayoutProgressBubble.setVisibility(View.INVISIBLE);
            //Get progress
            final int progress = seekBar.getProgress();

            //Set the progress of our art work
            mArtworkObject.setShadowColorProgress(progress);

            //Set it to the artworkobject thenUpdate the shadow effect thru
            squareRelativeLayout.setCurrentArtworkObject(mArtworkObject);

            //Get the original shadow object and setup the shadow layer back to the original object
            Bitmap original = squareRelativeLayout.getArtworkPath(EditHappyEditTextActivity.layerItemPosition);

            //Call the AsyncTask
            executeBitmapOperation(original);

        }
    }; //end of onShadowColorProgressChange

    /**
     *
     * Paint the shadow effects
     *
     */
    private Bitmap paintShadow(final Bitmap original, final Bitmap dropShadow,
                               final int colorBitmap, final int colorShadow,
                               final int distance, final int blurRadius){

        // Tint the original with the bitmap color
        Bitmap workingCopyOfOriginal    =   original.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas =   new Canvas(workingCopyOfOriginal);
        Log.d(TAG, "Shadow color :" + colorShadow + " COLOR Bitmap: " + colorBitmap);
        Paint maskPaintFront=   new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_IN keeps the bitmap's alpha and replaces its colour, so every visible pixel takes
        // colorBitmap while transparent pixels stay transparent.
        ColorFilter filter  =   new PorterDuffColorFilter(colorBitmap, PorterDuff.Mode.SRC_IN);
        maskPaintFront.setColorFilter(filter);
        canvas.drawBitmap(workingCopyOfOriginal, 0, 0, maskPaintFront);

        // paint to use for drawing the shadow behind the original
        Paint maskPaintShadow=   new Paint(Paint.ANTI_ALIAS_FLAG);
        final ColorFilter filterShadow  =   new PorterDuffColorFilter(colorShadow, PorterDuff.Mode.SRC_IN);
        maskPaintShadow.setColorFilter(filterShadow);
        // DST_OVER draws the shadow only where the tinted copy is not already opaque, so the
        // shadow appears behind the artwork instead of over it.
        maskPaintShadow.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));

        //Blur with the support library RenderScript
        RenderScript rs =   RenderScript.create(squareRelativeLayout.getContext().getApplicationContext());
        ScriptIntrinsicBlur theIntrinsic;
        theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn;
        Allocation tmpOut;

        // Configure renderscript with the source and blur settings
        tmpIn   =   Allocation.createFromBitmap(rs, workingCopyOfOriginal);
        // Input and output allocations must be the same size. dropShadow is built at the source's
        // width and height for that reason.
        tmpOut  =   Allocation.createFromBitmap(rs, dropShadow);

        // This accepts a radius greater than 0 and at most 25. The blur listener never stores 0,
        // but the stored value is passed here without further bounds.
        theIntrinsic.setRadius(blurRadius);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);

        // Blur the original and save into dropShadow
        tmpOut.copyTo(dropShadow);

        // Release the RenderScript resources
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();

        // draw the blurred shadow into the canvas and offset by the distance
        canvas.drawBitmap(dropShadow, distance, distance, maskPaintShadow);

        return workingCopyOfOriginal;
    }

    // AsyncTask to process bitmap operation
    private PaintBitmapTask mAsyncTask;

    /**
     * Only one redraw task is kept at a time. Starting a new one cancels the previous task, and a
     * cancelled AsyncTask does not run onPostExecute, so an older result cannot overwrite a newer
     * one.
     */
    private void executeBitmapOperation(Bitmap original){

        if(mAsyncTask == null){
            mAsyncTask      =   new PaintBitmapTask();
            mAsyncTask.execute(original);
        }
        else{

            //Cancel the task as well
            mAsyncTask.cancel(true);

            //Set the asyncTask to null
            mAsyncTask      =   null;
            mAsyncTask      =   new PaintBitmapTask();
            mAsyncTask.execute(original);

        }
    }


    /**
     * Do asyncTask
     */
    private class PaintBitmapTask extends AsyncTask<Bitmap, Void, Bitmap>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Bitmap doInBackground(Bitmap... bitmaps) {

            //Create a same-size copy of the bitmap for the shadow
            Bitmap  smallBitmap =   Bitmap.createScaledBitmap(bitmaps[0],
                    bitmaps[0].getWidth(), bitmaps[0].getHeight(),
                    true);

            //Return the result of paint bitmap shadow operation
            Bitmap result   =   paintShadow(bitmaps[0],
                    smallBitmap,
                    mArtworkObject.getColorStateProgress(),
                    mArtworkObject.getShadowColorStateProgress(),
                    mArtworkObject.getShadowDistance(),
                    mArtworkObject.getShadowBlurProgress());

            return result;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            //Pass the shadowed bitmap
            squareRelativeLayout.setArtworkShadow(EditHappyEditTextActivity.layerItemPosition, bitmap);

            //If true, then redirect to the first Fragment
            if(isCancelOperation){
                setFirstFragmentBottomMenuBar();
            }
        }
    }


    //Set the first fragment as the textEdit attributes
    private void setFirstFragmentBottomMenuBar(){

        //Lets load the switch text artwork menu bar
        FragmentSwitchTextArtworkControls fragment  =   new FragmentSwitchTextArtworkControls();

        //Check the instance 1st
        if(getActivity() instanceof EditHappyEditTextActivity){

            EditHappyEditTextActivity mHappyActivity    =   (EditHappyEditTextActivity)getActivity();

            // The text-layer flags are only passed on when the host is EditHappyEditTextActivity.
            // With any other host, the new fragment keeps its defaults.
            if(mHappyActivity.isHasTextLayer()){
                fragment.setHasTextLayer(true);
                fragment.setFormArtwork(true);
            }//End if block

        }//End if block

        FragmentManager fragmentManager =   getFragmentManager();
        FragmentTransaction transaction =   fragmentManager.beginTransaction();
        transaction.replace(R.id.frameLayoutBottomMenuBar, fragment);
        transaction.commit();
    }
}
