package view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView of an artwork layer on the SquareRelativeLayout canvas. The canvas tells these views
 * apart from the text layers and recycles their bitmaps itself (clearBitmaps). The view keeps its
 * picture while detached, because the canvas removes and re-adds a layer when it reuses it.
 */
public class RecyclingImageView extends ImageView {

    /**
     * For layers created in code.
     */
    public RecyclingImageView(Context context) {
        super(context);
    }

    /**
     * Used when the view is inflated from a layout; attrs holds its XML attributes.
     */
    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
