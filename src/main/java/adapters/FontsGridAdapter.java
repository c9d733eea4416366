/*
 * Backs a grid of font samples in which each cell shows a font's display name drawn in that same
 * font. Rows reuse their view through a Holder tag, and the font is set again on every bind, so a
 * recycled cell never keeps the previous font.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.myhappy.R;

import data.FontObject;

import java.util.ArrayList;

import view.TextViewPlus;

public class FontsGridAdapter extends BaseAdapter {

    private Context context;
    private String TAG = getClass().getName().toString();
    private LayoutInflater inflater;
    private ArrayList<FontObject> fontObjectArrayList;

    public FontsGridAdapter(Context context, ArrayList<FontObject> fontObjectArrayList){
        this.context = context;
        this.fontObjectArrayList = fontObjectArrayList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Unlike the drawer adapter there is no null check, so the list must be non-null.
        return fontObjectArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return fontObjectArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        FontObject fontObject = fontObjectArrayList.get(i);
        Holder holder;
        if(view == null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the item layout's root layout parameters are not
            // applied against the grid.
            view = inflater.inflate(R.layout.fonts_grid_layout_item,null);
            holder = new Holder();
            holder.textViewPlus = (TextViewPlus) view.findViewById(R.id.textView);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        holder.textViewPlus.setText(fontObject.getFontName());
        // The display name is shown as text, while getFontRealName is passed to setCustomFont to
        // choose the typeface.
        holder.textViewPlus.setCustomFont(context, fontObject.getFontRealName());
        return view;
    }

    /**
     * Static, so a holder keeps no reference to the adapter; it caches the cell's one text view.
     */
    public static class Holder {
        public TextViewPlus textViewPlus;
    }
}
