/*
 * onDraw clips the canvas to a circle, lets ImageView draw the picture inside it, then strokes the
 * ring on top. The two setters only store the value and call invalidate, so a change appears on
 * the next draw.
 */
package view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its picture (bitmap, drawable or colour) cropped to the largest circle that
 * fits the view, with an optional ring of setBorderWidth pixels in setBorderColor around it.
 */
public class CircleImageView extends ImageView {

    private Path clipPath = new Path();
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int borderWidth = 0;

    public CircleImageView(Context context) {
        super(context);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // CENTER_CROP makes the picture cover the whole view, so the circle has no empty edges; a
        // scale type set later replaces it.
        setScaleType(ScaleType.CENTER_CROP);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.BLACK);
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        borderPaint.setColor(borderColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // For example, a 200x120 view gives a circle of radius 60 centred at (100, 60).
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        clipPath.reset();
        clipPath.addCircle(centerX, centerY, radius, Path.Direction.CW);
        // save and restore confine the clip to the picture, so the ring drawn afterwards is not
        // cut by it.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
        if (borderWidth > 0) {
            borderPaint.setStrokeWidth(borderWidth);
            // A stroke is centred on its path, so the radius is inset by half the width: radius 60
            // with width 4 draws at 58 and covers 56 to 60, inside the view.
            canvas.drawCircle(centerX, centerY, radius - borderWidth / 2f, borderPaint);
        }
    }
}
