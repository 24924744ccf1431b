/*
 * Drives the run-recording screen and its LocationService with simulated GPS fixes, a stepped
 * main-looper clock, and broadcasts that stand in for the bracelet. startRun grants location
 * permission and registers the service's binder before building the activity, so the activity's
 * bind reaches that service. Each fix call advances a per-test fix clock by 10 s and pushes the
 * location through the shadow LocationManager. Rows in running_data and default shared preferences
 * are written before startRun to set distance unit, start position, weight and bracelet options,
 * and results are read back from the shared database helper. The last two tests drive the service
 * alone, with no screen.
 */
package com.lanratra.ibraceletplus.keepfit.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanratra.ibraceletplus.keepfit.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.keepfit.CommonAttributes;
import com.lanratra.ibraceletplus.keepfit.R;
import com.lanratra.ibraceletplus.keepfit.bean.RunRecordItem;
import com.lanratra.ibraceletplus.keepfit.main.DupMainActivity;
import com.lanratra.ibraceletplus.keepfit.service.LocationService;
import com.lanratra.ibraceletplus.keepfit.service.SampleBleService;
import com.lanratra.ibraceletplus.keepfit.util.ConvertUtil;
import com.lanratra.ibraceletplus.keepfit.widget.SlideUnlockView;

import java.text.DecimalFormat;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.config.Configuration;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RunRecordActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final IBraceletplusSQLiteHelper db = IBraceletplusSQLiteHelper.getInstance();
    /**
     * Advanced by 10000 ms per fix, so the first fix has time 10 s and each later fix is 10 s
     * after the previous one, whatever looper time has passed.
     */
    private long fixTime = 0;
    private LocationService service;
    private ActivityController<RunRecordActivity> screen;

    /** Plays the host: the service is created and bound as Android would, then the screen starts. */
    private RunRecordActivity startRun(int mode) {
        // Robolectric's clock runs on while a map animation is pending: the map jumps instead.
        Configuration.getInstance().setAnimationSpeedDefault(0);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        service = Robolectric.setupService(LocationService.class);
        // This must come before the activity is built, because setup() runs the lifecycle that
        // binds the service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, LocationService.class),
                new ComponentName(app, LocationService.class), service.onBind(null));
        screen = Robolectric.buildActivity(RunRecordActivity.class,
                new Intent(app, RunRecordActivity.class).putExtra("mode", mode)).setup();
        idle();
        return screen.get();
    }

    private void fix(double lat, double lon, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(accuracy);
        location.setTime(fixTime += 10000);
        // Elapsed realtime is the same clock in nanoseconds, ms x 1,000,000.
        location.setElapsedRealtimeNanos(fixTime * 1000000);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    private void ticks(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void send(String action, String extra, int value) {
        app.sendBroadcast(new Intent(action).putExtra(extra, value).setPackage(app.getPackageName()));
        idle();
    }

    private void setRunningData(String key, String value) {
        // INSERT OR REPLACE overwrites an existing key, so a test can set a value without checking
        // whether the row exists.
        db.getWritableDatabase().execSQL("INSERT OR REPLACE INTO running_data VALUES (?, ?)", new Object[]{key, value});
    }

    private void setPreferences(String fromApp, String showStep) {
        // Both options are stored as the strings "true" or "false", not as booleans.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("FUNCTION_SPORT_FROM_APP", fromApp)
                .putString("FUNCTION_SHOW_SPORT_STEP", showStep).commit();
    }

    private SampleBleService bindBracelet() {
        SampleBleService ble = Robolectric.setupService(SampleBleService.class);
        // The binder goes straight into the static field the main screen normally fills; assigning
        // a new one simulates a reconnected bracelet.
        DupMainActivity.mService = (SampleBleService.LocalBinder) ble.onBind(null);
        return ble;
    }

    private static void slideToEnd(SlideUnlockView slider) {
        // Pressing at x = 5, dragging to the view's full width and releasing performs a complete
        // slide.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, slider.getWidth(), 5, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, slider.getWidth(), 5, 0));
        idle();
    }

    private static int visibility(RunRecordActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(RunRecordActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(RunRecordActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    @Test
    public void recordsARun() {
        RunRecordActivity activity = startRun(0);
        // The fixes are 0.002 degrees of latitude apart, about 222 m in 10 s, so the second is
        // accepted.
        fix(39.9000, 116.4000, 5);
        ticks(2);
        fix(39.9020, 116.4000, 15);
        ticks(1);

        RunRecordItem run = db.queryLastRunRecord();
        assertEquals(0, run.getType());
        assertEquals(0, run.getFinish());
        // 44.5 m is one fifth of the 222 m between the fixes.
        assertEquals(44.5, run.getTotaldistance(), 1);
        assertTrue(run.getPace() > 0);
        assertEquals(2, db.queryRunHistory(run.getRunid()).size());
        // 2 s plus 1 s of ticks shows as "00:03".
        assertEquals("00:03", text(activity, R.id.tvTime));
        assertEquals(new DecimalFormat("0.00").format(run.getTotaldistance() / 1000), text(activity, R.id.tvDistance));
        assertEquals(ConvertUtil.formatTime(run.getPace(), "'"), text(activity, R.id.tvPace));
        assertEquals(String.valueOf((int) run.getTotalcalories()), text(activity, R.id.tvCalor));
        // No stored Latitude or Longitude is set here, so the start label shows the screen's
        // built-in pair; the map test sets them.
        assertEquals("US: 38.9072, -77.0369", text(activity, R.id.tvLocationInit));
        assertEquals(R.mipmap.map_gps_2, shadowOf(((ImageView) activity.findViewById(R.id.ivGps)).getDrawable()).getCreatedFromResId());

        MapView map = activity.findViewById(R.id.mapview);
        Polyline track = (Polyline) map.getOverlays().stream().filter(o -> o instanceof Polyline).findFirst().get();
        Marker marker = (Marker) map.getOverlays().stream().filter(o -> o instanceof Marker).findFirst().get();
        double lastLat = db.queryRunHistory(run.getRunid()).get(1).getLatitude();
        assertTrue(track.getActualPoints().size() >= 2);
        // The track's end and the marker both sit at the stored second history point, which is the
        // processed position rather than the raw 39.9020.
        assertEquals(lastLat, track.getActualPoints().get(track.getActualPoints().size() - 1).getLatitude(), 1e-9);
        assertEquals(lastLat, marker.getPosition().getLatitude(), 1e-9);
    }

    @Test
    public void pausesResumesAndStops() {
        RunRecordActivity activity = startRun(0);
        fix(39.9000, 116.4000, 5);
        ticks(2);
        SlideUnlockView slider = activity.findViewById(R.id.suvPause);
        // Sliding pauses the run: the slider hides and the resume and stop buttons appear.
        slideToEnd(slider);
        assertEquals(View.GONE, slider.getVisibility());
        assertEquals(View.VISIBLE, visibility(activity, R.id.bResume));
        assertEquals(View.VISIBLE, visibility(activity, R.id.bStop));
        fix(39.9020, 116.4000, 15);
        ticks(2);
        assertEquals("00:02", text(activity, R.id.tvTime));
        // The fix sent while paused adds no distance, and the clock stays at the 2 s recorded
        // before the pause.
        assertEquals("0.00", text(activity, R.id.tvDistance));

        click(activity, R.id.bResume);
        assertEquals(View.GONE, visibility(activity, R.id.bResume));
        assertEquals(View.GONE, visibility(activity, R.id.bStop));
        assertEquals(View.VISIBLE, slider.getVisibility());
        ticks(1);
        // Resuming for 1 s moves the clock to 3 s.
        assertEquals("00:03", text(activity, R.id.tvTime));
        click(activity, R.id.bPause);
        assertEquals(View.GONE, visibility(activity, R.id.bPause));
        ticks(1);
        // The pause button also stops the clock.
        assertEquals("00:03", text(activity, R.id.tvTime));
        slideToEnd(slider);
        assertEquals(View.VISIBLE, visibility(activity, R.id.bStop));

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back does nothing while a run is in progress.
        assertFalse(activity.isFinishing());
        click(activity, R.id.bStop);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        RunRecordItem run = db.queryLastRunRecord();
        assertEquals(1, run.getFinish());
        // Total time is 2 s + 1 s; distance is 0 because the only later fix arrived during the
        // pause.
        assertEquals(3, run.getTotaltime());
        assertEquals(0, run.getTotaldistance(), 0);

        screen.destroy();
        service.onDestroy();
        // After the screen and service are destroyed, no alarms or location listeners remain.
        assertEquals(0, shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
        assertEquals(0, shadowOf(app.getSystemService(LocationManager.class)).getLocationUpdateListeners().size());
    }

    @Test
    public void showsAndStoresHeartRateAndStepsFromTheBracelet() {
        setPreferences("true", "true");
        SampleBleService ble = bindBracelet();
        RunRecordActivity activity = startRun(8);
        // Mode 8 with the bracelet option on opens heart-rate measurement in mode 4.
        assertTrue(ble.isHeartRateOpen());
        assertEquals(4, ble.getHeartRateMode());
        assertEquals(View.GONE, visibility(activity, R.id.llCalorie));
        assertEquals(View.VISIBLE, visibility(activity, R.id.llHeartrate));
        assertEquals(View.VISIBLE, visibility(activity, R.id.llStep));

        send("keepfitSENSORDATA_BROADCAST", "data", 100);
        // A reading of 15 is ignored: the display keeps 100.
        send("keepfitSENSORDATA_BROADCAST", "data", 15);
        assertEquals("100", text(activity, R.id.tvHeartrate));
        send("keepfitSENSORDATA_BROADCAST", "data", 131);
        assertEquals("131", text(activity, R.id.tvHeartrate));
        // A step count of 0 is ignored, so the display keeps 42.
        send("keepfitACTION_NOTIFY_SPORTS_STEPS", "steps", 42);
        send("keepfitACTION_NOTIFY_SPORTS_STEPS", "steps", 0);
        assertEquals("42", text(activity, R.id.tvStep));
        send("keepfitACTION_NOTIFY_SPORTS_STEPS", "steps", 57);

        SampleBleService reconnected = bindBracelet();
        send("keepfitBLESTATECHANGED_BROADCAST", "state", 2);
        // A BLE state of 2 on the new binder reopens heart rate on that service.
        assertTrue(reconnected.isHeartRateOpen());
        assertEquals(4, reconnected.getHeartRateMode());

        click(activity, R.id.bStop);
        assertFalse(reconnected.isHeartRateOpen());
        RunRecordItem run = db.queryLastRunRecord();
        // The average is (100 + 131) / 2 = 115, so the ignored 15 is left out of the stored values
        // too. The stored step total is the last value, 57.
        assertEquals(115, run.getHeartrateavg());
        assertEquals(131, run.getHeartratemax());
        assertEquals(57, run.getTotalstep());
        assertEquals(1, run.getHasheart());
        assertEquals(1, run.getHasstep());
    }

    @Test
    public void showsNoStepsInMode2() {
        setPreferences("true", "true");
        RunRecordActivity activity = startRun(2);
        // Mode 2 hides the step row even with both options on.
        assertEquals(View.GONE, visibility(activity, R.id.llStep));
    }

    @Test
    public void withoutTheBraceletShowsCaloriesAndSendsNothing() {
        setPreferences("false", "true");
        SampleBleService ble = bindBracelet();
        RunRecordActivity activity = startRun(0);
        click(activity, R.id.bStop);
        assertEquals(View.VISIBLE, visibility(activity, R.id.llCalorie));
        assertEquals(View.GONE, visibility(activity, R.id.llHeartrate));
        assertEquals(View.GONE, visibility(activity, R.id.llStep));
        // With the bracelet option off, heart-rate mode stays 0 even after stop.
        assertEquals(0, ble.getHeartRateMode());
    }

    @Test
    public void mapFollowsOnlyWhileLocateIsOnAndUnitsAndStartTextFollowRunningData() {
        // DistanceUnit 1 shows miles, and the stored position becomes the start label and the
        // initial map centre.
        setRunningData("DistanceUnit", "1");
        setRunningData("Latitude", "31.2");
        setRunningData("Longitude", "121.5");
        RunRecordActivity activity = startRun(0);
        assertEquals("US: 31.2, 121.5", text(activity, R.id.tvLocationInit));
        assertEquals(app.getString(R.string.unit_mile), text(activity, R.id.tvUnit));

        ImageView locate = activity.findViewById(R.id.ivLocate);
        // The first click turns following off, so the map stays at 31.2 while fixes arrive.
        click(activity, R.id.ivLocate);
        assertEquals(R.mipmap.map_locate_off, shadowOf(locate.getDrawable()).getCreatedFromResId());
        MapView map = activity.findViewById(R.id.mapview);
        fix(39.9000, 116.4000, 5);
        // 0.004 degrees is about 445 m in 10 s, under 50 m/s, so the fix is accepted and the
        // position moves one fifth: 39.9000 + 0.0008 = 39.9008.
        fix(39.9040, 116.4000, 5);
        ticks(1);
        assertEquals(31.2, map.getMapCenter().getLatitude(), 1e-5);
        RunRecordItem run = db.queryLastRunRecord();
        // Miles shown = metres x KM2MILE / 1000, formatted to two decimals.
        assertEquals(new DecimalFormat("0.00").format(run.getTotaldistance() * CommonAttributes.KM2MILE / 1000),
                text(activity, R.id.tvDistance));

        click(activity, R.id.ivLocate);
        assertEquals(R.mipmap.map_locate_on, shadowOf(locate.getDrawable()).getCreatedFromResId());
        ticks(1);
        // Turning following back on re-centres the map on the latest processed position, 39.9008,
        // after a tick.
        assertEquals(39.9008, map.getMapCenter().getLatitude(), 1e-4);

        TextView location = activity.findViewById(R.id.tvLocation);
        // The GPS icon toggles both location text views together.
        click(activity, R.id.ivGps);
        assertEquals(View.VISIBLE, location.getVisibility());
        assertEquals(View.VISIBLE, visibility(activity, R.id.tvLocationInit));
        click(activity, R.id.ivGps);
        assertEquals(View.GONE, location.getVisibility());
        assertEquals(View.GONE, visibility(activity, R.id.tvLocationInit));
    }

    @Test
    public void serviceAcceptsFixesByAccuracyAndRejectsZeroZero() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With the network provider removed, the service must register no network listener.
        shadowOf(app.getSystemService(LocationManager.class)).removeProvider(LocationManager.NETWORK_PROVIDER);
        // runStart called directly creates the run record that queryLastRunRecord returns.
        Robolectric.setupService(LocationService.class).runStart(0, 0, 0);
        assertEquals(0, shadowOf(app.getSystemService(LocationManager.class)).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        String runid = db.queryLastRunRecord().getRunid();
        fix(39.9000, 116.4000, 15);
        // The (0, 0) fix is refused even with accuracy 5.
        fix(0, 0, 5);
        assertEquals(0, db.queryRunHistory(runid).size());
        fix(39.9000, 116.4000, 10);
        fix(39.9001, 116.4000, 25);
        // As a first fix, accuracy 15 is refused and 10 accepted; afterwards 25 is refused and 20
        // accepted, so the first fix must meet a stricter bound.
        assertEquals(1, db.queryRunHistory(runid).size());
        fix(39.9002, 116.4000, 20);
        assertEquals(2, db.queryRunHistory(runid).size());
    }

    @Test
    public void servicePacesAndCountsCaloriesPast10MetresByModeAndWeight() {
        setRunningData("Weight", "80");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        service = Robolectric.setupService(LocationService.class);
        service.runStart(0, 0, 0);
        fix(39.9000, 116.4000, 5);
        ticks(4);
        // 0.0002 degrees is about 22 m, and one fifth is about 4.4 m. That is under 10 m, so pace
        // and calories stay 0.
        fix(39.90020, 116.4000, 5);
        RunRecordItem run = db.queryLastRunRecord();
        assertEquals(4.4, run.getTotaldistance(), 0.1);
        assertEquals(0, run.getPace());
        assertEquals(0, run.getTotalcalories(), 0);

        // Each pair is a mode and its calorie factor; calories = metres x weight x factor / 10000,
        // for example 1000 m x 80 x 10 / 10000 = 80.
        int[][] factorByMode = {{0, 10}, {2, 10}, {8, 9}, {1, 6}};
        double lat = 39.9002;
        for (int[] modeFactor : factorByMode) {
            // Each runStart begins a new record, so one tick gives a total time of 1 s; each fix
            // moves 0.0005 degrees, about 56 m.
            service.runStart(modeFactor[0], 0, 0);
            ticks(1);
            fix(lat += 0.0005, 116.4000, 5);
            run = db.queryLastRunRecord();
            assertEquals(1, run.getTotaltime());
            assertEquals(run.getTotaldistance() * 80 * modeFactor[1] / 10000, run.getTotalcalories(), 0.01);
        }
        // Pace is seconds per kilometre, 1000 x time / distance, truncated to an int.
        assertEquals((int) (1000f * run.getTotaltime() / run.getTotaldistance()), run.getPace());
    }
}
