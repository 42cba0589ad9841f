/*
 * Compile-time constants: store flags, of which only FROM_SAMSUNG is true, plus numeric ids,
 * string keys, two toggle labels and a catalogue URL.
 */
package com.jalronex.bestfunnyringtones;

public class IConstants {

	public static final boolean FROM_AMAZON = false;
	public static final boolean FROM_SAMSUNG = true;
	public static final boolean FROM_LG = false;
	public static final boolean FROM_GOOGLE = false;
	public static final boolean FROM_OPERA = false;

	public static final int ALARM_ID = 564456445;
	/**
	 * Each key string is the same as its field name.
	 */
	public static final String ALARM_SECONDS = "ALARM_SECONDS";
	public static final String SELECTED_SOUNDS = "SELECTED_SOUNDS";
	public static final String ISRANDOM = "ISRANDOM";
	public static final String TIMER_TIME = "TIMER_TIME";
	public static final String ISLOOP = "ISLOOP";
	public static final String ISTIMERSTART = "ISTIMERSTART";
	public static final String TIMER_SETTIME = "TIMER_SETTIME";
	public static final String LOOP_TIMES = "LOOP_TIMES";
	public static final String TIMER_ALARM = "TIMER_ALARM";
	/**
	 * User-facing labels for turning random mode off and on.
	 */
	public static final String TURN_OFF = "Turn Random Off";
	public static final String TURN_ON = "Turn Random On";

	public static final int EXTRA_ALARM = 8565;
	public static final String OPERA_URL = "http://www.handster.com/catalog.php?vendor_id=54419";


}
