/*
 * Supplies a RecyclerView with square artwork thumbnails loaded from the app's assets and keeps
 * track of one selected item. Each bound cell is sized to itemHeight on both axes and shows the
 * asset named at its position through the shared ImageLoader. Clicking a cell enables the add-art
 * button on the hosting activity, replaces the selection with that position and redraws the whole
 * list so that only the clicked cell shows as selected. getSelectedItemPosition then reads that
 * selection back.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.android.myhappy.com.myhappy.EditHappyEditTextActivity;

import com.myhappy.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import utils.Utils;

import view.SquareRelativeLayout;

public class ArtworkLayoutAdapter extends RecyclerView.Adapter<ArtworkLayoutAdapter.MyViewHolder> {
    private Context context;
    private Activity activity;
    private List<String> artWorks;
    public int itemHeight;
    /**
     * Holds at most one position, because the click handler clears the list before adding to it.
     */
    private ArrayList<Integer> selectedItemsArray = new ArrayList<Integer>();
    private SquareRelativeLayout squareRelativeLayout;


    /**
     * The activity must be an EditHappyEditTextActivity whose layout contains
     * squareRelativeLayout, otherwise the cast or the setDrawingCacheEnabled call fails.
     */
    public ArtworkLayoutAdapter(Activity activity, Context context, List<String> artWorks, int itemHeight) {
        this.context = context;
        this.activity = activity;
        this.artWorks = artWorks;
        this.itemHeight = itemHeight;
        squareRelativeLayout = (SquareRelativeLayout)((EditHappyEditTextActivity) activity).findViewById(R.id.squareRelativeLayout);
        squareRelativeLayout.setDrawingCacheEnabled(true);


    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgArtwork;
        public MyViewHolder(View convertView) {
            super(convertView);
            imgArtwork = (ImageView) convertView.findViewById(R.id.img_artwork);
            imgArtwork.setClickable(true);

        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.artwork_list_item, parent, false);
        return new MyViewHolder(convertView);
    }


    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, final int position) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int i = metrics.widthPixels / 8;
        int h = metrics.widthPixels / 4;
        Utils.Log("ARTWORK_SIZE", position + " ppp " + h);

        ImageLoader imageLoader = ImageLoader.getInstance();

        // Minimum and maximum are set to the same value on both axes, which fixes the image at
        // itemHeight by itemHeight whatever the size of the loaded bitmap.
        myViewHolder.imgArtwork.setMinimumHeight(itemHeight);
        myViewHolder.imgArtwork.setMaxHeight(itemHeight);

        myViewHolder.imgArtwork.setMinimumWidth(itemHeight);
        myViewHolder.imgArtwork.setMaxWidth(itemHeight);


        imageLoader.displayImage("assets://vectors/" + artWorks.get(position), myViewHolder.imgArtwork);

        Utils.Log("SELECTED_ARRAY", position + "  ->  " + selectedItemsArray.contains(position));
        // Selection is reapplied on every bind because holders are recycled and would otherwise
        // keep the previous item's selected state.
        myViewHolder.imgArtwork.setSelected(selectedItemsArray.contains(position));

        /**
         * on Artwork Image click listener
         */

        myViewHolder.imgArtwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                activity.findViewById(R.id.buttonPlusAddArt).setEnabled(true);

                selectedItemsArray.clear();

                selectedItemsArray.add(position);

                Utils.Log("SELECTED_ARRAY", " --------------------- ->  " + selectedItemsArray.toString());

                // A full refresh is needed because the previously selected cell may be anywhere in
                // the list and must be rebound to drop its selected state.
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        Utils.Log("ARTWORK_SIZE", artWorks.size() + "");
        return artWorks.size();
    }

    /**
     * Precondition: a cell has been clicked. With no selection, get(0) throws
     * IndexOutOfBoundsException.
     */
    public int getSelectedItemPosition() {
        return selectedItemsArray.get(0);
    }


}
