/*
 * Shows quote titles in a grid, sizing each cell as a square derived from the screen width.
 * getView inflates a fresh cell on every call and casts the context to Activity to read the
 * display metrics, so the adapter must be created with an Activity.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.myhappy.R;

import data.Quote;

import java.util.List;

import view.TextViewPlus;

public class QuotesGridAdapter extends BaseAdapter{

    private Context context;
    private List<Quote> quoteArrayList;
    private LayoutInflater inflater;
    private String TAG = getClass().getName().toString();

    public QuotesGridAdapter(Context context, List<Quote> quoteArrayList){
        this.context = context;
        this.quoteArrayList = quoteArrayList;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return quoteArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return quoteArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the quote's own id rather than its position.
        return quoteArrayList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on every call and convertView is not reused.
        View view = inflater.inflate(R.layout.quotes_grid_item,parent,false);
        Quote quote = quoteArrayList.get(position);

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int width = metrics.widthPixels;

        Log.d(TAG, "Layout width in pixels" + width);

        // Each cell is three thirteenths of the screen width on each side; e.g. 1080 px gives 1080
        // / 13 = 83 by integer division, so the cell is 249 x 249 px.
        int mWidth =  width/13;

        // Inflating with the parent supplies the grid's layout params, which are cast to
        // AbsListView.LayoutParams before being resized.
        AbsListView.LayoutParams param = (AbsListView.LayoutParams)view.getLayoutParams();

        param.height = mWidth * 3;
        param.width = mWidth * 3;

        view.setLayoutParams(param);

        TextViewPlus textViewQuoteTitle = (TextViewPlus) view.findViewById(R.id.textViewQuoteTitle);
        textViewQuoteTitle.setText(quote.getTitle());

        return view;
    }

    public void setQuoteArrayList(List<Quote> quoteArrayList) {
        this.quoteArrayList = quoteArrayList;
        // Replaces the list by reference and redraws the grid.
        notifyDataSetChanged();
    }
}
