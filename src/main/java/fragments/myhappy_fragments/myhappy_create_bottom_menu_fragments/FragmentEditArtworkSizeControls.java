/*
 * Lets the user resize the artwork layer at layerItemPosition with a bottom-menu seek bar, and
 * repaints that layer with its tint and drop shadow each time the bar is released. On creation it
 * reads the layer's view size and the layout's current ArtWorkObject. Releasing the bar stores the
 * new progress in that object, gets the resized bitmap from SquareRelativeLayout and hands it to
 * PaintBitmapTask, whose result is written back to the layer on the main thread. Cancel repaints
 * using the size read at creation and, once that repaint lands, swaps the bottom menu back to
 * FragmentSwitchTextArtworkControls; Done swaps it at once.
 */
package fragments.myhappy_fragments.myhappy_create_bottom_menu_fragments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import app.android.myhappy.com.myhappy.EditHappyEditTextActivity;

import com.myhappy.R;

import data.ArtWorkObject;

import utils.ApplicationClass;
import utils.Utils;

import view.SquareRelativeLayout;
import view.TextViewPlus;

public class FragmentEditArtworkSizeControls extends Fragment {

    private String TAG = FragmentEditArtworkSizeControls.class.getSimpleName();

    private View fragmentView;

    // Bottom menu bar widgets
    private TextViewPlus textViewCancel;
    private TextViewPlus textViewDone;
    private SquareRelativeLayout squareRelativeLayout;
    private SeekBar seekBarFontSize;
    private LinearLayout linearLayoutSeek;
    private boolean seekBarVisibility = false;

    private int mOriginalArtworkSize;

    private int minTextSize = 20;

    /**
     * View size of the layer at layerItemPosition, read once in onCreateView; Cancel writes it
     * back as the size progress, so it is the value that gets restored.
     */
    private int artworkSize;

    /**
     * Newest paint task, replaced by executeBitmapOperation on every release or Cancel.
     */
    private PaintBitmapTask mAsyncTask;
    /**
     * Set only by Cancel, so that onPostExecute leaves this menu only after the restored bitmap
     * has been applied; Done never sets it.
     */
    private boolean isCancelOperation = false;


    /**
     * When the layout has a current artwork object, this is that same reference, so
     * setSizeProgress changes the object the layout holds; otherwise it is a new object with
     * progress 0. Its colour and shadow values drive paintShadow.
     */
    private ArtWorkObject mArtworkObject;

    /* **************************************************************************************** */
    /*                                       LIFECYCLE METHODS                                  */
    /* **************************************************************************************** */
    @Override
    public void onStop() {
        super.onStop();

        // Pairs with onActivityCreated: the edit flag goes false when this menu stops, which also
        // happens when setFirstFragmentBottomMenuBar replaces it.
        if (getActivity() instanceof EditHappyEditTextActivity) {
            ((EditHappyEditTextActivity) getActivity()).setEditActive(false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The edit flag is set only when the host is EditHappyEditTextActivity; any other host is
        // left alone.
        if (getActivity() instanceof EditHappyEditTextActivity) {
            ((EditHappyEditTextActivity) getActivity()).setEditActive(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        fragmentView = inflater.inflate(R.layout.fragment_layout_edit_artwork_size_controls, container, false);

        // The display metrics are used only for widthPixels, which becomes the seek bar maximum.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);


        //Instantiate square relative layout and get current view size
        squareRelativeLayout = (SquareRelativeLayout) getActivity().findViewById(R.id.squareRelativeLayout);
        // layerItemPosition is a static field on the activity, so each call here and in the
        // listeners uses whichever layer is selected at the moment it runs.
        artworkSize = squareRelativeLayout.getViewSize( EditHappyEditTextActivity.layerItemPosition );

        //Use the current artwork object, or a new one with zero size progress
        if(squareRelativeLayout.getCurrentArtworkObject() != null){
            mArtworkObject = squareRelativeLayout.getCurrentArtworkObject();
        } else {
            mArtworkObject = new ArtWorkObject();
            mArtworkObject.setSizeProgress(0);
        }

        //size seek bar spans the screen width and starts at the artwork's size progress
        SeekBar seekBarArtSize = (SeekBar) fragmentView.findViewById(R.id.seekBarArtSize);
        // The range is the screen width in pixels, e.g. 0 to 1080 on a display 1080 pixels wide,
        // so the same progress value maps to a different bar position on different devices.
        seekBarArtSize.setMax(displaymetrics.widthPixels);
        seekBarArtSize.setProgress(mArtworkObject.getSizeProgress());
        seekBarArtSize.setOnSeekBarChangeListener(seekBarArtSizeChangeListener);


        textViewCancel = (TextViewPlus) fragmentView.findViewById(R.id.textViewCancel);
        textViewCancel.setOnClickListener(textViewCancelClick);

        textViewDone = (TextViewPlus) fragmentView.findViewById(R.id.textViewDone);
        textViewDone.setOnClickListener(textViewDoneClick);

        return fragmentView;
    }

    /* **************************************************************************************** */
    /*                                        LISTENERS                                         */
    /* **************************************************************************************** */


    private View.OnClickListener textViewCancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            //reset the size progress to the view size read on creation
            mArtworkObject.setSizeProgress(artworkSize);

            /* Tracking event for analytics */
            ApplicationClass.getInstance().trackEvent("User Action",
                    "Cancel Edit Artwork Size ",
                    "Create Happy Process");

            // The layer bitmap is fetched again after the size progress has been reset, then
            // repainted the same way a seek bar release is.
            Bitmap originalArtwork = squareRelativeLayout.getArtworkResized(EditHappyEditTextActivity.layerItemPosition);

            executeBitmapOperation(originalArtwork);
            // Setting the flag after execute still works, because onPostExecute runs later on the
            // main thread, after this click handler has returned.
            isCancelOperation = true;

        }
    };

    private View.OnClickListener textViewDoneClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {


            /* Set first fragment bottom menu bar */
            setFirstFragmentBottomMenuBar();

            /* Tracking event for analytics */
            ApplicationClass.getInstance().trackEvent("User Action",
                    "Done Edit Artwork Size ",
                    "Create Happy Process");

        }
    };


    private SeekBar.OnSeekBarChangeListener seekBarArtSizeChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Dragging only logs the layer index; resizing and repainting wait for
            // onStopTrackingTouch, so the bitmap work runs once per release and not once per
            // progress step.
            Utils.Log("EDIT_HAPPY_ARTW_P", "" + EditHappyEditTextActivity.layerItemPosition);

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // count is the raw bar position, from 0 up to the screen width.
            int count = seekBar.getProgress();
            //storing the current progress in the artwork object
            mArtworkObject.setSizeProgress(count);
            //sending the 'ArtworkObject' to the squarerelativelayout for resizing the artwork
            squareRelativeLayout.setCurrentArtworkObject(mArtworkObject);
            //getting the resized bitmap from the squarerelativelayout
            Bitmap resizedArtWork = squareRelativeLayout.getArtworkResized(EditHappyEditTextActivity.layerItemPosition);
            //painting it in the background
            executeBitmapOperation(resizedArtWork);
        }
    };


    /* **************************************************************************************** */
    /*                                         METHODS                                          */
    /* **************************************************************************************** */


    //asyncTask class
    private class PaintBitmapTask extends AsyncTask<Bitmap, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }


        /**
         * Runs on a background thread and reads the tint and shadow settings from mArtworkObject
         * at the moment it paints.
         */
        @Override
        protected Bitmap doInBackground(Bitmap... params) {

            //same-size copy of the original, used as the blur target
            Bitmap dropShadow = Bitmap.createScaledBitmap(params[0], params[0].getWidth(), params[0].getHeight(), true);
            // paintShadow tints params[0] into a new bitmap, blurs that into dropShadow, and draws
            // the blur behind the tinted artwork, offset by the shadow distance.
            Bitmap front = paintShadow(
                    params[0],
                    dropShadow,
                    mArtworkObject.getColorStateProgress(),
                    mArtworkObject.getShadowColorStateProgress(),
                    mArtworkObject.getShadowDistance(),
                    mArtworkObject.getShadowBlurProgress()
            );

            return front;

        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            //set the art size after finishing background calculation
            squareRelativeLayout.setArtWorkSize(EditHappyEditTextActivity.layerItemPosition, bitmap);

            // Only a task started by Cancel leaves the menu; after a release the user stays here
            // to keep adjusting.
            if(isCancelOperation){
                //Set first fragment bottom menu bar
                setFirstFragmentBottomMenuBar();
            }

        }
    }

    //tints the artwork and draws a blurred drop shadow behind it
    private Bitmap paintShadow(Bitmap front, Bitmap dropShadow, int colorBitmap, int colorShadow, int distance, int blurRadius) {

        // Canvas needs a mutable target, so the artwork is copied into a mutable ARGB_8888 bitmap;
        // the only bitmaps drawn on are this copy and dropShadow.
        Bitmap back = front.copy(Bitmap.Config.ARGB_8888, true);
        Canvas c = new Canvas(back);

        Log.d(TAG, "Shadow color :" + colorShadow + " COLOR Bitmap: " + colorBitmap);

        Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_IN replaces each pixel's colour with colorBitmap while keeping that pixel's alpha,
        // so drawing back onto itself turns the artwork into a single-colour shape of the same
        // outline.
        ColorFilter filter = new PorterDuffColorFilter(colorBitmap, PorterDuff.Mode.SRC_IN);
        frontPaint.setColorFilter(filter);
        c.drawBitmap(back, 0, 0, frontPaint);

        Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shadow paint recolours in the same way with colorShadow, and DST_OVER places
        // whatever it draws underneath the pixels already on the canvas, so the shadow lands
        // behind the tinted artwork.
        ColorFilter filter2 = new PorterDuffColorFilter(colorShadow, PorterDuff.Mode.SRC_IN);

        backPaint.setColorFilter(filter2);
        backPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));


        ////////gausian blur
        RenderScript rs = RenderScript.create(squareRelativeLayout.getContext().getApplicationContext());

        //Alocate memory for Renderscript to work with
        final float BLUR_RADIUS = blurRadius;
        // U8_4 matches the 8-bit-per-channel RGBA layout of the ARGB_8888 copy.
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, back);
        // The blur reads the tinted copy and writes into dropShadow, which has the same width and
        // height, so both allocations cover the same pixel grid.
        Allocation tmpOut = Allocation.createFromBitmap(rs, dropShadow);

        // ScriptIntrinsicBlur accepts only radii greater than 0 and up to 25; any other blurRadius
        // makes setRadius throw.
        theIntrinsic.setRadius(BLUR_RADIUS);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        // Copies the blurred pixels back into dropShadow. A new RenderScript context is created on
        // every call, so the allocations, the script and the context are all destroyed before
        // returning.
        tmpOut.copyTo(dropShadow);
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();

        // Example: distance 10 draws the blurred shape 10 pixels right and 10 pixels down; the
        // part pushed past the right and bottom edges is clipped, because the canvas is the size
        // of the original bitmap.
        c.drawBitmap(dropShadow, distance, distance, backPaint);
        ///////////

        return back;

    }

    /**
     * Runs on the main thread. The previous task is cancelled with interruption allowed; AsyncTask
     * then calls onCancelled for it instead of onPostExecute, so its bitmap is never applied even
     * if its background work finishes.
     */
    private void executeBitmapOperation(Bitmap bitmap) {

        if (mAsyncTask == null) {

            mAsyncTask = new PaintBitmapTask();
            mAsyncTask.execute(bitmap);
        } else {

            mAsyncTask.cancel(true);
            mAsyncTask = null;

            mAsyncTask = new PaintBitmapTask();
            mAsyncTask.execute(bitmap);
        }
    }


    /**
     * Replaces this fragment in frameLayoutBottomMenuBar with the switch menu, passing
     * setArtworksSelected as true and the activity's text-layer flag.
     */
    private void setFirstFragmentBottomMenuBar() {

        FragmentSwitchTextArtworkControls fragmentSwitchTextArtworkControls = new FragmentSwitchTextArtworkControls();

        Bundle bundle = new Bundle();
        bundle.putBoolean("setArtworksSelected", true);

        if (getActivity() instanceof EditHappyEditTextActivity
                && ((EditHappyEditTextActivity) getActivity()).isHasTextLayer()) {

            fragmentSwitchTextArtworkControls.setHasTextLayer(true);
        }

        fragmentSwitchTextArtworkControls.setArguments(bundle);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.frameLayoutBottomMenuBar, fragmentSwitchTextArtworkControls);

        // commit schedules the replacement rather than applying it at once; when it runs, this
        // fragment stops and onStop clears the edit flag.
        transaction.commit();

    }


}
