package adapters;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.myhappy.R;

import data.MyHappy;

import java.util.ArrayList;

import utils.Utils;

/**
 * Class that is adding dynamically an empty box with an image or an empty box without image to MyHappy
 * grid adapter
 * 
 */
public class CreateMyHappyGridAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MyHappy> myHappyArrayList;

	public CreateMyHappyGridAdapter(Context context, ArrayList<MyHappy> myHappyArrayList) {
		this.context = context;
		this.myHappyArrayList = myHappyArrayList;
	}

	@Override
	public int getCount() {
		// Reports an endless count, so the grid keeps asking for more boxes and getItem past the
		// end of the list throws.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return myHappyArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// This method is called while populating my happy grid, it will hold the view for each box
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderItem viewHolder;
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.my_happy_gridview_item, parent, false);
			viewHolder = new ViewHolderItem();

			// Get Device Screen Size
			WindowManager windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			int width = display.getWidth(); // Deprecated

			// Display correctly the my happy boxes inside the layout
			AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
			// Square boxes a quarter of the screen wide, e.g. 1080 px gives 270 x 270.
			params.height = width / 4;
			params.width = width / 4;

			viewHolder.imageViewMyHappy = (ImageView) convertView
					.findViewById(R.id.imageview_my_happy_gridview_item);
			convertView.setTag(viewHolder);
		} else {
			// Recycled boxes are rebound below with the image of their current position.
			viewHolder = (ViewHolderItem) convertView.getTag();
		}

		// Check if the current box has an image; the endless grid repeats the list
		if (myHappyArrayList.size() > 0
				&& myHappyArrayList.get(position % myHappyArrayList.size()).getImageDrawable() != null) {
			Utils.Log("HHHH",
					myHappyArrayList.size() + "  ... " + position + " -- "
							+ myHappyArrayList.get(position % myHappyArrayList.size()).getImageDrawable());
			viewHolder.imageViewMyHappy
					.setImageDrawable(myHappyArrayList.get(position % myHappyArrayList.size()).getImageDrawable());
			viewHolder.imageViewMyHappy.setVisibility(View.VISIBLE);
		} else {
			viewHolder.imageViewMyHappy.setImageDrawable(null);
		}

		return convertView;
	}

	static class ViewHolderItem {
		ImageView imageViewMyHappy;

	}
}
