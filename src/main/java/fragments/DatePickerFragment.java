package fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import data.DateSelected;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Date picker of the add-contact form, opening on today. The argument "DATE" says which date is
 * picked (AppConfig.SET_BIRTHDAY or SET_DATE); the chosen day is sent as a DateSelected with
 * that type and the date as yyyy-MM-dd over the default EventBus.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public DatePickerFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so it is passed
        // unchanged.
        return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar date = Calendar.getInstance();
        // monthOfYear is zero-based like Calendar's, so no adjustment is needed. Picking March
        // arrives as 2 and is formatted as "-03-".
        date.set(year, monthOfYear, dayOfMonth);
        String selectedDate = new SimpleDateFormat("yyyy-MM-dd").format(date.getTime());
        // Arguments must be set before showing. Without them getArguments() is null and this
        // throws, and a missing "DATE" key gives 0.
        EventBus.getDefault().post(new DateSelected(selectedDate, getArguments().getInt("DATE")));
    }
}
