/*
 * The bar's rectangle is recomputed on every draw and then read by the touch methods, so touches
 * only hit the bar after a first draw. getSections is the gate shared by drawing and touch: when
 * the bar is off, the adapter is not a SectionIndexer, or it has no sections, the list acts as a
 * plain ListView. The indexing flag is set by a down event inside the bar and cleared on up or
 * cancel; it darkens the bar and turns the whole gesture into section jumps.
 */
package view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * ListView with an index bar down its right edge instead of the framework fast scroller. The bar
 * lists the sections of the adapter (a SectionIndexer); touching or dragging along it jumps to the
 * first row of the section under the finger. setFastScrollEnabled switches the bar on and off.
 */
public class IndexableListView extends ListView {

    /**
     * False until setFastScrollEnabled(true) is called, from code or through the list's XML
     * attribute.
     */
    private boolean indexEnabled;
    private boolean indexing;
    private Paint indexPaint;
    private RectF indexBar = new RectF();

    public IndexableListView(Context context) {
        super(context);
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        // Also called by the ListView constructor, before the fields of this class are set.
        indexEnabled = enabled;
        invalidate();
    }

    @Override
    public boolean isFastScrollEnabled() {
        return indexEnabled;
    }

    /**
     * Returns null in each case where no bar should exist; callers treat null as "behave as a
     * plain list".
     */
    private Object[] getSections() {
        ListAdapter adapter = getAdapter();
        if (!indexEnabled || !(adapter instanceof SectionIndexer)) {
            return null;
        }
        Object[] sections = ((SectionIndexer) adapter).getSections();
        return sections == null || sections.length == 0 ? null : sections;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Object[] sections = getSections();
        if (sections == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        // A bar 20 dp wide, inset 4 dp from the right, top and bottom; for example, at density 2
        // and a width of 720 px it spans x 672 to 712.
        indexBar.set(getWidth() - 24 * density, 4 * density, getWidth() - 4 * density, getHeight() - 4 * density);
        // Created on the first draw that shows the bar and reused after that.
        if (indexPaint == null) {
            indexPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            indexPaint.setTextAlign(Paint.Align.CENTER);
        }
        // Translucent black, darker while a finger is on the bar.
        indexPaint.setColor(indexing ? 0x99000000 : 0x40000000);
        canvas.drawRoundRect(indexBar, 10 * density, 10 * density, indexPaint);
        float sectionHeight = indexBar.height() / sections.length;
        indexPaint.setColor(Color.WHITE);
        // Capped at 12 dp and at 90% of a slot; for example, a 400 px bar with 26 sections gives
        // 15.4 px slots and 13.8 px text.
        indexPaint.setTextSize(Math.min(12 * density, sectionHeight * 0.9f));
        for (int i = 0; i < sections.length; i++) {
            // ascent is negative, so this baseline puts the middle of the glyphs at the middle of
            // slot i.
            float baseline = indexBar.top + sectionHeight * i + (sectionHeight - indexPaint.ascent() - indexPaint.descent()) / 2;
            canvas.drawText(String.valueOf(sections[i]), indexBar.centerX(), baseline, indexPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking the down event when it lands on the bar keeps the rows from claiming the gesture;
        // onTouchEvent of this list then receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && getSections() != null && indexBar.contains(ev.getX(), ev.getY())) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Object[] sections = getSections();
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Decided only on down, so a drag that leaves the bar keeps jumping between sections
            // until the finger lifts.
            indexing = sections != null && indexBar.contains(ev.getX(), ev.getY());
        }
        if (!indexing || sections == null) {
            return super.onTouchEvent(ev);
        }
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            indexing = false;
        } else {
            // For example, with top 8, slots of 15.4 px and y 100: (100 - 8) / 15.4 = 5.97, which
            // gives section 5; the clamp keeps drags above or below the bar on the first or last
            // section.
            int section = (int) ((ev.getY() - indexBar.top) / (indexBar.height() / sections.length));
            section = Math.max(0, Math.min(sections.length - 1, section));
            // The adapter maps the section to its first row position, and the list scrolls there.
            setSelection(((SectionIndexer) getAdapter()).getPositionForSection(section));
        }
        // Redraws so the bar's colour follows the indexing flag.
        invalidate();
        return true;
    }
}
