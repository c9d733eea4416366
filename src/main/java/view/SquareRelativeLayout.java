/*
 * Shows a background picture in a layout forced square and stacks editable layers on top of it.
 * Text layers are TextViewPlus views and artwork layers are RecyclingImageView views, built from a
 * MyHappyObject's layer list. A layer's index is used in three ways: as its view id, as its index
 * in textObjectArrayList, and as its index in textViewPlusArrayList, so all three must stay
 * aligned. Editing methods take a position, change the view and write the new value back into the
 * model layer. Artwork styling renders an asset, tints it and composites a blurred, offset shadow
 * through RenderScript. Dragging starts from the selected layer's touch listener and ends in the
 * layout's drop handler.
 */
package view;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.android.myhappy.com.myhappy.EditHappyEditTextActivity;

import com.myhappy.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import data.ArtWorkObject;
import data.MyHappyLayerObject;
import data.MyHappyObject;
import data.ShadowObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import utils.AppConfig;
import utils.ImageUtils;
import utils.SharePreferencesFunctions;

public class SquareRelativeLayout extends RelativeLayout {

    private String TAG = this.getClass().getName().toString();
    private Context mContext;

    /**
     * clearBitmaps recycles layer bitmaps only while this is non-null; loading layers sets it to
     * null.
     */
    private Bitmap originalImage;

    private ProgressBar mProgressLoader;
    private ArtWorkObject mCurrentArtworkObject;
    /**
     * Touch point inside the touched layer, recorded each time a drag starts.
     */
    private float widthOffset = 0;
    private float heightOffset = 0;
    /**
     * Layer models, index-aligned with textViewPlusArrayList and with the view ids given to the
     * layer views.
     */
    private ArrayList<MyHappyLayerObject> textObjectArrayList;
    /**
     * Universal Image Loader asset URI prefix; the ImageUtils paths in this class use the plain
     * "vectors/" asset folder instead.
     */
    private static final String VECTORS_PATH = "assets://vectors/";
    private ImageView imgIcon;
    /**
     * Last position passed to setArtworkShadow; read only by a log line in setArtworkStyle.
     */
    private int activePosition = 0;
    private MyHappyObject myHappyObject;
    /**
     * One view per layer in model order, so index i holds the view whose id is i.
     */
    private ArrayList<View> textViewPlusArrayList;
    private Bitmap sourceBitmap;
    /**
     * Background bitmap last delivered through setMyHappyBitmap or the URL load.
     */
    private Bitmap mBitmap;
    /**
     * Editor-wide shadow state updated by setTextShadow and updateValues; layers get their own
     * copies instead of this instance.
     */
    private ShadowObject mCurrentShadowObject;
    /**
     * Base artwork edge in pixels; an artwork's sizeProgress is added to it, so sizeProgress 50
     * gives a 150 by 150 image. getViewSize also returns it when the position has no view.
     */
    public static int ARTWORK_ORIGINAL_SIZE = 100;
    /**
     * Colour slider position stored beside the text colour; no view reads it.
     */
    private int colorProgress = 0;

    public SquareRelativeLayout(Context context) {
        super(context);
        initViews(context);
    }

    public ArtWorkObject getCurrentArtworkObject() {
        return mCurrentArtworkObject;
    }

    public void setCurrentArtworkObject(ArtWorkObject mCurrentArtworkObject) {
        this.mCurrentArtworkObject = mCurrentArtworkObject;
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Every constructor runs this. It inflates the layout into this view, so the picture view and
     * progress bar become children that findViewById can reach.
     */
    private void initViews(Context context) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.square_relative_layout, this);
        mProgressLoader = (ProgressBar) findViewById(R.id.bottom_progress_bar);
    }

    /**
     * The width spec is passed for both dimensions, so the height is measured exactly like the
     * width and the layout comes out square.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    int artWorkPosition=0;

    /**
     * Builds one view per model layer in list order and gives each view its index as id. It also
     * decodes the background from the object's image path and installs the drop handler that moves
     * dragged layers.
     */
    public void setSquareRelativeLayoutElement(MyHappyObject myHappyObject) {
        this.myHappyObject = myHappyObject;
        ImageView imageViewPicture = (ImageView) findViewById(R.id.imageViewPictureInSquareLayout);
        // BitmapFactory.decodeFile returns null when the file can't be decoded, and the picture
        // view is then left with no image.
        Bitmap bitmap = BitmapFactory.decodeFile(myHappyObject.getImagePath());
        imageViewPicture.setImageBitmap(bitmap);

        textViewPlusArrayList = new ArrayList<>();

        if (myHappyObject.getTextObjectArrayList() != null) {
            textObjectArrayList = myHappyObject.getTextObjectArrayList();
            textViewPlusArrayList = new ArrayList<>();
            for (int i = 0; i < textObjectArrayList.size(); i++) {
                if (textObjectArrayList.get(i).getType() == AppConfig.LAYER_TYPE_TEXT) {

                    TextViewPlus textViewPlus = new TextViewPlus(getContext());
                    textViewPlus.setText(textObjectArrayList.get(i).getText());
                    // The id equals the layer index. testIfTextView, setArtworkStyle, setArtColor
                    // and the drop handler all find views or models by this id.
                    textViewPlus.setId(i);
                    textViewPlus.setPadding(20, 20, 20, 20);
                    textViewPlus.setGravity(Gravity.CENTER);

                    // A stored size of 0 means unset and falls back to 36. The one-argument
                    // setTextSize reads its value in sp, which matches the unit that
                    // setTextSize(int, int) stores.
                    if (textObjectArrayList.get(i).getSize() != 0) {
                        textViewPlus.setTextSize(textObjectArrayList.get(i).getSize());
                    } else {
                        textViewPlus.setTextSize(36);
                    }

                    // A stored colour of 0 counts as unset and gives black, so a colour whose int
                    // value is 0 cannot survive a reload.
                    int color = ContextCompat.getColor(mContext, R.color.black);
                    if (myHappyObject.getTextObjectArrayList().get(i).getColor() != 0) {
                        color = myHappyObject.getTextObjectArrayList().get(i).getColor();
                    }
                    textViewPlus.setTextColor(color);

                    ShadowObject shadowObject = null;

                    if (myHappyObject.getTextObjectArrayList().get(i).getShadowObject() != null) {
                        shadowObject = myHappyObject.getTextObjectArrayList().get(i).getShadowObject();
                    }
                    if (shadowObject != null) {
                        Log.d(TAG, "Shadow values index : " + i + "Object" + shadowObject.toString());
                        // The distance is used for both dx and dy, so a positive distance places
                        // the shadow diagonally down and to the right. The shadow's opacity value
                        // is not used here.
                        textViewPlus.setShadowLayer(shadowObject.getBlur(), shadowObject.getDistance(), shadowObject.getDistance(), shadowObject.getColor());
                    }
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    if (textObjectArrayList.get(i).getMarginTop() >= -999 && textObjectArrayList.get(i).getMarginLeft() >= -999) {
                        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    } else {
                        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    }

                    textViewPlus.setLayoutParams(lp);
                    // Each text layer starts with the current-layer frame as its background.
                    textViewPlus.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_current_layer));
                    if (shadowObject != null) {
                        Log.d(TAG, "Shadow values index : " + i + "Object" + shadowObject.toString());
                    }

                    // The view is added to the list before addView so that list order keeps
                    // matching model order.
                    textViewPlusArrayList.add(textViewPlus);
                    if (textObjectArrayList.get(i).getRealFontName() != null && textObjectArrayList.get(i).getRealFontName().length() > 0) {
                        textViewPlus.setCustomFont(getContext(), textObjectArrayList.get(i).getRealFontName());
                    }
                    addView(textViewPlus);

                } else if (textObjectArrayList.get(i).getType() == AppConfig.LAYER_TYPE_ART_WORK) {

                    RecyclingImageView imageView = new RecyclingImageView(getContext());

                    // The context must be an Activity, because the next line casts it to one.
                    DisplayMetrics metrics = new DisplayMetrics();
                    ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    // Artwork views are square, with both sides set to the layer's stored size in
                    // pixels.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(textObjectArrayList.get(i).getSize(), textObjectArrayList.get(i).getSize());

                    if (textObjectArrayList.get(i).getMarginTop() >= -999 && textObjectArrayList.get(i).getMarginLeft() >= -999) {
                        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    } else {
                        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    }

                    imageView.setLayoutParams(lp);
                    imageView.setId(i);

                    textViewPlusArrayList.add(imageView);
                    Log.d(TAG, "imageView id: " + imageView.getId());
                    if (textObjectArrayList.get(i).getArtWorkShadowObject() != null) {
                        Log.d(TAG, "Artwork " + textObjectArrayList.get(i).getArtWorkShadowObject().toString());
                    }

                    ImageLoader imageLoader = ImageLoader.getInstance();

                    addView(imageView);
                    if (originalImage != null)
                        originalImage = null;
                    // The current artwork style is reset for each artwork layer. After the loop it
                    // holds the last artwork layer's saved style, or null if that layer has none.
                    mCurrentArtworkObject = null;
                    //Resize when the view is loaded.
                    if (textObjectArrayList.get(i).getArtWorkShadowObject() != null) {
                        // A saved style is rendered right away from the asset, with its tint and
                        // shadow applied. Without one, the image loader fetches the plain asset
                        // asynchronously.
                        setArtworkStyle(i, textObjectArrayList.get(i).getArtWorkShadowObject());
                    } else {
                        imageLoader.displayImage(VECTORS_PATH + textObjectArrayList.get(i).getVectorPath(), imageView);
                    }
                }
            }
        } else {
            textObjectArrayList = new ArrayList<>();
        }
        setGravity(RelativeLayout.CENTER_IN_PARENT);

        // Returning true for every action keeps this layout receiving the drag, which it needs in
        // order to get ACTION_DROP.
        setOnDragListener(new OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                int dragEvent = event.getAction();
                Log.d(TAG, "dragEvent: " + dragEvent + " X: " + event.getX() + " Y: " + event.getY());
                final float X = event.getX();
                final float Y = event.getY();
                switch (dragEvent) {

                    case DragEvent.ACTION_DRAG_ENTERED:
                        Log.d(TAG, "ACTION_DRAG_ENTERED");
                        break;

                    case DragEvent.ACTION_DRAG_EXITED:
                        Log.d(TAG, "ACTION_DRAG_EXITED");
                        break;

                    case DragEvent.ACTION_DROP:
                        // The local state is the view passed to startDrag by
                        // touchListenerForTextView. It is null for a drag that did not start from
                        // that call, and then only a toast is shown.
                        View tt = (View) event.getLocalState();

                        if (tt != null) {
                            // Centres the view on the drop point: dropping at X 300 with a view
                            // 100 wide puts its left edge at 250.
                            tt.setX(X - tt.getWidth() / 2);
                            tt.setY(Y - tt.getHeight() / 2);

                            // Stored margins subtract the full size, not half: X 300 with width
                            // 100 gives leftMargin 200, even though the view's x is 250.
                            int leftMargin = (int) X - tt.getWidth();
                            int topMargin = (int) Y - tt.getHeight();

                            Log.d(TAG, "ACTION_DROP id:" + tt.getId() + " topMargin: " + topMargin + " leftMargin: " + leftMargin);
                            // The view id is used as the model index, which depends on ids
                            // matching indexes.
                            textObjectArrayList.get(tt.getId()).setMarginTop(topMargin);
                            textObjectArrayList.get(tt.getId()).setMarginLeft(leftMargin);
                        } else {
                            Toast.makeText(mContext, R.string.error_element_moved_out_of_frame, Toast.LENGTH_LONG).show();
                        }
                        break;


                }
                return true;
            }
        });
    }

    /**
     * The visibility check skips redundant changes; hiding uses GONE so the bar takes no space.
     */
    private void showProgressLoader() {
        if (mProgressLoader != null && mProgressLoader.getVisibility() != VISIBLE) {
            mProgressLoader.setVisibility(VISIBLE);
        }
    }

    private void hideProgressLoader() {
        if (mProgressLoader != null && mProgressLoader.getVisibility() == VISIBLE) {
            mProgressLoader.setVisibility(GONE);
        }
    }

    /**
     * Starts a system drag of the touched view, with an empty ClipData and the view itself as
     * local state so the drop handler can reposition it. Returning false leaves the event to the
     * view's own handling.
     */
    private OnTouchListener touchListenerForTextView = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            widthOffset = event.getX();
            heightOffset = event.getY();
            View.DragShadowBuilder dragShadowBuilder = new View.DragShadowBuilder(v);
            ClipData data = ClipData.newPlainText("", "");
            v.startDrag(data, dragShadowBuilder, v, 0);
            return false;
        }
    };

    /**
     * Selects one layer and publishes its index to EditHappyEditTextActivity.layerItemPosition.
     * Only that view gets the drag listener and the selected state, and every other view loses
     * both. An out-of-range position leaves all layers unselected.
     */
    public void setOnTouchListenerForTextView(int position) {
        EditHappyEditTextActivity.layerItemPosition = position;
        if (textViewPlusArrayList != null) {
            for (int i = 0; i < textViewPlusArrayList.size(); i++) {
                if (i == position) {
                    textViewPlusArrayList.get(i).setOnTouchListener(touchListenerForTextView);
                    textViewPlusArrayList.get(i).setSelected(true);
                    if (textViewPlusArrayList.get(i) instanceof ImageView) {
                        // Only image layers get the frame redrawn here; text layers keep the frame
                        // they were given when loaded.
                        textViewPlusArrayList.get(i).setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_current_layer));
                    }
                } else {
                    textViewPlusArrayList.get(i).setOnTouchListener(null);
                    textViewPlusArrayList.get(i).setSelected(false);
                }
            }
        }
    }

    /**
     * Uses the view at pos when it is not an ImageView, and otherwise falls back to the view at
     * index 0 (cast to TextViewPlus). The font name is saved to the model at pos. A null or empty
     * name changes nothing.
     */
    public void setTextFont(int pos, String realFontName) {
        TextViewPlus textViewPlus;
        if (testIfTextView(pos)) {
            textViewPlus = (TextViewPlus) textViewPlusArrayList.get(pos);
        } else {
            textViewPlus = (TextViewPlus) textViewPlusArrayList.get(0);
        }

        if (realFontName != null && realFontName.length() > 0) {
            textViewPlus.setCustomFont(getContext(), realFontName);
            myHappyObject.getTextObjectArrayList().get(pos).setRealFontName(realFontName);
        }

    }

    /**
     * Size is applied in raw pixels here and stored in sp, as the load path uses setTextSize(float),
     * which is in sp. A size of 0 is ignored. An out-of-range position shows a toast instead of throwing.
     */
    public void setTextSize(int pos, int size) {
        try {
            TextViewPlus textViewPlus;

            if (testIfTextView(pos)) {
                textViewPlus = (TextViewPlus) textViewPlusArrayList.get(pos);
            } else {
                textViewPlus = (TextViewPlus) textViewPlusArrayList.get(0);
            }
            if (size != 0) {
                textViewPlus.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                // For example, 72 px at a scaledDensity of 2.0 is stored as 36, and reloading with
                // setTextSize(36) in sp gives 72 px again.
                myHappyObject.getTextObjectArrayList().get(pos).setSize(Math.round(size / getResources().getDisplayMetrics().scaledDensity));
            }
        } catch (IndexOutOfBoundsException ex) {
            Toast.makeText(mContext, mContext.getString(R.string.alert_select_text), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the view's current height in pixels, which is 0 before layout. An index with no view
     * gives ARTWORK_ORIGINAL_SIZE.
     */
    public int getViewSize(int position) {
        int size = ARTWORK_ORIGINAL_SIZE;
        try {
            size = textViewPlusArrayList.get(position).getHeight();
        } catch (IndexOutOfBoundsException ex) {

        }
        return size;
    }

    /**
     * TextView.getTextSize reports pixels, not the sp value kept in the model. A non-text layer
     * shows a toast and returns 0, and an out-of-range index throws.
     */
    public float getTextSize(int pos) {
        float textSize;
        if (textViewPlusArrayList.get(pos) instanceof TextViewPlus) {
            TextViewPlus textViewPlus = (TextViewPlus) textViewPlusArrayList.get(pos);
            textSize = textViewPlus.getTextSize();
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.alert_select_text), Toast.LENGTH_SHORT).show();
            textSize = 0;
        }
        return textSize;
    }

    /**
     * The shadow is applied to the chosen view, the one at pos or the fallback at index 0. A single
     * ShadowObject instance is reused as the current shadow, and each layer set through here
     * stores its own copy.
     */
    public void setTextShadow(int pos, int blur, int distance, int color, int opacity) {
        TextViewPlus textViewPlus;
        if (testIfTextView(pos)) {
            textViewPlus = (TextViewPlus) textViewPlusArrayList.get(pos);
        } else {
            textViewPlus = (TextViewPlus) textViewPlusArrayList.get(0);
        }
        Log.d(TAG, "Position" + pos + " Shadow values " + blur + "index : " + distance + "Object" + color);
        textViewPlus.setShadowLayer(blur, distance, distance, color);
        // The first call creates the shared object; later calls change that same instance, so
        // anyone holding getCurrentShadowObject's result sees the new values.
        if (mCurrentShadowObject == null) {
            mCurrentShadowObject = new ShadowObject(blur, distance, color, opacity);
        } else {
            Log.d(TAG, "Text shadow information distance: " + distance + " color " + color + "blur" + blur);
            mCurrentShadowObject.setDistance(distance);
            mCurrentShadowObject.setColor(color);
            mCurrentShadowObject.setBlur(blur);
            mCurrentShadowObject.setOpacity(opacity);
        }
        // A fresh instance per layer keeps layers from sharing shadow state with each other or
        // with mCurrentShadowObject.
        myHappyObject.getTextObjectArrayList().get(pos).setShadowObject(new ShadowObject(blur, distance, color, opacity));
    }

    /**
     * Stores a reference to the current artwork object, so later edits to that object's fields
     * also show up on this layer.
     */
    public void setCurrentArtworkShadow(int position) {
        myHappyObject.getTextObjectArrayList().get(position).setArtWorkShadowObject(mCurrentArtworkObject);
    }

    /**
     * Makes the given style current, renders the asset at (sizeProgress + ARTWORK_ORIGINAL_SIZE)
     * pixels a side, and composites tint and shadow. It updates the view when the id lookup finds
     * an ImageView, then saves the style on the model layer.
     */
    private void setArtworkStyle(int position, ArtWorkObject currentArtworkObject) {
        mCurrentArtworkObject = currentArtworkObject;
        Bitmap bitmap2 = null;
        Bitmap bitmap = null;
        Log.d(TAG, "Art Object value" + mCurrentArtworkObject.toString());
        String filename = "vectors/" + textObjectArrayList.get(position).getVectorPath();
        // With sizeProgress 20 the asset is requested at 120 by 120.
        bitmap = ImageUtils.getBitmapFromAsset(mContext, filename, mCurrentArtworkObject.getSizeProgress() + ARTWORK_ORIGINAL_SIZE, mCurrentArtworkObject.getSizeProgress() + ARTWORK_ORIGINAL_SIZE);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // The scaled copy only provides a same-size target for the blur output; paintShadow
        // overwrites its pixels.
        bitmap2 = Bitmap.createScaledBitmap(bitmap, mCurrentArtworkObject.getSizeProgress() + ARTWORK_ORIGINAL_SIZE, mCurrentArtworkObject.getSizeProgress() + ARTWORK_ORIGINAL_SIZE, true);

        if (mCurrentArtworkObject != null) {
            Log.d(TAG, "Art Object value  INSIDE activePosition" + activePosition + " " + mCurrentArtworkObject.toString());
        } else {
            Log.d(TAG, "Art Object value NULL =" + activePosition + " ");
        }
        // colorStateProgress becomes the front tint and shadowColorStateProgress becomes the
        // shadow tint, in the order paintShadow takes them.
        Bitmap finaBitmap = paintShadow(bitmap, bitmap2.copy(Bitmap.Config.ARGB_8888, true), mCurrentArtworkObject.getColorStateProgress(), mCurrentArtworkObject.getShadowColorStateProgress(), mCurrentArtworkObject.getShadowDistance(), mCurrentArtworkObject.getShadowBlurProgress());

        if (!testIfTextView(position)) {
            ImageView imageView = (ImageView) findViewById(position);
            // The layout params object is changed in place, not replaced with a new one.
            RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            imageLayoutParams.width = mCurrentArtworkObject.getSizeProgress() + ARTWORK_ORIGINAL_SIZE;
            imageLayoutParams.height = mCurrentArtworkObject.getSizeProgress() + ARTWORK_ORIGINAL_SIZE;

            imageView.setImageBitmap(finaBitmap);

        }
        myHappyObject.getTextObjectArrayList().get(position).setArtWorkShadowObject(mCurrentArtworkObject);
    }

    /**
     * Tints a copy of the original using SRC_IN, which keeps each pixel's alpha and replaces its
     * colour. It blurs that tinted copy into dropshadow, then draws the blur behind the copy with
     * the shadow tint and DST_OVER. The blur needs ARGB_8888 bitmaps whose sizes match, which is
     * why the caller passes a copy scaled to the same edge.
     */
    private Bitmap paintShadow(Bitmap original, Bitmap dropshadow, int shadowColorState, int shadowColorStateProgress, int shadowDistance, int shadowBlurProgress) {
        Bitmap workingCopyOfOriginal = original.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(workingCopyOfOriginal);
        Log.d(TAG, "Shadow color :" + shadowColorStateProgress + " COLOR Bitmap: " + shadowColorState);

        Paint maskPaintFront = new Paint(Paint.ANTI_ALIAS_FLAG);
        ColorFilter filter = new PorterDuffColorFilter(shadowColorState, PorterDuff.Mode.SRC_IN);
        maskPaintFront.setColorFilter(filter);
        canvas.drawBitmap(workingCopyOfOriginal, 0, 0, maskPaintFront);

        Paint maskPaintShadow = new Paint(Paint.ANTI_ALIAS_FLAG);
        ColorFilter filter2 = new PorterDuffColorFilter(shadowColorStateProgress, PorterDuff.Mode.SRC_IN);
        maskPaintShadow.setColorFilter(filter2);
        maskPaintShadow.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));


        Bitmap tempOriginal = workingCopyOfOriginal;
        // ScriptIntrinsicBlur accepts a radius above 0 and up to 25; values outside that range
        // make setRadius throw.
        final float radius = shadowBlurProgress;
        // Each call creates its own RenderScript context, allocations and script and destroys them
        // before drawing the shadow.
        RenderScript rs = RenderScript.create(mContext);

        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, tempOriginal);
        Allocation tmpOut = Allocation.createFromBitmap(rs, dropshadow);
        theIntrinsic.setRadius(radius);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(dropshadow);
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();

        // The blurred shadow is offset equally on both axes, so distance 10 shifts it 10 px right
        // and down. Anything outside the original's bounds is clipped by the canvas.
        canvas.drawBitmap(dropshadow, shadowDistance, shadowDistance, maskPaintShadow);
        return workingCopyOfOriginal;
    }

    /**
     * Changes only the shared current shadow; no view or layer is touched. When none exists yet it
     * is created with placeholder values that are overwritten at once.
     */
    public void updateValues(int blur, int distance, int color, int opacity) {
        if (mCurrentShadowObject != null) {
            mCurrentShadowObject.setDistance(distance);
            mCurrentShadowObject.setColor(color);
            mCurrentShadowObject.setBlur(blur);
            mCurrentShadowObject.setOpacity(opacity);
        } else {
            mCurrentShadowObject = new ShadowObject(0, 0, 0, 255);
            mCurrentShadowObject.setDistance(distance);
            mCurrentShadowObject.setColor(color);
            mCurrentShadowObject.setBlur(blur);
            mCurrentShadowObject.setOpacity(opacity);
        }
    }

    public ShadowObject getCurrentShadowObject() {
        return mCurrentShadowObject;
    }

    /**
     * A colour of 0 leaves the view and the model unchanged, but colorProgress is stored either
     * way. Like the other setters, it falls back to the view at index 0 when pos holds an
     * ImageView.
     */
    public void setTextColor(int pos, int color, int colorProgress) {
        TextViewPlus textViewPlus;
        if (testIfTextView(pos)) {
            textViewPlus = (TextViewPlus) textViewPlusArrayList.get(pos);
        } else {
            textViewPlus = (TextViewPlus) textViewPlusArrayList.get(0);
        }

        if (color != 0) {
            textViewPlus.setTextColor(color);
            myHappyObject.getTextObjectArrayList().get(pos).setColor(color);
        }
        this.colorProgress = colorProgress;
        Log.d(TAG, "setTextColor: " + color);
    }

    public int getColorProgress() {
        return colorProgress;
    }

    public void setColorProgress(int colorProgress) {
        this.colorProgress = colorProgress;
    }

    public int getTextColor(int pos) {
        return myHappyObject.getTextObjectArrayList().get(pos).getColor();
    }

    /**
     * Returns the stored size: sp for text layers as written by setTextSize, and pixels for
     * artwork layers.
     */
    public int getImageSize(int pos) {
        return myHappyObject.getTextObjectArrayList().get(pos).getSize();
    }

    /**
     * type is a Typeface style passed with a null family, so the default family is used in that
     * style. A value of 0 leaves the view and the model unchanged.
     */
    public void setTextType(int pos, int type) {
        TextViewPlus textViewPlus;
        if (testIfTextView(pos)) {
            textViewPlus = (TextViewPlus) textViewPlusArrayList.get(pos);
        } else {
            textViewPlus = (TextViewPlus) textViewPlusArrayList.get(0);
        }
        if (type != 0) {
            textViewPlus.setTypeface(null, type);
            myHappyObject.getTextObjectArrayList().get(pos).setTextType(type);
        }
    }

    /**
     * A null bitmap is ignored and the current picture stays on screen.
     */
    public void setMyHappyBitmap(Bitmap bitmap) {
        Log.d(TAG, "set Bitmap");
        if (bitmap != null) {
            mBitmap = bitmap;
            ImageView imageViewPicture = (ImageView) findViewById(R.id.imageViewPictureInSquareLayout);
            imageViewPicture.setImageBitmap(bitmap);
        }
    }

    public ArrayList<MyHappyLayerObject> getTextObjectArrayList() {
        return textObjectArrayList;
    }

    /**
     * With isNew true, the view whose id is the last layer index is reused when it is an
     * ImageView, and only its artwork is swapped. Any other case adds a new artwork layer whose
     * view is square and one-eighth of the screen width on a side.
     */
    public void addArtWork(String artWorkName, boolean isNew) {
        // The TextView is a placeholder that is never attached; it makes the instanceof test below
        // fail, so a new layer is created.
        View currentView = new TextView(getContext());
        if (isNew) {
            currentView = findViewById(textObjectArrayList.size() - 1);
        }

        RecyclingImageView imageView;
        if (currentView instanceof ImageView) {
            imageView = (RecyclingImageView) currentView;
        } else {
            imageView = new RecyclingImageView(getContext());

            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int size = metrics.widthPixels / 8;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);

            imageView.setLayoutParams(lp);
            // The current list size is the index the view is about to take, so its id matches its
            // index.
            imageView.setId(textViewPlusArrayList.size());

            // The size is stored in pixels: on a screen 1080 wide each new artwork gets 135.
            textObjectArrayList.add(new MyHappyLayerObject(AppConfig.LAYER_TYPE_ART_WORK, artWorkName, size, 0, 0));
            textViewPlusArrayList.add(imageView);

            mCurrentArtworkObject = null;
            // A new artwork starts from a default style, not from the previous layer's.
            mCurrentArtworkObject = new ArtWorkObject();
            Log.d(TAG, "imageView id: " + imageView.getId());
        }
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(VECTORS_PATH + artWorkName, imageView);

        // Removing and then re-adding the view puts it last among the children, so it draws above
        // the other layers.
        this.removeView(imageView);

        // Selects the last layer so the artwork just placed can be dragged straight away.
        if (textObjectArrayList != null && textViewPlusArrayList.size() > 0) {
            setOnTouchListenerForTextView(textObjectArrayList.size() - 1);
        }
        imageView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_current_layer));
        this.addView(imageView);
    }

    /**
     * Removes the last layer whatever its type. No ids need renumbering because it was at the
     * highest index. An empty list makes remove(-1) throw.
     */
    public void removeLastArtWork() {
        View currentView;
        currentView = findViewById(textObjectArrayList.size() - 1);
        int loc = textObjectArrayList.size() - 1;
        textObjectArrayList.remove(loc);
        textViewPlusArrayList.remove(loc);
        this.removeView(currentView);
    }

    public void removeLayer(int position) {
        try {
            View currentView;
            // The view is looked up before renumbering, since renumbering would hand its id to the
            // next layer.
            currentView = findViewById(position);
            textObjectArrayList.remove(position);
            textViewPlusArrayList.remove(position);

            // Keeps id equal to index: removing position 1 from three layers turns the old id 2
            // into 1.
            for (int i = 0; i < textViewPlusArrayList.size(); i++) {
                textViewPlusArrayList.get(i).setId(i);
            }
            this.removeView(currentView);
            // The activity's selected layer is reset to 0 after a removal. An out-of-range
            // position is ignored silently.
            EditHappyEditTextActivity.layerItemPosition = 0;

        } catch (IndexOutOfBoundsException ex) {
        }
    }

    /**
     * Only an ImageView counts as non-text. An id with no view also reports true, so callers treat
     * it as text and then index the list directly.
     */
    private boolean testIfTextView(int position) {
        Object textView = null;
        textView = findViewById(position);
        boolean isTextView = true;
        if (textView instanceof ImageView) {
            isTextView = false;
        }
        return isTextView;
    }

    /**
     * Returns null for a text layer. The size comes from the current artwork object rather than
     * the layer's own style, so a current object must have been set first.
     */
    public Bitmap getArtworkResized(int position) {
        Bitmap bitmap = null;

        if (!testIfTextView(position)) {
            String filename = "vectors/" + textObjectArrayList.get(position).getVectorPath();
            bitmap = ImageUtils.getBitmapFromAsset(mContext, filename, mCurrentArtworkObject.getSizeProgress() + ARTWORK_ORIGINAL_SIZE, mCurrentArtworkObject.getSizeProgress() + ARTWORK_ORIGINAL_SIZE);

        }
        return bitmap;
    }

    /**
     * Resizes an artwork layer to the current style's edge and stores that same style object on
     * the layer. setLayoutParams is what triggers a new layout with the new size.
     */
    public void setArtWorkSize(int position, Bitmap bitmap) {

        if (!testIfTextView(position)) {
            ImageView imageView = (ImageView) findViewById(position);
            RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            imageLayoutParams.width = mCurrentArtworkObject.getSizeProgress() + ARTWORK_ORIGINAL_SIZE;
            imageLayoutParams.height = mCurrentArtworkObject.getSizeProgress() + ARTWORK_ORIGINAL_SIZE;

            myHappyObject.getTextObjectArrayList().get(position).setArtWorkShadowObject(mCurrentArtworkObject);
            textObjectArrayList.get(position).setArtWorkShadowObject(mCurrentArtworkObject);

            imageView.setImageBitmap(bitmap);
            imageView.setLayoutParams(imageLayoutParams);
        }
    }

    /**
     * Decodes the layer's asset at the view's current pixel size, which is 0 by 0 before layout.
     * The view at position must be a RecyclingImageView or the cast throws.
     */
    public Bitmap getArtworkPath(int position) {
        RecyclingImageView imageView = (RecyclingImageView) textViewPlusArrayList.get(position);
        int width = imageView.getWidth();
        int height = imageView.getHeight();
        String filename = "vectors/" + textObjectArrayList.get(position).getVectorPath();
        return ImageUtils.getBitmapFromAsset(mContext, filename, width, height);
    }

    /**
     * Shows the given bitmap on the artwork view and saves both the bitmap and a reference to the
     * current style on the layer.
     */
    public void setArtworkShadow(int position, Bitmap bitmap) {

        activePosition = position;
        ((RecyclingImageView) textViewPlusArrayList.get(position)).invalidate();
        ((RecyclingImageView) textViewPlusArrayList.get(position)).setImageBitmap(bitmap);
        myHappyObject.getTextObjectArrayList().get(position).setArtWorkShadowObject(mCurrentArtworkObject);
        textObjectArrayList.get(position).setArtworkStateBitmap(bitmap);
        textObjectArrayList.get(position).setArtWorkShadowObject(mCurrentArtworkObject);
    }

    /**
     * Saves the colour on the model and tints the view with ImageView.setColorFilter(int), which
     * uses SRC_ATOP. A text layer at this id makes the ImageView cast throw.
     */
    public void setArtColor(int position, int color) {
        textObjectArrayList.get(position).setColor(color);
        ImageView imageView = (ImageView) findViewById(position);
        imageView.setColorFilter(color);
    }

    public void setMyHappyByUrl(String happyUrl) {
        Log.d(TAG, "Happy Url: " + happyUrl);
        // The loader stays visible until a failure, completion or cancel callback hides it.
        showProgressLoader();
        ImageView imageView = (ImageView) findViewById(R.id.imageViewPictureInSquareLayout);
        ImageLoader imageLoader = ImageLoader.getInstance();

        String authToken = SharePreferencesFunctions.getAuthTokenFromSharedPreferences(mContext);
        String currentVersion = SharePreferencesFunctions.getApplicationVersionFromSharedPreferences(mContext);
        try {
            URLEncoder.encode(authToken, "UTF-8");
            URLEncoder.encode(currentVersion, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String requestUrl = happyUrl;
        // loadImage names its target by the URL, and of two loads of one URL at once (two screens showing the same
        // happy) the loader cancels one, whose screen then stays blank. Each load gets a target of its own, of the
        // screen's size as loadImage's.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        imageLoader.displayImage(requestUrl, new NonViewAware(new ImageSize(metrics.widthPixels, metrics.heightPixels), ViewScaleType.CROP), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                hideProgressLoader();
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                hideProgressLoader();
                if (bitmap != null) {
                    // The loaded bitmap goes to the listener rather than to a view, so it is
                    // placed on the picture view here.
                    setMyHappyBitmap(bitmap);
                    mBitmap = bitmap;
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                hideProgressLoader();
            }
        });
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<View> getTextViewPlusArrayList() {
        return textViewPlusArrayList;
    }

    public Bitmap getmBitmap() {
        return mBitmap;
    }

    /**
     * Recycles each artwork view's bitmap and detaches it from the view, so the recycled bitmap is
     * not drawn again. This happens only while originalImage is non-null.
     */
    public void clearBitmaps() {
        if (originalImage != null) {
            originalImage.recycle();
            for (View view : textViewPlusArrayList) {
                if (view instanceof RecyclingImageView) {
                    Drawable drawable = ((RecyclingImageView) view).getDrawable();
                    if (drawable instanceof BitmapDrawable) {
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                        Bitmap bitmap = bitmapDrawable.getBitmap();
                        bitmap.recycle();
                        ((RecyclingImageView) view).setImageBitmap(null);
                    }
                }
            }
        }
    }

}
