/*
 * Lets the user recolor the selected artwork layer with a color slider and an opacity slider, then
 * re-renders that layer with a tint and a blurred drop shadow off the UI thread. onCreateView
 * reads the current ArtWorkObject from the activity's SquareRelativeLayout, seeds both sliders
 * from it and snapshots the starting values for Cancel. Releasing either slider writes its
 * progress into that shared object, pushes it back to the layout, fetches the layer bitmap and
 * starts a PaintBitmapTask, which runs paintShadow and hands the result back to the layout. Cancel
 * restores the snapshot and re-renders, and the bottom menu is swapped once that render lands;
 * Done swaps it at once.
 */
package fragments.myhappy_fragments.myhappy_create_bottom_menu_fragments;

import android.content.Context;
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import app.android.myhappy.com.myhappy.EditHappyEditTextActivity;

import com.myhappy.R;

import data.ArtWorkObject;

import utils.ApplicationClass;
import utils.Utils;

import view.SquareRelativeLayout;
import view.TextViewPlus;

public class FragmentEditArtworkColorControls extends Fragment {

    private String TAG = "CreateMyHappyEditTextBottomFragment.class";

    private SeekBar seekBarFontSize;
    private SeekBar seekBarOpacity;

    private ImageView imageViewMinus;
    private ImageView imageViewPlus;

    private TextViewPlus textViewFonts;
    private TextViewPlus textViewCancel;
    private TextViewPlus textViewDone;
    private TextViewPlus textViewSize;

    private boolean seekBarVisibility = false;

    private LinearLayout linearLayoutSeek;
    private int minTextSize = 20;
    private int artworkSize;

    Color mCurrentColor;

    int mColorState = 0;
    int mColorAlpha = 255;

    SeekBar seekBarArtColor = null;

    private boolean isCancelOperation = false;

    private SquareRelativeLayout squareRelativeLayout;
    private View fragmentView;
    private RelativeLayout relativeLayoutProgressBubble;
    /**
     * mArtworkObject is the object that both slider listeners and Cancel mutate and hand back to
     * squareRelativeLayout; the background render also reads its color and shadow values.
     */
    private ArtWorkObject mArtworkObject,mOriginalArtwork;

    /**
     * Snapshots taken in onCreateView so that Cancel can put the artwork back to the values it had
     * when this panel opened.
     */
    private int originalArtColor = 0;
    private int originalArtOpacity = 2555;

    private Context mAppContext;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.fragmentView = inflater.inflate(R.layout.fragment_create_my_happy_edit_color_artwork_bottom, container, false);
        this.mAppContext = getActivity().getApplicationContext();

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        this.squareRelativeLayout = (SquareRelativeLayout) getActivity().findViewById(R.id.squareRelativeLayout);
        this.relativeLayoutProgressBubble = (RelativeLayout) fragmentView.findViewById(R.id.layout_current_color);

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        Display display = wm.getDefaultDisplay();
        display.getSize(size);
        int width = size.x;
        // Eight evenly spaced color stops across the full screen width are painted as the color
        // slider's track, so the track's hues roughly follow the seven 256-step bands decoded in
        // onProgressChanged.
        LinearGradient test = new LinearGradient(0.f, 0.f, width, 0.f, new int[]{0xFF000000, 0xFF0000FF, 0xFF00FF00,
                0xFF00FFFF, 0xFFFF0000, 0xFFFF00FF, 0xFFFFFF00, 0xFFFFFFFF}, null, Shader.TileMode.CLAMP);
        ShapeDrawable shape = new ShapeDrawable(new RectShape());
        shape.getPaint().setShader(test);

        this.seekBarArtColor = (SeekBar) fragmentView.findViewById(R.id.seekBarArtColor);
        this.seekBarOpacity = (SeekBar) fragmentView.findViewById(R.id.seekBarArtOpacity);

        seekBarArtColor.setProgressDrawable(shape);
        // Max 1791 = 7 * 256 - 1, so progress 0..1791 covers exactly the seven bands handled in
        // onProgressChanged.
        seekBarArtColor.setMax(1791);  // color range

        // An existing artwork keeps its stored slider positions. Otherwise a new object is created
        // with color 0 and opacity 255, so both branches leave mArtworkObject non-null.
        if (this.squareRelativeLayout.getCurrentArtworkObject() != null) {
            mArtworkObject = this.squareRelativeLayout.getCurrentArtworkObject();
            seekBarArtColor.setProgress(mArtworkObject.getColorProgress());
            seekBarOpacity.setProgress(mArtworkObject.getOpacityProgress());
        } else {
            seekBarArtColor.setProgress(0);
            seekBarOpacity.setProgress(255);

            mArtworkObject = new ArtWorkObject();
            mArtworkObject.setColorProgress(seekBarArtColor.getProgress());
            mArtworkObject.setOpacityProgress(seekBarOpacity.getProgress());
        }

        // Must run after both branches above, so the Cancel snapshot matches what the sliders now
        // show.
        this.originalArtColor = mArtworkObject.getColorProgress();
        this.originalArtOpacity = mArtworkObject.getOpacityProgress();

        // Listeners are attached only after the initial setProgress calls, so seeding the sliders
        // does not move the bubble or start a render.
        seekBarArtColor.setOnSeekBarChangeListener(seekBarArtColorChangeListener);
        seekBarOpacity.setOnSeekBarChangeListener(seekBarOpacityChangeListener);

        this.textViewCancel = (TextViewPlus) fragmentView.findViewById(R.id.textViewCancel);
        this.textViewCancel.setOnClickListener(textViewCancelClick);

        this.textViewDone = (TextViewPlus) fragmentView.findViewById(R.id.textViewDone);
        this.textViewDone.setOnClickListener(textViewDoneClick);

        return fragmentView;
    }

    /**
     * Dragging only updates the preview bubble. The artwork itself is changed and re-rendered
     * once, in onStopTrackingTouch.
     */
    private SeekBar.OnSeekBarChangeListener seekBarArtColorChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            int r = 0;
            int g = 0;
            int b = 0;

            // progress / 256 picks the band and progress % 256 the step within it. Example: 300
            // falls in the second band, giving g = 44 and b = 256 - 44 = 212.
            if (progress < 256) {
                b = progress;
            } else if (progress < 512) {
                g = (progress % 256);
                b = (256 - (progress % 256));
            } else if (progress < 768) {
                g = 255;
                b = (progress % 256);
            } else if (progress < 1024) {
                r = (progress % 256);
                g = (256 - (progress % 256));
                b = (256 - (progress % 256));
            } else if (progress < 1280) {
                r = 255;
                g = 0;
                b = (progress % 256);
            } else if (progress < 1536) {
                r = 255;
                g = (progress % 256);
                b = (256 - (progress % 256));
            } else if (progress < 1792) {
                r = 255;
                g = 255;
                b = (progress % 256);
            }

            // This color is only used as the bubble's background. The artwork tint comes from
            // mArtworkObject.getColorStateProgress() in the background task.
            int colorState = Color.argb(255, r, g, b);

            int width = seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
            // Maps progress onto the track's pixel span, multiplying before dividing to keep
            // precision. Example: paddingLeft 16, width 1000, progress 896, max 1791 gives 16 +
            // 896000 / 1791 = 16 + 500 = 516.
            int thumbPos = seekBar.getPaddingLeft() + width * seekBar.getProgress() / seekBar.getMax();

            Utils.Log("THUMB", thumbPos + "  --> " + seekBar.getPaddingLeft() + " - " + width + " -  - " + seekBar.getProgress() + " - " + seekBar.getMax());

            LinearLayout.LayoutParams linLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Centers the bubble over the thumb by subtracting half its current width, then shifts
            // it by a fixed 12 px.
            linLayoutParams.setMargins(thumbPos - relativeLayoutProgressBubble.getWidth() / 2 + 12, 0, 0, 0);

            relativeLayoutProgressBubble.setBackgroundColor(colorState);
            relativeLayoutProgressBubble.setLayoutParams(linLayoutParams);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            relativeLayoutProgressBubble.setVisibility(View.VISIBLE);
        }

        // The bubble hides on release, and only then is the new color saved and one render started
        // for the whole drag.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            relativeLayoutProgressBubble.setVisibility(View.INVISIBLE);

            int progress = seekBar.getProgress();
            mArtworkObject.setColorProgress(progress);
            squareRelativeLayout.setCurrentArtworkObject(mArtworkObject);

            // The source bitmap is looked up through the activity-wide layerItemPosition, so the
            // render targets whichever layer the activity currently has selected.
            Bitmap original = squareRelativeLayout.getArtworkPath(EditHappyEditTextActivity.layerItemPosition);
            executeBitmapOperation(original);
        }
    };

    /**
     * Only releasing the opacity slider does anything. Its progress is stored and the layer is
     * re-rendered the same way as for the color slider.
     */
    private SeekBar.OnSeekBarChangeListener seekBarOpacityChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            mArtworkObject.setOpacityProgress(progress);
            squareRelativeLayout.setCurrentArtworkObject(mArtworkObject);

            Bitmap original = squareRelativeLayout.getArtworkPath(EditHappyEditTextActivity.layerItemPosition);
            executeBitmapOperation(original);
        }
    };

    /**
     * Cancel restores the snapshot but does not move the sliders. It re-renders and leaves leaving
     * the panel to onPostExecute, which checks isCancelOperation.
     */
    private View.OnClickListener textViewCancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            mArtworkObject.setColorProgress(originalArtColor);
            mArtworkObject.setOpacityProgress(originalArtOpacity);
            squareRelativeLayout.setCurrentArtworkObject(mArtworkObject);
            Log.d(TAG, "Current Artwork progress: " + mArtworkObject.toString());

            // Must be set before the render starts so the finished task knows to swap the bottom
            // menu afterwards.
            isCancelOperation = true;

            ApplicationClass.getInstance().trackEvent("User Action", "Cancel Edit Artwork Color ", "Create Happy Process");

            Bitmap original = squareRelativeLayout.getArtworkPath(EditHappyEditTextActivity.layerItemPosition);
            executeBitmapOperation(original);
        }
    };

    /**
     * Done keeps the values already pushed to the layout and swaps the menu straight away, without
     * waiting for any render still running.
     */
    private View.OnClickListener textViewDoneClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setFirstFragmentBottomMenuBar();
            ApplicationClass.getInstance().trackEvent("User Action", "Done Edit Artwork Color ", "Create Happy Process");
        }
    };


    /**
     * Replaces whatever sits in the activity's bottom menu container with a new
     * FragmentSwitchTextArtworkControls, removing this panel.
     */
    private void setFirstFragmentBottomMenuBar() {
        Fragment fragment = new FragmentSwitchTextArtworkControls();

        // The two flags are set only when hosted by EditHappyEditTextActivity and it reports a
        // text layer. Otherwise the new fragment keeps its own defaults.
        if (getActivity() instanceof EditHappyEditTextActivity) {
            EditHappyEditTextActivity eht = (EditHappyEditTextActivity) getActivity();
            if (eht.isHasTextLayer()) {
                ((FragmentSwitchTextArtworkControls) fragment).setHasTextLayer(true);
                ((FragmentSwitchTextArtworkControls) fragment).setFormArtwork(true);
            }
        }

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frameLayoutBottomMenuBar, fragment);
        fragmentTransaction.commit();
    }


    /**
     * Returns a new bitmap: the original's shape tinted with colorBitmap, with a blurred copy
     * tinted with colorShadow drawn behind it, offset by distance px right and down. dropShadow is
     * overwritten as the blur output and must match the original's size.
     */
    private Bitmap paintShadow(Bitmap original, Bitmap dropShadow, int colorBitmap, int colorShadow, int distance, int blurRadius) {

        // A mutable ARGB_8888 copy is needed so a Canvas can draw into it, and so the caller's
        // bitmap stays unchanged.
        Bitmap workingCopyOfOriginal = original.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(workingCopyOfOriginal);

        Log.d(TAG, "Shadow color :" + colorShadow + " COLOR Bitmap: " + colorBitmap);

        // Drawing the copy onto itself with SRC_IN filter and xfermode replaces each pixel's color
        // with colorBitmap but keeps its alpha, so transparent areas stay transparent.
        Paint maskPaintFront = new Paint(Paint.ANTI_ALIAS_FLAG);
        ColorFilter filter = new PorterDuffColorFilter(colorBitmap, PorterDuff.Mode.SRC_IN);
        maskPaintFront.setColorFilter(filter);
        maskPaintFront.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(workingCopyOfOriginal, 0, 0, maskPaintFront);

        // Prepared now but used only in the final draw. DST_OVER places the shadow behind the
        // tinted pixels already on the canvas.
        Paint maskPaintShadow = new Paint(Paint.ANTI_ALIAS_FLAG);
        ColorFilter filterShadow = new PorterDuffColorFilter(colorShadow, PorterDuff.Mode.SRC_IN);
        maskPaintShadow.setColorFilter(filterShadow);
        maskPaintShadow.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));

        // Blurs the tinted copy into dropShadow. ScriptIntrinsicBlur accepts radii from above 0 up
        // to 25, so blurRadius must stay in that range.
        RenderScript rs = RenderScript.create(mAppContext);
        final float radius = blurRadius;
        final ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, workingCopyOfOriginal);
        Allocation tmpOut = Allocation.createFromBitmap(rs, dropShadow);
        theIntrinsic.setRadius(radius);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        // The blur result is copied back into the dropShadow bitmap before the allocations and
        // context are destroyed, so it survives the cleanup.
        tmpOut.copyTo(dropShadow);
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();


        // The filter re-tints the blurred pixels with colorShadow, keeping the alpha that the blur
        // softened.
        canvas.drawBitmap(dropShadow, distance, distance, maskPaintShadow);
        return workingCopyOfOriginal;
    }

    /**
     * Keeps at most one render in flight. Any previous task is cancelled first, and a cancelled
     * AsyncTask skips onPostExecute, so a stale result started before it cannot overwrite a newer
     * one.
     */
    private void executeBitmapOperation(Bitmap original) {
        if (mAsyncTask == null) {
            mAsyncTask = new PaintBitmapTask();
            mAsyncTask.execute(original);
        } else {
            mAsyncTask.cancel(true);
            mAsyncTask = null;
            mAsyncTask = new PaintBitmapTask();
            mAsyncTask.execute(original);
        }
    }

    /**
     * Only set and cleared by executeBitmapOperation. It is never reset when a task finishes, so
     * later calls go through the cancel branch.
     */
    private PaintBitmapTask mAsyncTask;

    private class PaintBitmapTask extends AsyncTask<Bitmap, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Bitmap doInBackground(Bitmap... original) {
            // Builds a bitmap of the same width and height to serve as the blur output buffer that
            // paintShadow requires.
            Bitmap scaled = Bitmap.createScaledBitmap(original[0], original[0].getWidth(), original[0].getHeight(), true);
            return paintShadow(original[0], scaled, mArtworkObject.getColorStateProgress(), mArtworkObject.getShadowColorStateProgress(), mArtworkObject.getShadowDistance(), mArtworkObject.getShadowBlurProgress());
        }

        /**
         * Runs on the UI thread: stores the rendered bitmap on the selected layer, then leaves
         * this panel if the render was triggered by Cancel.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            squareRelativeLayout.setArtworkShadow(EditHappyEditTextActivity.layerItemPosition, bitmap);

            if (isCancelOperation) {
                setFirstFragmentBottomMenuBar();
            }
        }
    }
}
