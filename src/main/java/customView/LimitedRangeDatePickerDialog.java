/*
 * Bounds a DatePickerDialog's picker by whole days, from the start of minDate's day to the last
 * millisecond of maxDate's day.
 */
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
		getDatePicker().setMinDate(dayStart(minDate).getTimeInMillis());
		Calendar maxDay = dayStart(maxDate);
		// The next day's start less 1 ms: a maxDate at 18:30 becomes 23:59:59.999 of that day, and
		// add rolls over month ends.
		maxDay.add(Calendar.DAY_OF_MONTH, 1);
		getDatePicker().setMaxDate(maxDay.getTimeInMillis() - 1);
	}

	/** The first moment of the calendar's day, so that the whole of the first day can be picked. */
	private static Calendar dayStart(Calendar calendar) {
		Calendar day = (Calendar) calendar.clone();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day;
	}
}
