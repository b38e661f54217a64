package customView;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Calendar;

/**
 * A date picker that offers only the days from min to max.
 */
public class LimitedRangeDatePickerDialog extends DatePickerDialog
{
	public LimitedRangeDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth, Calendar minDate, Calendar maxDate) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
		getDatePicker().setMinDate(minDate.getTimeInMillis());
		getDatePicker().setMaxDate(maxDate.getTimeInMillis());
	}
}
