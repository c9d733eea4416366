package view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even spacing for a grid of columnCount columns: spacingPx between columns and between rows,
 * nothing at the outer edges, and every column the same width.
 */
public class ItemDecorationAlbumColumns extends RecyclerView.ItemDecoration {

    private int spacingPx;
    private int columnCount;

    /**
     * columnCount must be at least 1, since the offsets divide by it and the column is the
     * position modulo it.
     */
    public ItemDecorationAlbumColumns(int spacingPx, int columnCount) {
        this.spacingPx = spacingPx;
        this.columnCount = columnCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % columnCount;
        // Each column gives up the same share of the spacing, e.g. 3 columns and 9 px: 0+6, 3+3,
        // 6+0, so both gaps are 9 px.
        outRect.left = column * spacingPx / columnCount;
        outRect.right = spacingPx - (column + 1) * spacingPx / columnCount;
        // The first row gets no top offset, so the grid starts flush at the top; every later row
        // sits spacingPx below the one above.
        if (position >= columnCount) {
            outRect.top = spacingPx;
        }
    }
}
