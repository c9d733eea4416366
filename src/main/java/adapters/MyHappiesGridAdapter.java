/*
 * Supplies square thumbnail cells for a grid of happies, three cells across the screen width.
 * Cells are reused through a ViewHolderItem kept in the view's tag. A cell is inflated and sized
 * from the display width only when convertView is null. Every call then loads the item's thumbnail
 * URL with Picasso, showing download_ph while it loads and on error. The context must be an
 * Activity, because the first inflation casts it to read the display metrics.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.myhappy.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.picasso.Picasso;

import data.MyHappyListObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import utils.SharePreferencesFunctions;
import utils.Utils;

public class MyHappiesGridAdapter extends BaseAdapter
{

    private ArrayList<MyHappyListObject> myHappyArrayList;
    private Context context;
    private DisplayImageOptions options;

    public MyHappiesGridAdapter(Context context, ArrayList<MyHappyListObject> myHappyArrayList)
    {
        this.context = context;
        // The list is stored as given; setMyHappyArrayList swaps it and triggers a redraw.
        this.myHappyArrayList = myHappyArrayList;
    }

    @Override
    public int getCount()
    {
        return myHappyArrayList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return myHappyArrayList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        MyHappyListObject myHappyListObject = myHappyArrayList.get(position);
        ViewHolderItem viewHolderItem;
        // Sizing happens only for newly inflated cells. A recycled cell keeps the size set when it
        // was first created, which matches because the display width does not change between
        // calls.
        if (convertView == null)
        {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.my_happy_gridview_item, parent, false);
            viewHolderItem = new ViewHolderItem(convertView);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            AbsListView.LayoutParams gridItemParams = (AbsListView.LayoutParams) convertView.getLayoutParams();

            // Three square items per row
            gridItemParams.height = displayMetrics.widthPixels / 3;
            // Uses integer division: a 1080-pixel-wide display gives 360 by 360 cells, while 1000
            // pixels gives 333 by 333 and the remainder is dropped.
            gridItemParams.width = displayMetrics.widthPixels / 3;
            // The cell's own layout params object is also given to the image view, so the image
            // takes the same square size.
            viewHolderItem.imageViewMyHappy.setLayoutParams(gridItemParams);
            convertView.setTag(viewHolderItem);
        }
        else
        {
            // A recycled cell brings its holder in the tag, so the image view is not looked up
            // again.
            viewHolderItem = (ViewHolderItem) convertView.getTag();
        }
        String authToken = SharePreferencesFunctions.getAuthTokenFromSharedPreferences(context);
        String application_version = SharePreferencesFunctions.getApplicationVersionFromSharedPreferences(context);
        try
        {
            // Both values are URL-encoded as UTF-8. UTF-8 is a required charset in Java, so the
            // catch only prints the stack trace.
            authToken = URLEncoder.encode(authToken, "UTF-8");
            application_version = URLEncoder.encode(application_version, "UTF-8");
        }
        catch (UnsupportedEncodingException ueex)
        {
            ueex.printStackTrace();
        }
        String myHappyUrlThumb = myHappyListObject.getHappyThumbUrl();
        Utils.Log("My Happy url: ", myHappyUrlThumb);
        // Resizes to the image view's layout width and its current height, with download_ph as
        // both placeholder and error image. Picasso replaces any earlier request for a reused
        // image view, so an old thumbnail does not land in a recycled cell.
        Picasso.with(context).load(myHappyUrlThumb).resize(viewHolderItem.imageViewMyHappy.getLayoutParams().width, viewHolderItem.imageViewMyHappy.getHeight()).placeholder(R.drawable.download_ph).error(R.drawable.download_ph).into(viewHolderItem.imageViewMyHappy);
        return convertView;
    }

    /**
     * Loads a path into an image view with Universal Image Loader, using the options field. Every
     * listener override simply defers to the base class.
     */
    private void setMyHappyImage(final ImageView imageView, final String path)
    {
        final ImageLoader imageLoader = ImageLoader.getInstance();

        imageLoader.displayImage(path, imageView, options, new SimpleImageLoadingListener()
        {
            @Override
            public void onLoadingStarted(String imageUri, View view)
            {
                super.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason)
            {
                super.onLoadingFailed(imageUri, view, failReason);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
            {
                super.onLoadingComplete(imageUri, view, loadedImage);
            }
        });
    }

    public void setMyHappyArrayList(ArrayList<MyHappyListObject> myHappyArrayList)
    {
        this.myHappyArrayList = myHappyArrayList;
        notifyDataSetChanged();
    }


    /**
     * Caches the image view lookup so that recycled cells skip findViewById.
     */
    private class ViewHolderItem
    {
        ImageView imageViewMyHappy;

        public ViewHolderItem(View convertView)
        {
            imageViewMyHappy = (ImageView) convertView.findViewById(R.id.imageview_my_happy_gridview_item);
        }
    }
}
