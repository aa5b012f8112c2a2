/*
 * Covers ActivityMain, the settings screen, the boot receiver and the daily notification job, all
 * inside one Robolectric application. On first start the event table is filled from an asset;
 * tests read it through EventDatabaseHelper and add ranges with addEventRange. today() uses
 * reflection to replace the PersianCalendarHelper singleton with a Mockito spy, and tearDown puts
 * the real one back, so later tests see the real date again. Notification tests call
 * JobService.showDailyNotifications directly and read the posted custom views by inflating them.
 */
package mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.spy;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import calendarhelper.PersianCalendarHelper;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import database.EventDatabaseHelper;
import dates.PersianDate;
import ir.dradalio.ghamardaraghrab.Activities.ActivityMain;
import ir.dradalio.ghamardaraghrab.Activities.ActivitySetting;
import ir.dradalio.ghamardaraghrab.BroadcastReceiverAutoStart;
import ir.dradalio.ghamardaraghrab.Global.G;
import ir.dradalio.ghamardaraghrab.Services.JobService;
import ir.dradalio.ghamardaraghrabb.R;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import org.junit.After;
import org.junit.Before;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import start.AppHost;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private final SharedPreferences settings = app.getSharedPreferences("setting", 0);
    /**
     * The real singleton, fetched once per test instance so that tearDown can restore it after
     * today() has replaced it.
     */
    private final PersianCalendarHelper calendar = PersianCalendarHelper.getInstance(app);
    /**
     * Reflective handle on PersianCalendarHelper's static instance field; setUp opens it, and
     * today() and tearDown write through it.
     */
    private Field instance;

    @Before
    public void setUp() throws Exception {
        instance = PersianCalendarHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        AppHost.startStubServer();
        AppHost.setUpProviders();
    }

    private static ActivityMain start() {
        return Robolectric.buildActivity(ActivityMain.class).setup().get();
    }

    private long rows() {
        // Counts every row in the DateAndTime table, to show that a second start adds no rows and
        // that each range adds one row per day.
        return DatabaseUtils.queryNumEntries(EventDatabaseHelper.getInstance(app).getReadableDatabase(), "DateAndTime");
    }

    private List<WorkInfo> jobs() throws Exception {
        // Work is looked up with the job class's name as the tag, and get blocks on the returned
        // future.
        return WorkManager.getInstance(app).getWorkInfosByTag(JobService.class.getName()).get();
    }

    private String text(Notification notification, int id) {
        // The notifications use custom RemoteViews, so their text can only be read by applying the
        // views into a throwaway layout and finding the TextView.
        View view = notification.contentView.apply(app, new FrameLayout(app));
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    // Lets the drawer's animation run: it moves only when frames are drawn
    private static void frames(ActivityMain activity) {
        View root = activity.getWindow().getDecorView();
        // Forty steps of 16 ms give the animation about 640 ms; drawing into a bitmap the size of
        // the decor view makes each frame actually run.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    // Makes the calendar's today that date, until the test ends
    private void today(PersianDate date) throws Exception {
        // The spy keeps every real method except getToday, so code that depends on the date sees
        // the given day.
        PersianCalendarHelper helper = spy(calendar);
        doReturn(date).when(helper).getToday();
        // The field is static, so the target object passed here is null.
        instance.set(null, helper);
    }

    @After
    public void tearDown() throws Exception {
        // Putting back the saved singleton keeps a spied today from leaking into later tests that
        // run in the same process.
        instance.set(null, calendar);
    }

    @Test
    public void startFillsEventsFromAssetOnceAndRangesCrossMonthEnds() {
        ActivityMain activity = start();
        long rows = rows();
        EventDatabaseHelper db = EventDatabaseHelper.getInstance(app);
        // 3 to 5 Farvardin 1398 is the asset's first Moon-in-Scorpio range
        assertTrue(db.getEventTitle(5, 1, 1398).contains("قمر در عقرب"));
        assertNull(db.getEventTitle(6, 1, 1398));
        // A second start must not load the asset again, so the row count stays the same.
        start();
        assertEquals(rows, rows());
        // Months 1 to 6 have 31 days, later months 30
        activity.addEventRange(30, 6, 1405, 10, 2, 7, 1405, 12);
        activity.addEventRange(29, 8, 1405, 10, 1, 9, 1405, 12);
        activity.addEventRange(30, 12, 1403, 10, 1, 1, 1404, 12);
        // That makes nine new rows. Days 30 and 31 of month 6 plus days 1 and 2 of month 7 give
        // four. Days 29 and 30 of month 8 plus day 1 of month 9 give three. Day 30 of month 12 in
        // 1403 plus day 1 of month 1 in 1404 give two.
        assertEquals(rows + 9, rows());
        assertNotNull(db.getEventTitle(1, 1, 1404));
        // A day inside a range gets the range's full text, which names its start and end date and
        // hour, not only its own day.
        assertTrue(db.getEventTitle(31, 6, 1405).contains("از ساعت 10:00  تاریخ 1405/6/30 تا ساعت 12:00  تاریخ 1405/7/2"));
        assertNotNull(db.getEventTitle(2, 7, 1405));
        // Month 8 has only 30 days, so there is no row for day 31 even though the range crosses
        // that month's end.
        assertNull(db.getEventTitle(31, 8, 1405));
        assertNotNull(db.getEventTitle(1, 9, 1405));
    }

    @Test
    public void tabsSwitchAndDrawerOpensAndBackClosesIt() {
        ActivityMain activity = start();
        Fragment list = activity.getSupportFragmentManager().findFragmentByTag("2");
        // The list fragment, tag "2", starts hidden while the menu tab is shown.
        assertTrue(list.isHidden() && !activity.menuFragment.isHidden());
        BottomNavigationView navigation = activity.findViewById(R.id.bottomNavigationView);
        navigation.setSelectedItemId(R.id.navigationList);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!list.isHidden() && activity.menuFragment.isHidden());
        navigation.setSelectedItemId(R.id.navigationMenu);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.isHidden() && !activity.menuFragment.isHidden());

        activity.findViewById(R.id.imageButtonMenu3).performClick();
        frames(activity);
        assertTrue(activity.drawerLayout.isDrawerOpen(Gravity.END));
        // With the drawer open, back closes the drawer and does not count toward leaving the
        // screen.
        activity.onBackPressed();
        frames(activity);
        assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.END));
        assertFalse(activity.isFinishing());

        // A configuration change on the list tab keeps one fragment of each, and the tabs switch
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        ((BottomNavigationView) controller.get().findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.navigationList);
        // recreate tears the activity down and builds a new one from its saved state; the count
        // below shows that no second copy of either tab's fragment was added to the container.
        activity = controller.recreate().get();
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.navigationMenu);
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.getSupportFragmentManager().findFragmentByTag("2");
        assertTrue(list.isHidden() && !activity.menuFragment.isHidden());
        assertEquals(2, activity.getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.main_container).count());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        ActivityMain activity = start();
        // lastBackPressTime is static and shared across tests, so setting it to zero gives a known
        // start where the first press only warns.
        ActivityMain.lastBackPressTime = 0;
        activity.onBackPressed();
        assertEquals("برای خروج دوباره کلیک کنید", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // As if the first press came 2.5 s ago
        ActivityMain.lastBackPressTime -= 2500;
        // This press is 2.5 s after the first one, outside the two-second window, so it only warns
        // again and opens a new window; the immediate next press leaves.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storeButtonOpensStoreAppOrItsWebPage() {
        ActivityMain activity = start();
        activity.findViewById(R.id.imgSmipDownload).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // By default the click targets the store app by its package.
        assertEquals("bazaar://details?id=com.example.chatapp", store.getDataString());
        assertEquals("com.farsitel.bazaar", store.getPackage());
        // Without the store app, only a browser takes the web page
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://cafebazaar.ir/app/com.example.chatapp"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only a browser is registered for the web address, and activity checks are switched on so
        // that starting an intent nothing resolves throws; openStorePage therefore has to fall
        // back to the web page.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(app).checkActivities(true);
        ActivityMain.openStorePage(activity);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void dailyNotificationsFollowTomorrowsEventsAndSettings() throws Exception {
        // 30 Shahrivar 1405 is a Monday; tomorrow is the 31st, as months 1 to 6 have 31 days
        today(new PersianDate(1405, 6, 30));
        // The event is inserted for day 31 of month 6, which is tomorrow, so it shows in
        // notification 0 while today's notification 1 reports no events.
        EventDatabaseHelper.getInstance(app).insertEvent(8, 31, 6, 1405, "قمر در عقرب فردا");
        JobService.showDailyNotifications();
        assertEquals("قمر در عقرب فردا", text(shadowOf(notifications).getNotification(0), R.id.txt_persian_date1));
        Notification today = shadowOf(notifications).getNotification(1);
        // Today's notification writes the day in Persian digits.
        assertEquals("۳۰ دوشنبه شهریور تابستان", text(today, R.id.txt_persian_date));
        assertEquals("امروز هیچ رویدادی وجود ندارد", text(today, R.id.txt_persian_event));
        assertEquals("۳۰", text(today, R.id.txt_day));

        notifications.cancelAll();
        // Tomorrow of 31 Shahrivar is 1 Mehr
        today(new PersianDate(1405, 6, 31));
        EventDatabaseHelper.getInstance(app).insertEvent(8, 1, 7, 1405, "قمر در عقرب مهر");
        // With the general setting off, only the moon notification, id 0, is posted and today's,
        // id 1, is not.
        settings.edit().putBoolean("Notification", false).apply();
        JobService.showDailyNotifications();
        assertEquals("قمر در عقرب مهر", text(shadowOf(notifications).getNotification(0), R.id.txt_persian_date1));
        assertNull(shadowOf(notifications).getNotification(1));
        notifications.cancelAll();
        today(new PersianDate(1405, 6, 30));
        // With only the moon setting off, the reverse holds: id 1 is posted and id 0 is not.
        settings.edit().putBoolean("Notification", true).putBoolean("NotificationGhamar", false).apply();
        JobService.showDailyNotifications();
        assertNull(shadowOf(notifications).getNotification(0));
        assertNotNull(shadowOf(notifications).getNotification(1));
    }

    @Test
    public void adsPostOnlyNewIdsAndNotAgainWithinFourHours() throws Exception {
        // Starting from an ads_id of 1, the ad posted as 1001 stays unshown while 1002 and 1003
        // appear, and afterwards the preference holds 3.
        G.preferences.edit().putInt("ads_id", 1).apply();
        JobService.showDailyNotifications();
        // Ads come from the stub server over the network, so the test waits until the last one is
        // posted.
        assertTrue(AppHost.runUntil(() -> shadowOf(notifications).getNotification(1003) != null, 10000));
        assertNull(shadowOf(notifications).getNotification(1001));
        assertEquals("نسخه تازه", shadowOf(notifications).getNotification(1002).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(3, G.preferences.getInt("ads_id", 0));
        // Resetting ads_id to 0 would make every id new again, yet 1001 still does not appear
        // because this run falls within four hours of the last one.
        G.preferences.edit().putInt("ads_id", 0).apply();
        JobService.showDailyNotifications();
        // The condition is never true, so this simply waits 1.5 s for any late reply before
        // checking.
        AppHost.runUntil(() -> false, 1500);
        assertNull(shadowOf(notifications).getNotification(1001));
    }

    @Test
    public void receiverAndSettingsEnqueueTheJobAndPost() throws Exception {
        // Confirms that the manifest registers the receiver for the boot-completed broadcast.
        assertTrue(app.getPackageManager().queryBroadcastReceivers(new Intent(Intent.ACTION_BOOT_COMPLETED), 0)
                .stream().anyMatch(r -> r.activityInfo.name.equals(BroadcastReceiverAutoStart.class.getName())));
        // The receiver posts today's notification at once and enqueues the job, which the wait
        // below sees succeed.
        new BroadcastReceiverAutoStart().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(shadowOf(notifications).getNotification(1));
        assertTrue(AppHost.runUntil(() -> {
            try {
                return jobs().get(0).getState() == WorkInfo.State.SUCCEEDED;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 10000));

        ActivitySetting activity = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        // The job count is taken before toggling, so the one extra job enqueued by turning the
        // setting back on can be seen.
        int jobs = jobs().size();
        // Turning the switch off stores false and removes today's notification; turning it on
        // again stores true, posts the notification and enqueues one more job.
        activity.notificationSwitch.performClick();
        assertFalse(settings.getBoolean("Notification", true));
        assertNull(shadowOf(notifications).getNotification(1));
        activity.notificationSwitch.performClick();
        assertTrue(settings.getBoolean("Notification", false));
        assertNotNull(shadowOf(notifications).getNotification(1));
        assertEquals(jobs + 1, jobs().size());
        activity.ghamarNotificationSwitch.performClick();
        assertFalse(settings.getBoolean("NotificationGhamar", true));
        activity.backButton.performClick();
        assertTrue(activity.isFinishing());
    }
}
