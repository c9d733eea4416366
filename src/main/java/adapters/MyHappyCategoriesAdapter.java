/*
 * Supplies list rows for happy categories, each with an image and a title, reusing rows through a
 * MyViewHolder kept in the view tag. For a non-empty image URL, Picasso loads the image with
 * download_ph while it loads and the bg_entry mipmap on failure. A null or empty URL shows
 * bg_entry directly. setMyHappyCategories replaces the list and redraws.
 */
package adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.myhappy.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.picasso.Picasso;

import data.MyHappyCategory;

import java.util.List;

import utils.Utils;

import view.TextViewPlus;

public class MyHappyCategoriesAdapter extends BaseAdapter
{
    private List<MyHappyCategory> myHappyCategories;
    private Context context;
    private DisplayImageOptions options;

    public MyHappyCategoriesAdapter(Context context, List<MyHappyCategory> myHappyCategories)
    {
        this.context = context;
        // The list is stored as given, so its size drives getCount until it is replaced.
        this.myHappyCategories = myHappyCategories;
    }

    @Override
    public int getCount()
    {
        return myHappyCategories.size();
    }

    @Override
    public Object getItem(int position)
    {
        return myHappyCategories.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final MyHappyCategory myHappyCategory = myHappyCategories.get(position);
        MyViewHolder myViewHolder;
        // A new row is inflated only when there is none to recycle; its holder goes into the tag
        // for later reuse.
        if (convertView == null)
        {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.myhappy_category_listview_item, parent, false);
            myViewHolder = new MyViewHolder(convertView);
            convertView.setTag(myViewHolder);
        }
        else
        {
            // A recycled row still shows its previous category until the image and title below are
            // overwritten.
            myViewHolder = (MyViewHolder) convertView.getTag();
        }

        // Both null and empty URLs take the else branch, which puts the fixed bg_entry image on
        // the row in place of whatever it showed before.
        if (myHappyCategory.getImageUrl() != null && myHappyCategory.getImageUrl().length() > 0)
        {
            Utils.Log("My Happy Categories image Path: ", myHappyCategory.getImageUrl());
            // Note the different drawables: download_ph shows while loading, and bg_entry, the
            // same image as the no-URL case, shows on failure.
            Picasso.with(context).load(myHappyCategory.getImageUrl()).placeholder(R.drawable.download_ph).error(R.mipmap.bg_entry).into(myViewHolder.imageView);
        }
        else
        {
            myViewHolder.imageView.setImageResource(R.mipmap.bg_entry);
        }
        // The title is set on every bind, so a recycled row never keeps the title of another
        // category.
        myViewHolder.textViewPlus.setText(myHappyCategory.getCategoryTitle());

        return convertView;
    }

    /**
     * Loads a category image into the holder's image view with Universal Image Loader and the
     * options field, logging the path first. The listener overrides only call the base class.
     */
    private void setMyHappyCategoryPicture(MyViewHolder viewHolder, final String path)
    {
        final ImageLoader imageLoader = ImageLoader.getInstance();
        Utils.Log("My Happy Categories image Path: ", path);

        imageLoader.displayImage(path, viewHolder.imageView, options, new SimpleImageLoadingListener()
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

    public void setMyHappyCategories(List<MyHappyCategory> myHappyCategories)
    {
        this.myHappyCategories = myHappyCategories;
        notifyDataSetChanged();
    }

    /**
     * Caches the image and title views so that recycled rows skip findViewById.
     */
    private class MyViewHolder
    {

        private ImageView imageView;

        private TextViewPlus textViewPlus;

        public MyViewHolder(View convertView)
        {
            imageView = (ImageView) convertView.findViewById(R.id.imageViewCategory);
            textViewPlus = (TextViewPlus) convertView.findViewById(R.id.textViewPlusCategoryTitle);
        }
    }
}
