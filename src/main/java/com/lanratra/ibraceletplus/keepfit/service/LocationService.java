/*
 * Runs a workout session. Location fixes from the network and GPS providers are filtered by
 * accuracy and smoothed by LocationProcessor. While a run is active they are summed into distance,
 * pace and calories and stored as history points. Step counts and heart rate arrive by
 * app-internal broadcast and are held in fields that runStart, runUpdate and runStop write into
 * the run record for runid. A Handler tick about once a second counts run time and broadcasts the
 * totals. Location callbacks, the receiver and the tick all run on the main thread, so the shared
 * totals are touched from one thread.
 */
package com.lanratra.ibraceletplus.keepfit.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanratra.ibraceletplus.keepfit.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.keepfit.bean.RunHistoryItem;
import com.lanratra.ibraceletplus.keepfit.bean.RunRecordItem;
import com.lanratra.ibraceletplus.keepfit.location.LocationProcessor;
import com.lanratra.ibraceletplus.keepfit.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Tracks the location during a run and records distance, pace, calories and heart rate.
 */
public class LocationService extends Service {

    private IBraceletplusSQLiteHelper iBraceletplusHelper = IBraceletplusSQLiteHelper.getInstance();
    private String TAG = getClass().getSimpleName();

    /**
     * Loaded in onCreate; if loading fails it stays 0, and every calorie total is then 0.
     */
    private float weight = 0f; // kg

    /**
     * Latest step total from the steps broadcast, copied as it is into each run record write.
     */
    private int currentSteps = 0;
    /**
     * Latest heart-rate reading, stored with each history point even when it is too low to count
     * in the average.
     */
    private int heartrate = 0;
    private int heartrateCnt = 0;
    /**
     * Running mean and peak over readings above 20 since runStart; heartrateCnt is the number of
     * readings in the mean.
     */
    private int heartrateavg = 0;
    private int heartratemax = 0;
    /**
     * Flags passed to runStart and written unchanged into every run record write.
     */
    private int hasheart = 0;
    private int hasstep = 0;

    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            if(action == null){
                return;
            }
            switch (action) {
                case "keepfitACTION_NOTIFY_SPORTS_STEPS":
                    currentSteps = intent.getIntExtra("steps", 0);
                    break;
                case "keepfitSENSORDATA_BROADCAST":
                    int state = intent.getIntExtra("state", 1);
                    // Broadcasts with state 0 are dropped; a missing state extra defaults to 1 and
                    // is accepted.
                    if(state == 0) {
                        return;
                    }
                    heartrate = intent.getIntExtra("data", 0);
                    if(heartrate > 20) {
                        // Incremental mean in integer arithmetic: the left side uses the old count
                        // before ++ raises it, so an average of 80 over 2 readings plus a new 86
                        // gives (160 + 86) / 3 = 82, and the fraction is dropped each time.
                        heartrateavg = (heartrateavg * heartrateCnt + heartrate) / (++heartrateCnt);
                        if(heartrate > heartratemax) {
                            heartratemax = heartrate;
                        }
                    }
                    break;
            }
        }
    };

    private LocationManager locationManager;
    private LocationListener locationListener;
    /**
     * Last accepted, smoothed fix; it is the start of the next distance segment and the position
     * the tick broadcasts.
     */
    private Location llCurrent;

    private String start = "";
    /**
     * Metres, seconds, seconds per kilometre and kilocalories for the current run; only runStart
     * resets them.
     */
    private float totalDistance = 0f;
    private int totalTime = 0;
    private int totalPace = 0;
    private float totalCalor = 0f;
    /**
     * Accuracy radius in metres of the latest fix, accepted or not; -1 until the first fix
     * arrives.
     */
    private float gps = -1f;

    /**
     * True until the first fix passes the strict 10 m accuracy test; after that the looser 20 m
     * limit applies.
     */
    private boolean bFirst = true;
    private int error = 0;

    private LocationProcessor locationProcessor = new LocationProcessor();

    /**
     * Start time in seconds, set by runStart; it links the run record to its history points.
     */
    private String runid = "";
    private boolean bRun = false;
    private Handler handler = new Handler();
    /**
     * Reposts itself about once a second. runStart restarts it and onDestroy removes it, so after
     * runStop it keeps broadcasting with frozen totals.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            sendLocation();
            handler.postDelayed(runnable, 1000);
        }
    };

    /**
     * Run type from runStart; it picks the calorie factor.
     */
    private int mode = 1;

    @Override
    public void onCreate() {
        super.onCreate();

        /* GPS */
        try {
            // One try covers both steps, so a failure during location setup also skips the weight
            // load and leaves weight at 0.
            locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);

            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Without the permission at creation no listener is made, and no fixes arrive for
                // the rest of this service's life.
                startLocationUpdates();
            }
            weight = Float.parseFloat(iBraceletplusHelper.getRunningData("Weight", "60")); // kg
        } catch (Exception e) {
            e.printStackTrace();
        }

        /* Register broadcast receiver */
        IntentFilter filter = new IntentFilter();
        filter.addAction("keepfitSENSORDATA_BROADCAST");
        filter.addAction("keepfitACTION_NOTIFY_SPORTS_STEPS");
        // Not exported, so only broadcasts from this app reach the receiver.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void startLocationUpdates() {
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(@NonNull Location location) {
                /* 回调纬度,经度 */
                double lat = location.getLatitude();
                double lon = location.getLongitude();

                String s = String.format("onLocationChanged %f %f", lat, lon);
                saveLog(s);

                setLocation(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(@NonNull String provider) {
            }

            @Override
            public void onProviderDisabled(@NonNull String provider) {
            }
        };
        /* Register for location updates */
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Network fixes every 5 s and GPS fixes every 1 s, both with a 1 m minimum move, feed
            // the same listener. A provider the device lacks is skipped, as asking for it throws.
            List<String> providers = locationManager.getAllProviders();
            if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 1, locationListener, Looper.getMainLooper());
            }
            if (providers.contains(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, locationListener, Looper.getMainLooper());
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        start = "location_" + DateUtil.getDateString(new Date(), 0, 5).replace(" ", "_");

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent){
        // A new binder each time; its only job is to hand this service instance to an in-process
        // client.
        return new LocationBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }


    @Override
    public void onDestroy() {
        // Stops the tick first, then detaches from the location providers only if a listener was
        // ever registered, then unregisters the receiver from onCreate.
        handler.removeCallbacks(runnable);
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }

        unregisterReceiver(receiver);
        super.onDestroy();
    }

    public boolean getRun() {
        return bRun;
    }

    public void setRun(boolean run) {
        bRun = run;
    }

    private void setLocation(@NonNull Location location) {
        // 获取当前位置的经纬度
        double lat = location.getLatitude();
        double lon = location.getLongitude();
        gps = location.getAccuracy();
        String s = String.format("setLocation %s %s %s", lat, lon, gps);
        saveLog(s);

        // The first fix needs an accuracy of 10 m or better and later fixes 20 m, so a 15 m fix is
        // rejected at first and accepted afterwards; a fix at exactly 0,0 is always rejected.
        // Rejected fixes are only broadcast and never change llCurrent or the totals.
        if((bFirst && gps > 10) || (!bFirst && gps > 20) || (lat == 0 && lon == 0)) {
            /* inaccurate fix: only report the current location */
            sendCurLocation(new Location(location));
            return;
        }
        bFirst = false;

        // Accepted fixes are smoothed before use, so all distance is measured between processed
        // points, not raw ones.
        Location llProcessed = locationProcessor.processNewLocation(location);
        s = String.format("process new location %f %f", llProcessed.getLatitude(), llProcessed.getLongitude());
        saveLog(s);

        // llCurrent moves even when no run is active, so the first segment after runStart starts
        // from the last fix accepted before it.
        Location llOld = llCurrent != null ? new Location(llCurrent) : null;
        llCurrent = new Location(llProcessed);
        if(bRun) {
            /* 计算两点间距离 */
            if(llOld != null && llOld.getLatitude() != 0 && llOld.getLongitude() != 0) {
                // A segment is added only when the previous point has nonzero latitude and
                // longitude; distanceTo returns metres.
                float distance = llCurrent.distanceTo(llOld);
                totalDistance += distance;
                s = "两点之间的距离为: " + distance + " 米";
                saveLog(s);
            }

            // Pace and calories wait until distance exceeds 10 m, and until then they keep their
            // last values (0 after runStart). Example: 600 s over 1500 m gives a pace of 1000 ×
            // 600 / 1500 = 400 s/km.
            if(totalDistance > 10) {
                totalPace = (int) (1000.0f * totalTime / totalDistance);

                // 按运动模式选择千卡路里系数
                int kcalKm = 6;
                // The factor is 6 for every mode except 0, 2 and 8. Example: 1500 m at 60 kg with
                // factor 10 gives 1500 × 60 × 10 / 10 / 1000 = 90 kcal.
                if(mode == 0 || mode == 2) {
                    kcalKm = 10;
                } else if(mode == 8) {
                    kcalKm = 9;
                }
                totalCalor = totalDistance * weight * kcalKm / 10 / 1000;
            }

            /* insert run history */
            RunHistoryItem item = new RunHistoryItem();
            // Each accepted fix during a run becomes one history row, followed by a record update
            // with finish 0. Position comes from the smoothed fix; altitude, bearing, speed and
            // accuracy come from the raw one.
            item.setLatitude(llCurrent.getLatitude());
            item.setLongitude(llCurrent.getLongitude());
            item.setRunid(runid);
            item.setAddtimestamp(System.currentTimeMillis() / 1000);
            item.setAltitude(location.getAltitude());
            item.setDirection(location.getBearing());
            item.setRadius(location.getAccuracy());
            item.setSpeed(location.getSpeed());
            item.setSatellite(0);
            item.setLocType(0);
            item.setHeartrate(heartrate);
            iBraceletplusHelper.insertRunHistory(item);

            /* update run info */
            runUpdate(0);
        }
    }

    protected void sendBroadcastWithPackage(Intent it)
    {
        // Limits delivery to receivers in the app's own package.
        it.setPackage("com.lanratra.ibraceletplus.keepfit");
        sendBroadcast(it);
    }

    private void sendCurLocation(Location location)
    {
        if(location == null) {
            return;
        }

        String s = String.format("sendLocation %s %s %s", location.getLatitude(), location.getLongitude(), gps);
        saveLog(s);

        // Sent only for rejected fixes, on its own action and without totals.
        Intent it = new Intent("keepfitACTION_NOTIFY_LOACTION_CHANGED_TEST");
        it.putExtra("lat", location.getLatitude());
        it.putExtra("lon", location.getLongitude());
        it.putExtra("gps", gps);
        it.putExtra("error", error);
        sendBroadcastWithPackage(it);
    }

    private void sendLocation()
    {
        // totalTime counts ticks, so it measures seconds only while the tick fires once a second;
        // it stops growing when bRun is false.
        if(bRun) {
            totalTime += 1;
        }

        // 0,0 is sent until the first fix is accepted.
        double lat = 0, lon = 0;
        if(llCurrent != null) {
            lat = llCurrent.getLatitude();
            lon = llCurrent.getLongitude();
        }

        Intent it = new Intent("keepfitLOACTION_CHANGED");
        it.putExtra("lat", lat);
        it.putExtra("lon", lon);
        it.putExtra("gps", gps);
        it.putExtra("totalDistance", totalDistance);
        it.putExtra("totalTime", totalTime);
        it.putExtra("totalPace", totalPace);
        it.putExtra("totalCalor", totalCalor);
        it.putExtra("error", error);
        sendBroadcastWithPackage(it);
    }

    /**
     * Writes the opening record and starts the tick. runid is the start time in whole seconds, so
     * two starts within the same second share an id. Totals and heart-rate stats start from zero.
     */
    public void runStart(int mode, int hasHeart, int hasStep) {
        hasheart = hasHeart;
        hasstep = hasStep;
        this.mode = mode;
        // Zeroes the totals and heart-rate stats but leaves currentSteps and llCurrent at their
        // latest values.
        totalDistance = totalCalor = 0f;
        totalTime = totalPace = 0;
        heartrateCnt = heartrateavg = heartratemax = 0;

        bRun = true;
        /* start run */
        long currentTimeMillis = System.currentTimeMillis();
        runid = String.valueOf(currentTimeMillis / 1000);
        RunRecordItem item = new RunRecordItem();
        item.setRunid(runid);
        item.setAddtimestamp(currentTimeMillis / 1000);
        // Pattern Z gives the current zone offset in +hhmm form, such as +0800.
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("Z", Locale.getDefault());
        item.setTimezone(simpleDateFormat.format(new Date()));
        item.setMacid(iBraceletplusHelper.getBleDeviceInfo() == null ? "" : iBraceletplusHelper.getBleDeviceInfo().getBleDeviceAddress());
        item.setUid(iBraceletplusHelper.getRunningData("userid", ""));
        item.setMid(iBraceletplusHelper.getRunningData("memberid", ""));
        item.setType(mode);
        item.setFinish(0);
        item.setHeartrateavg(heartrateavg);
        item.setHeartratemax(heartratemax);
        item.setTotalstep(currentSteps);
        item.setHasheart(hasheart);
        item.setHasstep(hasstep);
        iBraceletplusHelper.insertRunRecord(item);
        saveLog("runStart: " + runid + ", hasheart = " + hasheart + ", heartrateavg = " + heartrateavg + ", heartratemax = " + heartratemax);

        // Removing first keeps a single tick chain if runStart is called while a tick is already
        // pending.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 1000);
    }

    public void runStop(boolean finish) {
        // Cleared before the write, so later fixes stop adding distance; finish true writes 1 and
        // false writes 2.
        bRun = false;
        /* update run */
        runUpdate(finish ? 1 : 2);
    }

    /**
     * Writes a fresh snapshot of all totals under the current runid; setLocation calls it on every
     * accepted fix during a run, and runStop calls it once more.
     */
    public void runUpdate(int finish)
    {
        /* update run info */
        RunRecordItem item = new RunRecordItem();
        item.setRunid(runid);
        item.setAddtimestamp(System.currentTimeMillis() / 1000);
        item.setFinish(finish);
        item.setTotaldistance(totalDistance);
        item.setTotaltime(totalTime);
        item.setTotalcalories(totalCalor);
        item.setPace(totalPace);
        item.setHeartrateavg(heartrateavg);
        item.setHeartratemax(heartratemax);
        item.setTotalstep(currentSteps);
        item.setHasheart(hasheart);
        item.setHasstep(hasstep);
        iBraceletplusHelper.updateRunRecord(item);
        saveLog("runUpdate: " + runid + ", hasheart = " + hasheart + ", heartrateavg = " + heartrateavg + ", heartratemax = " + heartratemax);
    }

    public void saveLog(String msg) {
        Log.d(TAG, msg);
    }

    public class LocationBinder extends Binder {
        /**
         * Returns the running service itself, so a bound client calls its public methods directly.
         */
        public LocationService getService(){
            return LocationService.this;
        }
    }
}
