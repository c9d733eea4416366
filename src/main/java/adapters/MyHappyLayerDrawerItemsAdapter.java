/*
 * Lists the layers of the happy being edited in a drawer. Each row is labelled as a text or art
 * layer with a 1-based number and has an alternating background. The adapter is bound to
 * EditHappyEditTextActivity: the constructor casts the activity and looks up the
 * SquareRelativeLayout whose layers this list mirrors. Tapping a row hands that layer's index to
 * the layout for touch handling and closes the drawer. Tapping the remove icon deletes the layer
 * from the layout, reloads the list from the layout and redraws, unless an edit is in progress.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import app.android.myhappy.com.myhappy.EditHappyEditTextActivity;

import com.myhappy.R;

import data.MyHappyLayerObject;

import java.util.List;

import view.SquareRelativeLayout;
import view.TextViewPlus;

public class MyHappyLayerDrawerItemsAdapter extends RecyclerView.Adapter<MyHappyLayerDrawerItemsAdapter.MyViewHolder> {
    public int itemHeight;
    private SquareRelativeLayout squareRelativeLayout;
    private List<MyHappyLayerObject> myHappyLayerObjectList;
    private Context context;
    private Activity activity;

    public MyHappyLayerDrawerItemsAdapter(Activity activity, Context context, List<MyHappyLayerObject> myHappyLayerObjectList) {
        this.context = context;
        this.activity = activity;
        this.myHappyLayerObjectList = myHappyLayerObjectList;
        // The activity must be an EditHappyEditTextActivity whose view hierarchy already contains
        // squareRelativeLayout, because the result is used on the next line.
        this.squareRelativeLayout = (SquareRelativeLayout) ((EditHappyEditTextActivity) activity).findViewById(R.id.squareRelativeLayout);
        this.squareRelativeLayout.setDrawingCacheEnabled(true);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.drawer_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, final int position) {
        MyHappyLayerObject myHappyLayerObject = myHappyLayerObjectList.get(position);
        // Labels are 1-based, so position 0 is shown as layer 1.
        final int itemNumber = position + 1;
        // A layer with non-empty text is labelled a text layer; null or empty text marks an art
        // layer.
        if (myHappyLayerObject.getText() != null && myHappyLayerObject.getText().length() > 0) {
            myViewHolder.textViewPlus.setText(context.getString(R.string.text_layer) + " " + itemNumber);
        } else {
            myViewHolder.textViewPlus.setText(context.getString(R.string.art_layer) + " " + itemNumber);
        }
        //set alternative colors
        if (position % 2 == 1) {
            // Position 0 gets white, position 1 grey, position 2 white, and so on.
            myViewHolder.textViewPlus.setBackground(ContextCompat.getDrawable(activity, R.drawable.grey_layer_background_selector));
        } else {
            myViewHolder.textViewPlus.setBackground(ContextCompat.getDrawable(activity, R.drawable.white_layer_background_selector));
        }

        myViewHolder.imgRemoveLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time. After a removal, notifyDataSetChanged
                // rebinds every row, so the captured positions match the reloaded list.
                removeLayer(position);
            }
        });
        myViewHolder.textViewPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row index is passed to the layout as the layer to handle touches for, so
                // list order must match the layout's layer order.
                squareRelativeLayout.setOnTouchListenerForTextView(position);
                ((EditHappyEditTextActivity) activity).closeDrawerLayout();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        int size = 0;
        if (myHappyLayerObjectList != null) {
            size = myHappyLayerObjectList.size();
        }
        return size;
    }

    /**
     * While the activity reports an active edit, removal is refused and a toast is shown instead.
     */
    private void removeLayer(final int position) {
        if (!((EditHappyEditTextActivity) activity).isEditActive()) {
            SquareRelativeLayout squareRelativeLayout = (SquareRelativeLayout) activity.findViewById(R.id.squareRelativeLayout);
            squareRelativeLayout.removeLayer(position);
            // After removal the list is replaced with the layout's own list, so the rows follow
            // the layout's new count and order rather than being edited here.
            myHappyLayerObjectList = squareRelativeLayout.getTextObjectArrayList();
            ((EditHappyEditTextActivity) activity).closeDrawerLayout();
            ((EditHappyEditTextActivity) activity).populateEmptyDrawer();
            notifyDataSetChanged();
        } else {
            Toast.makeText(context, context.getString(R.string.txt_message_remove_layer), Toast.LENGTH_SHORT).show();
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextViewPlus textViewPlus;
        ImageView imgRemoveLayer;

        public MyViewHolder(View view) {
            super(view);
            textViewPlus = (TextViewPlus) view.findViewById(R.id.textViewPlusItem);
            imgRemoveLayer = (ImageView) view.findViewById(R.id.img_remove_layer);
        }
    }
}
