/*
 * Fills a RecyclerView grid with happy thumbnails, one cell per MyHappyListObject, loaded through
 * Picasso. Each view holder registers itself as the click listener of its cell and forwards the
 * adapter position to the OnMyHappyItemClickListener passed to the constructor, so the host
 * decides what a tap does. The list is held by reference and swapped through setMyHappyArrayList,
 * which redraws the grid.
 */
package adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.myhappy.R;
import com.squareup.picasso.Picasso;

import data.MyHappyListObject;

import java.util.ArrayList;
import java.util.List;

import utils.Utils;

public class MyHappyRecyclerViewGridAdapter extends RecyclerView.Adapter<MyHappyRecyclerViewGridAdapter.MyHappyViewHolder> {

    private static final String TAG = MyHappyRecyclerViewGridAdapter.class.getSimpleName();
    private Context mContext;
    private List<MyHappyListObject> mDataHappyList;
    private LayoutInflater mInflater;

    private OnMyHappyItemClickListener mListener;

    public MyHappyRecyclerViewGridAdapter(Context context,
                                          ArrayList<MyHappyListObject> happiesList, OnMyHappyItemClickListener listener) {
        mContext = context;
        mDataHappyList = happiesList;
        // The inflater is obtained once from the context and reused by every onCreateViewHolder
        // call.
        mInflater = LayoutInflater.from(mContext);
        this.mListener = listener;
    }

    @Override
    public MyHappyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.my_happy_gridview_item, parent, false);
        return new MyHappyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyHappyViewHolder holder, int position) {
        // Picasso's into() replaces any earlier request on the recycled ImageView, so a reused
        // cell ends up showing its own thumbnail; download_ph covers both loading and failure.
        String imageUrl = mDataHappyList.get(position).getHappyThumbUrl();
        Utils.Log("MY Happies Grid Adapter: ", mDataHappyList.get(position).getHappyThumbUrl());
        Utils.Log("My Happy url: ", imageUrl);
        Picasso.with(mContext)
                .load(imageUrl)
                .placeholder(R.drawable.download_ph)
                .error(R.drawable.download_ph)
                .into(holder.mImageViewHappyThumb);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero cells rather than an exception, so the adapter can exist before
        // any data is set.
        int size = 0;
        if (mDataHappyList != null) {
            size = mDataHappyList.size();
        }
        return size;
    }

    public void setMyHappyArrayList(ArrayList<MyHappyListObject> myHappyArrayList) {
        this.mDataHappyList = myHappyArrayList;
        notifyDataSetChanged();
    }


    public class MyHappyViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        ImageView mImageViewHappyThumb;

        public MyHappyViewHolder(View itemView) {
            super(itemView);

            mImageViewHappyThumb = (ImageView) itemView.findViewById(R.id.imageview_my_happy_gridview_item);
            // The whole cell is the click target, not only the image inside it.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // The position is read at click time rather than captured at bind, so it follows the
            // current data; while the layout is updating it can be RecyclerView.NO_POSITION, which
            // is -1.
            Utils.Log(TAG, "Grid item clicked: " + getAdapterPosition());
            mListener.onGridItemSelected(getAdapterPosition());
        }
    }

    /**
     * Implemented by the host to react to a tapped cell, given its position in the list.
     */
    public interface OnMyHappyItemClickListener {
        void onGridItemSelected(int position);
    }
}
