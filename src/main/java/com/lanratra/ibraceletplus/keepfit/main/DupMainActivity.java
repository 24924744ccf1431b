/*
 * Launcher screen with one button that starts RunRecordActivity for a result. It also binds the
 * bracelet service for as long as it lives and asks for location permission if fine location is
 * not granted. When a run screen returns RESULT_OK, it does not read the result Intent; it loads
 * the newest run from the database. It formats that run's figures and opens RunDetailActivity with
 * them as extras.
 */
package com.lanratra.ibraceletplus.keepfit.main;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Button;

import com.lanratra.ibraceletplus.keepfit.BaseActivity;
import com.lanratra.ibraceletplus.keepfit.CommonAttributes;
import com.lanratra.ibraceletplus.keepfit.R;
import com.lanratra.ibraceletplus.keepfit.bean.RunRecordItem;
import com.lanratra.ibraceletplus.keepfit.service.SampleBleService;
import com.lanratra.ibraceletplus.keepfit.sport.RunDetailActivity;
import com.lanratra.ibraceletplus.keepfit.sport.RunRecordActivity;
import com.lanratra.ibraceletplus.keepfit.util.ConvertUtil;

import java.text.DecimalFormat;

/**
 * The launcher: binds the bracelet service, asks for the location permission and starts a run;
 * a stopped run opens its detail screen.
 */
public class DupMainActivity extends BaseActivity {

    /**
     * Tags the run screen's result so onActivityResult can recognise it.
     */
    private static final int REQUEST_RUN = 1;

    /** The bracelet service's binder, null until it is bound. */
    public static SampleBleService.LocalBinder mService = null;

    /**
     * The only writer of mService. Because mService is static, the binder is shared with any code
     * that reads DupMainActivity.mService.
     */
    private ServiceConnection sc = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = (SampleBleService.LocalBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button bStart = new Button(this);
        bStart.setText(R.string.start);
        // Started for a result so that returning from the run screen triggers onActivityResult.
        bStart.setOnClickListener(v -> startActivityForResult(new Intent(this, RunRecordActivity.class), REQUEST_RUN));
        setContentView(bStart);

        // BIND_AUTO_CREATE starts the service if it is not running; the binding is released in
        // onDestroy.
        bindService(new Intent(this, SampleBleService.class), sc, BIND_AUTO_CREATE);
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the bindService in onCreate.
        unbindService(sc);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_RUN || resultCode != RESULT_OK) {
            return;
        }
        // Reads the newest run from the database; if none exists, nothing opens.
        RunRecordItem run = iBraceletplusHelper.queryLastRunRecord();
        if (run == null) {
            return;
        }
        // Formatted as the run screen shows them.
        boolean mile = !iBraceletplusHelper.getRunningData("DistanceUnit", "0").equals("0");
        // Example: 5000 metres gives "5.00" km, or 5000 × 0.621371 = 3106.855, which shows as
        // "3.11" miles.
        float distance = mile ? (float) (run.getTotaldistance() * CommonAttributes.KM2MILE) : run.getTotaldistance();
        Intent intent = new Intent(this, RunDetailActivity.class);
        intent.putExtra("runid", run.getRunid());
        intent.putExtra("tvDistance", new DecimalFormat("0.00").format(distance / 1000));
        // The cast truncates, so 312.8 calories shows as "312".
        intent.putExtra("tvCalor", String.valueOf((int) run.getTotalcalories()));
        // 3725 seconds gives "1:02:05", and a pace of 330 seconds gives "05'30".
        intent.putExtra("tvTime", ConvertUtil.formatTime(run.getTotaltime(), ":"));
        intent.putExtra("tvPace", ConvertUtil.formatTime(run.getPace(), "'"));
        intent.putExtra("tvUnit", getString(mile ? R.string.unit_mile : R.string.unit_km));
        intent.putExtra("tvSportType", getString(R.string.sport_run));
        intent.putExtra("hasheart", run.getHasheart());
        intent.putExtra("heartrateavg", run.getHeartrateavg());
        intent.putExtra("heartratemax", run.getHeartratemax());
        // Sent as a boolean, unlike hasheart, which is sent as the raw int.
        intent.putExtra("bShowStep", run.getHasstep() == 1);
        intent.putExtra("ivType", run.getType());
        intent.putExtra("tvStep", String.valueOf(run.getTotalstep()));
        startActivity(intent);
    }
}
