package com.tstudy.blepenlib.data;

/**
 * Stand-in for the pen SDK's BleDevice (com.tstudy.blepenlib), written from its callers
 * (ZBPenManager, PenBindActivity, PenDetailActivity, MineFragment): a pen found by a scan, known by
 * its name and its Bluetooth address.
 */
public class BleDevice {
    private String name;
    private String mac;

    public BleDevice(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }
}
