/*
 * Runs the live run-recording screen: a started and bound LocationService does the tracking, and
 * this activity shows its progress on an osmdroid map and in text fields. The service's state
 * reaches the activity as broadcasts carrying position, distance, pace, calories, steps, Bluetooth
 * state and sensor readings, and the receiver turns each one into view and map updates. initData
 * must run first, because it registers the receiver, starts and binds the service and asks the
 * band for heart rate. onServiceConnected then begins the run, the buttons pause, resume or stop
 * it through the service, and onDestroy undoes the setup.
 */
package com.lanratra.ibraceletplus.keepfit.sport;

import android.animation.ValueAnimator;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.lanratra.ibraceletplus.keepfit.BaseActivity;
import com.lanratra.ibraceletplus.keepfit.CommonAttributes;
import com.lanratra.ibraceletplus.keepfit.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.keepfit.R;
import com.lanratra.ibraceletplus.keepfit.main.DupMainActivity;
import com.lanratra.ibraceletplus.keepfit.service.LocationService;
import com.lanratra.ibraceletplus.keepfit.util.ConvertUtil;
import com.lanratra.ibraceletplus.keepfit.util.SysUtil;
import com.lanratra.ibraceletplus.keepfit.widget.SlideUnlockView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.MapTileIndex;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.TilesOverlay;

public class RunRecordActivity extends BaseActivity {

    private String TAG = getClass().getSimpleName();

    @BindView(R.id.tvTime)
    TextView tvTime;
    @BindView(R.id.tvDistance)
    TextView tvDistance;
    @BindView(R.id.tvUnit)
    TextView tvUnit;
    @BindView(R.id.tvPace)
    TextView tvPace;
    @BindView(R.id.tvCalor)
    TextView tvCalor;
    @BindView(R.id.tvLocation)
    TextView tvLocation;
    @BindView(R.id.tvCountDown)
    TextView tvCountDown;
    @BindView(R.id.bResume)
    Button bResume;
    @BindView(R.id.suvPause)
    SlideUnlockView suvPause;
    @BindView(R.id.llCountDown)
    LinearLayout llCountDown;
    @BindView(R.id.bPause)
    Button bPause;
    @BindView(R.id.bStop)
    Button bStop;
    @BindView(R.id.tvHeartrate) TextView tvHeartrate;
    @BindView(R.id.tvStep) TextView tvStep;
    @BindView(R.id.llHeartrate) LinearLayout llHeartrate;
    @BindView(R.id.llStep) LinearLayout llStep;
    @BindView(R.id.llCalorie) LinearLayout llCalorie;
    @BindView(R.id.tvLocationInit)
    TextView tvLocationInit;
    @BindView(R.id.ivGps) ImageView ivGps;

    /**
     * Latest heart rate, the number of accepted readings and their integer running mean; readings
     * of 20 or less never reach the last two.
     */
    private int heartrate = 0;
    private int heartrateCnt = 0;
    private int heartrateavg = 0;

    private boolean bShowStep = false;


    private PowerManager.WakeLock mWakeLock = null;

    /**
     * Registered by initData and removed in onDestroy; onReceive runs on the main thread, so it
     * updates views directly.
     */
    private BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state, data, steps;
            switch (intent.getAction()) {
                case "keepfitLOACTION_CHANGED":
                    saveLog("totalTime : " + intent.getIntExtra("totalTime", -1));
                    double lat = intent.getDoubleExtra("lat", 0);
                    double lon = intent.getDoubleExtra("lon", 0);
                    // A missing accuracy defaults to -1, which setGps shows as the no-signal icon.
                    float gps = intent.getFloatExtra("gps", -1);
                    int error = intent.getIntExtra("error", 0);
                    String log = String.format("UI receive location %s %s %s %s", lat, lon, gps, error);
                    saveLog(log);

                    tvLocation.setText(String.format("latitude: %f\nlongitude: %f\nAccuracy: %f\nerror: %d", lat, lon, gps, error));
                    setGps(gps);
                    tvTime.setText(ConvertUtil.formatTime(intent.getIntExtra("totalTime", -1), ":"));

                    // A 0,0 fix counts as no position: time, accuracy and the debug text are
                    // already refreshed, but distance, pace, calories and both maps keep their
                    // previous state.
                    if (lat == 0 && lon == 0) {
                        return;
                    }

                    float totalDistance = intent.getFloatExtra("totalDistance", 0);
                    // Unit "0" keeps the received distance as is; any other stored unit scales it
                    // by KM2MILE first, and initView swaps the unit label to match.
                    if (!unit.equals("0")) {
                        totalDistance = (float) (totalDistance * CommonAttributes.KM2MILE);
                    }
                    // Divides by 1000 and keeps two decimals, so a raw 2506 shows as "2.51".
                    tvDistance.setText((new DecimalFormat("0.00")).format(totalDistance / 1000));
                    tvPace.setText(ConvertUtil.formatTime(intent.getIntExtra("totalPace", -1), "'"));
                    // The cast truncates toward zero, so 87.9 calories shows as "87".
                    tvCalor.setText(String.valueOf((int) intent.getFloatExtra("totalCalor", 0)));

                    // Only one map path runs per fix: the Google path when a GoogleMap is set,
                    // otherwise getLocation.
                    if (googleMap == null) {
                        getLocation(lat, lon);
                    } else {
                        getLocationGoogle(lat, lon);
                    }

                    GeoPoint gPoint = new GeoPoint(lat, lon);
                    // The single marker is moved to the newest fix rather than a new one being
                    // created.
                    currentLocationMarker.setPosition(gPoint);
                    mapView.getOverlays().add(currentLocationMarker);
                    // As on the Google map, the track grows only while running.
                    if (ls.getRun()) {
                        trackPoints.add(gPoint);
                    }
                    // The whole list is handed over on each fix; points are skipped while paused,
                    // so the line joins the last point before a pause straight to the first one
                    // after it.
                    polyline.setPoints(trackPoints);
                    mapView.invalidate();
                    // As on the Google map, the camera follows the position only while locate is on.
                    if (bLocate) {
                        mapView.getController().animateTo(gPoint);
                    }
                    break;
                case "keepfitACTION_NOTIFY_LOACTION_CHANGED_TEST":
                    break;
                case "keepfitACTION_NOTIFY_SPORTS_STEPS":
                    steps = intent.getIntExtra("steps", 0);
                    // A zero count is ignored, so the field keeps the last nonzero value.
                    if (steps != 0) {
                        tvStep.setText(steps + "");
                    }
                    break;
                case "keepfitACTION_NOTIFY_ALARM_MANAGER":
                    break;
                case "keepfitBLESTATECHANGED_BROADCAST":
                    state = intent.getIntExtra("state", 0);
                    saveLog("recv ble state changed: " + state);
                    // State 2 re-sends the heart-rate request to the band; with no break, the
                    // sensor case below then re-reads the same "state" extra.
                    if (state == 2) {
                        startHeartrateMode(true);
                    }
                    // falls through to the sensor data handling
                case "keepfitSENSORDATA_BROADCAST":
                    // The default of 1 lets sensor broadcasts that lack a state extra through; on
                    // fall-through, a Bluetooth state of 0 skips the reading.
                    state = intent.getIntExtra("state", 1);
                    if (state != 0) {
                        data = intent.getIntExtra("data", 0);
                        heartrate = data;
                        if (heartrate > 20) {
                            // The product uses the old count and the divisor the incremented one:
                            // mean 100 over 2 readings plus 105 gives 305/3 = 101, with integer
                            // division truncating.
                            heartrateavg = (heartrateavg * heartrateCnt + heartrate) / (++heartrateCnt);
                            tvHeartrate.setText(heartrate + "");
                        }
                    }
                    break;
            }
        }
    };
    private LocationService ls = null;
    /**
     * ls is assigned only when the connection arrives, so the receiver and the run controls that
     * call ls depend on that having happened first.
     */
    private ServiceConnection sc = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            saveLog("onServiceConnected");
            ls = ((LocationService.LocationBinder) service).getService();
            // Both flags are stored as strings and parsed, so a missing or non-"true" value reads
            // as false; runStart takes them as 1 or 0.
            boolean fromApp = Boolean.parseBoolean(sharedPreferences.getString("FUNCTION_SPORT_FROM_APP", "false"));
            bShowStep = Boolean.parseBoolean(sharedPreferences.getString("FUNCTION_SHOW_SPORT_STEP", "false"));
            ls.runStart(mode, fromApp ? 1 : 0, bShowStep ? 1 : 0);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            saveLog("onServiceDisconnected");
        }
    };
    /**
     * Drives the width of bStop from widthStart to widthEnd over duration milliseconds; see the
     * listener in initData.
     */
    private ValueAnimator va = ValueAnimator.ofFloat(0, 1);
    private int mode = 0;
    /**
     * Band heart-rate mode derived from mode in initData and sent by startHeartrateMode.
     */
    private int heartrate_mode = 1;
    private Intent intent = null;
    private IBraceletplusSQLiteHelper iBraceletplusHelper = IBraceletplusSQLiteHelper.getInstance();
    private String unit = "";
    private int widthStart = 0;
    private int widthEnd = 0;
    private int duration = 2000;
    /**
     * Shared by both map paths: when false, the camera no longer follows new fixes.
     */
    private boolean bLocate = true;
    /**
     * Kept so onDestroy can cancel the same repeating alarm that initData set.
     */
    private PendingIntent pendingIntent;

    // track utilize
    private Marker currentLocationMarker;
    private Polyline polyline;
    private List<GeoPoint> trackPoints;
    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_run_record);
        ButterKnife.bind(this);
        // initData comes first because it sets unit and bShowStep, which initView reads.
        initData();
        initView();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Teardown reverses initData: stop and unbind the location service, drop the receiver and
        // cancel the alarm. Each call needs the matching start, bind or register from initData.
        stopService(intent);
        unbindService(sc);
        unregisterReceiver(br);
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the screen closes only through the stop button.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    private void initData() {
        mode = getIntent().getIntExtra("mode", 0);
        // "0" is the default unit when nothing is stored.
        unit = iBraceletplusHelper.getRunningData("DistanceUnit", "0");
        bShowStep = Boolean.parseBoolean(sharedPreferences.getString("FUNCTION_SHOW_SPORT_STEP", "false"));
        IntentFilter filter = new IntentFilter();
        filter.addAction("keepfitLOACTION_CHANGED");
        filter.addAction("keepfitACTION_NOTIFY_LOACTION_CHANGED_TEST");
        filter.addAction("keepfitBLESTATECHANGED_BROADCAST");
        filter.addAction("keepfitSENSORDATA_BROADCAST");
        filter.addAction("keepfitACTION_NOTIFY_SPORTS_STEPS");
        filter.addAction("keepfitACTION_NOTIFY_ALARM_MANAGER");
        // The flags overload exists from Android O; RECEIVER_NOT_EXPORTED keeps other apps from
        // sending to this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(br, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(br, filter);
        }
        va.setDuration(duration);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Maps the 0 to 1 fraction linearly: with widths 100 and 300, a fraction of 0.25
                // gives 150.
                float fraction = Float.parseFloat(animation.getAnimatedValue().toString());
                float width = widthStart + (widthEnd - widthStart) * fraction;
                ViewGroup.LayoutParams params = bStop.getLayoutParams();
                params.width = (int) width;
                bStop.setLayoutParams(params);
            }
        });
        // Starting as well as binding keeps the service alive independently of the binding until
        // stopService in onDestroy.
        intent = new Intent(this, LocationService.class);
        startService(intent);
        bindService(intent, sc, BIND_AUTO_CREATE);

        heartrate_mode = 1;
        // Run mode 1 maps to band mode 1, 0 to 2, 2 to 3, 8 to 4 and 10 to 5; any other mode keeps
        // the default of 1.
        switch (mode) {
            case 1:
                heartrate_mode = 1;
                break;
            case 0:
                heartrate_mode = 2;
                break;
            case 2:
                heartrate_mode = 3;
                break;
            case 8:
                heartrate_mode = 4;
                break;
            case 10:
                heartrate_mode = 5;
                break;
        }
        // Runs before the service connects; it does nothing unless the app-driven sport preference
        // is on and the shared service exists.
        startHeartrateMode(true);

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent("keepfitACTION_NOTIFY_ALARM_MANAGER");
        pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_IMMUTABLE);
        // The trigger time is an absolute wall-clock value 60 000 ms after the epoch, already
        // past, so the first broadcast comes as soon as the system allows and then roughly every
        // minute.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, 60 * 1000, 60 * 1000, pendingIntent);
    }

    private void startHeartrateMode(boolean isOpen) {
        // Talks to the band only when the sport is driven by the app; a missing service returns
        // silently, and any exception is only printed.
        if (Boolean.parseBoolean(sharedPreferences.getString("FUNCTION_SPORT_FROM_APP", "false"))) {
            try {
                if(DupMainActivity.mService == null){
                    return;
                }

                saveLog("call startHeartrateMode: " + heartrate_mode);
                DupMainActivity.mService.setHeartRateMode(isOpen, 0, heartrate_mode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @OnClick(R.id.bStop)
    void OnClickbStop() {
        // Ends the run in the service and turns heart rate off before finishing, which triggers
        // the teardown in onDestroy.
        setResult(RESULT_OK);
        ls.runStop(true);
        startHeartrateMode(false);
        finish();
    }

    @OnClick(R.id.bResume)
    void OnClickbResume() {
        // Restores the running layout: resume and stop are hidden, and the slider is reset so it
        // can be dragged again.
        ls.setRun(true);
        bResume.setVisibility(View.GONE);
        bStop.setVisibility(View.GONE);
        suvPause.reset();
        suvPause.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.bPause)
    void OnClickbPause() {
        // Hides only the pause button; resume and stop appear through the slider listener in
        // initView.
        ls.setRun(false);
        bPause.setVisibility(View.GONE);
    }

    @OnClick(R.id.ivLocate)
    void OnClickivLocate(View v) {
        // The icon shows the state being switched to, and the flag flips afterwards.
        if (bLocate) {
            ((ImageView) v).setImageResource(R.mipmap.map_locate_off);
        } else {
            ((ImageView) v).setImageResource(R.mipmap.map_locate_on);
        }
        bLocate = !bLocate;
    }

    private void initView() {
        // App-driven sport shows heart rate instead of calories; steps appear only when enabled
        // and only in modes 1, 0 and 8.
        if (Boolean.parseBoolean(sharedPreferences.getString("FUNCTION_SPORT_FROM_APP", "false"))) {
            llCalorie.setVisibility(View.GONE);
            llHeartrate.setVisibility(View.VISIBLE);
            if (bShowStep && (mode == 1 || mode == 0 || mode == 8)) {

                llStep.setVisibility(View.VISIBLE);
            }
        } else {
            llCalorie.setVisibility(View.VISIBLE);
            llHeartrate.setVisibility(View.GONE);
            llStep.setVisibility(View.GONE);
        }
        // Stored coordinates are strings; a non-numeric value throws NumberFormatException here.
        Double iniLatitude = Double.valueOf(iBraceletplusHelper.getRunningData("Latitude", "0"));
        Double iniLongitude = Double.valueOf(iBraceletplusHelper.getRunningData("Longitude", "0"));
        String nationName = SysUtil.getNationName(getActivity());

        // 0,0 means nothing is stored yet, so the map opens on the coordinates looked up for the
        // device's nation.
        if (iniLatitude == 0 && iniLongitude == 0) {
            iniLatitude = ConvertUtil.getNationLatitude(nationName);
            iniLongitude = ConvertUtil.getNationLongitude(nationName);
        }
        tvLocationInit.setText(nationName + ": " + iniLatitude + ", " + iniLongitude);
        initMap(iniLatitude, iniLongitude);
        // A completed slide pauses the run and swaps the slider for the resume and stop buttons.
        suvPause.setOnUnLockListener(new SlideUnlockView.OnUnLockListener() {

            @Override
            public void setUnLocked(boolean unLocked) {

                if (unLocked) {
                    ls.setRun(false);
                    suvPause.setVisibility(View.GONE);
                    bResume.setVisibility(View.VISIBLE);
                    bStop.setVisibility(View.VISIBLE);
                }
            }
        });

        if (!unit.equals("0")) {
            tvUnit.setText(getString(R.string.unit_mile));
        }

        // osmdroid takes its user agent and tile cache locations from the app's package name and
        // cache directory, keeping up to 1024 tiles.
        Configuration.getInstance().setUserAgentValue(getPackageName());
        Configuration.getInstance().setOsmdroidBasePath(getCacheDir());
        Configuration.getInstance().setOsmdroidTileCache(getCacheDir());
        Configuration.getInstance().setCacheMapTileCount((short) 1024);

        mapView = findViewById(R.id.mapview);

        // 这是天地图的密钥
        String tk = "YOUR_TIANDITU_KEY";

        // 创建地图源
        XYTileSource TIANDITU_VEC_TILES = new XYTileSource(
                "Tianditu-Vec", 1, 18, 256, ".png", new String[] {
                "http://t0.tianditu.com/DataServer?T=vec_w"
        }) {
            @Override
            public String getTileURLString(long pMapTileIndex) {
                // 天地图瓦片URL模板
                String baseUrl = "http://t" + (int)(Math.random() * 7) + ".tianditu.com/DataServer?T=vec_w";
                return baseUrl + "&tk=" + tk +
                        "&X=" + MapTileIndex.getX(pMapTileIndex) +
                        "&Y=" + MapTileIndex.getY(pMapTileIndex) +
                        "&L=" + MapTileIndex.getZoom(pMapTileIndex);
            }
        };

        // 创建 MapTileProvider
        MapTileProviderBasic tileProviderVec = new MapTileProviderBasic(getApplicationContext(), TIANDITU_VEC_TILES);
        // 创建 TilesOverlay
        TilesOverlay tilesOverlayVec = new TilesOverlay(tileProviderVec, this);
        // 将图层添加到 MapView
        mapView.getOverlays().add(tilesOverlayVec);

        // 创建地图源
        XYTileSource TIANDITU_CVA_TILES = new XYTileSource(
                "Tianditu-Cva", 1, 18, 256, ".png", new String[] {
                "http://t0.tianditu.com/DataServer?T=cva_w"
        }) {
            @Override
            public String getTileURLString(long pMapTileIndex) {
                // 天地图瓦片URL模板
                String baseUrl = "http://t" + (int)(Math.random() * 7) + ".tianditu.com/DataServer?T=cva_w";
                return baseUrl + "&tk=" + tk +
                        "&X=" + MapTileIndex.getX(pMapTileIndex) +
                        "&Y=" + MapTileIndex.getY(pMapTileIndex) +
                        "&L=" + MapTileIndex.getZoom(pMapTileIndex);
            }
        };

        // 注记图层的 TilesOverlay
        MapTileProviderBasic tileProviderCva = new MapTileProviderBasic(getApplicationContext(), TIANDITU_CVA_TILES);
        TilesOverlay tilesOverlayCva = new TilesOverlay(tileProviderCva, this);
        // Added after the base layer, so labels are drawn on top of it.
        mapView.getOverlays().add(tilesOverlayCva);

        // 缩放控件
        mapView.setBuiltInZoomControls(true);
        mapView.setMultiTouchControls(true);

        GeoPoint iniPoint = new GeoPoint(iniLatitude, iniLongitude);
        // 17.99 stays just under the sources' maximum zoom of 18.
        mapView.getController().setZoom(17.99f);
        mapView.getController().setCenter(iniPoint);


        trackPoints = new ArrayList<>();
        polyline = new Polyline();
        polyline.getOutlinePaint().setColor(0xFF0000FF);
        // Added after both tile layers, so the track and marker are drawn above the map.
        mapView.getOverlayManager().add(polyline);

        currentLocationMarker = new Marker(mapView);
        currentLocationMarker.setIcon(getResources().getDrawable(R.mipmap.map_marker_start));
        currentLocationMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
        mapView.getOverlays().add(currentLocationMarker);

        mapView.getOverlayManager().getTilesOverlay().setEnabled(true);


        // Runs after layout, when the view has its size, and repeats the zoom and center so they
        // take effect on the measured view.
        mapView.post(() -> {
            mapView.invalidate();
            mapView.getController().setZoom( 17.99f);
            mapView.getController().setCenter(iniPoint);
            mapView.getController().animateTo(iniPoint);
            mapView.setFocusable(true);
            mapView.requestFocus();
        });
    }

    private GoogleMap googleMap = null;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 && grantResults.length > 0) {
            int grantResult = grantResults[0];
        }
    }


    private com.google.android.gms.maps.model.Marker markerGoogle = null;
    private com.google.android.gms.maps.model.Polyline polylineGoogle = null;
    /**
     * Track points for the Google map, added only while the service reports running.
     */
    private ArrayList<LatLng> alMarkerGoogle = new ArrayList<>();
    private BitmapDescriptor iconGmap;


    private void getLocation(double lat, double lon) {
        initMap(lat, lon);
    }

    private void getLocationGoogle(double lat, double lon) {
        LatLng locationGmap = new LatLng(lat, lon);
        if (bLocate) {
            // Zoom 17 is applied on each fix while follow mode is on.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(locationGmap, 17));
        }

        // The old marker is removed before a new one is added, so only one marker shows.
        if (markerGoogle != null) {
            markerGoogle.remove();
        }

        markerGoogle = googleMap.addMarker(new MarkerOptions()
                .position(locationGmap)
                .anchor(0.5f, 0.5f)
                .icon(iconGmap));
        if (ls.getRun()) {
            alMarkerGoogle.add(markerGoogle.getPosition());
        }

        // The polyline is rebuilt from the full point list on each fix, after removing the
        // previous one.
        if (polylineGoogle != null) {
            polylineGoogle.remove();
        }
        polylineGoogle = googleMap.addPolyline(new PolylineOptions()
                .addAll(alMarkerGoogle)
                .width(8)
                .color(getResources().getColor(R.color.blue)));
    }

    @OnClick(R.id.ivGps)
    void onIvGpsClick(View v) {
        // Each view toggles independently: the live debug text and the initial-location text flip
        // visibility on every tap.
        tvLocation.setVisibility(tvLocation.getVisibility()  == View.VISIBLE ? View.GONE : View.VISIBLE);
        tvLocationInit.setVisibility(tvLocationInit.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    private void setGps(float accuracy) {
        // Smaller accuracy values are better: 8 shows map_gps_3, 15 map_gps_2, 25 map_gps_1, and
        // zero or negative map_gps_0.
        if (accuracy <= 0) {
            ivGps.setImageResource(R.mipmap.map_gps_0);
        } else if (accuracy <= 10) {
            ivGps.setImageResource(R.mipmap.map_gps_3);
        } else if (accuracy <= 20) {
            ivGps.setImageResource(R.mipmap.map_gps_2);
        } else {
            ivGps.setImageResource(R.mipmap.map_gps_1);
        }
    }

    private void initMap(double lat, double lon) {
    }
}
