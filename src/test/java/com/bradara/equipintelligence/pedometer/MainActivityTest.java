/*
 * Drives MainActivity, AboutActivity and DetectorService under Robolectric as a user would,
 * checking what the screen, the database, the notification and the shared preferences show
 * afterwards. launch() builds the activity and runs what it posted to the main looper. sample()
 * wraps accelerometer values that the sensor manager shadow hands to every registered listener.
 * tick() moves the main looper's clock so scheduled work runs. The database walkingdata.db and the
 * preferences persist across launches, services and activities within one test, which is how the
 * tests see the seeding, the learned rows and the step count carried between screen and service.
 */
package com.bradara.equipintelligence.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Each use of the app as a user makes it: launch MainActivity, click, send accelerometer samples
 * and let the main looper's clock run.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * WAFRATest shows this sample classified as walking with the hand moving backward, and
     * NOT_WALKING classified as not walking, so tests can pick the outcome of a tick by choosing
     * which one to send.
     */
    private static final float[] WALKING_BACKWARD = {19.54471f, -2.935932f, 4.7016554f};
    private static final float[] NOT_WALKING = {0f, 0.5f, 9.5f};

    /**
     * Set again before every test by addAccelerometer.
     */
    private Application app;
    private Sensor accelerometer;
    private ShadowSensorManager sensors;

    /**
     * Registers an accelerometer with the sensor manager shadow; sample() attaches it to each
     * event it builds.
     */
    @Before
    public void addAccelerometer() {
        app = RuntimeEnvironment.getApplication();
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
    }

    @Test
    public void launchShowsEmptyCounterAndSeedsOnce() {
        // The first launch on fresh data seeds 75 training rows and reports it in a snackbar
        // alongside the Welcome dialog.
        MainActivity activity = launch().get();
        assertFalse(activity.isFinishing());
        assertEquals("Record Footsteps", activity.getSupportActionBar().getTitle());
        assertScreen(activity, "0", "0 m", "0 kCal");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recordingButton).getVisibility());
        assertEquals(75, trainingRows());
        assertEquals("Data processing successfully.", text(activity, android.support.design.R.id.snackbar_text));
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertTrue(welcome.isShowing());
        assertEquals("Welcome", ((TextView) welcome.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());

        welcome.dismiss();
        // A second launch finds the data already seeded: no new dialog (the latest is still the
        // dismissed one), no snackbar and still 75 rows.
        MainActivity later = launch().get();
        assertFalse(later.isFinishing());
        assertSame(welcome, ShadowDialog.getLatestDialog());
        assertNull(later.findViewById(android.support.design.R.id.snackbar_text));
        assertEquals(75, trainingRows());
    }

    @Test
    public void recordingButtonTogglesSphereAndText() {
        // Each click on the recording button flips its label and the sphere's background drawable.
        MainActivity activity = launch().get();
        View sphere = activity.findViewById(R.id.stepsDisplaySphere);
        activity.findViewById(R.id.recordingButton).performClick();
        assertEquals("Stop", text(activity, R.id.recordingButton));
        assertEquals(R.drawable.steps_display_sphere, shadowOf(sphere.getBackground()).getCreatedFromResId());
        activity.findViewById(R.id.recordingButton).performClick();
        assertEquals("Start", text(activity, R.id.recordingButton));
        assertEquals(R.drawable.steps_display_deactive, shadowOf(sphere.getBackground()).getCreatedFromResId());
    }

    @Test
    public void eachTickWhileRecordingClassifiesTheLatestSample() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        // Before recording starts, a walking sample and a tick leave the counters at zero.
        sensors.sendSensorEventToListeners(sample(WALKING_BACKWARD));
        tick(500);
        assertScreen(activity, "0", "0 m", "0 kCal");

        activity.findViewById(R.id.recordingButton).performClick();
        // One walking tick counts one step: 1 × 0.69681 gives "0.70 m" and 1 × 0.04521 gives "0.05
        // kCal" (factors from WAFRATest), and the table grows from 75 to 77 rows.
        tick(500);
        assertScreen(activity, "1", "0.70 m", "0.05 kCal");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.walkingImage).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.arrowDownImageView).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.arrowUpImageView).getVisibility());
        assertEquals(77, trainingRows());

        // A non-walking sample keeps the count but hides the walking image and arrows.
        sensors.sendSensorEventToListeners(sample(NOT_WALKING));
        tick(500);
        assertEquals("1", text(activity, R.id.stepsCountTextView));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.walkingImage).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.arrowDownImageView).getVisibility());

        // A paused screen gets no samples, so its ticks count nothing until a new one arrives.
        sensors.sendSensorEventToListeners(sample(WALKING_BACKWARD));
        controller.pause();
        tick(1500);
        assertEquals("1", text(activity, R.id.stepsCountTextView));
        controller.resume();
        // After resuming, the count only moves once a fresh sample arrives.
        sensors.sendSensorEventToListeners(sample(WALKING_BACKWARD));
        tick(500);
        assertEquals("2", text(activity, R.id.stepsCountTextView));
    }

    @Test
    public void launchThatFailsShowsWhyAndClosesWithoutCrashing() {
        // Data left by a newer version of the app cannot be opened, so seeding fails.
        SQLiteDatabase newer = app.openOrCreateDatabase("walkingdata.db", Context.MODE_PRIVATE, null);
        // Only the version number is set here, with no tables created.
        newer.setVersion(2);
        newer.close();
        ActivityController<MainActivity> controller = launch();
        assertTrue(controller.get().isFinishing());
        // The toast ends with the exception's simple class name.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("SQLiteException"));
        // Running the rest of the lifecycle on the finished activity must not throw.
        controller.pause().stop().destroy();
    }

    @Test
    public void clearSetsTheScreenBackToZero() {
        MainActivity activity = launch().get();
        recordOneStep(activity);
        assertEquals("1", text(activity, R.id.stepsCountTextView));
        // Goes through the activity's menu item handling, not the drawer.
        shadowOf(activity).clickMenuItem(R.id.nav_clear);
        assertScreen(activity, "0", "0 m", "0 kCal");
    }

    @Test
    public void drawerSharesOpensStoreAndAboutAndClosesOnBack() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        NavigationView nav = activity.findViewById(R.id.nav_view);

        // performIdentifierAction reaches the activity's navigation listener as a drawer tap
        // would.
        nav.getMenu().performIdentifierAction(R.id.nav_share_app, 0);
        // getNextStartedActivity removes what it returns, so each call sees the next start.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.bradara.equipintelligence.pedometer",
                share.getStringExtra(Intent.EXTRA_TEXT));

        nav.getMenu().performIdentifierAction(R.id.nav_more_apps, 0);
        assertEquals(activity.getString(R.string.play_store_link),
                shadowOf(app).getNextStartedActivity().getDataString());
        // With activity checking on, a start that no installed activity resolves throws
        // ActivityNotFoundException, which the app turns into the toast below.
        shadowOf(app).checkActivities(true);
        nav.getMenu().performIdentifierAction(R.id.nav_more_apps, 0);
        assertEquals("Google PlayStore is not installed on your device.", ShadowToast.getTextOfLatestToast());
        // Turned off again so the About start later in this test is not checked.
        shadowOf(app).checkActivities(false);

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation so the drawer is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        // Back closes the open drawer instead of finishing the activity.
        activity.onBackPressed();
        tick(1000);
        // Robolectric draws no frames: this is the frame's call that ends the closing slide.
        drawer.computeScroll();
        // Runs what the end of the slide posted, after which the drawer reports closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());

        nav.getMenu().performIdentifierAction(R.id.nav_about_developer, 0);
        assertEquals(AboutActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Opening About finishes MainActivity.
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // Closed while not recording, it leaves no tick behind once its toast and snackbar end.
        tick(5000);
        // A zero next task time means nothing is left scheduled on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void aboutResetKeepsOnlySeedRowsAndBackReturnsToMain() {
        MainActivity main = launch().get();
        recordOneStep(main);
        // One recorded step adds two learned rows.
        assertEquals(77, trainingRows());
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_about_developer, 0);

        // Built from the intent MainActivity started, as the system would.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        about.findViewById(R.id.resetButton).performClick();
        // Reset drops the two learned rows and keeps the 75 seed rows.
        assertEquals(75, trainingRows());
        assertEquals("Learning data reset.", ShadowToast.getTextOfLatestToast());

        about.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(about.isFinishing());
    }

    @Test
    public void screenOffWhileRecordingHandsCountingToTheServiceUntilStopped() throws Exception {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        recordOneStep(activity);

        // Turning the screen off while recording finishes the activity and starts the service.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Destroys the activity so that only the service listens from here on.
        controller.pause().stop().destroy();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DetectorService.class.getName(), started.getComponent().getClassName());
        // The service is built from the intent the activity started, so it gets whatever extras
        // that intent carries.
        ServiceController<DetectorService> service = Robolectric.buildService(DetectorService.class, started).create().startCommand(0, 1);
        // 567 is the notification id the service posts under; its title carries over the
        // activity's count of 1.
        Notification notification = notifications().getNotification(567);
        assertEquals("1", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Footsteps walked ... ", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Stop Recording", notification.actions[0].title);
        // The service marks itself running in the preferences the activity reads.
        assertTrue(prefs().getBoolean("service_running", false));

        sensors.sendSensorEventToListeners(sample(WALKING_BACKWARD));
        // The service counts on its own: one walking sample and a 700 ms tick make 2, both in the
        // notification and in steps_count.
        tick(700);
        assertEquals("2", notifications().getNotification(567).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(2, prefs().getInt("steps_count", 0));

        Intent stop = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        // Exactly one manifest receiver matches the stop action's intent.
        assertEquals(1, app.getPackageManager().queryBroadcastReceivers(stop, 0).size());
        notification.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // That receiver stops the service.
        assertEquals(DetectorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Robolectric does not destroy a stopped service, so onDestroy runs only on this explicit
        // call.
        service.destroy();
        // Destruction clears the running flag, keeps the count and removes the notification.
        assertFalse(prefs().getBoolean("service_running", true));
        assertEquals(2, prefs().getInt("steps_count", 0));
        assertEquals(0, notifications().size());
    }

    @Test
    public void launchWhileServiceRunsTakesOverItsCount() {
        // Simulates a service that has already counted 5 steps.
        prefs().edit().putInt("steps_count", 5).apply();
        Robolectric.buildService(DetectorService.class).create().startCommand(0, 1);

        // Launching while the service runs takes over its count, shows recording as on and stops
        // the service.
        MainActivity activity = launch().get();
        assertEquals("5", text(activity, R.id.stepsCountTextView));
        assertEquals("Stop", text(activity, R.id.recordingButton));
        assertEquals(DetectorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        sensors.sendSensorEventToListeners(sample(WALKING_BACKWARD));
        tick(500);
        // Counting continues from the taken-over 5.
        assertEquals("6", text(activity, R.id.stepsCountTextView));
    }

    /**
     * setup() runs create, start, resume and makes the activity visible; idle() then runs work the
     * launch posted, such as the seeding and its snackbar.
     */
    private ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Start recording, one walking sample, one tick: exactly one counted step.
     */
    private void recordOneStep(MainActivity activity) {
        activity.findViewById(R.id.recordingButton).performClick();
        sensors.sendSensorEventToListeners(sample(WALKING_BACKWARD));
        tick(500);
    }

    private android.hardware.SensorEvent sample(float[] values) {
        return SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(values).build();
    }

    /**
     * idleFor advances the paused main looper's clock and runs every task due in that span.
     */
    private static void tick(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(android.app.Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Fails with a clear assertion rather than a NullPointerException when the view is
        // missing.
        assertNotNull(view);
        return view.getText().toString();
    }

    private static void assertScreen(MainActivity activity, String steps, String distance, String calories) {
        assertEquals(steps, text(activity, R.id.stepsCountTextView));
        assertEquals(distance, text(activity, R.id.distanceCountTextView));
        assertEquals(calories, text(activity, R.id.caloriesCountTextView));
    }

    private SharedPreferences prefs() {
        // The file named by app_name is the one where the service and activity keep steps_count
        // and service_running.
        return app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Opens its own read-only connection and closes both cursor and database so it does not hold
     * the file the app uses.
     */
    private int trainingRows() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("walkingdata.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery("select count(*) from walkingdata_table", null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            db.close();
        }
    }
}
