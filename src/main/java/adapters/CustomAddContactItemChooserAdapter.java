/*
 * Shows the strings of an array resource as a list of choice rows. The last row becomes a text
 * field unless its text is "department", compared without regard to case. Text typed in that field
 * is stored as the adapter's custom value, which getCustomItemValue returns. That value stays null
 * until the field's text first changes.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.myhappy.R;

/**
 * Class that the option chooser by default in add contact tab
 * 
 * 
 */
public class CustomAddContactItemChooserAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Activity mActivity;
	private String[] customItemsChooserList;
	private String customItemValue;

	public CustomAddContactItemChooserAdapter(Activity activity, int customResArray) {
		mActivity = activity;
		customItemsChooserList = activity.getResources().getStringArray(customResArray);
		inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		// The row count equals the length of the resource array. With an empty array the list has
		// no rows and no editable field.
		return customItemsChooserList.length;
	}

	@Override
	public Object getItem(int position) {
		return customItemsChooserList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is not reused, so each returned row
		// gets its own views and its own text watcher.
		View itemRowView = inflater.inflate(R.layout.list_view_custom_chooser_item_layout, parent,
				false);
		TextView txtCustomItemTitle = (TextView) itemRowView
				.findViewById(R.id.txt_view_custom_list_item_title);
		final EditText etxtCustomItemTitle = (EditText) itemRowView
				.findViewById(R.id.etxt_view_custom_list_item_title);

		// the last item, unless it is "department", is an editable custom value
		if (position == customItemsChooserList.length - 1
				&& !customItemsChooserList[position].toLowerCase().equals(
						"department".toLowerCase())) {

			etxtCustomItemTitle.setVisibility(View.VISIBLE);
			txtCustomItemTitle.setVisibility(View.GONE);
			// The array's own last string is shown as the hint, so the field starts empty.
			etxtCustomItemTitle.setHint(customItemsChooserList[position]);

			etxtCustomItemTitle.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Holds the latest text of the editable row. If the list rebuilds that row,
					// the new field starts empty while this value still holds the old text.
					customItemValue = s.toString();
				}
			});
		} else {
			etxtCustomItemTitle.setVisibility(View.GONE);
			txtCustomItemTitle.setVisibility(View.VISIBLE);
			txtCustomItemTitle.setText(customItemsChooserList[position]);
		}

		return itemRowView;
	}

	public String getCustomItemValue() {
		return customItemValue;
	}

}
