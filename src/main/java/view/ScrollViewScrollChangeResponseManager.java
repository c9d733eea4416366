/*
 * Callback that receives a scroll view's new and previous x and y scroll offsets.
 */
package view;

public interface ScrollViewScrollChangeResponseManager {

    public void onScrollChange(int x,int y, int oldx, int oldy);
}
