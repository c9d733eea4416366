/*
 * Feeds a grid with MyHappy items, one image view per cell. getView inflates a cell only when no
 * recycled one is passed in, and sizes that new cell to a third of the screen width both ways. For
 * every position it then loads the item's picture into the cell with Picasso.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.myhappy.R;
import com.squareup.picasso.Picasso;

import data.MyHappy;

import java.util.List;

/**
 * Grid of the happies of one template category: three square thumbnails per row, sized from the
 * screen width.
 */
public class MyHappyCategoryGridViewAdapter extends BaseAdapter {

    private Context context;
    private List<MyHappy> myHappyList;

    public MyHappyCategoryGridViewAdapter(Context context, List<MyHappy> myHappyList) {
        this.context = context;
        this.myHappyList = myHappyList;
    }

    /**
     * Replaces the list and redraws the grid.
     */
    public void setMyHappyList(List<MyHappy> myHappyList) {
        this.myHappyList = myHappyList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return myHappyList.size();
    }

    @Override
    public Object getItem(int position) {
        return myHappyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.my_happy_gridview_item, parent, false);
            // The context is cast to Activity to reach the display, so it must be one; sizing runs
            // only for new cells, and recycled cells keep the size they were given here.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            AbsListView.LayoutParams gridItemParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
            // Set on the cell's own layout params: a screen 1080 pixels wide gives cells of 360 by
            // 360.
            gridItemParams.width = displayMetrics.widthPixels / 3;
            gridItemParams.height = displayMetrics.widthPixels / 3;
        }
        ImageView imageViewMyHappy = (ImageView) convertView.findViewById(R.id.imageview_my_happy_gridview_item);
        MyHappy myHappy = myHappyList.get(position);
        // The thumbnail is preferred; a null or empty one falls back to the full image URL.
        String url = myHappy.getThumbnail() != null && myHappy.getThumbnail().length() > 0
                ? myHappy.getThumbnail() : myHappy.getImageUrl();
        // The same drawable shows while loading and after a failed load.
        Picasso.with(context).load(url).placeholder(R.drawable.download_ph).error(R.drawable.download_ph)
                .into(imageViewMyHappy);
        return convertView;
    }
}
