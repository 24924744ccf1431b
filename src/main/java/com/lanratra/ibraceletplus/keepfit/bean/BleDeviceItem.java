package com.lanratra.ibraceletplus.keepfit.bean;

/**
 * The bracelet the app is paired with.
 */
public class BleDeviceItem {

    private String bleDeviceAddress;

    public String getBleDeviceAddress() {
        return bleDeviceAddress;
    }

    public void setBleDeviceAddress(String bleDeviceAddress) {
        this.bleDeviceAddress = bleDeviceAddress;
    }
}
