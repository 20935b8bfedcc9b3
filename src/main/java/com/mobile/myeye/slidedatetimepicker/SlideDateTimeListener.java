/*
 * Callers subclass it and receive the picked moment, with seconds and milliseconds set to zero.
 */
package com.mobile.myeye.slidedatetimepicker;

import java.util.Date;

/** Told the date and time picked in a SlideDateTimePicker when its OK button is pressed. */
public abstract class SlideDateTimeListener {

	public abstract void onDateTimeSet(Date date);

}
