/*
 * Builds a calendar view that inflates view_calendar and hosts a CalendarFragment in
 * fragment_holder. Styling read from XML attributes is written onto the PersianCalendarHelper
 * obtained from getInstance, and the listener setters store their listeners on that same helper.
 * The view keeps only the helper and the fragment reference.
 */
package ir.dradalio.ghamardaraghrab.persiancalendar;

import androidx.fragment.app.FragmentActivity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import calendarfragment.CalendarFragment;

import calendarhelper.PersianCalendarHelper;

import calendarlistener.OnDayClickListener;
import calendarlistener.OnDayLongClickListener;
import calendarlistener.OnMonthChangedListener;

import ir.dradalio.ghamardaraghrabb.R;

import styleable.StyleableAttrs;

public class PersianCalendarView extends FrameLayout
{

	public PersianCalendarHelper calendar;
	public CalendarFragment calendarFragment = null;

	public PersianCalendarView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.calendar = PersianCalendarHelper.getInstance(context);
		LayoutInflater.from(context).inflate(R.layout.view_calendar, this, true);
		// The numeric indexes are positions in StyleableAttrs.attrs. 12 gives the title font path
		// and 9 gives the day font path, both as asset paths.
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.attrs, 0, 0);
		if (a.hasValue(12))
		{
			Typeface typeface = Typeface.createFromAsset(context.getAssets(), a.getString(12));
			if (typeface != null)
			{
				calendar.titleTypeface = typeface;
			}
		}
		if (a.hasValue(9))
		{
			Typeface typeface = Typeface.createFromAsset(context.getAssets(), a.getString(9));
			if (typeface != null)
			{
				calendar.dayTypeface = typeface;
			}
		}
		// Text sizes fall back to 25 and 12 pixels when unset. The icons and colours fall back to
		// whatever the helper already holds.
		calendar.dayTextSize = a.getDimensionPixelSize(7, 25);
		calendar.eventTextSize = a.getDimensionPixelSize(8, 12);
		calendar.prevIconRes = a.getResourceId(11, calendar.prevIconRes);
		calendar.nextIconRes = a.getResourceId(10, calendar.nextIconRes);
		calendar.headerColor = a.getColor(1, calendar.headerColor);
		calendar.backgroundColor = a.getColor(0, calendar.backgroundColor);
		calendar.textColor = a.getColor(3, calendar.textColor);
		calendar.holidayColor = a.getColor(2, calendar.holidayColor);
		calendar.dividerColor = a.getColor(5, calendar.dividerColor);
		calendar.todayColor = a.getColor(4, calendar.todayColor);
		calendar.selectedColor = a.getColor(6, calendar.selectedColor);
		try
		{
			// If creating the fragment fails, calendarFragment stays null and is still passed to
			// replace below.
			calendarFragment = CalendarFragment.class.newInstance();
		} catch (InstantiationException e)
		{
			e.printStackTrace();
		} catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		setBackgroundColor(calendar.backgroundColor);
		// The context must be a FragmentActivity, otherwise this cast throws ClassCastException.
		final FragmentManager childFragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
		// The fragment is tagged with its class name. commit() is asynchronous, so the fragment is
		// attached after this constructor returns, not during it.
		childFragmentManager.beginTransaction().replace(R.id.fragment_holder, calendarFragment, CalendarFragment.class.getName()).commit();
		// The TypedArray is recycled only after every attribute has been read; it must not be read
		// after this line.
		a.recycle();
	}

	/**
	 * Listeners are kept on the helper rather than on this view.
	 */
	public void setOnDayClickedListener(OnDayClickListener onDayClickListener)
	{
		calendar.onDayClickListener = onDayClickListener;
	}

	public void setOnMonthChangedListener(OnMonthChangedListener onMonthChangedListener)
	{
		calendar.onMonthChangedListener = onMonthChangedListener;
	}

	public void setOnDayLongClickedListener(OnDayLongClickListener onDayLongClickListener)
	{
		calendar.onDayLongClickListener = onDayLongClickListener;
	}

	public PersianCalendarHelper getCalendar()
	{
		return calendar;
	}
}
