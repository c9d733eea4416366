/*
 * A horizontal scroll view that passes every change in scroll position to an optional listener
 * object, then lets the normal scroll handling run.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class TabHostHorizontalScrollView extends HorizontalScrollView{

    /**
     * Null by default. While it is null, scroll changes go only to the superclass.
     */
    private ScrollViewScrollChangeResponseManager scrollChangeResponseManager;
    
    public TabHostHorizontalScrollView(Context context) {
        super(context);
    }

    public TabHostHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabHostHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * The listener is called before super, so it sees the new offsets (l, t) and the old offsets
     * (oldl, oldt) before the base view handles them.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if(scrollChangeResponseManager != null){
            scrollChangeResponseManager.onScrollChange(l, t, oldl, oldt);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public ScrollViewScrollChangeResponseManager getScrollChangeResponseManager() {
        return scrollChangeResponseManager;
    }

    public void setScrollChangeResponseManager(ScrollViewScrollChangeResponseManager scrollChangeResponseManager) {
        this.scrollChangeResponseManager = scrollChangeResponseManager;
    }


}
