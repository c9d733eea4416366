/*
 * Lists the layers of the edit screen in a drawer, one row per MyHappyLayerObject, labelled as a
 * text layer or an art layer by position. Tapping a row's remove icon removes that layer from the
 * screen's SquareRelativeLayout. The adapter then reloads its list from that layout, closes and
 * refills the drawer, and redraws. The constructor casts the activity to
 * EditHappyEditTextActivity, so it can only be built from that screen. getView also records a row
 * height for getItemHeight.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.android.myhappy.com.myhappy.EditHappyEditTextActivity;

import com.myhappy.R;

import data.MyHappyLayerObject;

import java.util.List;

import view.SquareRelativeLayout;
import view.TextViewPlus;

/**
 * Adapter for the list view
 */
public class DrawerItemsAdapter extends BaseAdapter {

    private Context context;
    private Activity activity;
    /**
     * Replaced in removeLayer by the layout's own list, so after a removal the rows follow the
     * layout's layers.
     */
    private List<MyHappyLayerObject> myHappyLayerObjectList;
    private SquareRelativeLayout squareRelativeLayout;

    public DrawerItemsAdapter(Activity activity, Context context, List<MyHappyLayerObject> myHappyLayerObjectList) {
        this.context = context;
        this.activity = activity;
        this.myHappyLayerObjectList = myHappyLayerObjectList;
        // The cast throws ClassCastException for any other activity, and the layout must exist in
        // its view tree or the next line fails.
        squareRelativeLayout = (SquareRelativeLayout) ((EditHappyEditTextActivity)activity).findViewById(R.id.squareRelativeLayout);
        squareRelativeLayout.setDrawingCacheEnabled(true);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of throwing.
        int count = 0;
        if(myHappyLayerObjectList != null) {
            count = myHappyLayerObjectList.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return myHappyLayerObjectList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder myViewHolder = null;
        MyHappyLayerObject drawerModel = null;

        // With a null or empty list, drawerModel stays null and convertView is returned unbound.
        if(myHappyLayerObjectList != null && myHappyLayerObjectList.size()>0){
            drawerModel = myHappyLayerObjectList.get(position);
        }

        if(drawerModel != null){
            if(convertView == null){
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.drawer_list_item, parent, false);
                myViewHolder = new MyViewHolder(convertView, position);
                convertView.setTag(myViewHolder);
            } else {
                myViewHolder = (MyViewHolder) convertView.getTag();
            }
            // A recycled row must remove the layer it currently shows
            myViewHolder.imgRemoveLayer.setTag(position);


            // Labels are 1-based: position 0 shows "<text_layer> 1", position 2 shows
            // "<text_layer> 3". A layer with non-empty text is a text layer, anything else is an
            // art layer.
            int layerNumber = position + 1;
            if(drawerModel.getText() != null && drawerModel.getText().length() > 0){
                myViewHolder.textViewPlus.setText(context.getString(R.string.text_layer) + " " + layerNumber);
            } else {
                myViewHolder.textViewPlus.setText(context.getString(R.string.art_layer) + " " + layerNumber);
            }

            // Rows alternate backgrounds: positions 0, 2, 4 are white and 1, 3, 5 are grey.
            if(position%2 == 1){
                myViewHolder.textViewPlus.setBackground(ContextCompat.getDrawable(activity, R.drawable.grey_layer_background_selector));
            } else {
                myViewHolder.textViewPlus.setBackground(ContextCompat.getDrawable(activity, R.drawable.white_layer_background_selector));
            }

            myViewHolder.imgRemoveLayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the tag at click time, not a captured position, so the tag set above
                    // decides which layer is removed.
                    int position = (Integer) view.getTag();
                    removeLayer(position);
                }
            });

            // Holds the height of the most recently bound row; a row that is freshly inflated and
            // not yet laid out reports 0.
            itemHeight = convertView.getHeight();
        }


        return convertView;
    }

    public int itemHeight;

    //Remove Layer
    private void removeLayer(int position) {
        // The order matters: the layout drops the layer, the list is re-read so getCount matches,
        // the drawer closes and is refilled, and notifyDataSetChanged redraws the rows.
        SquareRelativeLayout squareRelativeLayout = (SquareRelativeLayout) activity.findViewById(R.id.squareRelativeLayout);
        squareRelativeLayout.removeLayer(position);
        myHappyLayerObjectList = squareRelativeLayout.getTextObjectArrayList();
        ((EditHappyEditTextActivity)activity).closeDrawerLayout();
        ((EditHappyEditTextActivity)activity).populateEmptyDrawer();
        notifyDataSetChanged();
    }

    public int getItemHeight(){
        return itemHeight;
    }

    /**
     * Caches the row's two views; the position tags set here are later overwritten only on
     * imgRemoveLayer, in getView.
     */
    private class MyViewHolder{
        ImageView imgRemoveLayer;
        TextViewPlus textViewPlus;

        public MyViewHolder(View view, int position){
            textViewPlus = (TextViewPlus) view.findViewById(R.id.textViewPlusItem);
            imgRemoveLayer = (ImageView) view.findViewById(R.id.img_remove_layer);
            imgRemoveLayer.setTag(position);
            textViewPlus.setTag(position);
        }
    }
}
