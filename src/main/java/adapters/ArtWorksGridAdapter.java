/*
 * Shows each file name in artWorks as a square image centred in its grid cell, loaded by Universal
 * Image Loader from the vectors folder of the assets. Each cell is a RelativeLayout holding one
 * ImageView through MyViewHolder, and recycled cells get their holder back from the view tag.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ArtWorksGridAdapter extends BaseAdapter {

    private Context context;

    private List<String> artWorks;
    private int size;


    public ArtWorksGridAdapter(Context context, List<String> artWorks) {
        this.context = context;
        this.artWorks = artWorks;
        // The context must be an Activity, since the cast is needed to read display metrics.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity)context).getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);
        // The image side is an eighth of the screen width: 1080 pixels gives 135-pixel squares.
        size = displayMetrics.widthPixels/8;
    }

    @Override
    public int getCount() {
        return artWorks.size();
    }

    @Override
    public Object getItem(int position) {
        return artWorks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MyViewHolder holder;
        // Cast before the null check; a null convertView yields a null layout that is replaced
        // below.
        RelativeLayout layout = (RelativeLayout) convertView;
        if (convertView == null) {
            layout = new RelativeLayout(context);
            layout.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.MATCH_PARENT));
            layout.setId(position+100);
            holder = new MyViewHolder(layout);
            holder.imageView.setLayoutParams(layout.getLayoutParams());
            // These centred size-by-size params replace the ones set on the image view just
            // before.
            RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(size, size);
            mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            holder.imageView.setLayoutParams(mLayoutParams);
            layout.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Loading runs on every bind, so a recycled cell shows the image for its new position.
        imageLoader.displayImage("assets://vectors/" + artWorks.get(position), holder.imageView);

        return layout;
    }
    private class MyViewHolder {
        /**
         * Built with the adapter's context; the constructor adds it to the cell, so each holder is
         * paired with one layout.
         */
        private ImageView imageView = new ImageView(context);

        public MyViewHolder(RelativeLayout relativeLayout) {
            relativeLayout.addView(imageView);
        }
    }
}
