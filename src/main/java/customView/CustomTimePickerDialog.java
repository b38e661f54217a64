/*
 * Time picker dialog that snaps minutes to 30-minute slots, wraps hours into a set range and shows
 * the picked time in its title. onTimeChanged corrects the picker through setCurrentMinute and
 * setCurrentHour, and mIgnoreEvent marks the changes this code makes itself.
 */
package customView;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

public class CustomTimePickerDialog extends TimePickerDialog
{
	/**
	 * The default 0 to 23 range leaves every hour unchanged; the seven-argument constructor
	 * narrows it.
	 */
	private int startHour = 0;
	private int endHour = 23;
	public static final int TIME_PICKER_INTERVAL = 30;
	private boolean mIgnoreEvent = false;
	
	public CustomTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
		super(context, callBack, hourOfDay, minute, is24HourView);
	}
	
	public CustomTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView, int start, int end) {
		super(context, callBack, hourOfDay, minute, is24HourView);
		startHour = start;
		endHour = end;
	}
	
	@Override
	public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
		super.onTimeChanged(timePicker, hourOfDay, minute);
		
		// Uses the raw values before rounding, and only minute 0 is padded, so 9:05 shows as
		// "9:5".
		setTitle(hourOfDay + ":" + (minute == 0? "00" : minute));

		// The flag is set around the set call so that, if setting fires onTimeChanged again, the
		// nested call skips both corrections instead of recursing.
		if (!mIgnoreEvent) {
			minute = getRoundedMinute(minute);
			mIgnoreEvent = true;
			timePicker.setCurrentMinute(minute);
			mIgnoreEvent = false;
		}
	
		if (!mIgnoreEvent) {
			hourOfDay = getHourRange(hourOfDay);
			mIgnoreEvent = true;
			timePicker.setCurrentHour(hourOfDay);
			mIgnoreEvent = false;
		}
	}
	
	/**
	 * Wraps around: with range 8 to 20, hour 7 becomes 20 and hour 21 becomes 8.
	 */
	public int getHourRange(int hour)
	{
		if(hour < startHour)
			hour = endHour;
		else if(hour > endHour)
			hour = startHour;
		
		return hour;
	}
	
	/**
	 * With 30: minute 1 has floor 0 and is one above it, giving 30; 29 gives 0; 31 gives 60, which
	 * wraps to 0; 59 has floor 30 and gives 30.
	 */
	public static int getRoundedMinute(int minute) 
	{
		if ((minute % TIME_PICKER_INTERVAL) != 0) {
			int minuteFloor = minute - (minute % TIME_PICKER_INTERVAL);

			// one step up from a slot jumps to the next slot, anything else falls back to the lower slot
			minute = (minuteFloor + (minute == minuteFloor + 1 ? TIME_PICKER_INTERVAL : 0));

			if (minute == 60)
				minute = 0;
		}

		return minute;
	}
}
