/*
 * Stand-in for the bracelet's BLE link (a device, not rebuilt here): a plain Service whose binder
 * takes the heart-rate mode and keeps the last one it was sent, so that the run screen's calls
 * have somewhere to go.
 */
package com.lanratra.ibraceletplus.keepfit.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public class SampleBleService extends Service {

    private boolean heartRateOpen = false;
    private int heartRateMode = 0;

    public class LocalBinder extends Binder {
        public void setHeartRateMode(boolean isOpen, int type, int mode) throws RemoteException {
            Log.d("SampleBleService", "setHeartRateMode " + isOpen + " " + type + " " + mode);
            heartRateOpen = isOpen;
            heartRateMode = mode;
        }
    }

    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public boolean isHeartRateOpen() {
        return heartRateOpen;
    }

    public int getHeartRateMode() {
        return heartRateMode;
    }
}
