/*
 * Holds a WorkManager worker and the static notification helpers for a Persian calendar app.
 * doWork does nothing, so the real work is the static entry point showDailyNotifications. It looks
 * up tomorrow's event, may show a special-day notification, may show a day summary notification,
 * and at most every four hours calls fetchAds. fetchAds reads a JSON list over Volley and posts
 * one notification per ad id above the last one seen, keeping its progress in G.preferences under
 * "last_req_ads" and "ads_id". All helpers use G.context, and the static PendingIntents are built
 * from it when the class is initialised, so G.context must already be set then.
 */
package ir.dradalio.ghamardaraghrab.Services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import dates.PersianDate;

import calendarhelper.PersianCalendarHelper;

import database.EventDatabaseHelper;

import ir.dradalio.ghamardaraghrab.Activities.ActivityMain;
import ir.dradalio.ghamardaraghrab.Global.G;
import ir.dradalio.ghamardaraghrabb.R;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.Response;

import androidx.core.app.NotificationCompat;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobService extends Worker
{
	/**
	 * Shared across fetchAds calls so the previous queue can be stopped before a new one replaces
	 * it.
	 */
	public static RequestQueue requestQueue;
	@SuppressLint("StaticFieldLeak")
	public static Intent mainActivityIntent = new Intent(G.context, ActivityMain.class);
	/**
	 * Distinct request codes 123 and 321 keep these as two separate PendingIntents, even though
	 * both open the same activity intent.
	 */
	public static PendingIntent ghamarNotificationIntent = PendingIntent.getActivity(G.context, 123, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	public static PendingIntent normalNotificationIntent = PendingIntent.getActivity(G.context, 321, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

	public JobService(Context appContext, WorkerParameters params)
	{
		super(appContext, params);
	}

	/**
	 * Reports success without doing anything.
	 */
	@Override
	public ListenableWorker.Result doWork()
	{
		return ListenableWorker.Result.success();
	}

	public static void showAdNotification(int id, String title, String message, String uri)
	{
		final Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		// All ads share request code 520. Intent matching compares the data URI, so ads with
		// different links still get separate PendingIntents.
		PendingIntent webIntentPI = PendingIntent.getActivity(G.context, 520, webIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(G.context, "ghamar_ads");
		notificationBuilder.setAutoCancel(true);
		notificationBuilder.setContentIntent(webIntentPI);
		// Title and text are cut to at most 5120 characters
		notificationBuilder.setContentTitle(title);
		notificationBuilder.setContentText(message);
		notificationBuilder.setOngoing(false);
		notificationBuilder.setSmallIcon(R.drawable.scorpio);
		notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
		final NotificationManager notificationManager = (NotificationManager) G.context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification channels exist only from API 26. Creating a channel with an id that already
		// exists doesn't add a second one, so this runs on every call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			NotificationChannel notificationChannel = new NotificationChannel("ghamar_ads", "ghamar dar aghrab ad", NotificationManager.IMPORTANCE_DEFAULT);
			notificationManager.createNotificationChannel(notificationChannel);
		}
		// The 1000 offset keeps ad notifications apart from the fixed ids 0 and 1 used by
		// showNotification; ad id 7 becomes notification 1007.
		notificationManager.notify(id + 1000, notificationBuilder.build());
	}

	public static void showDailyNotifications()
	{
		final PersianCalendarHelper calendarHelper = PersianCalendarHelper.getInstance(G.context);
		final PersianDate today = calendarHelper.getToday();
		// Day number of tomorrow, wrapping to 1 of the next month after the last day of the month
		final int day;
		int month = today.month, year = today.year;
		// The code treats months 1 to 6 as 31 days and 7 to 12 as 30. Day 31 of month 6 gives 1/7
		// in the same year; day 30 of month 12 gives 12 % 12 + 1 = 1 and the year plus one.
		if ((today.day == 30 && today.month > 6) || (today.day == 31 && today.month <= 6))
		{
			day = 1;
			month = today.month % 12 + 1;
			year = month == 1 ? today.year + 1 : today.year;
		}
		else
		{
			day = today.day + 1;
		}
		// A null title means tomorrow has no event. The special notification needs both an event
		// and the "NotificationGhamar" setting, which defaults to on.
		if (EventDatabaseHelper.getInstance(G.context).getEventTitle(day, month, year) != null)
		{
			if (G.context.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("NotificationGhamar", true))
			{
				RemoteViews ghamarNotification = new RemoteViews(G.context.getPackageName(), R.layout.spacial_day_notifications);
				ghamarNotification.setImageViewResource(R.id.imageView4, R.drawable.scorpio);
				ghamarNotification.setTextViewText(R.id.txt_persian_date1, EventDatabaseHelper.getInstance(G.context).getEventTitle(day, month, year));
				showNotification(ghamarNotification);
			}
		}
		// The daily summary depends only on the "Notification" setting, which defaults to on, and
		// is shown whether or not tomorrow has an event.
		if (G.context.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("Notification", true))
		{

			final RemoteViews normalNotification = new RemoteViews(G.context.getPackageName(), R.layout.normall_day_notifications);
			final String title = calendarHelper.getDayName(today);
			final String subtitle = calendarHelper.getName(today.getWeekDayIndex()) + " " + calendarHelper.getMonthName(today) + " " + calendarHelper.getName(today.getSeasonIndex());
			normalNotification.setTextViewText(R.id.txt_persian_date, title + " " + subtitle);

			// An empty event text for today is replaced by a fixed Persian message.
			normalNotification.setTextViewText(R.id.txt_persian_event, calendarHelper.getEventText(today, false).equalsIgnoreCase("") ? "امروز هیچ رویدادی وجود ندارد" : calendarHelper.getEventText(today, false));
			normalNotification.setTextViewText(R.id.txt_day, G.toPersianDigits(String.valueOf(today.day)));
			showNotification(normalNotification);
		}
		// With no stored time the default 0 makes the gap huge, so the first call always fetches.
		long lastTime = G.preferences.getLong("last_req_ads", 0);
		// Ads are requested at most once every four hours
		final int TIME_PERIOD = 14400000;
		long now = System.currentTimeMillis();
		// A last request at time T followed by a call at T plus 3 hours skips the fetch; a call at
		// T plus 4 hours fetches.
		if (now - lastTime >= TIME_PERIOD)
		{
			fetchAds();
		}
	}

	public static void fetchAds()
	{
		if (requestQueue != null)
			requestQueue.stop();
		requestQueue = Volley.newRequestQueue(G.context);
		final Request<String> volleyRequest = new StringRequest(Request.Method.GET, "https://calendar-ads.example/ghamar_ads/ads.php", new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				try
				{
					// The timestamp is written on any successful HTTP response, before parsing, so
					// a malformed body still delays the next fetch by four hours. Network errors
					// don't write it, so the next daily call tries again.
					G.preferences.edit().putLong("last_req_ads", System.currentTimeMillis()).apply();
					// The ads_id value is read once. Every item is compared with this starting
					// value, not with ids written during the loop. With a stored 5 and ids [8, 6],
					// both ads are shown and ads_id ends as 6.
					int id = G.preferences.getInt("ads_id", 0);
					JSONArray result = new JSONArray(response);
					for (int i = 0; i < result.length(); i++)
					{
						// Each item has its own try, so one item with a missing field or bad type
						// is logged and the rest are still processed.
						try
						{
							JSONObject item = result.getJSONObject(i);
							int itemId = item.getInt("id");
							if (itemId > id)
							{
								G.preferences.edit().putInt("ads_id", itemId).apply();
								showAdNotification(itemId, item.getString("title"), item.getString("desc"), item.getString("link"));
								Log.i("ADS", item.toString());
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener()
		{
			// Failures are only logged; nothing is retried here.
			@Override
			public void onErrorResponse(VolleyError error)
			{
				error.printStackTrace();
			}
		});
		// Response caching is turned off and the queue cache is emptied, so each fetch goes to the
		// server.
		volleyRequest.setShouldCache(false);
		requestQueue.getCache().clear();
		requestQueue.getCache().initialize();

		requestQueue.add(volleyRequest);
	}

	/**
	 * The layout id picks the variant. The day summary layout uses channel "ghamar dar aghrab", id
	 * 1 and normalNotificationIntent. Any other layout uses channel "ghamar", id 0 and
	 * ghamarNotificationIntent. Both are ongoing and not auto-cancelled, so they stay until a
	 * later call with the same id replaces them.
	 */
	public static void showNotification(RemoteViews remoteViews)
	{
		if (remoteViews.getLayoutId() == R.layout.normall_day_notifications)
		{
			final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(G.context, "ghamar dar aghrab");
			notificationBuilder.setAutoCancel(false);
			notificationBuilder.setContentIntent(normalNotificationIntent);
			notificationBuilder.setOngoing(true);
			notificationBuilder.setSmallIcon(R.drawable.scorpio);
			notificationBuilder.setContent(remoteViews);
			notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
			final NotificationManager notificationManager = (NotificationManager) G.context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				NotificationChannel notificationChannel = new NotificationChannel("ghamar dar aghrab", "ghamar dar aghrab normal", NotificationManager.IMPORTANCE_DEFAULT);
				notificationManager.createNotificationChannel(notificationChannel);
			}
			notificationManager.notify(1, notificationBuilder.build());
		}
		else
		{
			final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(G.context, "ghamar");
			notificationBuilder.setAutoCancel(false);
			notificationBuilder.setContentIntent(ghamarNotificationIntent);
			notificationBuilder.setOngoing(true);
			notificationBuilder.setSmallIcon(R.drawable.scorpio);
			notificationBuilder.setContent(remoteViews);
			notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
			final NotificationManager notificationManager = (NotificationManager) G.context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				NotificationChannel notificationChannel = new NotificationChannel("ghamar", "ghamar dar aghrab", NotificationManager.IMPORTANCE_DEFAULT);
				notificationManager.createNotificationChannel(notificationChannel);
			}
			notificationManager.notify(0, notificationBuilder.build());
		}
	}
}
